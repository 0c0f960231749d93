/*
 * Base RecyclerView adapter for a front page whose rows are ArticuloBase entries held in
 * lstArticulos. init reads colors, image sizes and config flags that the binding helpers use
 * later. A subclass's swapData can shape the list with these helpers: filterArticles keeps the
 * articles placed for a column count, orderArticles sorts them by position, and insertHeader,
 * insertRieles and addOverscrolls add a header row, a "Programas" rail row and spacer rows at the
 * ends. The setters for the top and bottom spacers patch those end rows in place. Rail adapters
 * are cached per id, and their ids are queued for a background thread.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.ArticuloAir;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloHeader;
import com.tallevel.sociales.objects.ArticuloRiel;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.GrVideo;
import com.tallevel.sociales.objects.Header;
import com.tallevel.sociales.objects.HubInfo;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.objects.Style;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PortadaAdapter<HOLDER extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<HOLDER> {

    /**
     * List index where addOverscrolls puts the top spacer; setTopOverscroll patches index 0 on the
     * assumption that the spacer is there.
     */
    private static final int POS_TOP_AIR = 0;
    protected static final int BORDER_THICKNESS_DP = 2;

    /**
     * Fallback passed to Utils.coarseInt for the "font_floor" config. setText with a
     * Style.Property raises any smaller font size to fontFloor.
     */
    private static final int FONT_FLOOR_DEFAULT = 16;

    public static final String TAG = "PortadaAdapter";
    public static final String TAG_CIRCLE_IMAGE = "circleImage";

    /**
     * Default for "rpv_enabled". Because it is "0", the rail row stays off unless the config holds
     * exactly "1".
     */
    private static final String DEF_RPV_ENABLED = "0";
    private static final int DEF_RPV_MAX_ITEMS = 5;

    // ####### STYLES CONSTANTS ############

    protected static final String STYLE_RIEL = "riel";
    protected static final String STYLE_PRINCIPAL = "principal";
    protected static final String STYLE_FOTONOTA = "fotonota";
    protected static final String STYLE_INCLUDE = "include";
    protected static final String STYLE_OPINION = "opinion";
    protected static final String STYLE_SECUNDARIA = "secundaria";
    protected static final String STYLE_VIDEOTV = "videotv";
    protected static final String STYLE_VIDEOTVPRINCIPAL = "videotvprincipal";
    protected static final String STYLE_VIDEOTVPROGRAMA = "videotvprograma";

    // ####### VIEW TYPE CONSTANTS ############

    protected static final int TYPE_AIR = 1;
    protected static final int TYPE_HEADER = 10;
    protected static final int TYPE_LIST = 30;
    protected static final int TYPE_RIEL = 140;
    protected static final int TYPE_RIEL_TOPCINCO = 90;
    protected static final int TYPE_OPINION = 130;
    protected static final int TYPE_PRINCIPAL = 100;
    protected static final int TYPE_PRINCIPAL_LARGE = 101;
    protected static final int TYPE_SECUNDARIA = 120;
    protected static final int TYPE_SECUNDARIA_CARTON = 122;
    protected static final int TYPE_FOTONOTA = 110;
    protected static final int TYPE_INCLUDE = 150;
    protected static final int TYPE_VIDEO_TV = 180;
    protected static final int TYPE_COMPOUND = 255;
    protected static final int TYPE_HEADER_OPINION = 12;
    protected static final int TYPE_VIDEO_TV_PRINCIPAL = 160;
    protected static final int TYPE_VIDEO_TV_PROGRAMA = 170;
    protected static final int TYPE_OPINION_RIEL = 132;
    protected static final int TYPE_OPINION_PORTADA = 134;
    protected static final int TYPE_BREAKING = 190;
    protected static final int TYPE_BREAKING_MOURNFUL = 191;

    /**
     * Rows the adapter shows. filterArticles replaces it with a new list, and the other helpers
     * add to or sort that list in place.
     */
    protected List<ArticuloBase> lstArticulos;

    protected int downloadImageWidth;
    protected int downloadImageHeight;
    public int toolBarH;

    /**
     * Set to the toolbar height in init. It is a different field from topOverscroll below.
     */
    protected int topOverScroll;
    protected int overScroll;
    /**
     * Height of the top spacer row. setTopOverscroll only ever raises it, or resets it to 0.
     */
    private int topOverscroll;
    private int bottomOverscroll;
    private int topOverscrollColor;
    private int botOverscrollColor;
    protected boolean showTopOverscroll;
    /**
     * Index of the first row that is neither a spacer nor an ad, as found by addOverscrolls.
     */
    public int maxIndexToAddToolbarOverscroll;

    protected int colorHubDark;
    protected int colorHubLight;
    protected int colorTitleDark;
    protected int colorTitleLight;
    protected int colorSummaryDark;
    protected int colorSummaryLight;
    protected int colorVeilDark;
    protected int colorVeilLight;

    protected int colorBreakingYellow;

    protected boolean nightMode;
    protected boolean readerMode;

    protected int borderSize;

    protected int fontFloor;
    protected boolean existeSuscripcion;
    protected boolean resizeIcons;

    protected int idSeccion;

    /**
     * Plain flag shared with the loader thread, so other threads may not see its changes at once.
     */
    private boolean isLoading = false;
    private boolean rpvEnabled = false;
    private int rpvMaxItems;
    /**
     * FIFO queue of rail ids waiting to load. A CopyOnWriteArrayList, so the loader thread can
     * remove ids while other threads add them.
     */
    private List<String> lstIds = new CopyOnWriteArrayList();
    /**
     * One RielAdapter per rail id, so getRielAdapter hands back the same instance each time.
     */
    private Map<String,RielAdapter> hashAdapters = new HashMap<>();

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setReaderMode(boolean readerMode) { this.readerMode = readerMode; }

    /**
     * Patches the last list entry but notifies the last adapter position. The two are passed
     * separately because getItemCount comes from the subclass and may differ from the list size.
     */
    public void setBottomOverscroll(int height, int color) {
        bottomOverscroll = height;
        botOverscrollColor = color;

        if (!Utilities.isNullorEmptyList(lstArticulos)) {
            setOverscroll(lstArticulos.size() - 1, getItemCount() - 1, bottomOverscroll, botOverscrollColor);
        }

    }

    public void setTopOverscroll(int height, int color) {

        // Only a taller height or 0 is accepted. Example: with 56 stored, a call with 40 is
        // ignored; a call with 0 resets it, and after that 40 is accepted.
        if (height > topOverscroll || height == 0) {
            topOverscroll = height;
            topOverscrollColor = color;

            if (!Utilities.isNullorEmptyList(lstArticulos)) {
                setOverscroll(0, 0, topOverscroll, topOverscrollColor);
            }
        }
    }

    /**
     * Only patches the entry when its tipo equals TIPO_AIR, and then casts it to
     * ArticuloAir. In this code, spacer rows carry that tipo, so any other entry at that index is
     * left alone and no row is redrawn.
     */
    private void setOverscroll(int position, int notifyItemChanged, int overscroll, int overscrollColor) {
        ArticuloBase articuloBase = lstArticulos.get(position);
        if (articuloBase.getTipo() == ArticuloBase.TIPO_AIR) {
            ArticuloAir articuloAir = (ArticuloAir) articuloBase;
            articuloAir.setHeight(overscroll);
            articuloAir.setColor(overscrollColor);
            notifyItemChanged(notifyItemChanged);
        }
    }

    public abstract void swapData(List<ArticuloBase> lstArticulos, Header header, boolean showTopOverscroll);

    public boolean hasData() {
        return !Utilities.isNullorEmptyList(lstArticulos);
    }

    /**
     * Both fields are null afterwards, so getRielAdapter and addToLoadList must not be called
     * after release.
     */
    public void release() {
        hashAdapters.clear();
        hashAdapters = null;

        lstIds.clear();
        lstIds = null;
    }

    protected void init(Context context) {
        // RecyclerView rejects a change to stable ids once the adapter has observers, so init has
        // to run before the adapter is attached.
        setHasStableIds(false);

        Resources res = context.getResources();
        DataBaseManager dataBaseManager = Utils.getDataManager(context);

        colorHubDark = ResourcesCompat.getColor(res, R.color.black, null);
        colorHubLight = ResourcesCompat.getColor(res, R.color.white, null);

        colorVeilDark = ResourcesCompat.getColor(res, R.color.hub_veil_dark, null);
        colorVeilLight = ResourcesCompat.getColor(res, R.color.hub_veil_light, null);

        colorTitleDark = ResourcesCompat.getColor(res, R.color.txt_primary_dark, null);
        colorTitleLight = ResourcesCompat.getColor(res, R.color.txt_primary_light, null);

        colorSummaryDark = ResourcesCompat.getColor(res, R.color.txt_secondary_dark, null);
        colorSummaryLight = ResourcesCompat.getColor(res, R.color.txt_secondary_light, null);

        colorBreakingYellow = ResourcesCompat.getColor(res, R.color.breaking_accent, null);

        downloadImageWidth = Utils.getDownloadImageWidth(1, context);
        // Height is 66% of the width, truncated. Example: a width of 600 gives 396.
        downloadImageHeight = (int) ((float) downloadImageWidth * .66f);

        borderSize = Utils.dpToPx(context, 2.0);

        // Until init runs, fontFloor is 0 and so does not raise any size.
        fontFloor = Utils.coarseInt(dataBaseManager.getConfig("font_floor"), FONT_FLOOR_DEFAULT);

        // The rail row is on only when the config is exactly "1"; any other value turns it off.
        rpvEnabled = "1".equals(dataBaseManager.getConfig("rpv_enabled", DEF_RPV_ENABLED));
        rpvMaxItems = Utils.coarseInt(dataBaseManager.getConfig("rpv_max_items"), DEF_RPV_MAX_ITEMS);

        existeSuscripcion = CierreApp.existeSubscripcion(context);

        toolBarH = (int) context.getResources().getDimension(R.dimen.actionbar_size);
        topOverScroll = toolBarH;

        // Any case of "1" turns the margin on. No default is passed here, unlike "rpv_enabled".
        showTopOverscroll = "1".equalsIgnoreCase(dataBaseManager.getConfig("list_show_margin"));
    }

    /**
     * Keeps an article only if it has a HubInfo with a position of 0 or more and a size above 0
     * for the given column count. Tipo 5, treated here as a slideshow, passes only when
     * filterSlideShow is true. The loop runs over a copy, and the result is a new list, so the
     * caller's list is left unchanged. Example: with cols 2, an article whose position for 2
     * columns is -1 is dropped.
     */
    protected void filterArticles(int cols, List<ArticuloBase> lstArticulos, boolean filterSlideShow) {
        List<ArticuloBase> lstArts = new ArrayList<>(lstArticulos.size());
        for (ArticuloBase art : new ArrayList<>(lstArticulos)) {
            HubInfo hubInfo = art.getHubInfo();
            boolean isSlideShow = (art.getTipo() == 5);
            if (hubInfo != null
                    && hubInfo.getPosByCols(cols) >= 0
                    && hubInfo.getSizeByCols(cols) > 0
                    && (filterSlideShow || !isSlideShow)) {
                lstArts.add(art);
            }
        }
        this.lstArticulos = lstArts;
    }

    protected void orderArticles(final int cols) {
        // Sorts in place by ascending position for cols. Every entry must have a HubInfo, which
        // filterArticles makes sure of. Collections.sort is stable, so equal positions keep their
        // filtered order.
        Collections.sort(lstArticulos, (o1, o2) -> o1.getHubInfo().getPosByCols(cols) - o2.getHubInfo().getPosByCols(cols));
    }

    /**
     * Adds the header only when it has a background URL. If addOverscrolls runs later, the top
     * spacer goes in at index 0 and pushes the header to index 1.
     */
    protected boolean insertHeader(Header header) {
        boolean addedHeader = false;
        if (header != null && !Utilities.isNullorEmpty(header.getBkgUrl())) {
            ArticuloHeader articulo = new ArticuloHeader(header);
            lstArticulos.add(0, articulo);
            addedHeader = true;
        }
        return addedHeader;
    }

    /**
     * Appends one rail row titled "Programas", only when rpvEnabled is on. Every entry must
     * already have a HubInfo, because getPos is called on each one.
     */
    protected void insertRieles(Context context) {
        if (rpvEnabled) {
            ArticuloRiel articulo = new ArticuloRiel();
            articulo.setChilds(new ArrayList<>());

            articulo.setTitulo("Programas");

            HubInfo hubInfo = new HubInfo(6);

            // Se coloca en la mayor posición ocupada por los artículos
            int maxPos = 0;
            // Uses the plain getPos, not the per-column value, and copies the result into all four
            // column positions. Example: positions 1, 4 and 3 give 4. An empty list gives 0.
            for (ArticuloBase a : lstArticulos) {
                HubInfo hi = a.getHubInfo();
                int pos = hi.getPos();
                maxPos = Math.max(maxPos, pos);
            }
            hubInfo.setPos(maxPos);
            hubInfo.setPosA(maxPos);
            hubInfo.setPosB(maxPos);
            hubInfo.setPosC(maxPos);
            hubInfo.setPosD(maxPos);

            articulo.setHubInfo(hubInfo);

            lstArticulos.add(articulo);
        }
    }

    /**
     * Adds a spacer at each end, using the current top and bottom heights and colors.
     * setTopOverscroll and setBottomOverscroll depend on these rows being first and last.
     */
    void addOverscrolls() {
        lstArticulos.add(POS_TOP_AIR, new ArticuloAir(topOverscroll, topOverscrollColor)); // Añadimos el Overscroll superior
        lstArticulos.add(new ArticuloAir(bottomOverscroll, botOverscrollColor)); // Añadimos el Overscroll inferior

        //Determinar la posición del primer artículo que no es tipo Air ni tipo 5.
        for (int i = 0; i < lstArticulos.size(); i++) {

            int type = lstArticulos.get(i).getTipo();

            // Example: for [spacer, ad, article, …, spacer] the result is 2. If every row is a
            // spacer or an ad, the field keeps its previous value.
            if (type != ArticuloBase.TIPO_AIR && type != ArticuloBase.TIPO_ANUNCIO) {
                maxIndexToAddToolbarOverscroll = i;
                break;
            }
        }
    }


    // ################### UI Assist ##############################

    protected void setTag(View view, Object tag) {
        if (view != null) {
            view.setTag(tag);
        }
    }

    protected void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    protected void setText(TextView view, String text) {
        // Null or empty text is skipped, so a recycled view keeps the text it showed before.
        if (view != null && text != null && !"".equals(text)) {
            view.setText(text);
        }
    }

    protected void setText(TextView view, String text, String txtColor, String bkgColor) {
        if (view != null) {
            if (!Utilities.isNullorEmpty(text)) {
                view.setText(text);
            }

            if (!Utilities.isNullorEmpty(txtColor)) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
                // non-empty color strings must be valid color values.
                int colorInt = Color.parseColor(txtColor);
                view.setTextColor(colorInt);
            }

            if (!Utilities.isNullorEmpty(bkgColor)) {
                int colorInt = Color.parseColor(bkgColor);
                view.setBackgroundColor(colorInt);
            }
        }
    }

    protected void setText(TextView view, String text, Style.Property property) {
        if (view != null && !Utils.isNullorEmpty(text)) {
            // The text is parsed as HTML before it is shown.
            view.setText(Utils.fromHtml(text));
            if (property != null) {
                // Example: a style size of 12 with a floor of 16 gives 16 sp, and a style size of
                // 20 stays 20 sp.
                int fontSize = property.getSize() < fontFloor ? fontFloor : property.getSize();
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                view.setTypeface(property.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        }
    }

    protected void setTextColor(TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    protected void setImage(AppCompatImageView view, String url) {
        if (view != null) {
            if (!Utilities.isNullorEmpty(url)) {
                // Loads at the default download size. An empty URL clears the drawable so a
                // recycled view does not show an old image.
                Utils.loadImage(view, url, null, downloadImageWidth, downloadImageHeight, true);
            } else {
                view.setImageDrawable(null);
            }
        }
    }

    /**
     * Sets a pattern background first, so it shows until the image arrives or when there is no
     * image.
     */
    void setImage(AppCompatImageView view, ArticuloBase art, int cellWidth, int cellHeight, int colCount) {
        if (view != null) {

            Drawable bkg = Utils.getPattern(view.getContext());
            view.setBackgroundDrawable(bkg);

            if (art != null && !Utilities.isNullorEmpty(art.getImagenUrl())) {

                HubInfo hubInfo = art.getHubInfo();

                int artWidth = hubInfo.getColSpanByCols(colCount);
                int artHeight =  hubInfo.getRowSpanByCols(colCount);

                // The view's tag must be a String or null, or this cast throws.
                String tag = (String) view.getTag();
                boolean isCircleImage = tag != null && tag.contains(TAG_CIRCLE_IMAGE);
                boolean isGrandeTipoFormato = art.getTipoFormato() != null && art.getTipoFormato().contains("grande");

                // A custom size is used for a non-square span, a circle image, or a "grande"
                // format. Otherwise the default download size is used.
                boolean resize = (artWidth != artHeight)
                        || isCircleImage
                        || isGrandeTipoFormato;
                
                // Example: colSpan 2 and rowSpan 1 with 300×200 cells give a 600×200 request. A
                // 1×1 span with no other trigger uses downloadImageWidth×downloadImageHeight.
                int imgWidth = resize ? artWidth * cellWidth : downloadImageWidth;
                int imgHeight = resize ? artHeight * cellHeight : downloadImageHeight;

                Utils.loadImage(view, art.getImagenUrl(), art.getIt(), imgWidth, imgHeight, !resize, isCircleImage);
            } else {
                view.setImageDrawable(null);
            }
        }
    }

    void setVectorImage(AppCompatImageView view, @DrawableRes int resId) {
        if (view != null) {
            // A resId of 0, as getMediaIcon returns for unknown media, clears the drawable and
            // hides the view.
            view.setImageDrawable(resId != 0 ? VectorDrawableCompat.create(view.getResources(),resId, null) : null);
            view.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void setBkgRes(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    protected void setBkgColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }


    protected void setBkgColor(View view, String bkgColor) {
        if (view != null) {
            // A null or empty color falls back to the colorPrimary resource, read as a string and
            // then parsed.
            int colorInt = Color.parseColor(Utils.isNullOrEmpty(bkgColor)
                    ? view.getContext().getResources().getString(R.color.colorPrimary) : bkgColor);
            view.setBackgroundColor(colorInt);
        }
    }

    protected String getTag(View view) {
        String out = null;
        if (view != null) {
            out = (String) view.getTag();
        }
        return out;
    }

    /**
     * Only values above 0 change the layout params, so passing 0 keeps that dimension. The view
     * must already have layout params.
     */
    protected void resize(View view, int width, int height) {
        if (view != null) {
            if (width > 0) {
                view.getLayoutParams().width = width;
            }
            if (height > 0) {
                view.getLayoutParams().height = height;
            }
        }
    }

    /**
     * Gives each article a Style for the section. If the style id has no name, or the section has
     * no style under that name, the "secundaria" style is used; that comes from the section's map
     * when present, or else from Style.getStyle.
     */
    protected void setStyles(Context context, int secId) {
        DataBaseManager dbManager = Utils.getDataManager(context);
        Map<String, Style> styles = dbManager.getStyles(secId);
        Style secundaria = styles.containsKey(PortadaAdapter.STYLE_SECUNDARIA)
                ? styles.get(PortadaAdapter.STYLE_SECUNDARIA)
                : Style.getStyle("Secundaria", PortadaAdapter.STYLE_SECUNDARIA);
        for (ArticuloBase art : lstArticulos) {
            String key = getStyleName(art.getHubInfo().getStyleId());
            if (!Utilities.isNullorEmpty(key)) {
                art.getHubInfo().setStyle(styles.containsKey(key)
                        ? styles.get(key)
                        : secundaria);
            } else {
                Log.e("Style", "No style ! " + art.getTitulo());
                art.getHubInfo().setStyle(secundaria);
            }
        }
    }

    /**
     * Returns the light hub color whatever nightMode is.
     */
    protected int getColorHub() {
        return colorHubLight;
    }

    protected int getTitleColor() {
        return nightMode ? colorTitleLight : colorTitleDark;
    }

    protected int getSummaryColor() {
        return nightMode ? colorSummaryLight : colorSummaryDark;
    }

    protected int getBkgResId() {
        return nightMode ? R.drawable.bkg_item_title : R.drawable.shadow_bottom_light;
    }

    /**
     * Passes the whole list along with the chosen article.
     */
    protected void openArticle(Context context, int position) {
        Utils.openArticle(context, lstArticulos.get(position), lstArticulos);
    }

    /**
     * Keeps only the Foto elements, in their original order.
     */
    private List<Foto> convertToFoto(List<MediaElement> lstMedia) {
        List<Foto> retVal = new ArrayList<>();
        for (MediaElement mediaElem : lstMedia) {
            if (mediaElem instanceof Foto) {
                retVal.add((Foto)mediaElem);
            }

        }
        return retVal;
    }

    @DrawableRes
    int getMediaIcon(int mediaId) {
        switch (mediaId) {
            case 3:
                return R.drawable.ic_photo;
            case 2:
                return R.drawable.ic_play_video;
            case 7:
                return R.drawable.ic_open_url;
            default:
                return 0; // No icon
        }
    }

    /**
     * "-1" stands for an empty queue. A queued id equal to "-1" would therefore stop the loader
     * loop.
     */
    private String getNextId() {
        String retVal = "-1";
        if (!lstIds.isEmpty()) {
            retVal = lstIds.remove(0);
        }
        return retVal;
    }

    private void addId(String id) {
        lstIds.add(id);
    }

    public void loadRielFromDb(Context context) {
        // Each call starts its own thread. addToLoadList starts one only while isLoading reads
        // false.
        new Thread(() -> {
            isLoading = true;
            String id = getNextId();
            // The loop takes queued ids until the queue is empty. The CopyOnWriteArrayList lets
            // addId run on other threads during this. isLoading is a plain field, so its change may
            // not be seen at once by other threads.
            while (!"-1".equals(id)) {

                id = getNextId();
            }
            isLoading = false;
        }).start();
    }

    /**
     * Queues the id, then starts the loader if none appears to be running.
     */
    public void addToLoadList(Context context, String id) {
        addId(id);
        if (!isLoading) {
            loadRielFromDb(context);
        }
    }

    /**
     * The first call for an id creates the adapter and queues that id. Later calls return the
     * cached adapter and ignore the other arguments.
     */
    RielAdapter getRielAdapter(LayoutInflater inflater, int secId, String id, GrVideo grVideo, String strCategory, String strTitle) {
        RielAdapter retVal = hashAdapters.get(id);
        if (retVal == null) {

            retVal = new RielAdapter(inflater, null, secId, true, grVideo, strCategory, strTitle, id);
            hashAdapters.put(id, retVal);

            addToLoadList(inflater.getContext(), id);
        }
        return retVal;
    }

    /**
     * Maps a view type to its style key. Both rail types give "riel". Any other value gives null,
     * which setStyles replaces with the "secundaria" style. Example: 90 gives "riel".
     */
    private String getStyleName(int styleId) {
        switch (styleId) {
            case TYPE_PRINCIPAL:
                return PortadaAdapter.STYLE_PRINCIPAL;
            case TYPE_SECUNDARIA:
                return PortadaAdapter.STYLE_SECUNDARIA;
            case TYPE_OPINION:
                return PortadaAdapter.STYLE_OPINION;
            case TYPE_RIEL:
            case TYPE_RIEL_TOPCINCO:
                return PortadaAdapter.STYLE_RIEL;
            case TYPE_INCLUDE:
                return PortadaAdapter.STYLE_INCLUDE;
            case TYPE_FOTONOTA:
                return PortadaAdapter.STYLE_FOTONOTA;
            case TYPE_VIDEO_TV_PROGRAMA:
                return PortadaAdapter.STYLE_VIDEOTVPROGRAMA;
            case TYPE_VIDEO_TV:
                return PortadaAdapter.STYLE_VIDEOTV;
            case TYPE_VIDEO_TV_PRINCIPAL:
                return PortadaAdapter.STYLE_VIDEOTVPRINCIPAL;
            default:
                return null;
        }
    }

}
