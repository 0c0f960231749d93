/*
 * Turns HTML table markup into Android TableLayout views. Nested regular expressions go from
 * tables to rows to cells, and each cell becomes a TextView with the given text size. Every table
 * and cell shares a single pair of LayoutParams objects. A grey table background shows through the
 * 2-pixel margins around white cells and looks like borders.
 */
package com.tallevel.sociales.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLCustom {
    private static final String TAG = HTMLCustom.class.getSimpleName();
    /**
     * Matches from an opening table tag to the nearest closing tag, lazily. Tag case must be all
     * upper or all lower, so "Table" is not found.
     */
    private static final Pattern TABLE_HTML = Pattern.compile("(<(TABLE|table).*?>)((\\s*.*?\\s*)*)(<(/TABLE|/table).*?>)");
    /**
     * Finds each row from its tr tag to the next closing tr tag.
     */
    private static final Pattern TABLE_ROW_HTML = Pattern.compile("(<(TR|tr).*?>)((\\s*.*?\\s*>)*?)(</(TR|tr).*?>)");
    /**
     * The lookbehind requires exactly "<td>" or "<TD>" with no attributes, so a tag like <td
     * class="x"> yields no cell. Example: "<tr><td>a</td><td>b</td></tr>" gives the cells "a" and
     * "b".
     */
    private static final Pattern TABLE_CONTENT_FOR_TD = Pattern.compile("(?<=\\<(TD|td)\\>)(\\s*.*?\\s*)(?=\\<\\/(TD|td)\\>)");

    /**
     * Returns one TableLayout per table found in document order, or an empty list when the input
     * has no table.
     */
    public static ArrayList<TableLayout> tableFromHtml(Context context, String htmlToBeParsed, float size) {
        ArrayList<TableLayout> element = new ArrayList<>();
        //noinspection WrongConstant
        TableRow.LayoutParams elementParam = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        //noinspection WrongConstant
        TableLayout.LayoutParams tableParam = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The same 2 pixels set the cell margins and the table padding, which together make the
        // grey grid lines.
        int borderSize = 2;
        elementParam.setMargins(borderSize, borderSize, borderSize, borderSize);

        Matcher matcher = TABLE_HTML.matcher(htmlToBeParsed);
        int color = ContextCompat.getColor(context, R.color.grey);
        while (matcher.find()) {
            String tableHtml = matcher.group();
            Matcher tableMatcher = TABLE_ROW_HTML.matcher(tableHtml);
            TableLayout tableElement = new TableLayout(context);
            tableElement.setLayoutParams(tableParam);
            tableElement.setStretchAllColumns(true);
            tableElement.setBackgroundColor(color);
            tableElement.setPadding(borderSize, borderSize, borderSize, borderSize);
            // A row with no matching cells is still added, as an empty TableRow.
            while (tableMatcher.find()) {
                String rowHtml = tableMatcher.group();
                TableRow tableRow = new TableRow(context);
                // Rows get the shared TableLayout.LayoutParams instance, which wraps width and
                // height.
                tableRow.setLayoutParams(tableParam);
                Matcher tr = TABLE_CONTENT_FOR_TD.matcher(rowHtml);
                while (tr.find()) {
                    String tdHtml = tr.group();
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(elementParam);
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.BLACK);
                    int padding = 20;
                    // Asymmetric padding: 20 pixels on the left and 40 on the right.
                    tv.setPadding(padding, 0, padding * 2, 0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    // Only text holding a tag or an entity goes through Utils.fromHtml; plain text
                    // is set as it is.
                    if (tdHtml.contains("<") || tdHtml.contains("&")) {
                        tv.setText(Utils.fromHtml(tdHtml));
                    } else {
                        tv.setText(tdHtml);
                    }
                    tableRow.addView(tv);
                }
                tableElement.addView(tableRow);
            }
            element.add(tableElement);
        }
        // Logs how many tables were built.
        Log.e(TAG, "Regex found " + element.size());
        return element;
    }

}
