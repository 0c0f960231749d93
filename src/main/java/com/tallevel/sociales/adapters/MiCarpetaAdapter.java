/*
 * Shows saved Articulo items as fixed-height cards in a RecyclerView, working on a private copy of
 * the given list. When an ad URL is configured and the list is not empty, an empty Articulo is
 * inserted at a row-aligned slot for an ad. In edit mode each card shows a checkbox, and its
 * checked state is kept in a boolean array indexed by adapter position. A shared listener writes
 * that array, reading the position from the checkbox tag. A card click toggles that checkbox in
 * edit mode, and a long click goes to the caller's listener.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MiCarpetaAdapter extends RecyclerView.Adapter<MiCarpetaAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Height-to-width ratio of a card. With a 1080 px screen and 3 columns, itemHeight = (1080 /
     * 3) * 0.8 = 288.
     */
    private static final double ITEM_ASPECT = 0.8;
    /**
     * getColSpan returns this for article cards and SPAN_ALL for ad rows.
     */
    private static final int SPAN_SINGLE = 1;
    private static final int SPAN_ALL = -1;

    public static final String TAG = "MiCarpetaAdapter";

    /**
     * View types compared in onCreateViewHolder, onBindViewHolder and getColSpan.
     */
    private static final int TYPE_ARTICULO = 0;
    private static final int TYPE_AD = 1;

    private Context context;
    private List<Articulo> lstArticulos;
    private int cols;

    private int itemHeight;
    /**
     * Indexed by adapter position. chkListener writes it and bindArticulo reads it, so its length
     * must cover every position being bound.
     */
    private boolean[] selection;
    /**
     * While true, cards show their checkbox and a click toggles it instead of calling execute.
     */
    private boolean editing;
    private Drawable dummy;

    private CompoundButton.OnCheckedChangeListener chkListener;
    private View.OnLongClickListener editListener;

    //Advertisement
    private BaseAdvertisement ad;
    private AdConfig adConfig;
    private ADListener adListener;
    /**
     * Set by refreshView and cleared by buildAdvertisement. getAdvertisement sizes the ad
     * placeholder only while this is true.
     */
    private boolean isDimensSet;
    /**
     * Time the ad was last sized, or 0 if it has not been sized yet. getAdvertisement compares it
     * with timeAdRefresh to decide whether to rebuild.
     */
    private long adTimestamp;
    /**
     * Refresh interval in milliseconds, read from config, with 5000 passed to coarseInt as the
     * fallback.
     */
    private int timeAdRefresh;


    public MiCarpetaAdapter(Context context, List<Articulo> lstArticulos, int cols,
                            View.OnLongClickListener editListener) {
        this.context = context;
        // Copied so that inserting the ad entry never changes the caller's list.
        this.lstArticulos = new ArrayList<>(lstArticulos);
        this.cols = cols;
        this.editListener = editListener;

        // Sized before the ad entry is inserted, with one spare slot, so the extra position added
        // by addAdvertisementItem still has an index.
        this.selection = new boolean[lstArticulos.size() + 1];
        this.chkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tag holds the adapter position, which bindArticulo sets on each rebind.
                int pos = (int) compoundButton.getTag();
                selection[pos] = b;
            }
        };

        dummy = ContextCompat.getDrawable(context, R.drawable.dummy_ft);
        // The card height is computed once, so later changes to cols or screen width do not resize
        // existing cards.
        itemHeight = (int) ((Screen.getWidth(context) / cols) * ITEM_ASPECT);
        adConfig = Utils.getDataManager(context).getAdConfig("micarpeta2_listado");
        timeAdRefresh = Utils.coarseInt(Utils.getDataManager(context)
                .getConfig("tiempo_anuncio_refrescado"), 5000);

        adListener = new ADListener() {

            @Override
            public void onADSuccess(BaseAdvertisement obj) {
            }

            @Override
            public void refreshView(BaseAdvertisement adv) {
                // Marks the ad as ready to size and rebinds every row, so getAdvertisement can
                // apply the ad's HTML dimensions.
                isDimensSet = true;
                notifyDataSetChanged();
            }
        };

        // Must run after adConfig is loaded, because the insertion depends on its URL.
        addAdvertisementItem();
    }

    public Articulo get(int pos) {
        // Returns null for a position past the end. A negative position still reaches List.get and
        // throws.
        if (lstArticulos != null && lstArticulos.size() > pos)
            return lstArticulos.get(pos);
        else
            return null;
    }

    public int getColSpan(int pos) {
        int type = getItemViewType(pos);

        if (type == TYPE_AD)
            return SPAN_ALL;
        else
            return SPAN_SINGLE;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    public boolean[] getSelection() {
        return this.selection;
    }

    /**
     * Keeps the given array only if its length matches the current list size, which includes any
     * inserted ad entry. For 5 articles plus an ad, a 5-element array is replaced by a new
     * 6-element array.
     */
    public void setSelection(boolean[] selection) {
        this.selection = selection == null || selection.length != lstArticulos.size() ?
                new boolean[lstArticulos.size()] : selection;
    }

    private void addAdvertisementItem() {
        // Nothing is inserted when no ad URL is configured or when there are no articles.
        if (Utils.isNullorEmpty(adConfig.getUrl()) || Utils.isNullorEmptyList(lstArticulos)) {
            return;
        }

        Articulo adArt = new Articulo();
        int pos = lstArticulos.size();

        switch (cols) {
            case 1:
                // With one column, the ad goes after the third article, or at the end of shorter
                // lists (size 2 gives 2).
                pos = pos >= 4 ? 3 : pos;
                lstArticulos.add(pos, adArt);
                break;
            case 2:
                // The slot is kept at the start of a row. Size 3 gives 2, size 4 gives 4, and size
                // 7 gives 4.
                pos = pos >= 5 ? 4 : (pos % 2 != 0 ? pos - 1 : pos);
                lstArticulos.add(pos, adArt);
                break;
            case 3:
                // Size 5 gives 5 - 2 = 3, and size 8 gives 6.
                pos = pos >= 7 ? 6 : (pos % 3 != 0 ? pos - (pos % 3) : pos);
                lstArticulos.add(pos, adArt);
                break;
            case 4:
                pos = pos >= 9 ? 8 : (pos % 4 != 0 ? pos - (pos % 4) : pos);
                lstArticulos.add(pos, adArt);
                break;
            // Column counts above 4 insert no entry, but buildAdvertisement still runs.
            default:
                break;
        }

        buildAdvertisement();
    }

    private void buildAdvertisement() {
        // Clearing the flag makes getAdvertisement wait for the next refreshView before it sizes
        // the placeholder.
        isDimensSet = false;
        String isSuburbana = Utils.getDataManager(context).getConfig("selectedSuburbanaNombre");

        if (!Utils.isNullorEmpty(Utils.getAdvertisementUrl(adConfig.getUrl(), null, isSuburbana))) {
            Utils.getDataManager(context).getConfig("ignore_domains");
        }
    }

    private View getAdvertisement(ViewGroup parent) {

        // Rebuilds when no ad exists yet, or when the ad was sized more than timeAdRefresh ms ago.
        // A timestamp of 0 means the ad has not been sized, so it is not rebuilt on age.
        if (ad == null || ((adTimestamp != 0) &&
                System.currentTimeMillis() - adTimestamp > timeAdRefresh)) {
            adTimestamp = 0;
            buildAdvertisement();
        }

        ViewGroup vParent = (ViewGroup) ad.getViewParent();
        LinearLayout placeHolder;

        // Reuses the ad's current parent so the ad view is never added to a second parent.
        if (vParent != null) {
            placeHolder = (LinearLayout) vParent;
        } else {
            // A new placeholder starts at height 0, so the row takes no space until the ad is
            // sized.
            placeHolder = new LinearLayout(context);
            RecyclerView.LayoutParams lParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            placeHolder.setLayoutParams(lParams);
            placeHolder.addView((View) ad);
        }
        if (isDimensSet && ad.getHtmlHeight() > 0) {
            int width = parent.getWidth();
            // Keeps the ad's HTML aspect ratio at the parent's width. With a width of 1080 and
            // HTML of 320x50, height = 1080 * 0.15625 = 168.
            int height = (int)(width * (ad.getHtmlHeight()/(double)ad.getHtmlWidth()));

            //Avoid to expand when list is scrolling
            if (placeHolder.getLayoutParams().height == 0) {
                ad.setDimens(width, height);
                // Starts the refresh timer checked at the top of this method.
                adTimestamp = System.currentTimeMillis();
            }
            
            placeHolder.setLayoutParams(new AbsListView.LayoutParams(width, height));
        }

        return placeHolder;
    }

    private void bindArticulo(ViewHolder holder, Articulo a, int pos) {

        holder.tvTituloArticulo.setText(a.getTitulo());

        // Articles with no image URL get the dummy drawable. Others load through Picasso, cropped
        // to the view, with the dummy shown while loading.
        if (Utils.isNullOrEmpty(a.getImagenUrl()))
            holder.imageArticulo.setImageDrawable(dummy);
        else if (!Utils.isNullorEmpty(a.getImagenUrl())) {
            Picasso.get().load(a.getImagenUrl()).placeholder(R.drawable.dummy_ft).fit().centerCrop().into(holder.imageArticulo);
        } else
            holder.imageArticulo.setImageResource(R.drawable.dummy_ft);

        // The card tag is the position, which onClick reads back.
        holder.cvContainer.setTag(pos);
        holder.cvContainer.setOnClickListener(this);
        holder.cvContainer.setOnLongClickListener(editListener);

        holder.btnEliminar.setVisibility(editing ? View.VISIBLE : View.GONE);
        // Detaching the listener first stops setChecked on a recycled row from writing this row's
        // value into another position of selection.
        holder.btnEliminar.setOnCheckedChangeListener(null);
        holder.btnEliminar.setChecked(selection[pos]);
        holder.btnEliminar.setOnCheckedChangeListener(chkListener);
        holder.btnEliminar.setTag(pos);
    }

    @Override
    public int getItemCount() {
        return Utilities.isNullorEmptyList(lstArticulos) ? 0 : lstArticulos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_AD:
                view = getAdvertisement(parent);
                holder = new ViewHolder(view);
                holder.viewType = TYPE_AD;
                holder.parent = parent;
                break;
            case TYPE_ARTICULO:
                view = inflater.inflate(R.layout.item_articulo_micarpeta, parent, false);
                holder = new ViewHolder(view);
                holder.viewType = TYPE_ARTICULO;
                holder.parent = parent;
                // Forces every article card to the height computed in the constructor.
                holder.cvContainer.getLayoutParams().height = itemHeight;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // Fetched before the switch, so pos must be a valid index even for ad rows.
        Articulo art = lstArticulos.get(pos);

        switch (holder.viewType) {
            case TYPE_AD:
                getAdvertisement(holder.parent);
                break;
            case TYPE_ARTICULO:
                bindArticulo(holder, art, pos);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int pos = (int) view.getTag();

        if (editing) {
            // Toggling the checkbox fires chkListener, which updates selection for this position.
            CheckBox chk = view.findViewById(R.id.MiCarpeta_chk_main);
            chk.setChecked(!chk.isChecked());
        } else {
            execute(lstArticulos.get(pos));
        }
    }

    private void execute(Articulo a) {
    }

    @Override
    public int getItemViewType(int position) {
        // Every position, including an inserted ad entry, is reported as an article, so getColSpan
        // returns SPAN_SINGLE everywhere.
        return TYPE_ARTICULO;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * viewType and parent are set in onCreateViewHolder. onBindViewHolder uses them to choose
         * the bind path and to size ads.
         */
        public int viewType;
        public ViewGroup parent;

        private CardView cvContainer;
        private ImageView imageArticulo;
        private TextView tvTituloArticulo;
        private CheckBox btnEliminar;

        public ViewHolder(View itemView) {
            super(itemView);

            cvContainer = itemView.findViewById(R.id.cvContainer);
            imageArticulo = itemView.findViewById(R.id.MiCarpeta_img_thumbnail);
            tvTituloArticulo = itemView.findViewById(R.id.MiCarpeta_txt_titulo);
            btnEliminar = itemView.findViewById(R.id.MiCarpeta_chk_main);
        }
    }
}
