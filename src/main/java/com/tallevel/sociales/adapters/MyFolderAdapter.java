/*
 * Keeps a copy of the folder's articles with a null entry at index 0, which getItemViewType maps
 * to a 48dp spacer row. Every other entry binds to a card. Card clicks and delete taps carry the
 * article id as the view tag, and findItemPosition resolves it to the current position, so the
 * lookup stays correct after removals. Delete mode shows each card's delete button, recolors the
 * card and suppresses item clicks. Until swapData is called the list is null and getItemCount
 * reports 0.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter that displays the saved articles of the folder,
 * preceded by an empty spacer item.
 */
public class MyFolderAdapter extends RecyclerView.Adapter<MyFolderAdapter.ArticleViewHolder> {

    private static final int VT_AIR = 0;
    private static final int VT_ITEM = 1;

    /**
     * Card background colors, chosen per row by whether delete mode is on.
     */
    private int mColorCardBkgNormal, mColorCardBkgDelete;

    /**
     * Null until swapData. After that, index 0 is the null spacer entry.
     */
    private List<ArticuloBase> mlstFolder;
    private ItemClickListener mItemClickListener;
    private View.OnClickListener mOnClickListener, mOclDelete;
    private boolean mDeleteModeEnabled;

    public MyFolderAdapter(Context context,
                           ItemClickListener itemClickListener,
                           boolean deleteModeEnabled) {

        mColorCardBkgNormal = ContextCompat.getColor(context, R.color.mf_card_bkg_normal);
        mColorCardBkgDelete = ContextCompat.getColor(context, R.color.mf_card_bkg_delete);

        mItemClickListener = itemClickListener;
        mDeleteModeEnabled = deleteModeEnabled;

        mOnClickListener = view -> {
            // The spacer row has a click listener but no tag, because onBindViewHolder skips null
            // entries, so its clicks are ignored.
            if (view.getTag() != null) {
                int pos = findItemPosition((int) view.getTag());

                // Clicks are dropped in delete mode and for ids no longer in the list.
                if(mItemClickListener != null && !mDeleteModeEnabled && pos >= 0)
                    mItemClickListener.onItemClick(mlstFolder.get(pos));
            }
        };

        mOclDelete = view -> {
            int pos = findItemPosition((int) view.getTag());

            if (pos >= 0) {
                if (mItemClickListener != null) {
                    // Removes the entry before reporting it. last is true when only the spacer
                    // remains, for example [spacer, A] becomes [spacer] after A is removed.
                    mItemClickListener.onItemDeleted(mlstFolder.remove(pos), mlstFolder.size() <= 1);
                }
                notifyItemRemoved(pos);
            }
        };
    }

    public void swapData(List<ArticuloBase> data) {
        // Copied so that inserting the spacer never changes the caller's list.
        mlstFolder = new ArrayList<>(data);

        //Add air
        mlstFolder.add(0, null);

        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean delete) {
        mDeleteModeEnabled = delete;
        // Rebinds every row so delete buttons and card colors follow the new mode.
        if (mlstFolder != null)
            notifyItemRangeChanged(0, mlstFolder.size());
    }

    @Override
    public int getItemCount() {
        return mlstFolder != null ? mlstFolder.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on mlstFolder being set. getItemCount returns 0 before swapData, so no position
        // is asked for until then.
        return mlstFolder.get(position) == null ?
                VT_AIR : VT_ITEM;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;

        if (viewType == VT_AIR) {
            view = new LinearLayout(context);
            // 48dp converted to pixels for this display.
            int height = Utils.dpToPx(context, 48);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_my_folder, parent, false);

        // Both view types share one holder type. In the spacer, the id lookups find nothing, so
        // those fields are null and only the container gets a listener.
        return new ArticleViewHolder(view, mOnClickListener, mOclDelete);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        ArticuloBase article = mlstFolder.get(position);

        if (article != null) {
            // Tags hold the article id rather than the position, so a click after earlier removals
            // still finds the right entry.
            holder.container.setTag(article.getId());
            holder.btnDelete.setTag(article.getId());
            holder.btnDelete.setVisibility(mDeleteModeEnabled ? View.VISIBLE : View.GONE);

            holder.txtTitle.setText(Utils.fromHtml(article.getTitulo()));
            holder.txtSummary.setText(Utils.fromHtml(article.getResumen()));

            if (!Utils.isNullorEmpty(article.getImagenUrl())) {
                // The pattern drawable is shown if loading fails, and also when there is no URL at
                // all.
                Picasso.get().load(article.getImagenUrl())
                        .fit()
                        .error(Utils.getPattern(holder.container.getContext()))
                        .into(holder.imgThumb);
            } else
                holder.imgThumb.setImageDrawable(Utils.getPattern(holder.container.getContext()));

            ((CardView) holder.container).setCardBackgroundColor(mDeleteModeEnabled
                    ? mColorCardBkgDelete : mColorCardBkgNormal);
        }
    }

    /**
     * Linear search that skips the null spacer. It returns -1 when the id is not present, for
     * example after a second tap on a card already deleted.
     */
    private int findItemPosition(int itemId) {
        for (int i = 0; i < mlstFolder.size(); i++) {
            ArticuloBase ai = mlstFolder.get(i);
            if (ai != null && ai.getId() == itemId)
                return i;
        }
        return -1;
    }

    public interface ItemClickListener {

        /**
         * Called when an item is clicked.
         *
         * @param article Item
         */
        void onItemClick(ArticuloBase article);

        /**
         * Called when an item is deleted.
         *
         * @param article Item
         * @param last    Flag if this is the last one
         */
        void onItemDeleted(ArticuloBase article, boolean last);
    }

    /**
     * The root view is cast to ViewGroup as the container. The delete button and item listeners
     * are attached here once, not on each bind.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {

        ViewGroup container;
        ImageView btnDelete;
        ImageView imgThumb;
        TextView txtTitle, txtSummary;

        ArticleViewHolder(View itemView, View.OnClickListener itemClickListener,
                          View.OnClickListener clickDeleteListener) {
            super(itemView);

            container = (ViewGroup) itemView;
            btnDelete = itemView.findViewById(R.id.btn_mf_delete);
            imgThumb = itemView.findViewById(R.id.img_mf_item);
            txtTitle = itemView.findViewById(R.id.txt_mf_title);
            txtSummary = itemView.findViewById(R.id.txt_mf_summary);

            if (container != null)
                container.setOnClickListener(itemClickListener);

            if (btnDelete != null)
                btnDelete.setOnClickListener(clickDeleteListener);
        }
    }
}
