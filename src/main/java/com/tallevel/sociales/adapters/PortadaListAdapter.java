/*
 * Turns a list of ArticuloBase items into single-column rows of a RecyclerView, where each item's
 * hub style id is both its view type and the key for choosing a layout and a bind routine.
 * swapData rebuilds lstArticulos using the inherited filter, order, header, riel, style and
 * overscroll steps, then marks one fotonota row to be drawn tall. onCreateViewHolder inflates a
 * layout and gives it a default height. onBindViewHolder then sends each row to the header,
 * article, list, riel, top-five or ad binder, and these can override that height. All pixel sizes
 * are derived once, in the constructor, from the screen width. The shared click listeners find
 * their item through the adapter position stored in each view's tag.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.ProgramActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.Anuncio;
import com.tallevel.sociales.objects.ArticuloAir;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloHeader;
import com.tallevel.sociales.objects.ArticuloRiel;
import com.tallevel.sociales.objects.GrVideo;
import com.tallevel.sociales.objects.Header;
import com.tallevel.sociales.objects.HubInfo;
import com.tallevel.sociales.objects.Style;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Single-column portada adapter: every row spans the full screen width, and row heights are fixed
 * multiples of that width unless a binder switches to WRAP_CONTENT or to an ad's reported size.
 */
public class PortadaListAdapter extends PortadaAdapter<PortadaListAdapter.ViewHolder> {
    /**
     * Passed as the default to Utils.parseFloat for the "aspecto_celda" config value, which scales
     * cellHeight.
     */
    private static final float CELL_ASPECT = .66f;
    /**
     * Divides rielHeight to give the height handed to the riel adapters; with rielHeight 712 this
     * is 712 / 0.8 = 890.
     */
    private static final double ASPECT_HUB_RIEL = .8d;
    /**
     * Normal row height as a fraction of width: a 1080 px screen gives itemHeight 712.
     */
    private static final double HEIGHT_FACTOR = .66d;
	/**
	 * Tall rows are as high as the screen is wide, e.g. 1080 x 1080.
	 */
	private static final double HEIGHT_FACTOR_LARGE = 1d;
	private static final double HEIGHT_FACTOR_RIEL = .66d;
    /**
     * In dp; it is converted with Utils.dpToPx only for the media icon in the play section.
     */
    private static final int ICON_MEDIA_SIZE = 60;
    /**
     * Passed as the column count to the base class's filter, order and style steps and to
     * setImage, and used as the divisor for cellWidth, so a cell is the full width.
     */
    private static final int SINGLE_COLUMN = 1;

    private LayoutInflater inflater;

    private String nombreSeccion;
    private int idSeccion;
    /**
     * Position of the row that gets itemHeightLarge. -1 matches no adapter position, so no row is
     * enlarged for this reason until swapData finds a fotonota.
     */
    private int bigHubPos = -1;
    /**
     * Color applied to the "CINCO" span of the top-five title in bindRielTopCinco.
     */
    private int topCincoColor;

    private int cellWidth;
    /**
     * In the shown code it is read only as the width of the top-five title view.
     */
    private int cellHeight;
    
    private int itemWidth;
    private int itemHeight;
    private int itemHeightLarge;

    /**
     * Height of riel rows, set both in onCreateViewHolder and again in onBindViewHolder for
     * TYPE_RIEL.
     */
    private int rielHeight;
	private int iconSize;
	private int iconLargeSize;
	private int sizeIconFree;

    /**
     * Opens the article at the position held in the clicked view's tag.
     */
    private View.OnClickListener ocListener;
    /**
     * Attached only to rows whose summary starts hidden; it hides the summary again after a long
     * press.
     */
    private View.OnTouchListener otListener;
    /**
     * Opens the program of the tagged item's GrVideo; it is shared by category labels, "more"
     * icons, riel icons and header containers.
     */
    private View.OnClickListener oclGrVideo;

    /**
     * Stays 0, which is Color.TRANSPARENT, when "list_margin_color" is empty or cannot be parsed.
     */
    private int overScrollColor;

