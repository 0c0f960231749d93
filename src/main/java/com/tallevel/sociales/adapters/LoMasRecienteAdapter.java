/*
 * Binds a list of LoMasReciente entries into RecyclerView rows that show a preview thumbnail, an
 * event title and a reformatted date, and opens a photo gallery when a row is tapped. The
 * constructor builds one click listener that every row shares. That listener finds its entry
 * through the position tag that onBindViewHolder stores on the row container. Gallery photos are
 * built from the urlImg given to the constructor, while thumbnails use a domain prefix read from
 * the app config.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.FotoLMR;
import com.tallevel.sociales.objects.LoMasReciente;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LoMasRecienteAdapter extends RecyclerView.Adapter<LoMasRecienteAdapter.LoMasRecienteViewHolder>{

	private List<LoMasReciente> lstLoMasReciente;
	private Context context;
    /**
     * Holds only the date parsed by the most recent bind; every call to onBindViewHolder
     * overwrites it.
     */
    private Date date;
    private String  urlImg;
    private String urlDominio;
    private View.OnClickListener onClickListener;
	private int imgWidth;
	private int imgHeight;

    public class LoMasRecienteViewHolder extends RecyclerView.ViewHolder {
    	
    	private ImageView lMR_iv;
    	private TextView lMR_tv_nombre;
    	private TextView lMR_tv_fecha;
		private ViewGroup container;
    	
    	public LoMasRecienteViewHolder( View v ) {
			super(v);

			container = v.findViewById(R.id.lMR_container);
    		lMR_iv = v.findViewById(R.id.lMR_img_thumbnail);
    		lMR_tv_nombre = v.findViewById(R.id.lMR_txt_nombre);
    		lMR_tv_fecha = v.findViewById(R.id.lMR_txt_fecha);
    	}
    }
    
    public LoMasRecienteAdapter(Context ctx, List<LoMasReciente> lMR ,  String urlImg){
		this.lstLoMasReciente = lMR;
		this.context = ctx;
        // Prefix for preview thumbnails, read from the config key url_fprevurl; the gallery's
        // large photos use urlImg instead.
        this.urlDominio = Utils.getDataManager(ctx).getConfig("url_fprevurl");
		this.urlImg = urlImg;
		// Thumbnail request size in pixels, 130 by 100 dp, passed to Utils.getTransformedURL on
		// every bind.
		imgWidth = Utils.dpToPx(context,130);
		imgHeight = Utils.dpToPx(context,100);
		initListener();
	}

	public void initListener(){
		onClickListener = ( view ) -> {
			// Depends on the position tag that onBindViewHolder sets on the container.
			int position = (int) view.getTag();
			LoMasReciente loMasReciente = lstLoMasReciente.get(position);
			// One Foto per FotoLMR, in the same order; an entry with no photos gives an empty
			// array.
			Foto[] fotos = new Foto[ lstLoMasReciente.get( position ).getFotos().size() ];

			for ( int i = 0 ; i < loMasReciente.getFotos().size() ; i ++ ) {
				FotoLMR fotoLR = loMasReciente.getFotos().get(i);
				Foto foto = new Foto();
				foto.setImageUrl( urlImg + fotoLR.getFotoGrande() );
				foto.setPie(fotoLR.getPieDeFoto());
				fotos[i] = foto;
			}

			ArticuloGaleria articuloGaleria = new ArticuloGaleria(fotos);

			// Index 0 opens the gallery at its first photo.
			GalleryActivity.open(view.getContext(), articuloGaleria, 0, true,true);
		};
	}

	@Override
	public LoMasRecienteAdapter.LoMasRecienteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_lomasreciente, viewGroup, false);
		v.setOnClickListener( onClickListener );
		return new LoMasRecienteViewHolder(v);
	}

	@Override
	public void onBindViewHolder(LoMasRecienteAdapter.LoMasRecienteViewHolder viewHolder, final int i) {
        LoMasReciente loMasReciente = lstLoMasReciente.get(i);
        // With no preview image the view is cleared, so a recycled row does not keep another row's
        // picture.
        if ( !Utilities.isNullorEmpty( loMasReciente.getImagenPreview() )){
            String imgUrl = Utils.getTransformedURL(viewHolder.lMR_tv_nombre.getContext(), urlDominio + loMasReciente.getImagenPreview(),
                    null, imgWidth, imgHeight);

            Picasso.get()
                    .load(imgUrl)
                    .placeholder(R.drawable.dummy_ft)
                    .into(viewHolder.lMR_iv);
        } else {
            viewHolder.lMR_iv.setImageDrawable(null);
        }
		viewHolder.lMR_tv_nombre.setText(lstLoMasReciente.get(i).getTituloEvento());
		// Converts a yyyy-MM-dd string to day, short month name and year; month names follow the
		// default locale.
		SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat salida = new SimpleDateFormat("dd MMM yyyy");
		try {
			date = entrada.parse(loMasReciente.getFecha());
			viewHolder.lMR_tv_fecha.setText(salida.format(date));
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		// This tag is the only link between a tap and its entry in lstLoMasReciente.
		viewHolder.container.setTag(i);
		viewHolder.container.setOnClickListener( onClickListener );
	}
	
	@Override
	public int getItemCount() {
		return lstLoMasReciente.size();
	}
}
