/*
 * Shows church entries in a RecyclerView, with name, priest, phone, an HTML mass schedule and a
 * background image; tapping an entry opens the dialer with its phone number. Entries flagged as
 * advertisements get an empty LinearLayout and are never bound. onCreateViewHolder sets up the
 * image's look once per holder, and bindHorario only swaps its content and click handler on each
 * bind. The list passed in is kept as is, not copied.
 */
package com.tallevel.sociales.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.objects.Iglesia;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HorarioMisasAdapter extends RecyclerView.Adapter<HorarioMisasAdapter.ViewHolder> {

	private static final int TYPE_HORARIO = 0;
	private static final int TYPE_AD = 1;
	private static final String TAG = "HorarioMisasAdapter";
	
	private List<Iglesia> data;
	
	private LayoutInflater inflater;
	private boolean adjustViewBounds;
	
	private ColorStateList tintColor;
	private ColorDrawable imgDefault;
	private BitmapDrawable imgDummy;
	
	private int colorBkgHeader;
	private AdConfig adConfig;
	
	public HorarioMisasAdapter(LayoutInflater inflater, List<Iglesia> arList, boolean isRed) {
		final Context context;
		
		this.inflater = inflater;
		// A null list becomes an empty one, so getItemCount and the lookups below never see null.
		this.data = arList != null ? arList : new ArrayList<Iglesia>();
		
		context = this.inflater.getContext();

		this.adConfig = Utils.getDataManager(context).getAdConfig("iglesias2_listado");
		this.colorBkgHeader = ContextCompat.getColor(context,
				isRed ? R.color.primaryRedTransparent : R.color.primaryBlueTransparent);
		this.tintColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.text_black_hint));
		// Bounds adjustment is turned on for phones only and off on tablets.
		this.adjustViewBounds = !Screen.isTablet(context);
		
		this.imgDefault = new ColorDrawable(ContextCompat.getColor(context, R.color.text_black_hint));
		// The pattern serves both as the image background and as the image when an entry has no
		// URL.
		this.imgDummy = Utils.getPattern(this.inflater.getContext());
	}

	/**
	 * Ad rows get an empty container; the ViewHolder lookups on it return null, which is harmless
	 * because ad rows are never bound.
	 */
	private LinearLayout getAdvertisement(ViewGroup parent) {
		LinearLayout returned = new LinearLayout(parent.getContext());
		
		return returned;
	}
	
	private void bindHorario(ViewHolder holder, Iglesia misa, int position) {
		final String telefono;
		
		// The tag is refreshed on every bind because recycled holders can move to other positions.
		holder.parent.setTag(position);

		telefono = (misa.getTelefono());
		holder.templo.setText(misa.getNombre());
		holder.parroco.setText(misa.getSacerdote());
		holder.telefono.setText(telefono);
		// The schedule is parsed as HTML, so markup in the data is rendered, not shown as text.
		holder.horario.setText(Html.fromHtml(misa.getMisas()));
		
		if (!Utilities.isNullorEmpty(misa.getImgUrl())) {
			Picasso.get().load(misa.getImgUrl())
					.placeholder(this.imgDefault)
					.into(holder.imgBkg);
		} else {
			// Cancelling stops a pending load from an earlier binding of this recycled view from
			// replacing the pattern later.
			Picasso.get().cancelRequest(holder.imgBkg);
			holder.imgBkg.setImageDrawable(this.imgDummy);
		}
		
		
		// The phone number is captured at bind time, and the handler is replaced on each bind, so
		// a recycled row dials its current entry.
		holder.parent.setOnClickListener(view -> {
			// Starts the dialer from MainActivity's instance rather than the view's context, and
			// does nothing if that activity is missing or finishing.
			Activity activity = MainActivity.getInstance();
			if (activity != null && !activity.isFinishing()) {
				try{
			        Intent i = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:"+telefono));
			        activity.startActivity(i);
			    } catch (Exception e) {
			        Log.e("Misas", "Ex making call " + e.getClass() + " | " + e.getMessage());
			        NotificationsManager.sendToast(activity, "Su dispositivo no cuenta con soporte telef\u00f3nico.", Toast.LENGTH_LONG);
			    }
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the end of the data count as schedule rows instead of throwing.
		return ((position < this.data.size()) && this.data.get(position).isAdvertisement()) ? TYPE_AD : TYPE_HORARIO;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		ViewHolder holder;
		
		switch (viewType) {
		case TYPE_AD:
			holder = new ViewHolder(getAdvertisement(viewGroup));
			break;
		case TYPE_HORARIO:
		// Unknown types fall through to schedule rows.
		default:
			holder = new ViewHolder(this.inflater.inflate(R.layout.item_misa_list, viewGroup, false));
			holder.imgBkg.setAdjustViewBounds(this.adjustViewBounds);
			// The pattern is the background and the hint color is the first image, tinted with
			// DARKEN so light parts of loaded photos are dimmed.
			holder.imgBkg.setBackgroundDrawable(this.imgDummy);
			holder.imgBkg.setImageDrawable(imgDefault);
			ImageViewCompat.setImageTintMode(holder.imgBkg, PorterDuff.Mode.DARKEN);
			ImageViewCompat.setImageTintList(holder.imgBkg, tintColor);
			break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		final Iglesia misa = this.data.get(position);
		
		// Ad entries are left as the empty container built in onCreateViewHolder.
		if (!misa.isAdvertisement()) {
			bindHorario(viewHolder, misa, position);
		}
	}
	
	@Override
	public int getItemCount() {
		return this.data.size();
	}
	
	/*
	 * 
	 **************************************************************************************************************
	 * \/ INTERNAL HELPER CLASSES \/
	 **************************************************************************************************************
	 * 
	 */	
	static class ViewHolder extends RecyclerView.ViewHolder {

		private ViewGroup parent;
		private TextView templo;
		private TextView parroco;
		private TextView telefono;
		private TextView horario;
		private AppCompatImageView imgBkg;

		private ViewHolder(View v) {
			super(v);
			// The root view must be a ViewGroup; it is used for the tag and the click handler.
			parent = (ViewGroup) v;
			templo = (TextView) v.findViewById(R.id.Iglesia_txt_nombre);
			parroco = (TextView) v.findViewById(R.id.Iglesia_txt_parroco);
			telefono = (TextView) v.findViewById(R.id.Iglesia_txt_telefono);
			horario = (TextView) v.findViewById(R.id.Iglesia_txt_misas);
			imgBkg = (AppCompatImageView) v.findViewById(R.id.MisaItem_img_bkg);
		}
	}

}
