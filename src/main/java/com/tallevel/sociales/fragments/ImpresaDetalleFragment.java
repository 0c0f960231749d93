/*
 * Shows one printed-edition article: a title, an HTML body, an optional author and date, and a
 * page thumbnail. The article and its position survive recreation in a ViewModel, and onResume
 * rebuilds the whole view through setView. setView applies night-mode colours and font scaling and
 * then downloads the thumbnail. When the image arrives, setTextContent either flows the plain body
 * text around it or, if the body holds tables, splits the HTML into text blocks and horizontally
 * scrolling TableLayouts. Outside code drives the height of a spacer view through the over-scroll
 * listener or setOverScroll.
 */
package com.tallevel.sociales.fragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.sociales.R;
import com.tallevel.sociales.interfaces.OnOverScrollChangedListener;
import com.tallevel.sociales.objects.ImpresaArticulo;
import com.tallevel.sociales.utils.HTMLCustom;
import com.tallevel.sociales.utils.Prefs;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.viewmodels.ImpresaDetalleFragmentViewModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImpresaDetalleFragment extends Fragment{

    public static final String KEY = "ImpresaArticulo_data";
    public static final String KEY_INDEX = "ImpresaArticulo_data_index";

    /**
     * Multipliers applied to the user's font size preference: titles grow by 1.6 and author and
     * date stay at the base size.
     */
    private static final float FNT_TITLE = 1.6f, FNT_AUTHOR = 1.0f;
    /**
     * The text views that setNightMode recolours together.
     */
    private static final int[] TEXT_VIEWS = new int[]{R.id.ImpresaDetalle_txt_titulo, R.id.ImpresaDetalle_txt_contenido, R.id.ImpresaDetalle_txt_autor, R.id.ImpresaDetalle_txt_fecha};

    private ImpresaArticulo articulo;
    private OnOverScrollChangedListener overScrollListener;
    private ImpresaDetalleFragmentViewModel viewModel;
    /**
     * Remembered so that setView can apply the spacer height again after each rebuild.
     */
    private int overScroll;
    private int id;

    /**
     * These fields only seed the ViewModel factory the first time; after recreation the values
     * come from the ViewModel instead.
     */
    public static ImpresaDetalleFragment getNewInstance(ImpresaArticulo articulo, int id) {
        ImpresaDetalleFragment impresaDetalleFragment = new ImpresaDetalleFragment();
        impresaDetalleFragment.id = id;
        impresaDetalleFragment.articulo = articulo;
        return impresaDetalleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ViewModelProvider returns the stored ViewModel if one exists and calls the factory only
        // on first creation, so the id and article from getNewInstance survive a configuration
        // change even though the new fragment's fields start empty.
        initViewModel();
        id = viewModel.getPosition();
        articulo = viewModel.getArticulo();

        return inflater.inflate(R.layout.fragment_impresa_detalle,container,false);
    }

    public OnOverScrollChangedListener getOverScrollListener(){
        if (overScrollListener == null){
            // Created lazily and cached, so callers always get the same listener. The over value
            // is the spacer height.
            overScrollListener = over -> {
                overScroll = over;
                View rootView = getView();
                if (rootView != null) {
                    View view = rootView.findViewById(R.id.ImpresaDetalle_lyt_air);
                    // requestLayout makes the new spacer height take effect at once.
                    view.getLayoutParams().height = over;
                    view.requestLayout();
                }
            };
        }
        return overScrollListener;
    }

    /**
     * Only sets the height parameter without requesting a layout; with no view yet, the stored
     * value is applied later by setView.
     */
    public void setOverScroll(int over) {
        this.overScroll = over;
        View rootView = getView();
        if (rootView != null) {
            View view = rootView.findViewById(R.id.ImpresaDetalle_lyt_air);
            view.getLayoutParams().height = overScroll;
        }
    }

    /**
     * Night mode gives white text on a black background, otherwise black text on white.
     */
    private void setNightMode(View view) {
        boolean isNightMode = Prefs.getNightMode(view.getContext());
        int textColor;
        if (isNightMode) {
            textColor = Color.WHITE;
        } else {
            textColor = Color.BLACK;
        }
        for (int viewId : TEXT_VIEWS) {
            TextView textView = view.findViewById(viewId);
            textView.setTextColor(textColor);
        }
        view.setBackgroundColor(isNightMode ? Color.BLACK : Color.WHITE);
    }

    /**
     * With a stored size of 16, the title gets 25.6 dip and the author, date and body get 16 dip.
     */
    private void updateFontSize(View v) {
        if(v != null) {
            float fontSize = Prefs.getFontSize(v.getContext());
            TextView textView;

            // TXT TITULO
            textView = v.findViewById(R.id.ImpresaDetalle_txt_titulo);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize * FNT_TITLE);

            // TXT AUTOR
            textView = v.findViewById(R.id.ImpresaDetalle_txt_autor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize * FNT_AUTHOR);

            // TXT FECHA
            textView = v.findViewById(R.id.ImpresaDetalle_txt_fecha);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize * FNT_AUTHOR);

            // TXT CONTENIDO
            textView = v.findViewById(R.id.ImpresaDetalle_txt_contenido);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
    }

    /**
     * Fills every field from the article and starts the thumbnail download; the body text is laid
     * out only once the image has arrived.
     */
    private void setView(final View rootView) {

        if (articulo != null){
            setNightMode(rootView);

            TextView textView;

            // TXT TITULO

            textView = rootView.findViewById(R.id.ImpresaDetalle_txt_titulo);
            textView.setText(articulo.getTitulo());

            textView = rootView.findViewById(R.id.ImpresaDetalle_txt_contenido);
            textView.setText(Utils.fromHtml(articulo.getContenido()));
            textView.setVisibility(View.VISIBLE);

            textView = rootView.findViewById(R.id.ImpresaDetalle_txt_autor);
            // The author and date views are hidden when their value is null or empty, so no blank
            // rows remain.
            if (!Utils.isNullOrEmpty(articulo.getAutor())){
                textView.setText(articulo.getAutor());
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            textView = rootView.findViewById(R.id.ImpresaDetalle_txt_fecha);
            if (!Utils.isNullOrEmpty(articulo.getFechaHora())) {
                textView.setText(articulo.getFechaHora());
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            final ImageView preview = rootView.findViewById(R.id.ImpresaDetalle_img_pagina);

            String url = articulo.getThumbnailUrl();
            // The downloader writes the image bytes into this stream, and the callback below
            // decodes them.
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();


            Net.downloadImage(rootView.getContext(), stream,url, new DownloadListener() {
                @Override
                public void onImagesReady() {
                    // By the time the download finishes the fragment may have lost its view, so a
                    // null view skips both decoding and text layout.
                    View rootView = getView();
                    if (rootView != null) {
                        byte[] image = stream.toByteArray();
                        preview.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, stream.size()));
                        setTextContent(rootView);
                    }
                }

                @Override
                public void onXMLReady(boolean success) {
                    //Not necessary on this args
                }
            });


            updateFontSize(rootView);
            // Applies the stored over-scroll spacer height again, because the view may have been
            // rebuilt since it was last set.
            rootView.findViewById(R.id.ImpresaDetalle_lyt_air).getLayoutParams().height = overScroll;
        } else {
            if(getActivity() != null) {
                // Without an article there is nothing to show, so the fragment removes itself from
                // the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    private void setTextContent(View rootView) {

        if (rootView == null){
            return;
        }

        // Detection is case-insensitive here; createViewForTable turns the lower-case table tags
        // that HTMLCustom also matches into upper case before splitting.
        if (articulo.getContenido().toLowerCase(Utils.LOCALE_MX).contains("<table")) {
            // The table build runs 250 ms later on the main thread and reads the view again,
            // skipping the work if the view is gone by then.
            Handler handler = new Handler(Looper.getMainLooper());
            Context context = rootView.getContext();
            handler.postDelayed(() -> {
                View rootView12 = getView();
                if (rootView12 != null) {
                    float fontSize = Prefs.getFontSize(context);
                    ArrayList<TableLayout> list = HTMLCustom.tableFromHtml(context,
                            articulo.getContenido(), fontSize);
                    TextView textView1 = rootView12.findViewById(R.id.ImpresaDetalle_txt_contenido);
                    createViewForTable(articulo.getContenido(), list, textView1, rootView12, fontSize);
                }
            },250);

        } else {

            TextView textView = rootView.findViewById(R.id.ImpresaDetalle_txt_contenido);

            // Without tables, the body is turned into plain text and flowed next to the page
            // image.
            Utils.flowText(rootView.getContext(),
                    Utils.fromHtml(articulo.getContenido()).toString(),
                    rootView.findViewById(R.id.ImpresaDetalle_img_pagina),
                    textView);
        }
    }

    /**
     * Expects list to hold one TableLayout per table in htmlTag, in document order; each table
     * found takes the next entry.
     */
    private void createViewForTable(String htmlTag, List<TableLayout> list,
                                    TextView textView, View rootView, float fontSize) {

        int indexTable = 0;
        String top = null;
        String bottom = null;
        FrameLayout.LayoutParams layoutParamsCont =
                new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearContenedor = rootView.findViewById(R.id.ImpresaDetalle_lyt_tables);
        linearContenedor.removeAllViews();
        int textColor = Prefs.getNightMode(rootView.getContext()) ? Color.WHITE : Color.BLACK;
        // Lower-case tags are turned into upper case so that a single spelling is searched below.
        htmlTag = htmlTag.replace("<table", "<TABLE").replace("</table", "</TABLE");

        if (htmlTag.contains("<TABLE")) {
            top = htmlTag.substring(0, htmlTag.indexOf("<TABLE"));
            // A lead text shorter than 150 characters gets its own TextView above the first table
            // and hides the main text view; top becomes empty so the flowText call below receives
            // no text.
            if (top.length() < 150) {
                TextView newTxtMsg = new TextView(rootView.getContext());
                newTxtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                newTxtMsg.setPadding(0, 0, 15, 0);
                newTxtMsg.setTextColor(textColor);
                newTxtMsg.setText(Utils.fromHtml(top));
                linearContenedor.addView(newTxtMsg);
                textView.setVisibility(View.GONE);
                top = "";

            }
            HorizontalScrollView scrollViewM = new HorizontalScrollView(rootView.getContext());
            scrollViewM.setLayoutParams(layoutParamsCont);
            scrollViewM.addView(list.get(indexTable));
            scrollViewM.setPadding(0, 0, 0, 70);
            linearContenedor.addView(scrollViewM);

            // Adding 8 skips the seven characters of "</TABLE" plus the closing ">", so for
            // "A<TABLE>x</TABLE>B" bottom becomes "B".
            bottom = htmlTag.substring(htmlTag.indexOf("</TABLE") + 8);
            indexTable++;
        }

        // top stays null only when no table tag was found, and then the whole HTML is flowed into
        // the main text view.
        String topText = top == null ? htmlTag : top;

        Utils.flowText(rootView.getContext(),
                Utils.fromHtml(topText).toString(),
                rootView.findViewById(R.id.ImpresaDetalle_img_pagina),
                textView);

        if (bottom != null) {
            // For a bottom of "B<TABLE>y</TABLE>C": "B" is added as plain text, the second table
            // follows, bottom becomes "C", and since no table remains "C" gets its own view and
            // the loop stops.
            do {
                TextView txtMsg = new TextView(rootView.getContext());
                txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                txtMsg.setPadding(0, 0, 15, 0);
                txtMsg.setTextColor(textColor);
                txtMsg.setMovementMethod(LinkMovementMethod.getInstance());

                int index = bottom.indexOf("<TABLE");
                if (index != -1) {
                    String separa = bottom.substring(0, index);
                    // HTML is parsed only when the segment contains a tag; otherwise the raw text
                    // is shown as it is.
                    txtMsg.setText(separa.contains("<") ? Utils.fromHtml(separa) : separa);
                    linearContenedor.addView(txtMsg);

                    HorizontalScrollView scrollViewM = new HorizontalScrollView(rootView.getContext());
                    scrollViewM.setLayoutParams(layoutParamsCont);
                    scrollViewM.addView(list.get(indexTable));
                    scrollViewM.setPadding(0, 0, 0, 70);
                    linearContenedor.addView(scrollViewM);
                    indexTable++;

                    bottom = bottom.substring(bottom.indexOf("</TABLE") + 8);

                    // The text after the last table is added here, because once bottom holds no
                    // closing tag the loop condition ends the loop.
                    if (!bottom.contains("<TABLE")) {
                        TextView txtMsg2 = new TextView(rootView.getContext());

                        txtMsg2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                        txtMsg2.setPadding(0, 0, 15, 0);
                        txtMsg2.setTextColor(textColor);
                        txtMsg2.setMovementMethod(LinkMovementMethod.getInstance());

                        txtMsg2.setText(bottom.contains("<") ? Utils.fromHtml(bottom) : bottom);

                        linearContenedor.addView(txtMsg2);
                    }


                } else {
                    // Reached when bottom has no further opening table tag, so the remainder is
                    // shown as one block.
                    txtMsg.setText(bottom.contains("<") ? Utils.fromHtml(bottom) : bottom);
                    linearContenedor.addView(txtMsg);
                }
            } while (bottom.contains("</TABLE"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content is rebuilt on every resume; the table container is cleared before refilling.
        setView(getView());
    }

    /**
     * Ties the ViewModel to this fragment's own store, keyed by its class.
     */
    private void initViewModel(){
        viewModel = new ViewModelProvider(this,
                new ImpresaDetalleFragmentViewModel.Factory(id, articulo))
                .get(ImpresaDetalleFragmentViewModel.class);
    }


}
