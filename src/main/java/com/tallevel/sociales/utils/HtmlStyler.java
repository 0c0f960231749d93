/*
 * Acts as an Html.TagHandler, adding styling to text that Html.fromHtml builds. A mark tag whose
 * class attribute is "highlighter" becomes a background-color span in the highlight color. A
 * customImage tag becomes an alignment span. Each opening tag drops a zero-length SPAN_MARK_MARK
 * marker at the current end of the text. The matching closing tag finds the last open marker and
 * replaces it with an exclusive span that covers the text written in between. The processEndSpan
 * flag carries highlight state from the opening tag to its closing tag.
 */
package com.tallevel.sociales.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;

import androidx.core.content.ContextCompat;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.R;

import java.lang.reflect.Field;

import org.xml.sax.XMLReader;

public class HtmlStyler implements Html.TagHandler {

    private static final String TAG = "Articulo";
    /**
     * Public marker text; when a highlight opens, the first occurrence of this marker is removed
     * from the output.
     */
    public static final String GLITCH_WORKAROUND_KEY = "@gr@";
    private static final String MARK = "mark";
    private static final String IMG_CEN = "customImage";
    private static final String CLASS = "class";
    private static final String DATA = "data";
    private static final String LENGTH = "length";
    private static final String HIGHLIGHTER = "highlighter";
    private static final String THENEWELEMENT = "theNewElement";
    private static final String THEATTS = "theAtts";
    /**
     * Set when a highlighter mark opens and cleared when its span closes. The closing mark tag
     * carries no attributes, so this flag is what lets it reach processSpan.
     */
    private boolean processEndSpan;
    private int highlightColor;

    public HtmlStyler(Context context) {
        highlightColor = ContextCompat.getColor(context, R.color.highlighter);
    }

    /**
     * Reads the current element's attributes through private fields of the reader, by reflection.
     * The flat data array holds five strings per attribute, so offset 1 is the local name and
     * offset 4 is the value. If any field is missing or the reflection fails, the exception is
     * logged and false is returned.
     */
    private boolean processAttributes(final XMLReader xmlReader) {
        boolean isHighlighter = false;
        if (xmlReader != null) {
            try {
                Field elementField = xmlReader.getClass().getDeclaredField(THENEWELEMENT);
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);
                Field attsField = element.getClass().getDeclaredField(THEATTS);
                attsField.setAccessible(true);
                Object atts = attsField.get(element);
                Field dataField = atts.getClass().getDeclaredField(DATA);
                dataField.setAccessible(true);
                String[] data = (String[]) dataField.get(atts);
                Field lengthField = atts.getClass().getDeclaredField(LENGTH);
                lengthField.setAccessible(true);
                int len = (Integer) lengthField.get(atts);
                for (int i = 0; i < len; i++) {
                    // Example: for the attribute class="highlighter" at index 0, data[1] is
                    // "class" and data[4] is "highlighter".
                    if (CLASS.equals(data[(i * 5) + 1]) && HIGHLIGHTER.equals(data[(i * 5) + 4])) {
                        isHighlighter = true;
                        processEndSpan = true;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "processAttributes() " + e.getMessage());
            }
        }
        return isHighlighter;
    }

    /**
     * Opening adds a marker at the end. Closing turns the last marker into a span from the
     * marker's start to the current length, and drops it if nothing was written in between.
     */
    private void processSpan(boolean opening, Editable output) {
        int len = output.length();
        if (opening) {
            output.setSpan(new BackgroundColorSpan(highlightColor),
                    len, len,
                    Spannable.SPAN_MARK_MARK);
            String data = output.toString();
            if (data.contains(GLITCH_WORKAROUND_KEY)) {
                int indexKey = data.indexOf(GLITCH_WORKAROUND_KEY);
                // Removes 4 characters, the length of the key, starting at its first occurrence;
                // for "ab@gr@" that deletes indexes 2 through 5.
                output.delete(indexKey, indexKey + 4);
            }
        } else {
            Object obj = getLast(output, BackgroundColorSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            if (where != len) {
                output.setSpan(new BackgroundColorSpan(highlightColor), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            processEndSpan = false;
        }
    }

    /**
     * Uses the same marker-then-close steps as processSpan, but with ALIGN_OPPOSITE, which in
     * left-to-right text places the paragraph at the trailing edge.
     */
    private void alignCenter(boolean opening, Editable output) {
        int len = output.length();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_OPPOSITE;
        if (opening) {
            output.setSpan(new AlignmentSpan.Standard(alignment), len, len,
                    Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, AlignmentSpan.Standard.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            if (where != len) {
                output.setSpan(new AlignmentSpan.Standard(alignment), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Finds the most recently added span of the given kind still flagged SPAN_MARK_MARK, meaning an
     * open start marker. Returns null if there is none.
     */
    private Object getLast(Editable text, Class<?> kind) {
        Object last = null;
        Object[] objs = text.getSpans(0, text.length(), kind);
        int len = objs.length;
        for (int i = len; i > 0; i--) {
            // Needs an exact flag match, so closed spans, which are set as
            // SPAN_EXCLUSIVE_EXCLUSIVE, are skipped.
            if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                last = objs[i - 1];
                break;
            }
        }
        return last;
    }

    /**
     * Tag names are compared ignoring case, and this handler does nothing with any other tag.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (MARK.equalsIgnoreCase(tag)) {
            // Passes on an opening highlighter tag, or on any mark tag while a highlight is still
            // open.
            if (processAttributes(xmlReader) || processEndSpan) {
                processSpan(opening, output);
            }
        } else if (IMG_CEN.equalsIgnoreCase(tag)) {
            alignCenter(opening, output);
        }
    }

}
