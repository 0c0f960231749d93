/*
 * Lists article titles and summaries as a table of contents with one highlighted row. Tapping a
 * row moves the highlight to it, rebinds the list and then forwards the click to the external
 * listener, which can read the position from the view's tag. The four row colours are resolved
 * once in the constructor.
 */
package com.tallevel.sociales.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.ImpresaArticulo;

import java.util.ArrayList;
import java.util.List;

public class ImpresaTocAdapter extends RecyclerView.Adapter<ImpresaTocAdapter.ViewHolder>{
	private LayoutInflater inflater;
	private List<ImpresaArticulo> articulos;
	private View.OnClickListener cListener, extListener;
	private int selected;
	private int colorBkg, colorBkgSelected, colorResumen, colorResumenSelected;
	
	public ImpresaTocAdapter(LayoutInflater inflater, List<ImpresaArticulo> articulos, int inicialSelection, View.OnClickListener listener){
		this.inflater = inflater;
		// A null list becomes empty so getItemCount can always call size.
		this.articulos = articulos != null ? articulos : new ArrayList<>();
		this.extListener = listener;
		this.selected = inicialSelection;
		cListener = v ->{
			selected = (Integer)v.getTag();
			// Rebinds all rows because both the old and the new selected row must change colour.
			notifyDataSetChanged();
			if(this.extListener!=null)
				this.extListener.onClick(v);
		};
		Resources res = this.inflater.getContext().getResources();
		colorBkg = ResourcesCompat.getColor(res, R.color.ImpresaToc_bkg_item, null);
		colorBkgSelected = ResourcesCompat.getColor(res, R.color.ImpresaToc_bkg_item_selected, null);
		colorResumen = ResourcesCompat.getColor(res, R.color.ImpresaToc_txt_resumen, null);
		colorResumenSelected = ResourcesCompat.getColor(res, R.color.ImpresaToc_txt_resumen_selected, null);
	}

	public void setData(List<ImpresaArticulo> data){
		// A null list is ignored; a new list resets the highlight to the first row.
		if(data != null) {
			articulos = data;
			selected = 0;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return articulos.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder vh =  new ViewHolder(inflater.inflate(R.layout.item_ei_toc, parent, false));
		// The listener is attached once per holder; the row it acts on comes from the tag
		// refreshed on each bind.
		vh.parent.setOnClickListener(cListener);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		ImpresaArticulo a = articulos.get(position);
		holder.parent.setTag(position);
		// Background and summary colour both follow the selection, so a recycled row loses an old
		// highlight.
		holder.parent.setBackgroundColor(selected == position ? colorBkgSelected : colorBkg);
		holder.txtTitle.setText(a.getTitulo());
		holder.txtResumen.setText(a.getBalazo());
		holder.txtResumen.setTextColor(selected == position ? colorResumenSelected : colorResumen);
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		private TextView txtTitle, txtResumen;
		private View parent;
		public ViewHolder(View view) {
			super(view);
			parent = view;
			txtTitle = view.findViewById(R.id.ImpresaToc_txt_title);
			txtResumen = view.findViewById(R.id.ImpresaToc_txt_resumen);
		}
	}
}
