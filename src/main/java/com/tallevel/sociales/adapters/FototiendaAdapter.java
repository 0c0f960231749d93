/*
 * Feeds a RecyclerView grid from a copied list of Fototienda entries, with photo rows, full-width
 * progress rows (null entries) and at most one advertisement entry. swapData copies the list,
 * inserts the ad placeholder near the top and builds the ad. getAdvertisement wraps the ad in a
 * container whose height stays 0 until the ad's listener reports its size. Tapping a photo either
 * fetches video details and opens the player, or opens the gallery over the whole list.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all read the same list, so the ad's
 * index must stay as inserted.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.media.Video;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.MediaActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.Fototienda;
import com.tallevel.sociales.parser.VideoFotoTiendaParser;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FototiendaAdapter extends RecyclerView.Adapter<FototiendaAdapter.ViewHolder> {

	public static final String TAG = "FototiendaAdapter";
	private static final int TYPE_PROGRESS = 0;
	private static final int TYPE_FOTOTIENDA = 1;
	private static final int TYPE_AD = 2;
	private static final int SPAN_SINGLE = 1;
	private static final int SPAN_ALL = -1;
	private static final double ITEM_ASPECT = 0.8;
	public static final String TIPO_VIDEO = "20";

	private List<Fototienda> lstFototiendaElements;
	private FragmentActivity activity;
	private View.OnClickListener cListener;
	private int columns;
	private int itemHeight;

	private BaseAdvertisement ad;
	private ADListener adListener;
	private long adTimestamp;
	private AdConfig adConfig;
	private int timeAdRefresh;
	
	private int lastIndex;
	private boolean isDimensSet;
	private int thumbWidth;
	private int style;
	private String mSearch;
	Video mVideo;
	
	public FototiendaAdapter(Context context, int cols, String pSearch) {
		mVideo = new Video();
		this.activity = (FragmentActivity)context;
		this.columns = cols;
		// Example with a 1080-pixel screen and 3 columns: 1080 / 3 = 360, then 360 * 0.40 = 144,
		// then 144 * 0.8 = 115.2, so rows are 115 pixels tall.
		this.itemHeight = (int)((Screen.getWidth(context) / cols) * 0.40 * ITEM_ASPECT);
		mSearch = pSearch;
		this.adConfig = Utils.getDataManager(context).getAdConfig("fototienda2_listado");
		// The value is compared with elapsed milliseconds in getAdvertisement; 5000 is passed to
		// coarseInt as the fallback.
		this.timeAdRefresh = Utils.coarseInt(Utils.getDataManager(context).getConfig("tiempo_anuncio_refrescado"), 5000);
		
		initListeners();
		// Uses the same width as the row height before the aspect factor, for example 144 pixels
		// for a 1080-pixel screen and 3 columns.
		this.thumbWidth = (int)(Screen.getWidth(context) / cols * 0.40);
		
		DataBaseManager dbmgr = Utils.getDataManager(activity);
		style = dbmgr.getSeccionById(dbmgr.getConfig("selectedSuburbanaId")).getStyle();
	}
	
	/**
	 * Returns null when no list has been set or the position is past the end, instead of throwing.
	 */
	public Fototienda get(int position) {
		return (this.lstFototiendaElements != null && this.lstFototiendaElements.size() > position)?
				this.lstFototiendaElements.get(position) : null;
	}
	
	/**
	 * Progress and ad rows answer SPAN_ALL (-1), and photo rows answer 1; the caller decides what
	 * -1 means.
	 */
	public int getColSpan(int position) {
		int type = this.getItemViewType(position);
		return (type == TYPE_PROGRESS || type == TYPE_AD)? SPAN_ALL : SPAN_SINGLE;
	}
	
	public void swapData(List<Fototienda> asForos) { 
		// Copying means the inserted ad entry never touches the caller's list. Each swap starts
		// from a fresh copy, so repeated swaps don't pile up ad entries.
		this.lstFototiendaElements = new ArrayList<Fototienda>(asForos); 
		if (!Utils.isNullorEmptyList(asForos)) {
			this.addAdvertisementItem();
		}
		this.notifyDataSetChanged();
	}
		
	private void initListeners() {
		// on item click listener
		this.cListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the adapter position set in bindFototienda. That position counts the
				// ad entry if one sits before it, so the gallery opens at the count of photos
				// before it.
				Fototienda fototienda = lstFototiendaElements.get((int)view.getTag());

				// Video entries build the request URL from the articles service setting,
				// "videolocal/", the folio and the group id. VideoFotoTiendaParser fills the
				// shared mVideo, and the player opens only if parsing succeeded and MainActivity
				// still has an instance.
				if (TIPO_VIDEO.equalsIgnoreCase(fototienda.getTipoElemento())) {
					Net.downloadJSON(
							Utils.getDataManager(view.getContext()).getConfig("url_ws_articulos") +
							"videolocal/" +
							fototienda.getFolio() + "/" + view.getContext().getString(R.string.idgrupo),
							null, new VideoFotoTiendaParser(mVideo), new DownloadListener() {
						
						@Override
						public void onImagesReady() {
						}
						
						@Override
						public void onXMLReady(boolean ok) {
							final MainActivity activity = MainActivity.getInstance();
				            if (ok && activity != null) {
				            	MediaActivity.openVideo(activity, mVideo);
				            }
						}
					});
				} else {
					ArticuloGaleria object = new ArticuloGaleria(Utils.fototiendaToFoto(lstFototiendaElements));
					GalleryActivity.open(view.getContext(), object, Utils.fototiendaToFoto(lstFototiendaElements.subList(0, (int)view.getTag())).length, true, true);
					
				}
			}
		};
	
		// refreshes the list once the advertisement reports its size
		this.adListener = new ADListener() {			
			@Override
			public void refreshView(BaseAdvertisement advertisement) {
				// Lets getAdvertisement apply the reported size on the next bind.
				isDimensSet = true;
				notifyDataSetChanged();
			}
			
			@Override
			public void onADSuccess(BaseAdvertisement advertisement) {
			}
		};
	}
	
	private void addAdvertisementItem() {
		// Nothing is inserted when the ad config has no URL or the list is empty.
		if (!Utils.isNullorEmpty(this.adConfig.getUrl()) && !Utils.isNullorEmptyList(this.lstFototiendaElements)) {
			Fototienda advertisement = new Fototienda();
			advertisement.setAdvertisement(true);
			int position = this.lstFototiendaElements.size();
			
			// Each index is a multiple of the column count, so the photos before the ad fill whole
			// rows. With 3 columns, 5 items give index 3, and 10 items give 6. With 2 columns, 3
			// items give 2, and 7 give 4. With 1 column, the index is the size, capped at 3. Any
			// other column count inserts nothing but still builds the ad.
			switch (this.columns) {
			case 3:
				if (position < 7) {
					int remainder = position % 3;
					position = (remainder == 0)? position : (position - remainder);
				} else {
					position = 6;
				}
				this.lstFototiendaElements.add(position, advertisement);
				break;
			case 2:
				position = (position < 5)? ((position % 2 != 0)? (position - 1) : position) : 4;
				this.lstFototiendaElements.add(position, advertisement);
				break;
			case 1:
				position = (position < 4)? position : 3;
				this.lstFototiendaElements.add(position, advertisement);
				break;
			}
		
			buildAdvertisement();
		}
	}
	
	private void buildAdvertisement() {
		// The new ad has not reported its size yet, so its container must stay at height 0.
		this.isDimensSet = false;
		
		// As the print edition's ad, the size goes into the URL in density-independent units.
		double densidad = Screen.getDensidad(this.activity);
		// For example, a 1080-pixel width at density 3 becomes 360.
		String url = Utils.processAdUrl(this.activity, this.adConfig.getUrl(), (int)(Screen.getWidth(this.activity) / densidad), (int)(Screen.getHeight(this.activity) / densidad), null, null);
		
		if (!Utils.isNullorEmpty(url)) {
			final String ignoreDomains = Utils.getDataManager(this.activity).getConfig("ignore_domains");
			// If the processed URL is empty, the previous ad, if any, is kept.
			this.ad = Advertisement.getInstance(this.activity, url, this.adConfig, this.adListener, ignoreDomains, false);
		}
	}
	
	private View getAdvertisement(ViewGroup parent) {
		// Rebuilds when there is no ad, or when a sized ad is older than timeAdRefresh. A
		// timestamp of 0 means the ad has not been sized, so age alone never triggers a rebuild
		// before then.
		if (this.ad == null || ((this.adTimestamp != 0) && System.currentTimeMillis() - this.adTimestamp > this.timeAdRefresh)) {
			this.adTimestamp = 0;
			buildAdvertisement();
		}
		LinearLayout adContainer = null;
		
		// An ad already placed in a container reuses that container, which must be a LinearLayout.
		// Otherwise a new container starts at height 0 and stays hidden until the size is known.
		ViewGroup vg = (ViewGroup) this.ad.getViewParent();
		if (vg != null) {
			adContainer = (LinearLayout) vg;
		} else {
			adContainer = new LinearLayout(activity);
			
			ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(
				    ViewGroup.LayoutParams.MATCH_PARENT, 0);

			adContainer.setLayoutParams(lp);
			adContainer.addView((View) this.ad);
		}
		
		if (this.isDimensSet) {
			// scale the height to the parent width keeping the ad's proportions
			if (this.ad.getHtmlHeight() > 0) { 
				
				int w = parent.getWidth();
				
				// Keeps the ad's aspect ratio at the parent's width. For example, a 320x50 ad in a
				// 1080-pixel parent gives 1080 * 50 / 320 = 168.75, stored as 168.
				int h = (int)((double)w * ((double)this.ad.getHtmlHeight() / (double)this.ad.getHtmlWidth()));
				// setDimens and the timestamp are applied only while the container still has
				// height 0. Once the container is given the new height, later binds only reapply
				// the layout.
				if(adContainer.getLayoutParams().height == 0)
				{
					this.ad.setDimens(w, h);
					this.adTimestamp = System.currentTimeMillis();
				}
				
				ViewGroup.LayoutParams al = new AbsListView.LayoutParams(w, h);
				adContainer.setLayoutParams(al);	
			}
		}
		
		return adContainer;
	}
	
	private void bindFototienda(ViewHolder holder, Fototienda foto, int position) {
		holder.container.setTag(Integer.valueOf(position));
		
		if (!Utils.isNullorEmpty(foto.getThumbnailUrl())) {
			final String imgPath = Utils.getTransformedURL(holder.imgThumb.getContext(), foto.getThumbnailUrl(),
					null, this.thumbWidth, 0);
			
			Picasso.get().load(imgPath).fit().placeholder(R.drawable.dummy_ft)
					.centerCrop().into(holder.imgThumb);
		} else {
			holder.imgThumb.setImageResource(R.drawable.dummy_ft);
		}
		
		// Joins the section name, a space and the formatted date.
		holder.txtFecha.setText(foto.getSeccion() + " "	+ Utilities.dateFormatter("", "", foto.getFecha()));
		holder.txtCaptions.setText(foto.getCaptions());
		if(foto.getEvento() != null) {
			// Keeps only the text after the last slash, trimmed. For "a/b" this gives "b"; with no
			// slash, lastIndexOf returns -1, so the whole string is kept.
			int indexOfObjetoIn = foto.getEvento().lastIndexOf("/") + 1;
			holder.txtEvento.setText(foto.getEvento().substring(indexOfObjetoIn).trim());
		}else {
			holder.txtEvento.setText("");
		}
		
		// The icon shows only for an exact "20"; any other value hides it so recycled rows don't
		// keep it.
		holder.imgMediaIcon.setVisibility((TIPO_VIDEO.equals(foto.getTipoElemento())? View.VISIBLE : View.GONE));
	}

	@Override
	public int getItemCount() { return this.lstFototiendaElements != null ? this.lstFototiendaElements.size() : 0; }

	@Override
	public int getItemViewType(int position) {
        Fototienda item = this.lstFototiendaElements.get(position);
		// A null entry stands for a progress row and takes the full span.
		return (item == null)? TYPE_PROGRESS :
			   (item.isAdvertisement())? TYPE_AD :
			   TYPE_FOTOTIENDA;
	}
	
 	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		ViewHolder returned = null;
		LayoutInflater lf = LayoutInflater.from(parent.getContext());

		switch (viewType) {
			case TYPE_AD:
				// The ad holder wraps the ad container, so the holder's photo view fields stay
				// null for this type.
				v = getAdvertisement(parent);
				returned = new ViewHolder(v);
				returned.viewType = TYPE_AD;
				returned.parent = parent;
				break;
			case TYPE_FOTOTIENDA:
				v = lf.inflate(R.layout.item_fototienda_list, parent, false);
				returned = new ViewHolder(v);

				returned.viewType = TYPE_FOTOTIENDA;
				returned.parent = parent;

				returned.container.setOnClickListener(this.cListener);
				// Only photo rows get the fixed height and the click listener; their tag is set
				// later in bindFototienda.
				returned.container.getLayoutParams().height = this.itemHeight;
				break;
			case TYPE_PROGRESS:
				v = lf.inflate(R.layout.item_search_progressbar, parent, false);
				returned = new ViewHolder(v);
				returned.viewType = TYPE_PROGRESS;
				returned.parent = parent;

				break;
		}
		return returned;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Fototienda foto = this.lstFototiendaElements.get(position);
		
		switch (holder.viewType) {
			case TYPE_AD:
				// Re-running getAdvertisement lets an expired ad be rebuilt and a newly reported
				// size be applied. The returned view is not used here.
				getAdvertisement(holder.parent);
				break;
			case TYPE_FOTOTIENDA:
				bindFototienda(holder, foto, position);
				break;
			case TYPE_PROGRESS:
				break;
		}
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
 		/**
 		 * Set once in onCreateViewHolder; onBindViewHolder switches on it instead of on the entry.
 		 */
 		public int viewType;
 		/**
 		 * The RecyclerView that created the holder; ad binding measures its width.
 		 */
 		public ViewGroup parent;
		
 		public ViewGroup container;
		public ImageView imgThumb;
		public ImageView imgMediaIcon;
		public TextView txtFecha;
		public TextView txtCaptions;
		public TextView txtEvento;
		
		public ViewHolder(View convertView) {
			super(convertView);
			
			// Lookups return null in layouts that lack these ids, as in the progress and ad views.
			this.container = (ViewGroup) convertView.findViewById(R.id.container);
			this.imgThumb = (ImageView) convertView.findViewById(R.id.foto_img_thumbnail);
			this.imgMediaIcon = (ImageView) convertView.findViewById(R.id.foto_img_play);
			this.txtFecha = (TextView) convertView.findViewById(R.id.foto_txt_fecha);
			this.txtCaptions = (TextView) convertView.findViewById(R.id.foto_txt_captions);
			this.txtEvento = (TextView) convertView.findViewById(R.id.foto_txt_evento);
		}
	}
}
