/*
 * Shows a fixed number of Foto thumbnails, each cell sized to the column width given at
 * construction. Each photo's thumbnail bytes are decoded into a small cache keyed by position. The
 * decoded bitmap's size is then used to resize the Picasso load of the photo's full image URL.
 * Photos without a URL or thumbnail bytes leave the cell empty. A tap reports the adapter position
 * to an optional PhotoListener.
 */
package com.tallevel.sociales.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PageThumbnailAdapter extends RecyclerView.Adapter<PageThumbnailAdapter.ViewHolder> {

    /**
     * The maximum number of decoded thumbnails kept in bmpCache.
     */
    private final static byte CACHE_SIZE = 10;
    private LayoutInflater inflater;

    private List<Foto> data;
    /**
     * Captured once in the constructor, so later changes to the size of data are not reflected.
     */
    private int count;
    private int dimen;
    private String idSeccion;
    private BitmapDrawable imgDummy;
    private View.OnClickListener cListener;
    private PhotoListener listener;
    private SparseArray<Bitmap> bmpCache;

    public PageThumbnailAdapter(LayoutInflater inflater, List<Foto> data, int columnWidth, String idSeccion) {
        super();
        this.inflater = inflater;

        this.idSeccion = idSeccion == null ? "" : idSeccion;
        this.data = data;
        this.dimen = columnWidth;
        this.count = data != null ? data.size() : 0;
        this.bmpCache = new SparseArray<>(CACHE_SIZE);
        this.imgDummy = Utils.getPattern(inflater.getContext());

        // The listener field is read at click time, so setPhotoAdapterListener may be called after
        // the adapter is built.
        this.cListener = view -> {
            if (listener != null)
                listener.onPhotoClick((int) view.getTag());
        };
    }

    /**
     * Decodes only on a cache miss. Decoding happens at most once per cached position until that
     * entry is evicted.
     */
    private Bitmap getBitmap(byte[] bytes, int position) {
        if (bytes == null || bmpCache == null)
            return null;

        Bitmap bmp = bmpCache.get(position);
        if (bmp == null) {
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            // SparseArray keeps keys sorted, so keyAt(0) is the lowest cached position. For
            // example, with positions 0 to 9 cached, a request for 10 evicts 0.
            if (bmpCache.size() >= CACHE_SIZE) {
                int k = bmpCache.keyAt(0);
                bmpCache.remove(k);
            }

            bmpCache.append(position, bmp);
        }

        return bmp;
    }

    public void setPhotoAdapterListener(PhotoListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_page_thumb, parent, false));
        holder.img.setOnClickListener(cListener);

        // Every cell gets the fixed column width and fills the parent's height.
        RecyclerView.LayoutParams lParams = new RecyclerView.LayoutParams(dimen,
                ViewGroup.LayoutParams.MATCH_PARENT);
        holder.parent.setLayoutParams(lParams);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Foto foto = data.get(position);

        // cListener reads this position back when the image is tapped.
        holder.img.setTag(position);
        // The caption is hidden by default, so a recycled cell does not keep a previous photo's
        // caption.
        holder.txtNumber.setVisibility(View.GONE);

        if (foto.getImageUrl() != null && !foto.getImageUrl().equals("")) {
            // The thumbnail bitmap supplies only the target size for the full image load.
            Bitmap bitmap = getBitmap(foto.getThumbnailBytes(), position);
            if (bitmap != null) {
                Picasso.get().load(Uri.parse(foto.getImageUrl()))
                        .placeholder(imgDummy)
                        .resize(bitmap.getWidth(), bitmap.getHeight())
                        .into(holder.img);

                if (!Utils.isNullorEmpty(foto.getPie())) {
                    holder.txtNumber.setText(foto.getPie());
                    holder.txtNumber.setVisibility(View.VISIBLE);
                }
            } else {
                // Cancels any pending load so an earlier request cannot land in this recycled
                // cell.
                Picasso.get().cancelRequest(holder.img);
                holder.img.setImageDrawable(null);
            }
        } else
            holder.img.setImageDrawable(null);
    }

    /**
     * The item layout's root must be a ConstraintLayout, because it is cast and given layout
     * params in onCreateViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout parent;
        private ImageView img;
        private TextView txtNumber;

        public ViewHolder(View itemView) {
            super(itemView);

            parent = (ConstraintLayout) itemView;
            img = itemView.findViewById(R.id.item_img_page);
            txtNumber = itemView.findViewById(R.id.item_txt_numberpage);
        }
    }

    public interface PhotoListener {
        void onPhotoClick(int pos);
    }
}
