/*
 * Binds a list of Video records to a RecyclerView. A null entry at index 0 renders as an "air"
 * header row. Each other entry renders as a "thin" row with a title, a summary, a hidden
 * media-type tag and a Picasso thumbnail. Thin rows share one click listener, which reads the
 * row's position from the container tag set in onBindViewHolder and passes the Video at that index
 * to VideoListener. swapData replaces the list, inserts the header the same way and redraws.
 */
package com.tallevel.grdroid.media;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.utilerias.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.DiscoverHolder> {

    /**
     * View types: AIR marks the null header entry and THIN marks any real Video, and
     * getItemViewType chooses between them.
     */
    private static final int AIR = 0;
    private static final int THIN = 1;

    private static final boolean SHOW_VIDEO_TYPE_TAG = false;

    private List<Video> lstVideos;

    private LayoutInflater inflater;
    private VideoListener videoListener;

    private View.OnClickListener ocListener;

    private int colorLocal, colorYoutube, colorOoyala;

    DiscoverAdapter(LayoutInflater inflater, List<Video> lstVideos, VideoListener videoListener) {
        this.inflater = inflater;
        // A null list becomes an empty one, so getItemCount returns 0 and no header is added.
        this.lstVideos = lstVideos != null ? lstVideos : new ArrayList<Video>();
        this.videoListener = videoListener;

        // Inserts a null header at index 0 unless the list is null, empty or already starts with
        // null. For example, [A, B] becomes [null, A, B], and passing that result in again adds
        // nothing. The insert goes into the caller's own list object.
        if (!Utilities.isNullorEmptyList(lstVideos) && this.lstVideos.get(0) != null) {
            this.lstVideos.add(0, null);
        }

        initListeners();

        this.colorLocal = Color.parseColor("#0277BD");
        this.colorYoutube = Color.parseColor("#C62828");
        this.colorOoyala = Color.parseColor("#558B2F");

    }

    public void swapData(List<Video> lstVideos) {
        this.lstVideos = lstVideos != null ? lstVideos : new ArrayList<Video>();
        if (!Utilities.isNullorEmptyList(lstVideos) && this.lstVideos.get(0) != null) {
            this.lstVideos.add(0, null);
        }
        // Redraws every row, because the whole list, header included, may have changed.
        notifyDataSetChanged();
    }

    private void initListeners() {

        ocListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the position stored by onBindViewHolder, so with [null, A, B],
                // tapping the row tagged 2 reports B.
                int pos = (int)view.getTag();
                // The size check skips a tagged position that lies past the end of the current
                // list.
                if (videoListener != null && lstVideos.size() > pos) {
                    Video video = lstVideos.get(pos);
                    videoListener.OnVideoClick(video);
                }
            }
        };

    }

    /**
     * A null text leaves the view's current text, and a color of 0 leaves its background
     * unchanged.
     */
    private void setText(TextView txtView, String text, int backGroundColor) {
        if (txtView != null) {
            if (text != null) {
                txtView.setText(text);
            }
            if (backGroundColor != 0) {
                txtView.setBackgroundColor(backGroundColor);
            }
        }
    }

    @Override
    public int getItemCount() {
        return lstVideos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return lstVideos.get(position) == null ? AIR : THIN;
    }

    @Override
    public DiscoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DiscoverHolder dh;
        switch (viewType) {
            case THIN:
                dh = new DiscoverHolder(inflater.inflate(R.layout.item_discover_thin, parent, false));
                // Only thin rows get the click listener, so the header row never reports a click.
                dh.container.setOnClickListener(ocListener);
                break;
            case AIR: //FALLTHROUGH
            default:
                dh = new DiscoverHolder(inflater.inflate(R.layout.item_discover_air, parent, false));
        }
        return dh;
    }

    @Override
    public void onBindViewHolder(DiscoverHolder holder, int position) {
        Video video = lstVideos.get(position);
        if (video != null) {
            String title = video.getTitulo();
            String summary = video.getResumen();
            String mediaType = "";
            int backGroundColor = 0;
            // Unrecognized types keep an empty label and color 0, so setText leaves the tag's
            // background alone.
            switch (video.getTipoVideo()) {
                case MediaVideo.TYPE_LOCAL:
                    backGroundColor = colorLocal;
                    mediaType = "MP4";
                    break;
                case MediaVideo.TYPE_YOUTUBE_INTENT:
                    backGroundColor = colorYoutube;
                    mediaType = "YouTube";
                    break;
                case MediaVideo.TYPE_OOYALA:
                    backGroundColor = colorOoyala;
                    mediaType = "Ooyala";
                    break;
                case MediaVideo.TYPE_YOUTUBE_NATIVE:
                    backGroundColor = colorYoutube;
                    mediaType = "YouTube";
                    break;
            }
            setText(holder.txtTitle, title, 0);
            setText(holder.txtSummary, summary, 0);
            setText(holder.txtMediaType, mediaType, backGroundColor);
            if (holder.txtMediaType != null) {
                // With SHOW_VIDEO_TYPE_TAG false the tag is always hidden, although its text and
                // color are still set.
                holder.txtMediaType.setVisibility(SHOW_VIDEO_TYPE_TAG ? View.VISIBLE : View.GONE);
            }
            if (holder.imgThumb != null) {
                // Clearing the image when there is no URL keeps a recycled row from showing
                // another video's thumbnail. fit() scales the picture to the ImageView's bounds.
                if (!TextUtils.isEmpty(video.getUrlImagen())) {
                    Picasso.get().load(video.getUrlImagen()).fit().into(holder.imgThumb);
                } else {
                    holder.imgThumb.setImageDrawable(null);
                }
            }
        }
        // Set on header rows too, and the click listener relies on this tag matching the bound
        // position.
        holder.container.setTag(position);
    }


    /**
     * An interface for receiving notifications about the video.
     */
    public interface VideoListener {
        void OnVideoClick(Video video);
    }

    static class DiscoverHolder extends RecyclerView.ViewHolder {

        private ViewGroup container;

        private ImageView imgThumb;

        private TextView txtTitle, txtSummary, txtMediaType;

        /**
         * findViewById returns null when the inflated layout lacks an id, which is why
         * onBindViewHolder checks each view before using it.
         */
        private DiscoverHolder(View layout) {
            super(layout);
            container = (ViewGroup) layout;
            imgThumb = (ImageView) layout.findViewById(R.id.img_thumb_discover);
            txtTitle = (TextView) layout.findViewById(R.id.txt_title_discover);
            txtSummary = (TextView) layout.findViewById(R.id.txt_summary_discover);
            txtMediaType = (TextView) layout.findViewById(R.id.txt_media_type);
        }

    }

}
