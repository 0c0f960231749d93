/*
 * Lists the print-edition sections of a GrupoImpresa, minus its first one, as fixed-width
 * thumbnail cells with a publication date. Decoded thumbnail bytes, cached per position in a small
 * SparseArray, decide whether a cell gets a Picasso-loaded image and date or only the pattern
 * placeholder. Tapping a thumbnail opens a DialogImpresa for that section of the same group.
 */
package com.tallevel.sociales.adapters;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.R;
import com.tallevel.sociales.dialogs.DialogImpresa;
import com.tallevel.sociales.objects.GrupoImpresa;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ImpresaAdapter extends RecyclerView.Adapter<ImpresaAdapter.ViewHolder> {
	
	private static final double REDUCCION_PADING = .95;//consume pixeles por padding
	private static final double SEPARACION_PADING = .05;
	private static final String EMPTY = "";
	private static final String TAG = "ImpresadaAdapter";
	private static final byte CACHE_SIZE = 10;
	
	private LayoutInflater inflater;
	private GrupoImpresa g;
	private List<SeccionImpresa> data;
	private BitmapDrawable imgDummy;
	private SparseArray<Bitmap> bmpCache;
	private int ancho, count;
	private View.OnClickListener cListener;
	private SimpleDateFormat sdfInput, sdfOutput;
	
	public ImpresaAdapter(LayoutInflater inflater, int ancho, GrupoImpresa g) {
		this.inflater = inflater;
		this.g = g;
		// Copies the sections so removing the first one below leaves the group's own list as it
		// was; adapter position 0 is therefore the group's second section.
		data = new ArrayList<>(g.getSecciones());
		imgDummy = Utils.getPattern(this.inflater.getContext());
		if(data!=null)
			data.remove(0);
		bmpCache = new SparseArray<>(CACHE_SIZE);
		this.ancho = ancho; 
		cListener = view -> {
			// The tag holds the adapter position, so +1 maps it back to the section index in the
			// full group: tapping position 0 asks the dialog for section 1.
			ProgressDialog pd = new DialogImpresa(this.inflater.getContext(), (Integer)view.getTag()+1, this.g);
			pd.setTitle(this.inflater.getContext().getString(R.string.app_name));
			pd.setIcon(R.drawable.ic_launcher);
			pd.setMessage("Descargando contenido");
			pd.show();
		};
		count = data!=null? data.size() : 0;
		sdfInput = new SimpleDateFormat("yyyyMMdd", Utils.LOCALE_MX);
		sdfOutput = new SimpleDateFormat("d MMMM yyyy", Utils.LOCALE_MX);
	}
	
	/**
	 * Returns the decoded thumbnail for a position, decoding the bytes only when that position is
	 * not cached; returns null when there are no bytes.
	 */
	private Bitmap getBitmap(byte[] buffer, int index){
		Bitmap result = null;
		if(buffer!=null && bmpCache!=null){
			result = bmpCache.get(index);
			if(result==null){
				result = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				//Remove first element if cache is full
				if (bmpCache.size() >= CACHE_SIZE) {
					// SparseArray keeps its keys sorted, so keyAt(0) is the smallest cached
					// position, and that entry is evicted to make room.
					int key = bmpCache.keyAt(0);
					bmpCache.remove(key);
				}
				bmpCache.append(index,result);
			}
		}
		return result;
	}
	
	
	@Override
	public int getItemCount() {
		return count;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder vh = new ViewHolder(inflater.inflate(R.layout.item_impresa, parent, false));
		// Each item is ancho wide; the image is a 95% square with 5% side padding, e.g. 380 x 380
		// and 20 px per side for ancho 400.
		vh.parent.setLayoutParams(new RecyclerView.LayoutParams(ancho, ViewGroup.LayoutParams.MATCH_PARENT));
		//Personalizar el tamaño del layout programaticamente
		vh.img.setLayoutParams(new ConstraintLayout.LayoutParams((int)(ancho*REDUCCION_PADING), (int)(ancho*REDUCCION_PADING)));
		vh.img.setPadding((int)(ancho*SEPARACION_PADING),  0,  (int)(ancho*SEPARACION_PADING), 0);
		vh.img.setOnClickListener(cListener);
		return vh;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		SeccionImpresa data = this.data.get(position);
		holder.img.setTag(position);
		Bitmap bmp = getBitmap(data.getThumbnailBytes(), position);
		String fecha = EMPTY;
		// The decoded bitmap only picks the branch: when thumbnail bytes exist, the visible image
		// comes from the thumbnail URL through Picasso and the date is shown.
		if(bmp!=null){
			Picasso.get()
					.load(Uri.parse(data.getThumbnailUrl()))
					.placeholder(imgDummy)
					.into(holder.img);
			try{
				// Reformats yyyyMMdd into day, full month name and year in Utils.LOCALE_MX; on a
				// ParseException the date stays empty and the failure is only logged.
				fecha = sdfOutput.format(sdfInput.parse(data.getFechaPub()));
			}catch (ParseException pe){
				Log.i(TAG, "PE parsing date "+data.getFechaPub()+", "+ pe.getMessage());
			}
			holder.txtFecha.setText(fecha);
		}else{
			// Without bytes the holder is reset explicitly so a recycled view does not keep a
			// previous item's image or date.
			holder.img.setImageDrawable(imgDummy);
			holder.txtFecha.setText(EMPTY);
		}
	}
	
	class ViewHolder extends RecyclerView.ViewHolder{
		private AppCompatImageView img;
		private ViewGroup parent;
		private TextView txtFecha;
		
		public ViewHolder(View root) {
			super(root);
			parent = (ConstraintLayout)root;
			img = root.findViewById(R.id.Thumbnail_img_itemImpresa);
			txtFecha = root.findViewById(R.id.Thumbnail_txt_FechaPub);
		}
	}
}