	/**
	 * Computes every size once from the screen width and the stored config. No shown method
	 * recalculates them, so each size reflects the width at construction time.
	 */
	public PortadaListAdapter(LayoutInflater inflater, boolean nightMode, int idSeccion){
        this.inflater = inflater;
        this.idSeccion = idSeccion;
        Context ctx = inflater.getContext();
        DataBaseManager dbm = Utils.getDataManager(ctx);
        topCincoColor = ContextCompat.getColor(ctx, R.color.FotoTienda_txt_riel);

        // Division by SINGLE_COLUMN (1) keeps the full screen width.
        cellWidth = Screen.getWidth(ctx) / SINGLE_COLUMN;
        float aspectRatio = Utils.parseFloat(dbm.getConfig("aspecto_celda"), CELL_ASPECT);
        // For example, width 1080 with aspect 0.66 gives cellHeight (int)712.8 = 712.
        cellHeight = (int)(cellWidth * aspectRatio);

        init(ctx);

        itemWidth = Screen.getWidth(ctx);
		itemHeight = (int)(itemWidth * HEIGHT_FACTOR);
		itemHeightLarge = (int)(itemWidth * HEIGHT_FACTOR_LARGE);
        rielHeight = (int)(itemWidth * HEIGHT_FACTOR_RIEL);

        // With resizeIcons off the sizes stay 0. For example, a 1080 px width gives iconSize 216
        // and iconLargeSize 259, and these are used as pixel sizes in bindArticulo.
        iconSize = resizeIcons ? (int)(itemWidth * 0.2d) : 0;
        iconLargeSize = resizeIcons ? (int)(itemWidth * 0.24d) : 0;
		sizeIconFree = (int)(itemWidth * .3d);

		colorVeilLight = ResourcesCompat.getColor(ctx.getResources(), R.color.hub_veil_light, null);
		colorVeilDark = ResourcesCompat.getColor(ctx.getResources(), R.color.hub_veil_dark, null);
        // Color.parseColor throws IllegalArgumentException for strings it cannot read; catching it
        // here means a bad config value only logs a warning and the default color stays in place.
        try {
            String strSplit = dbm.getConfig("list_margin_color");
            if (!Utils.isNullOrEmpty(strSplit)) {
                overScrollColor = Color.parseColor(strSplit);
            }
        } catch (IllegalArgumentException e) {
            Log.w("PortadaListAdapter", "IAE parsing overscroll color " + e.getMessage());
        }

        // The listener instances must exist before any row is bound, because the bind methods
        // attach these same objects to many views.
        setupListeners();

		setNightMode(nightMode);
    }

	/**
	 * The order of steps matters. Filtering fills the new list, ordering and the header come next,
	 * and riel insertion happens before setStyles and addOverscrolls. This way the styles and the
	 * fotonota search see the final positions.
	 */
	@Override
	public void swapData(List<ArticuloBase> lstArticulosNew, Header header, boolean hasRieles) {
        // A fresh list is built on each call, so nothing from the previous data survives
        // filtering.
        lstArticulos = new ArrayList<>();
        filterArticles(SINGLE_COLUMN, lstArticulosNew, Utils.showAdsByUserProfile(inflater.getContext(), 2));

        orderArticles(SINGLE_COLUMN);

        // The result decides below whether a fotonota row may be enlarged. With a header present,
        // bigHubPos is not searched.
        boolean hasHeader = insertHeader(header);

        if (hasRieles) {
            insertRieles(inflater.getContext());
        }

        setStyles(inflater.getContext(), SINGLE_COLUMN);
        addOverscrolls();

        // Only the first TYPE_FOTONOTA row is marked. For [secundaria, fotonota, fotonota],
        // bigHubPos becomes 1, and the default bind branch gives that row itemHeightLarge.
        if (!hasHeader) {
            for (int i=0;i<lstArticulos.size();i++) {
                if (lstArticulos.get(i).getHubInfo().getStyleId() == TYPE_FOTONOTA) {
                    bigHubPos = i;
                    break;
                }
            }
        }

        // Rebinds every row, since positions, styles and heights may all have changed.
        notifyDataSetChanged();
    }

