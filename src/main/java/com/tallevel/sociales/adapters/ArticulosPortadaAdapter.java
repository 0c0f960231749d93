/*
 * Binds a list of ArticuloBase items to inflated front-page rows, each row given a fixed height
 * and showing the item's title. refresh installs a list, resets the count, notifies the list and
 * starts an ImageDownloader over the items, handing it this adapter. The constructor ends by
 * calling refresh, so the download starts as soon as the adapter is built. Each row's tag holds
 * its current position, which the shared click listener reads back.
 */
package com.tallevel.sociales.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tallevel.grdroid.imagenes.ImageDownloader;
import com.tallevel.grdroid.imagenes.Thumbnail;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArticulosPortadaAdapter extends BaseAdapter {

	private static final String TIPO_VIDEO = "2";
	private static final String TIPO_AUDIO = "4";
	private static final int NOTIF_INTERVAL = 4;
	private static final float PROP = 0.560377f;
	
	private List<ArticuloBase> data;
	private View.OnClickListener listener;
	private LayoutInflater inflater;
	private Drawable dummy;
	private Context context;

	private boolean isTablet;
	private int itemHeight;
	private int itemWidth;
	
	private int total;

	private int tituloSize;
	
	/**
	 * The context must be an Activity, because it is cast to get the inflater. A null or empty
	 * list is first replaced by an empty ArrayList. The closing refresh call then installs a
	 * non-null empty list as given.
	 */
	public ArticulosPortadaAdapter(Context context, List<ArticuloBase> arList, int width, int height) {
		this.context = context;
		this.inflater = ((Activity)context).getLayoutInflater();
		this.data = !Utilities.isNullorEmptyList(arList) ? arList : new ArrayList<ArticuloBase>();
		this.itemHeight = height;
		this.itemWidth = width;
		this.total = data.size();

		this.isTablet = Screen.isTablet(context);
		this.tituloSize = Utils.getScaledFnt(context, context.getResources().getInteger(R.integer.Portada_fnt_artTitulo));
		this.dummy = ContextCompat.getDrawable(context, R.drawable.dummy_ft);

		// One listener serves every row, and it depends on getView having stored the row position
		// as an Integer tag.
		this.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute((Integer) v.getTag());
			}
		};

		refresh(arList);
	}
	
	private void execute(int position) {
		final ArticuloBase model = this.data.get(position);
	}
	
	/**
	 * A null argument keeps the current list, so refresh(null) only recounts, notifies and
	 * restarts the image download. toArray into a Thumbnail array succeeds only when every item is
	 * a Thumbnail; otherwise it throws ArrayStoreException.
	 */
	public final void refresh(List<ArticuloBase> arList) {
		if (arList == null) {
			arList = this.data;
		}
		this.data = arList;
		this.total = data.size();
		this.notifyDataSetChanged();
		
		ImageDownloader downloader = new ImageDownloader(this.inflater.getContext(), data.toArray(new Thumbnail[this.total]), this);
		downloader.setNotifyInterval(NOTIF_INTERVAL);
		downloader.start();
	}
	
	@Override
	public int getCount() {
		return this.total;
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticuloBase model = this.data.get(position);
		
		if (convertView == null) {
			final ViewGroup.LayoutParams params;
			
			convertView = inflater.inflate(R.layout.item_articulo_portada, parent, false);
			params = convertView.getLayoutParams(); 
			// The height is applied only when the row is first inflated; a recycled view keeps the
			// height it already has.
			params.height = this.itemHeight;
			
			convertView.setOnClickListener(this.listener);
			
			convertView.findViewById(R.id.PortadaItem_txt_titulo);
		} 
		
		// The tag is set on every bind because a recycled view may still carry an earlier
		// position.
		convertView.setTag(Integer.valueOf(position));

		((TextView)convertView.findViewById(R.id.PortadaItem_txt_titulo)).setText(model.getTitulo());		

		ImageView imgThumb = (ImageView)convertView.findViewById(R.id.PortadaItem_img_thumb);
		convertView.findViewById(R.id.img_play).setVisibility(View.GONE);

		return convertView;
	}

}
