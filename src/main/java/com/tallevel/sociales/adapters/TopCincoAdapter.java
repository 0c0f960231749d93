/*
 * Shows a horizontal list of top-five photo entries, each with a preview, its rank, a photo count
 * and a title. Item width is a fifth of the screen width but never below 121 dp. A tap replaces
 * the main fragment container with a FototiendaFragment for that entry's title and adds the change
 * to the back stack, through the MainActivity instance.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.fragments.FototiendaFragment;
import com.tallevel.sociales.objects.TopCincoFT;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TopCincoAdapter extends RecyclerView.Adapter<TopCincoAdapter.ViewHolder>{

	private LayoutInflater inflater;
	private List<TopCincoFT> data;
	private View.OnClickListener cListener;
	private BitmapDrawable imgDummy;
	private int itemWidth;
	private int photoHeight;
	private int margin;

	public TopCincoAdapter(LayoutInflater inflater, List<TopCincoFT> newData){
		this.inflater = inflater;
		// A null list becomes empty; otherwise the caller's list is used as given.
		data = newData == null ? new ArrayList<>() : newData;
		Context ctx = inflater.getContext();
		// For example, a 1080 px screen at density 3 gives 216 px, below the 363 px minimum, so
		// items are 363 px wide.
		itemWidth = Screen.getWidth(ctx) / 5;
		int minWidth = (int) (121 * Screen.getDensidad(ctx));
		itemWidth = minWidth > itemWidth ? minWidth : itemWidth;
		photoHeight = (int) (142 * Screen.getDensidad(ctx));
		// Rounds the density up, so the end margin is about 1 dp, e.g. density 2.625 gives 3 px.
		margin = (int) Math.ceil(Screen.getDensidad(ctx));
		imgDummy = Utils.getPattern(inflater.getContext());
		// The tag is the entry's titulo, set in onBindViewHolder.
		cListener = v -> {
			FragmentTransaction ft = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.Main_fra_main, FototiendaFragment.getInstance(v.getTag().toString()));
			ft.addToBackStack(FototiendaFragment.class.getSimpleName());
			ft.commit();
		};
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_topcinco, parent, false);
		ViewHolder vh = new ViewHolder(itemView);
		// One pattern drawable instance is shared as the placeholder behind every photo.
		vh.imgFoto.setBackgroundDrawable(imgDummy);
		vh.imgFoto.setLayoutParams(new ConstraintLayout.LayoutParams(itemWidth, photoHeight));
		vh.parent.setOnClickListener(cListener);
		// The row takes the computed width and the list's full height, with the small margin after
		// it.
		RecyclerView.LayoutParams mLayoutParams = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT);
		mLayoutParams.setMarginEnd(margin);
		vh.parent.setLayoutParams(mLayoutParams);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		TopCincoFT data = this.data.get(position);
		holder.parent.setTag(data.getTitulo());
		// Clearing first stops a recycled row from showing the previous photo while Picasso loads
		// or when there is no preview URL.
		holder.imgFoto.setImageDrawable(null);
		if(!Utilities.isNullorEmpty(data.getPrevUrl())){
			Picasso.get().load(data.getPrevUrl()).into(holder.imgFoto);
		}
		holder.pbrMain.setVisibility(View.GONE);
		holder.txtPosicion.setText(data.getPosicion());
		// A numeric total gains the " Fotos" suffix, e.g. "12" becomes "12 Fotos"; anything else
		// shows blank.
		holder.txtTotal.setText(Utilities.isNumeric(data.getTotal()) ? data.getTotal() + " Fotos" : "");
		holder.txtPersona.setText(data.getTitulo());
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder{

		private ViewGroup parent;
		private AppCompatImageView imgFoto;
		private TextView txtPosicion;
		private TextView txtTotal;
		private TextView txtPersona;
		private ProgressBar pbrMain;

		private ViewHolder(View itemView) {
			super(itemView);
			parent = (ViewGroup) itemView;
			imgFoto = itemView.findViewById(R.id.TopCinco_img_foto);
			txtPosicion = itemView.findViewById(R.id.TopCinco_txt_numero);
			txtTotal = itemView.findViewById(R.id.TopCinco_txt_total);
			txtPersona = itemView.findViewById(R.id.TopCinco_txt_nombre);
			pbrMain = itemView.findViewById(R.id.TopCinco_pbr_main);
		}
	}
}
