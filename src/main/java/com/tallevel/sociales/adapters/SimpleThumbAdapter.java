/*
 * Shows a strip of media thumbnails with a single selected item marked by a tinted veil. A tap
 * stores the new selection, redraws the old and new rows with the ONLY_SELECT payload so that only
 * the veil color changes, and then forwards the click to the parent listener. selectedPosition
 * starts at 0, the Java int default, so the first item is highlighted before any tap. Thumbnails
 * keep either a fixed width or a fixed height, chosen by hasFixedWidth.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.utils.Utils;

import java.util.List;

public class SimpleThumbAdapter extends RecyclerView.Adapter<SimpleThumbAdapter.ViewHolder> {

    private static final String ONLY_SELECT = "onlySelect";

    private LayoutInflater inflater;
	private int mImgWidth;
	private int mImgHeight;
    private int selectedPosition;
	private int colorAccentTranslucent;
	private int translucent;
	private boolean hasFixedWidth;
	/**
	 * Kept by reference; a null list shows no items.
	 */
	private List<MediaElement> fotos; 
	
	private View.OnClickListener parentListener;
	private View.OnClickListener ocListener;
	
	public SimpleThumbAdapter(LayoutInflater inflater, List<MediaElement> data, int w, int h, View.OnClickListener parentListener, boolean hasFixedWidth){
		this.inflater = inflater;
		this.fotos = data;
		this.mImgWidth = w;
		this.mImgHeight = h;
		this.parentListener = parentListener;
		Context ctx = inflater.getContext();
		this.hasFixedWidth = hasFixedWidth;
		this.colorAccentTranslucent = ContextCompat.getColor(ctx, R.color.translucent_white_prime_selected);
		this.translucent = ContextCompat.getColor(ctx, R.color.transparent);
		ocListener = v -> {
            // The selection is updated before the parent listener runs, and the parent gets the
            // tapped view, whose tag is its position.
            setItemSelected((int)v.getTag());
            if(this.parentListener != null){
                this.parentListener.onClick(v);
            }
        };
	}

    /**
     * Both the new and previous rows get the payload; tapping the selected item notifies the same
     * row twice.
     */
    public void setItemSelected(int pos){
        notifyItemChanged(pos, ONLY_SELECT);
        if(this.selectedPosition >= 0){
            notifyItemChanged(this.selectedPosition, ONLY_SELECT);
        }
        this.selectedPosition = pos;
    }
	
	@Override
	public int getItemCount() {
		return fotos != null ? fotos.size() : 0;
	}

	@Override
	public SimpleThumbAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_simple_thumb, parent, false);
		SimpleThumbAdapter.ViewHolder sch = new SimpleThumbAdapter.ViewHolder(v);
		// Height is always fixed; width is fixed only with hasFixedWidth and otherwise follows the
		// image.
		sch.container.getLayoutParams().height = mImgHeight;
		sch.container.getLayoutParams().width = hasFixedWidth ? mImgWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
		sch.container.setOnClickListener(ocListener);
		// Set once per holder, the pattern shows behind each image while it loads.
		sch.imgThumb.setBackground(Utils.getPattern(sch.imgThumb.getContext()));
		return sch;
	}

	@Override
	public void onBindViewHolder(SimpleThumbAdapter.ViewHolder holder, int position) {
        boolean selected = position == selectedPosition;
        MediaElement m = fotos.get(position);
		holder.container.setTag(position);
		holder.veil.setBackgroundColor(selected ? colorAccentTranslucent : translucent);
		String url = m.getImageUrl();
		holder.ivIconPlay.setVisibility(m.getMediaType() == MediaElement.TIPO_VIDEO ? View.VISIBLE : View.GONE);
		if(!Utils.isNullOrEmpty(url)) {
			holder.imgThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The fixed dimension is passed to loadImage and the other is given as 0: width for
			// fixed-width strips, height otherwise.
			if(hasFixedWidth) {
				Utils.loadImage(holder.imgThumb, url, m.getIt(), mImgWidth, 0, false);
			} else {
				Utils.loadImage(holder.imgThumb, url, m.getIt(), 0, mImgHeight, false);
			}
		} else {
			holder.imgThumb.setImageDrawable(null);
		}
	}

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Only a first payload equal to ONLY_SELECT takes the veil-only path; any other payload
        // falls through to the full bind.
        if(!Utilities.isNullorEmptyList(payloads) && ONLY_SELECT.equals(payloads.get(0))){
            holder.veil.setBackgroundColor(position == selectedPosition ? colorAccentTranslucent : translucent);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
		private ViewGroup container;
		private AppCompatImageView imgThumb;
		private AppCompatImageView ivIconPlay;
		private View veil;

		private ViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.container_thumb);
			imgThumb = itemView.findViewById(R.id.img_thumb);
			ivIconPlay = itemView.findViewById(R.id.ivIconPlay);
			veil = itemView.findViewById(R.id.veil);
		}
	}

}
