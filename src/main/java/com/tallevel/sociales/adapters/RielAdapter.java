/*
 * Feeds a horizontal RecyclerView rail of articles, optionally led by a synthetic header row built
 * from a GrVideo and placed at position 0. The view type comes from each item's HubInfo style id,
 * except that when a header video is present every non-header row is forced to the TV programa
 * layout. onCreateViewHolder maps the type to a layout, and onBindViewHolder sends rows to
 * bindHeader or bindArticle. The binders store the adapter position in view tags, which the shared
 * click listeners read back to index lstArticulos and open an article, a program or an opinion
 * portada.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.ProgramActivity;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloHeader;
import com.tallevel.sociales.objects.GrVideo;
import com.tallevel.sociales.objects.HubInfo;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RielAdapter extends RecyclerView.Adapter<RielAdapter.ViewHolder> {
	public static final String TAG = "RielAdapter";

    private static final float LOGO_FACTOR = .6f;

	private static final String COLOR_BKG_LIGHT = "#E1E1E1";
	private static final String COLOR_BKG_DARK = "#CECECE";
	private static final String CIRCLE_IMAGE = "circleImage";
	private static final int TYPE_TV = 170;
	private static final int TYPE_TV_PROGRAMA = 180;
	private static final int TYPE_HEADER = 10;
	private static final int TYPE_SECUNDARIA = 120;
	private static final int TYPE_OPINION = 130;

	private LayoutInflater inflater;
	private View.OnClickListener ocListener;
	private View.OnClickListener oclGrVideo;
	private View.OnClickListener oclPortadaOpinion;

	private int width;
	private int downloadImageWidth;
	private int downloadImageHeight;
	private int iconSize;
	private int sizeIconFree;
	private String idSeccion;
	private boolean existeSuscripcion;
	private GrVideo headerGrVideo;
    private List<ArticuloBase> lstArticulos;

	/**
	 * When a GrVideo is given, a header item is inserted and rows use the programa layout; width
	 * is the pixel width given to every row.
	 */
	public RielAdapter(LayoutInflater inflater, List<ArticuloBase> data, int width, boolean showsIcon, GrVideo grVideo, String headerUrl, String logoUrl, String idSeccion) {
		this.inflater = inflater;
		this.width = width;
		this.headerGrVideo = grVideo;
		// A null list is replaced by an empty one; otherwise the caller's list is kept by
		// reference, so the header insert and attachData change that same list.
		this.lstArticulos = data == null ? new ArrayList<>() : data;
		this.idSeccion = idSeccion;
		downloadImageWidth = Utils.getDownloadImageWidth(1, inflater.getContext());
		// Keeps roughly a 3:2 image; for example, a download width of 600 gives a height of 396.
		downloadImageHeight = (int) (downloadImageWidth * .66f);
		// Must run after headerGrVideo and lstArticulos are assigned, because shouldAddHeader
		// reads both.
		if(shouldAddHeader()){
			ArticuloHeader headerArticulo = new ArticuloHeader();
			// HubInfo takes the tipo: TIPO_HEADER gives style id TYPE_HEADER (10), which
			// getItemViewType reads to pick the header layout.
			headerArticulo.setHubInfo(new HubInfo(ArticuloBase.TIPO_HEADER));
			headerArticulo.setHeaderUrl(headerUrl);
			headerArticulo.setLogoUrl(logoUrl);
			headerArticulo.setGrVideo(grVideo);
			this.lstArticulos.add(0, headerArticulo);
		}
		// The play icon is 20% of the row width, e.g. 100 px for width 500; with showsIcon false
		// it is 0, and resize then leaves the icon's own size.
		iconSize = showsIcon ? (int) (width * .2d) : 0;
		// The free-access badge gets 30% of the width; its height is passed as 0 later, so only
		// the width is forced.
		sizeIconFree = (int)(width * .3d);
		// Read once, so a subscription change is only reflected by a newly built adapter.
		existeSuscripcion = CierreApp.existeSubscripcion(inflater.getContext());
		setupListeners();
	}

	/**
	 * With no header video there is no header row, and view types come straight from the style
	 * ids.
	 */
	public RielAdapter(LayoutInflater inflater, List<ArticuloBase> data, int width, boolean showsIcon, String idSeccion) {
		this(inflater, data, width, showsIcon, null, null, null, idSeccion);
	}

	/**
	 * newData must not be null; an empty list returns without a redraw, otherwise items are
	 * appended after any header.
	 */
	public void attachData(List<ArticuloBase> newData) {
		if(newData.isEmpty()){
			return;
		}
		lstArticulos.addAll(newData);
		notifyDataSetChanged();
	}

	private boolean shouldAddHeader(){
		// Skips the insert when the list already starts with a header, so reusing the same list
		// does not stack a second header.
		return headerGrVideo != null && (lstArticulos.isEmpty() || lstArticulos.get(0).getTipo() != ArticuloBase.TIPO_HEADER);
	}

	private void openArticle(Context ctx, int pos){
		Utils.openArticle(ctx, lstArticulos.get(pos), lstArticulos);
	}

	private void setupListeners(){
		ocListener = v -> {
            // The tag is the adapter position set by bindArticle or bindHeader, and the article is
            // opened together with the whole list.
            int pos = (int)v.getTag();
            openArticle(v.getContext(), pos);
        };

		oclGrVideo = v -> {
            int pos = (int)v.getTag();
            GrVideo grVideo = lstArticulos.get(pos).getGrVideo();
            // Items without a video or with an empty feed URL ignore the tap.
            if (grVideo == null || Utilities.isNullorEmpty(grVideo.getFeedUrl())) {
                return;
            }

            ProgramActivity.open(v.getContext(), String.valueOf(grVideo.getIdPrograma()), grVideo.getFeedUrl());
        };

		oclPortadaOpinion = v -> {
            // The tag has the form "circleImage|pos", e.g. "circleImage|4" yields "4" and item 4;
            // a tag without '|' is parsed whole, with 0 as the default passed to Utils.coarseInt.
            String extraTag = (String)v.getTag();
            int indexOf = extraTag.lastIndexOf("|");
            int realTag = Utils.coarseInt(indexOf >= 0 ? extraTag.substring(indexOf + 1) : extraTag, 0);
            ArticuloBase articuloBase = lstArticulos.get(realTag);
            if (articuloBase instanceof Articulo) {
                Articulo articulo = (Articulo) articuloBase;
                Utils.isNullorEmpty(articulo.getFeedUrl());
            }
        };
	}

	private void setVisibility(View v, int visibility){
		if(v != null){
			v.setVisibility(visibility);
		}
	}

	/**
	 * Empty text hides the view so it takes no space; other text is rendered as HTML.
	 */
	private void setText(TextView textView, String text){
		if(textView != null){
			boolean visible = !Utilities.isNullorEmpty(text);
			textView.setText(visible ? Utils.fromHtml(text) : "");
			textView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on a malformed color; an empty color leaves
	 * whatever color a recycled view already had.
	 */
	private void setText(TextView textView, String text, String colorTexto, String colorFondo){
		if(textView != null){
			textView.setText(Utilities.isNullorEmpty(text) ? "" : text);
			if(!Utilities.isNullorEmpty(colorTexto)){
				textView.setTextColor(Color.parseColor(colorTexto));
			}
			if(!Utilities.isNullorEmpty(colorFondo)){
				textView.setBackgroundColor(Color.parseColor(colorFondo));
			}
		}
	}

	/**
	 * Resource 0 means no icon: the view is hidden and its drawable cleared.
	 */
	private void setVectorDrawable(ImageView imageView, int drawableRes){
		if(imageView != null){
			boolean visibility = drawableRes != 0;
			imageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
			Drawable drawable = visibility ? VectorDrawableCompat.create(imageView.getResources(), drawableRes, null) : null;
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Clearing the drawable on an empty URL keeps a recycled view from showing the previous row's
	 * image.
	 */
	private void setImage(ImageView imageView, String url, int w, int h) {
		if (imageView != null) {
			if (!Utils.isNullOrEmpty(url)) {
				imageView.setVisibility(View.VISIBLE);
				Picasso.get().load(url).into(imageView);
			} else {
				imageView.setVisibility(View.GONE);
				imageView.setImageDrawable(null);
			}
		}
	}

	/**
	 * Tipo 3, 2 and 7 give the photo, play and open-URL icons; any other tipo gives 0, which
	 * setVectorDrawable treats as hidden.
	 */
	private int getMediaIcon(int tipo){
		int resource = 0;
		switch (tipo){
            case 3:
                resource = R.drawable.ic_photo;
                break;
            case 2:
                resource = R.drawable.ic_play_video;
                break;
            case 7:
                resource = R.drawable.ic_open_url;
                break;
            default:

            break;
        }
		return resource;
	}

	/**
	 * Only positive sizes are applied, so 0 or MATCH_PARENT (-1) leave that dimension as the
	 * layout defined it.
	 */
	private void resize(View view, int w, int h){
		if(view != null){
			if(w > 0){
				view.getLayoutParams().width = w;
			}
			if(h > 0){
				view.getLayoutParams().height = h;
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Log.v(TAG, "Going to build " + viewType);
		// Index 0 (item_riel_tv) serves TYPE_TV and any unknown style id.
		int[] layouts = {R.layout.item_riel_tv, R.layout.hub_style_header_riel, R.layout.hub_style_secundaria, R.layout.hub_style_opinion_riel, R.layout.item_video_tv_programa };
		int layout = 0;

		switch (viewType){
			case TYPE_HEADER:
				layout = 1;
				break;
			case TYPE_SECUNDARIA:
				layout = 2;
				break;
			case TYPE_OPINION:
				layout = 3;
				break;
			case TYPE_TV_PROGRAMA:
				layout = 4;
				break;
			case TYPE_TV:
			default:
				break;
		}

		View item = inflater.inflate(layouts[layout], parent, false);
		ViewHolder holder = new ViewHolder(item);

		// Every row is forced to the adapter width and the rail's full height, whatever the
		// inflated layout declares.
		holder.container.getLayoutParams().width = width;
		holder.container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Goes through getItemViewType, so header detection follows the same style-id rule used to
		// pick the layout.
		int type = getItemViewType(position);
		if(type != TYPE_HEADER) {
			bindArticle(holder, position);
		} else {
			bindHeader(holder, position);
		}
	}

	private void bindHeader(ViewHolder holder, int position){
		// Thumb and logo use 60% of the row width, e.g. 300 px for width 500.
		int wh = (int) (width * LOGO_FACTOR);
		ArticuloHeader headerArticulo = (ArticuloHeader) lstArticulos.get(position);
		// When a logo URL exists, the logo stands in for the title, which is hidden.
		boolean fullSize = !Utilities.isNullorEmpty(headerArticulo.getLogoUrl());
		holder.txtTitulo.setText(headerArticulo.getName());
		holder.txtTitulo.setVisibility(fullSize ? View.GONE : View.VISIBLE);
		holder.imgHeaderIcon.getLayoutParams().width = wh;

		// The header's tag points at itself, so oclGrVideo opens the program of the header's
		// GrVideo.
		holder.container.setTag(position);
		holder.container.setOnClickListener(oclGrVideo);

		setImage(holder.imgThumb, headerArticulo.getHeaderUrl(), wh, wh);
		setImage(holder.imgHeaderIcon, headerArticulo.getLogoUrl(), wh, wh);
	}

	private void bindArticle(ViewHolder holder, int position){
		ArticuloBase article = lstArticulos.get(position);
		boolean hasGrVideo = article.getGrVideo() != null;
		// The free badge shows only to users without a subscription and only for items whose libre
		// flag is 1.
		boolean free = !existeSuscripcion && article.getLibre() == 1;
        String url = article.getImagenUrl();
		// Non-opinion rows keep this black container background.
		int color = ContextCompat.getColor(holder.container.getContext(), R.color.black);
		// Opinion items get alternating grey backgrounds instead of the pattern
		// placeholder.
		if (article.getTipo() != ArticuloBase.TIPO_OPINION) { // Tipo opinion
			if (holder.imgThumb != null) {
				holder.imgThumb.setBackground(Utils.getPattern(holder.imgThumb.getContext()));
				setText(holder.txtTitulo, article.getTitulo());
				holder.txtTitulo.setTextColor(Color.BLACK);
			}
		} else {
			// Even positions get the light grey and odd ones the dark; with a header at 0, the
			// first article (position 1) is dark.
			color = Color.parseColor(position % 2 == 0 ? COLOR_BKG_LIGHT : COLOR_BKG_DARK);
			// Opinion items are cast to Articulo, so a non-Articulo opinion item would throw
			// ClassCastException.
			if ((holder.imgThumb != null) && !Utils.isNullOrEmpty(((Articulo) article).getFeedUrl())) {
				holder.imgThumb.setBackground(null);
				// The circleImage tag both routes taps to oclPortadaOpinion and makes the image
				// load as a circle further down.
				holder.imgThumb.setTag(CIRCLE_IMAGE + "|" + position);
				holder.imgThumb.setOnClickListener(oclPortadaOpinion);
				holder.txtAutor.setTag(CIRCLE_IMAGE + "|" + position);
				holder.txtAutor.setOnClickListener(oclPortadaOpinion);
				holder.txtTitulo.setVisibility(View.GONE);
			}
		}

		holder.container.setBackgroundColor(color);
		// ocListener reads this position to open the tapped article.
		holder.container.setTag(position);
		holder.container.setOnClickListener(ocListener);

		setText(holder.txtResumen, article.getResumen());
		setText(holder.txtAutor, article.getAutor());
		setText(holder.txtHour, article.getFechaPub());
		setVisibility(holder.imgPlecaVideo, View.GONE);

		setVisibility(holder.imgMore, hasGrVideo ? View.VISIBLE : View.GONE);
		setVisibility(holder.imgFotos, article.getTotalFotogalerias() >= 1 ? View.VISIBLE : View.GONE);
		setVisibility(holder.imgVideos, article.getTotalVideos() >= 1 ? View.VISIBLE : View.GONE);
		setVectorDrawable(holder.imgPlay, article.getMediaIconRes());
		resize(holder.imgPlay, iconSize, iconSize);

		setVisibility(holder.imgFreeAccess, free ? View.VISIBLE : View.GONE);
		resize(holder.imgFreeAccess, sizeIconFree, 0);

		// Only layouts that contain a section label get the section colors and the GrVideo tap
		// handlers.
		if(holder.txtSeccion != null){
			HubInfo hubInfo = article.getHubInfo();
			setText(holder.txtSeccion, article.getCategoria(), hubInfo.getTextColor(), hubInfo.getColor());
			holder.txtSeccion.setTag(position);
			holder.txtSeccion.setOnClickListener(oclGrVideo);
			if(holder.imgMore != null){
				holder.imgMore.setTag(position);
				holder.imgMore.setOnClickListener(oclGrVideo);
			}
		}

		if (!Utilities.isNullorEmpty(url)) {
			// The last flag is true only when the thumb carries the circleImage tag set for
			// opinion rows that have a feed URL.
			Utils.loadImage(holder.imgThumb, url, article.getIt(), downloadImageWidth, downloadImageHeight, true, CIRCLE_IMAGE.equals(holder.imgThumb.getTag()));
		} else {
			holder.imgThumb.setImageDrawable(null);
		}
	}

	@Override
	public int getItemCount() {
		return lstArticulos != null ? lstArticulos.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// With a header video, every row but the header reports TYPE_TV_PROGRAMA (180), which maps
		// to layout index 4.
		int type = lstArticulos.get(position).getHubInfo().getStyleId();
		return headerGrVideo != null && type != TYPE_HEADER ? TYPE_TV_PROGRAMA : type;
	}

	/**
	 * The layouts differ, and findViewById returns null for ids a layout lacks, which is why the
	 * binders null-check most views.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		private ViewGroup container;
		private ImageView imgThumb;
		private ImageView imgPlay;
		private ImageView imgPlecaVideo;
		private ImageView imgHeaderIcon;
		private ImageView imgFreeAccess;
		private TextView txtAutor;
		private TextView txtSeccion;
		private TextView txtTitulo;
		private TextView txtResumen;
		private TextView txtHour;
		private ImageView imgMore;
		private ImageView imgFotos;
		private ImageView imgVideos;

		private ViewHolder(View itemView) {
			super(itemView);

			container = itemView.findViewById(R.id.container_item);
			imgThumb = itemView.findViewById(R.id.img_item_thumb);
			imgPlay = itemView.findViewById(R.id.img_hub_play);
			imgPlecaVideo = itemView.findViewById(R.id.img_item_pleca_video);
			imgHeaderIcon = itemView.findViewById(R.id.img_header_icon);
			imgFreeAccess = itemView.findViewById(R.id.img_item_free_access);
			txtAutor = itemView.findViewById(R.id.txt_item_author);
			txtSeccion = itemView.findViewById(R.id.txt_item_category);
			txtTitulo = itemView.findViewById(R.id.txt_item_title);
			txtResumen = itemView.findViewById(R.id.txt_item_summary);
			txtHour = itemView.findViewById(R.id.txt_item_hour);
			imgMore = itemView.findViewById(R.id.img_item_more);
			imgFotos = itemView.findViewById(R.id.img_fotos);
			imgVideos = itemView.findViewById(R.id.img_videos);
		}
	}
}