    private void setupListeners() {
        ocListener = (View v) -> {
            // The unboxing cast requires every view given this listener to carry an Integer tag;
            // onBindViewHolder tags each container with its position.
            int idx = (Integer) v.getTag();
            // A negative tag means no article to open.
            if (idx >= 0){
                openArticle(v.getContext(), idx);
            }
        };

        oclGrVideo = (View v) -> {
            // The tag is used directly as an index into lstArticulos, so it must be a current
            // adapter position.
            int idx = (Integer) v.getTag();
            ArticuloBase a = lstArticulos.get(idx);
            GrVideo gr = a.getGrVideo();
            // Navigation happens only when a GrVideo with a non-empty feed URL exists; otherwise
            // the click does nothing.
            if (gr != null && !Utilities.isNullorEmpty(gr.getFeedUrl())) {
                ProgramActivity.open(v.getContext(), String.valueOf(gr.getIdPrograma()), gr.getFeedUrl());
            }
        };

        otListener = (View v, MotionEvent event) -> {
            // The event is forwarded to the view's own handler first, so normal click and
            // long-click detection still run although this listener consumes the gesture end.
            v.onTouchEvent(event);
            TextView summary = v.findViewById(R.id.txt_item_summary);
            // When the finger lifts or the gesture is cancelled, the summary revealed by the
            // long-click listener is hidden again, and true consumes the event.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (summary != null) {
                    summary.setVisibility(View.GONE);
                }
                return true;
            }
            // Other actions such as ACTION_DOWN return false.
            return false;
        };
    }

	/**
	 * Shows the program header's image, logo, name and description. The name is shown instead of
	 * the logo unless the style is the opinion header, which shows both.
	 */
	private void bindHeader(final ArticuloHeader a, ViewHolder holder, int position) {
		boolean hasLogo = !Utilities.isNullorEmpty(a.getLogoUrl());

		// The opinion header loads its logo through the base setImage helper. Other headers load
		// it with Picasso only when the view exists and the URL is non-empty.
		if (a.getHubInfo().getStyleId() == TYPE_HEADER_OPINION) {
			setImage(holder.imgLogo, a.getLogoUrl());
		}
		else if (holder.imgLogo != null && hasLogo) {
			Picasso.get().load(a.getLogoUrl()).into(holder.imgLogo);
		}
		
		setImage(holder.imgHeader, a.getHeaderUrl());

		setText(holder.txtProgram, a.getName());
		setText(holder.txtDescription, a.getDescription());
		setVisibility(holder.txtDescription, Utilities.isNullorEmpty(a.getDescription()) ? View.GONE : View.VISIBLE);
		setVisibility(holder.imgLogo, hasLogo ? View.VISIBLE : View.GONE);
		setVisibility(holder.txtProgram, !hasLogo || a.getHubInfo().getStyleId() == TYPE_HEADER_OPINION ? View.VISIBLE : View.GONE);

		GrVideo gr = a.getGrVideo();
		// The header at position 0 never becomes a video link. Later headers open their program
		// only if the GrVideo has a feed URL.
		if (position != 0 && gr != null &&
				!Utilities.isNullorEmpty(gr.getFeedUrl())) {

			holder.container.setTag(position);
			holder.container.setOnClickListener(oclGrVideo);
		}
    }

    /**
     * Binds the standard article styles. The cellHeight parameter hides the field and holds the
     * row height chosen in onBindViewHolder, which is used to size the thumbnail.
     */
    private void bindArticulo(ArticuloBase a, ViewHolder holder, int idxLista, int styleID, int cellHeight) {
        Context ctx = holder.container.getContext();
        HubInfo htp = a.getHubInfo();
        Map<String, Style.Property> props = a.getHubInfo().getStyle().getProperties();

        // The summary is shown from the start in reader mode, when the summary view's layout tag
        // is "always", or when the article has no image.
        boolean showSummary = readerMode || "always".equals(getTag(holder.txtSummary)) || Utilities.isNullorEmpty(a.getImagenUrl());
        // The free-access badge appears only for users without a subscription and articles whose
        // libre flag is 1.
        boolean artLibre = !existeSuscripcion && a.getLibre() == 1;
		boolean comentarios = Utils.coarseInt(a.getTotalComentarios(), 0) != 0;
        boolean grVideo = a.getGrVideo() != null;
		a.getHubInfo().getBorderColor();
        // The first row gets the larger icon. At 1080 px this is 259 px at position 0 and 216 px
        // elsewhere, or 0 for both when resizeIcons is off.
        int iconTamano = idxLista == 0 ? iconLargeSize : iconSize;

        // A "title" style property, when present, is passed with the text so the hub style can
        // format it. "resume" below works the same way for the summary.
        if (props.containsKey("title")) {
            setText(holder.txtTitle, a.getTitulo(), props.get("title"));
        }
        else {
            setText(holder.txtTitle, a.getTitulo());
        }
        setTextColor(holder.txtTitle, getTitleColor());

		if (props.containsKey("resume")) {
			setText(holder.txtSummary, a.getResumen(), props.get("resume"));
		}
		else {
			setText(holder.txtSummary, a.getResumen());
		}
        setTextColor(holder.txtSummary, getSummaryColor());

		setText(holder.txtAuthor, a.getAutor());
		setVisibility(holder.txtAuthor, !Utilities.isNullorEmpty(a.getAutor()) ? View.VISIBLE : View.GONE);
        setText(holder.txtHour, a.getFechaPub());
        setVisibility(holder.txtSummary, showSummary ? View.VISIBLE : View.GONE);

 		setImage(holder.imgThumb, a, itemWidth, cellHeight, SINGLE_COLUMN);

        setVectorImage(holder.imgMedia, a.getMediaIconRes());

            // A missing or non-numeric "id_portada_play" leaves the scaled size in use. The play
            // section uses the fixed ICON_MEDIA_SIZE instead of the scaled size.
            DataBaseManager dbm = Utils.getDataManager(ctx);
            int w = idSeccion == Utils.coarseInt(dbm.getConfig("id_portada_play"), -1)
                    ? Utils.dpToPx(ctx, ICON_MEDIA_SIZE) : iconTamano;
            resize(holder.imgMedia, w, w);

		if (holder.containerText != null) {
			holder.containerText.setBackgroundResource(getBkgResId());
		}
        // The vertical padding lets the hub background color show as a top and bottom border of
        // borderSize.
        holder.container.setBackgroundColor(getColorHub());
        holder.container.setPadding(0, borderSize, 0, borderSize);
        holder.container.setOnClickListener(ocListener);

        holder.container.setLongClickable(true);
        // A long press reveals the summary only when CierreApp.getStatusNavegacion() returns "1";
        // it returns true in every case, so the press is always consumed.
        holder.container.setOnLongClickListener((View v) -> {
            if (CierreApp.getStatusNavegacion().equals("1")) {
                View svSummary = v.findViewById(R.id.txt_item_summary);
                svSummary.setVisibility(View.VISIBLE);
            }
            return true;
        });
        // The touch listener is attached only when the summary starts hidden. Passing null removes
        // a listener left on a recycled view.
        holder.container.setOnTouchListener(!showSummary ? otListener : null);

        // GrVideo rows hide the time and the photo and video badges and show the "more" icon
        // instead. Photo badges also appear when modoFG is 1 with no galleries.
        setVisibility(holder.txtHour, grVideo ? View.GONE : View.VISIBLE);
        setVisibility(holder.imgFotos, !grVideo && (a.getTotalFotogalerias() >= 1 || a.getModoFG() == 1) ? View.VISIBLE: View.GONE);
        setVisibility(holder.imgVideos, !grVideo && a.getTotalVideos() >= 1 ? View.VISIBLE: View.GONE);
        setVisibility(holder.imgMore, grVideo ? View.VISIBLE: View.GONE);
        setVisibility(holder.imgFreeAccess, artLibre ? View.VISIBLE: View.GONE);

        if (a.getGrVideo() != null) {
            Log.i("PortadaAdapter", "GrVideo");
        }
        if (holder.txtCategory != null) {
            holder.txtCategory.setVisibility(grVideo ? View.VISIBLE : View.GONE);
            // On GrVideo rows the category shows the program name in upper case with the hub's
            // text and background colors; on other rows it is empty and hidden.
            setText(holder.txtCategory, grVideo ? a.getGrVideo().getNombre().toUpperCase() : "", htp.getTextColor(), htp.getColor());

            // The position tag lets oclGrVideo find this article when the category is tapped.
            holder.txtCategory.setTag(idxLista);
            holder.txtCategory.setOnClickListener(grVideo ? oclGrVideo : null);
        }

		if (holder.imgMore != null) {
            holder.imgMore.setTag(idxLista);
            holder.imgMore.setVisibility(grVideo ? View.VISIBLE : View.GONE);
            holder.imgMore.setOnClickListener(grVideo ? oclGrVideo : null);
        }

        setVisibility(holder.imgPlecaVideo, View.GONE);
        setVisibility(holder.readerVeil, readerMode ? View.VISIBLE : View.GONE);

		// The reader veil takes the dark or light color according to night mode.
		if (holder.readerVeil != null && readerMode) {
			holder.readerVeil.setBackgroundColor(nightMode ? colorVeilDark : colorVeilLight);
		}
    }
    
    /**
     * The list style lets the row wrap its content instead of using the fixed height from
     * onCreateViewHolder, while the thumbnail is still sized at itemHeight.
     */
    private void bindArticuloList(ArticuloBase a, ViewHolder holder, int idxLista, int styleID) {

		boolean totalComentarios = Utils.coarseInt(a.getTotalComentarios(), 0) != 0;
		boolean artLibre = !existeSuscripcion && a.getLibre() == 1;

		holder.container.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
		holder.container.setOnClickListener(ocListener);

		setImage(holder.imgThumb, a, itemWidth, itemHeight, SINGLE_COLUMN);
		setText(holder.txtTitle, a.getTitulo());
        setText(holder.txtCategory, a.getCategoria());
		setText(holder.txtHour, a.getFechaPub());

        // The video strip shows only for items of type TIPO_VIDEO.
        setVisibility(holder.imgPlecaVideo, a.getTipo() == ArticuloBase.TIPO_VIDEO ? View.VISIBLE : View.GONE);
		setVisibility(holder.imgFotos, a.getTotalFotogalerias() >= 1 ? View.VISIBLE: View.GONE);
		setVisibility(holder.imgVideos, a.getTotalVideos() >= 1 ? View.VISIBLE: View.GONE);
		setVisibility(holder.imgFreeAccess, artLibre ? View.VISIBLE: View.GONE);
    }

    private void bindAd(Anuncio ad, ViewHolder vh, int position) {
    	// Views from an ad bound earlier are removed first, because recycled holders keep their
    	// children.
    	vh.container.removeAllViews();
        Context ctx = vh.container.getContext();
        DataBaseManager dbm = Utils.getDataManager(ctx);
		double density = Screen.getDensidad(ctx);

		// Ad URLs take sizes in dp. A 1080 x 712 px row at density 3.0 gives 360 x 237.
		double w = itemWidth / density;
		double h = itemHeight / density;

		String bColor = ad.getHubInfo().getBorderColor();
		String url = Utils.processAdUrl(ctx, ad.getUrl(), (int)w, (int)h, nombreSeccion, null);
		AdConfig adCfg = dbm.getAdConfig(ad.getArrNexusIndex(), ad.getUrl(), ad.getAdType(), 0);

		// With no AdConfig, nothing is added and the container stays empty.
		if (adCfg != null) {
			boolean legacy = "1".equals(dbm.getConfig("ad_use_legacy"));
			adCfg.setPosicion("portada");

			// The placement-based path runs unless the "ad_use_legacy" config is "1" or the config
			// has no placements; otherwise the HTML Advertisement path runs.
			if (!legacy && adCfg.hasPlacements()) {
				adCfg.setOpenExBrowser(dbm.getConfig("ad_open_browser"));
				adCfg.setUseRandomDelay(true);
				AdvertisementNexus a = AdvertisementNexus.getInstance(ctx, adCfg);
				a.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener() {
					@Override
					public void onAdFailed() { }

					@Override
					public void onAdLoaded(AdvertisementNexus advtNxs) { }
				});

				a.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				// The row takes the ad's own pixel height for the full screen width, replacing the
				// default itemHeight.
				int heightPixels = a.getAdHeight(Screen.getWidth(ctx));

				vh.container.getLayoutParams().height = heightPixels;

                // Si se cuela en otro lado el layout NO.
                AdvertisementNexus.destroyNexus(vh.container);
				vh.container.addView(a);
			}
			else {
				String domains = dbm.getConfig("ignore_domains");
                Advertisement a = Advertisement.getInstance(vh.container.getContext(), url, null,
                        new ADListener() {
                            @Override
                            public void refreshView(BaseAdvertisement advt) {
                                // The ad reports its HTML size in dp, which is scaled to pixels;
                                // 300 x 250 at density 2.0 becomes 600 x 500.
                                int h = (int) (advt.getHtmlHeight() * density);
                                int w = (int) (advt.getHtmlWidth() * density);

                                // Ads among the first rows, before maxIndexToAddToolbarOverscroll,
                                // reapply the toolbar-height top overscroll once their size is
                                // known.
                                if(position < maxIndexToAddToolbarOverscroll) {
                                    setTopOverscroll(toolBarH, overScrollColor);
                                }

                                // The row is resized only while the ad is still a child of this
                                // holder's container, so a late callback cannot resize a container
                                // that now shows another row.
                                if (vh.container.equals(advt.getViewParent())) {
                                    vh.container.getLayoutParams().height = vh.container.getPaddingTop() + h;
                                    ((Advertisement)advt).getLayoutParams().height = h;
                                }
                                vh.container.requestLayout();
                                advt.setDimens(w, h);
                            }

                            @Override
                            public void onADSuccess(BaseAdvertisement advt) {
                            }
                        }, domains, ad.isPromo());

				a.getView().setBackgroundColor(Color.WHITE);
				// The ad and its row start at height 0, so nothing shows until refreshView
				// supplies the real size.
				a.getView().getLayoutParams().height = 0;
				vh.container.getLayoutParams().height = 0;
				vh.container.addView(a);
				// A border color gives the ad a colored frame of borderSize on all four sides.
				if (!Utilities.isNullorEmpty(bColor)) {
					vh.container.setBackgroundColor(Color.parseColor(bColor));
					vh.container.setPadding(borderSize, borderSize, borderSize, borderSize);
				}
			}
		}
    }

    /**
     * Binds a horizontal carousel of child articles, or a program's videos when the riel is
     * injected.
     */
    private void bindRiel(ArticuloRiel a, ViewHolder holder, int idxLista) {
        HubInfo htp = a.getHubInfo();
        List<ArticuloBase> riel = a.getChilds();
        int borderSize = this.borderSize;
        String color = a.getHubInfo().getBorderColor();

        // The border padding is applied only when the hub defines a border color; otherwise it is
        // 0.
        if (!Utilities.isNullorEmpty(color)) {
            borderSize = this.borderSize;
        }
        else {
            borderSize = 0;
        }

		boolean grVideo = a.isInyected();
		// A custom background is taken from the hub's border color string; otherwise the common
		// hub color is used.
		holder.container.setBackgroundColor(a.getHubInfo().hasCustomBkgColor() ? Color.parseColor(color) : getColorHub());
        holder.container.setPadding(0, borderSize, 0, borderSize);

        int h;
        RielAdapter rAdapter = null;
        h = (int) (rielHeight / ASPECT_HUB_RIEL);

        // Injected rieles build their adapter from the GrVideo program, its image and its logo.
        // Normal rieles pass their child articles to a new RielAdapter.
        if (a.isInyected() ) {
            rAdapter = getRielAdapter(inflater, h, String.valueOf(a.getGrVideo().getIdPrograma()), a.getGrVideo(), a.getImagenUrl(), a.getLogoUrl());
        }
        else {
            rAdapter = new RielAdapter(inflater, riel, h, resizeIcons, String.valueOf(idSeccion));
        }
        setText(holder.txtRielTitle, a.getTitulo(), htp.getTextColor(), htp.getColor());
        setBkgColor(holder.bkgRielTitle, htp.getColor());
        holder.rvRiel.setAdapter(rAdapter);
        // A new horizontal layout manager is set on every bind along with the new adapter.
        holder.rvRiel.setLayoutManager(new LinearLayoutManager(holder.rvRiel.getContext(), RecyclerView.HORIZONTAL, false));

        GrVideo grVideoRiel = a.getGrVideo();
        // The GrVideo icon and the title link appear only for a non-injected riel whose GrVideo
        // has a feed URL.
        boolean b = grVideoRiel != null && !Utilities.isNullorEmpty(grVideoRiel.getFeedUrl());
        holder.imgRielGrVideo.setVisibility(!grVideo && b ? View.VISIBLE : View.GONE);
        holder.imgRielGrVideo.setTag(idxLista);
        holder.imgRielGrVideo.setOnClickListener(!grVideo && b ? oclGrVideo : null);

        holder.txtRielTitle.setTag(idxLista);
        holder.txtRielTitle.setOnClickListener(!grVideo && b ? oclGrVideo : null);
        // Injected rieles hide their title.
        holder.txtRielTitle.setVisibility(grVideo ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the top-five carousel with a fixed title that has two colors, a black title bar and a
     * white list.
     */
    private void bindRielTopCinco(ViewHolder h, ArticuloRiel a) {
        HubInfo htp = a.getHubInfo();

		boolean grVideo = a.getGrVideo() != null && !Utilities.isNullorEmpty(a.getGrVideo().getFeedUrl());
        boolean inyected = a.isInyected();

        TopCincoAdapter tAdapter = new TopCincoAdapter(inflater, a.getTopCinco());

        SpannableString str = new SpannableString("TOP CINCO FOTOTIENDA");
        // Characters 4 to 9 (exclusive) cover "CINCO", which takes topCincoColor while the rest
        // keeps the view's text color.
        str.setSpan(new ForegroundColorSpan(topCincoColor), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        h.txtRielTitle.setText(str);
        ((ViewGroup)h.txtRielTitle.getParent()).setBackgroundColor(Color.BLACK);
        h.rvRiel.setBackgroundColor(Color.WHITE);
        // The title width comes from cellHeight, e.g. 712 px at 1080 px width.
        h.txtRielTitle.setWidth(cellHeight);
        h.rvRiel.setAdapter(tAdapter);
        h.rvRiel.setLayoutManager(new LinearLayoutManager(h.rvRiel.getContext(), RecyclerView.HORIZONTAL, false));
        h.rvRiel.setHasFixedSize(true);

        h.imgRielGrVideo.setVisibility(!inyected && grVideo ? View.VISIBLE : View.GONE);
        // oclGrVideo reads this tag as an index into lstArticulos, so the right program opens only
        // when getIndex() equals this row's list position.
        h.imgRielGrVideo.setTag(a.getIndex());
        h.imgRielGrVideo.setOnClickListener(!inyected && grVideo ? oclGrVideo : null);

        h.txtRielTitle.setTag(a.getIndex());
        h.txtRielTitle.setOnClickListener(!inyected && grVideo ? oclGrVideo : null);
        h.txtRielTitle.setVisibility(inyected ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Returns 0 after release, which sets the list to null.
        return lstArticulos != null ? lstArticulos.size() : 0;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Placement ads attached to the container are destroyed before the holder is reused.
        AdvertisementNexus.destroyNexus(holder.container);
        super.onViewRecycled(holder);
    }

    @Override
	public int getItemViewType(int position) {
		// Rows with the same hub style share view holders, so one bind routine must fully reset
		// every view it touches.
		return lstArticulos.get(position).getHubInfo().getStyleId();
	}

    @Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every layout starts at itemHeight except the riel layouts, which start at rielHeight;
		// several binders change this later.
		int height = itemHeight;

		Log.v("PortadaListA", "Going to inflate " + viewType);
		int layout;
		switch (viewType) {
			case TYPE_HEADER: layout = R.layout.item_header_programa; break;
            case TYPE_HEADER_OPINION: layout = R.layout.item_opinion_header; break;
            case TYPE_AIR: layout = R.layout.hub_style_air; break;
			case TYPE_LIST: layout = R.layout.hub_style_list; break;
			case TYPE_RIEL_TOPCINCO:
                layout = R.layout.hub_style_riel;
                height = rielHeight;
                break;
            case TYPE_PRINCIPAL: layout = R.layout.list_style_principal; break;
            case TYPE_FOTONOTA: layout = R.layout.hub_style_fotonota; break;
            case TYPE_SECUNDARIA_CARTON: layout = R.layout.hub_style_secundaria_carton; break;
            case TYPE_OPINION: layout = R.layout.hub_style_opinion_list; break;
            case TYPE_OPINION_PORTADA: layout = R.layout.item_opinion_hub; break;
            case TYPE_RIEL:
                layout = R.layout.hub_style_riel;
                height = rielHeight;
                break;
			case 150: layout = R.layout.hub_style_promo; break;
            case TYPE_VIDEO_TV_PRINCIPAL: layout = R.layout.hub_style_video_ppal; break;
			case TYPE_BREAKING:
            case TYPE_BREAKING_MOURNFUL: layout = R.layout.hub_style_breaking_news_list; break;
			// Any style without a case, including TYPE_FOTONOTA's fallback rows, uses the
			// secondary layout.
			default: layout = R.layout.hub_style_secundaria; break;

		}

		View view = inflater.inflate(layout, parent, false);
		ViewHolder holder = new ViewHolder(view);
        holder.container.getLayoutParams().height = height;
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		int styleID = getItemViewType(position);
		Log.i("PortadaAdapter", "onBindViewHolder() pos:" + position + " viewType:" + styleID);
        // The position tag is set before binding because ocListener and the header's video
        // listener read it.
        holder.container.setTag(position);

        switch (styleID) {
            case TYPE_AIR: { // AIR
                ArticuloAir air = (ArticuloAir) lstArticulos.get(position);
                // Spacer rows take their own height and color from the ArticuloAir item.
                holder.container.getLayoutParams().height = air.getHeight();
                holder.container.setBackgroundColor(air.getColor());
                break;
            }
            case TYPE_HEADER: { // Header
                bindHeader((ArticuloHeader) lstArticulos.get(position), holder, position);
                break;
            }
            case TYPE_LIST: // LIST
                bindArticuloList(lstArticulos.get(position), holder, position, styleID);
                break;
            case TYPE_RIEL_TOPCINCO: // RIEL Top5
                bindRielTopCinco(holder, (ArticuloRiel) lstArticulos.get(position));
                break;
            case TYPE_RIEL: // RIEL
                // A TYPE_RIEL item that is not an ArticuloRiel is collapsed to height 0 and its id
                // is logged, instead of being cast.
                if (lstArticulos.get(position) instanceof ArticuloRiel) {
                    holder.container.getLayoutParams().height = rielHeight;
                    bindRiel((ArticuloRiel) lstArticulos.get(position), holder, position);
                }
                else {
                    holder.container.getLayoutParams().height = 0;
                    Log.e("PortadaAdapter", "id colision: " + lstArticulos.get(position).getId());
                }
                break;
            // View type 150 items are cast to Anuncio and bound as ads.
            case 150: // AD
                bindAd((Anuncio) lstArticulos.get(position), holder, position);
                break;
            default: {
                String tipoFormato = lstArticulos.get(position).getTipoFormato();
                boolean modoGrande = (tipoFormato != null && tipoFormato.contains("grande"));
                boolean maxOverscrollArticle = (maxIndexToAddToolbarOverscroll == position);
                // A row is tall when it is the marked fotonota, when its format name contains
                // "grande", or when it sits at maxIndexToAddToolbarOverscroll. At 1080 px width
                // this is 1080 rather than 712.
                int cellHeight = (position == bigHubPos) || modoGrande || maxOverscrollArticle ? this.itemHeightLarge : this.itemHeight;
                holder.container.getLayoutParams().height = cellHeight;
                bindArticulo(lstArticulos.get(position), holder, position, styleID, cellHeight);
                break;
            }
        }
	}

	@Override
	public void release() {
		super.release();
		// Clearing and nulling the list, then notifying, makes getItemCount return 0 so the
		// RecyclerView drops its rows.
		if (lstArticulos != null) {
			lstArticulos.clear();
			lstArticulos = null;
		}
		notifyDataSetChanged();
		// swapData and onCreateViewHolder both use inflater, so neither works after release.
		inflater = null;
	}

    /**
     * Looks up every view any portada layout might contain. Ids absent from the inflated layout
     * leave their field null, and several bind steps check for that.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

		private ViewGroup container;
		// se utiliza para las partes de los estilos que se les aplica el fondo transparente
		private ViewGroup containerText;

		private AppCompatImageView imgThumb;
		private AppCompatImageView imgMedia;
		private AppCompatImageView imgPlecaVideo;

		private AppCompatImageView imgFotos;
		private AppCompatImageView imgVideos;
		private AppCompatImageView imgGrVideo;
		private AppCompatImageView imgMore;
        private AppCompatImageView imgFreeAccess;

        private AppCompatImageView imgHeader;
        private AppCompatImageView imgLogo;

        private View readerVeil;
        private View bkgRielTitle;

		private TextView txtTitle;
		private TextView txtSummary;
		private TextView txtRielTitle;

		private TextView txtAuthor;
		private TextView txtHour;
		private TextView txtCategory;

        private TextView txtProgram;
        private TextView txtDescription;

		private RecyclerView rvRiel;
        private AppCompatImageView imgRielGrVideo;
        
        private ViewHolder(View view) {
            super(view);
            // The root of every inflated layout must be a ViewGroup, because ads are added to it
            // and binders set its height.
            container = (ViewGroup) view;
            containerText = view.findViewById(R.id.container);

            imgThumb = view.findViewById(R.id.img_item_thumb);
            imgMedia = view.findViewById(R.id.img_hub_play);
            imgHeader = view.findViewById(R.id.ivPhoto);
            imgLogo = view.findViewById(R.id.ivLogoPrograma);

            imgGrVideo = view.findViewById(R.id.img_gr_video);
            imgFotos = view.findViewById(R.id.img_fotos);
            imgVideos = view.findViewById(R.id.img_videos);
            imgMore = view.findViewById(R.id.img_item_more);
            imgPlecaVideo = view.findViewById(R.id.img_item_pleca_video);
            imgFreeAccess = view.findViewById(R.id.img_item_free_access);

            txtAuthor = view.findViewById(R.id.txt_item_author);
            txtDescription = view.findViewById(R.id.tvProgramDescription);

            txtTitle = view.findViewById(R.id.txt_item_title);
            txtRielTitle = view.findViewById(R.id.txt_riel_title);
            bkgRielTitle = view.findViewById(R.id.bkg_riel_title);

			txtSummary = view.findViewById(R.id.txt_item_summary);
            txtCategory = view.findViewById(R.id.txt_item_category);
            txtHour = view.findViewById(R.id.txt_item_hour);

            txtProgram = view.findViewById(R.id.tvNombrePrograma);
			rvRiel = view.findViewById(R.id.rv_item);
            readerVeil = view.findViewById(R.id.reader_veil);
            // This uses the same id as imgGrVideo, so both fields refer to one view.
            imgRielGrVideo = view.findViewById(R.id.img_gr_video);
        }
    }
}
