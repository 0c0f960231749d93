/*
 * Builds a tools menu grid from the given OpcionMenuTools list and then appends two full-width
 * rows, one for social networks and one for the company. Each item's viewType selects its layout:
 * 0 for regular options, 1 for the social row and 2 for the company row. getSpanSizeLookup gives
 * regular options one column and the extra rows three. When bound, a regular option stores its URL
 * as the view tag; a tap passes that tag to execute, which strips the query part, dispatches on
 * the remaining target to open an activity or swap the main fragment, and then hides the slider. A
 * social icon is shown and tinted only when its config URL is non-empty, and tapping it opens its
 * tagged URL in the web view.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.ContactoActivity;
import com.tallevel.sociales.activities.GossipActivity;
import com.tallevel.sociales.activities.InvitanosActivity;
import com.tallevel.sociales.activities.LoMasVistoActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.MyFolderActivity;
import com.tallevel.sociales.activities.SettingsActivity;
import com.tallevel.sociales.fragments.FototiendaFragment;
import com.tallevel.sociales.fragments.MisasFragment;
import com.tallevel.sociales.objects.OpcionMenuTools;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuToolsAdapter extends RecyclerView.Adapter<MenuToolsAdapter.ViewHolder> {
    //region Variables
    private static final String[] icons = {
            "contactanos.png",
            "favoritos.png",
            "fototienda.png",
            "gossip.png",
            "horoscopos.png",
            "invitanos.png",
            "lomasvisto.png",
            "misas.png",
            "opciones.png"
    };

    private static final int[] iconIds = {
            R.drawable.ic_menu_contactanos,
            R.drawable.ic_menu_favoritos,
            R.drawable.ic_menu_fototienda,
            R.drawable.ic_menu_gossip,
            R.drawable.ic_menu_horoscopos,
            R.drawable.ic_menu_invitanos,
            R.drawable.ic_menu_lomasvisto,
            R.drawable.ic_menu_misas,
            R.drawable.ic_menu_opciones
    };

    private List<OpcionMenuTools> data;
    private LayoutInflater inflater;
    private View.OnClickListener optionClickListener;
    private View.OnClickListener socialClickListener;
    private View.OnLongClickListener onLongClickListener;
    private int tint;
    private int bkgResId;
    //endregion

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        ColorStateList tintList;

        switch (viewType) {
            // Social icons are made visible here only when their config URL is set; otherwise they
            // keep the visibility defined in the layout.
            case 1: { // social networks row
                holder = new ViewHolder(inflater.inflate(R.layout.item_menu_redessociales, parent, false));
                tintList = ColorStateList.valueOf(tint);
                AppCompatImageView social;

                social = holder.parent.findViewById(R.id.MenuTools_img_rs1);
                if (!Utils.isNullorEmpty( Utils.getDataManager().getConfig( "facebookURL" ) )){
                    social.setVisibility(View.VISIBLE);
                    social.setOnClickListener(socialClickListener);
                    ImageViewCompat.setImageTintList(social, tintList);
                }

                social = holder.parent.findViewById(R.id.MenuTools_img_rs2);
                if (!Utils.isNullorEmpty(Utils.getDataManager().getConfig("twitterURL"))
                ){
                    social.setVisibility(View.VISIBLE);
                    social.setOnClickListener(socialClickListener);
                    ImageViewCompat.setImageTintList(social, tintList);
                }

                social = holder.parent.findViewById(R.id.MenuTools_img_rs3);
                if (!Utils.isNullorEmpty(Utils.getDataManager().getConfig( "instagramURL" ))
                ){
                    social.setVisibility(View.VISIBLE);
                    social.setOnClickListener(socialClickListener);
                    ImageViewCompat.setImageTintList(social, tintList);
                }
                break;
            }
            case 2: { // company row
                holder = new ViewHolder(inflater.inflate(R.layout.item_menu_compania, parent, false));
                holder.txtName.setTextColor(tint);
                break;
            }
            default: {
                holder = new ViewHolder(inflater.inflate(R.layout.item_menu_tools, parent, false));
                ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(tint));
                holder.txtName.setTextColor(tint);
                // Only regular options get the divider background and the click and long-click
                // listeners; the two extra rows are not clickable as a whole.
                holder.parent.setBackgroundResource(bkgResId);
                holder.parent.setOnClickListener(optionClickListener);
                holder.parent.setOnLongClickListener(onLongClickListener);
                break;
            }
        }
        return holder;
    }

    public MenuToolsAdapter(LayoutInflater inflater, List<OpcionMenuTools> data, boolean isTablet) {
        this.inflater = inflater;
        // Tablets use the primary color with red dividers; phones use blue for both the tint and
        // the dividers.
        tint = ContextCompat.getColor(inflater.getContext(), isTablet ? R.color.colorPrimary : R.color.primary_blue);
        bkgResId = isTablet ? R.drawable.divider_grid_menutools_red : R.drawable.divider_grid_menutools_blue;
        // The list is copied, so appending the extra rows does not grow the caller's list; the
        // same OpcionMenuTools objects still get their icon ids set below.
        this.data = data != null ?  new ArrayList<>(data) : new ArrayList<>();

        int indexA, indexB;
        for (OpcionMenuTools item : this.data) {
            // Builds the file name with its extension replaced by png: for icons/gossip.svg,
            // indexA points after the slash and indexB after the dot, giving "gossip." plus png,
            // or gossip.png. With no dot, Math.max keeps indexB equal to indexA, the name becomes
            // just png, and no icon matches.
            indexA = item.getImageURL().lastIndexOf("/") + 1;
            indexB = Math.max(indexA, item.getImageURL().lastIndexOf(".") + 1);
            item.setIconResId(getIconId(item.getImageURL().substring(indexA, indexB) + "png"));
        }

        // The two extra rows are appended after all options, so they are always the last two
        // positions.
        OpcionMenuTools item = new OpcionMenuTools();
        item.setViewType(1);
        this.data.add(item);

        item = new OpcionMenuTools();
        item.setViewType(2);
        this.data.add(item);

        optionClickListener = (v) -> execute(v);

        // Opens the icon's tag, set in onBindViewHolder, in the web view, using the main activity
        // as context.
        socialClickListener = (v) -> WebviewActivity.openWeb(v.getTag().toString(), MainActivity.getInstance(), "", true);

        onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("RightMenuAdapter", (String) v.getTag());
                if (((String) v.getTag()).contains("gr://navegador") && !((String) v.getTag()).contains("horoscopos")) {
                    Utils.sendUserData(v.getContext());
                }
                return false;
            }
        };
    }

    private void execute(View v) {
        // The ma value from the tag is handed on to several of the targets below.
        String queryString = Utilities.getQueryString((String) v.getTag(), "ma");
        String target;

        if (((String) v.getTag()).contains("?")) {
            target = ((String) v.getTag()).substring(0, ((String) v.getTag()).indexOf("?"));
        } else {
            target = (String) v.getTag();
        }

        if (target.contains("&")) {
            target = target.substring(0, target.indexOf("&"));
        }

        Context ctx = v.getContext();
        switch (target) {
            case "gr://micarpeta":
                MyFolderActivity.open(v.getContext(), queryString);
                break;
            case "gr://navegador":
            case "navegador":
                // Both navegador forms open the horoscope page when the tag mentions horoscopos,
                // passing true only when ma is 1; any other navegador tag opens the contact
                // screen.
                if (((String) v.getTag()).contains("horoscopos")) {
                    WebviewActivity.openWeb(
                            Utils.getDataManager().getConfig("url_horoscopos"),
                            ctx,
                            "Horóscopos",
                            queryString.equals("1"));
                }else{
                    ContactoActivity.open(v.getContext());
                }

                break;
            case "gr://invitanosevento":
                InvitanosActivity.open(ctx, queryString);
                break;
            case "gr://fototienda":
                // These two targets replace the main fragment instead of starting an activity.
                MainActivity.getInstance().setMainView(new FototiendaFragment(), "utils");
                break;
            case "gr://misa":
                MainActivity.getInstance().setMainView(new MisasFragment(), "utils");
                break;
            case "gr://gossip":
                GossipActivity.open(ctx);
                break;
            case "gr://articulos":
                LoMasVistoActivity.open(ctx, Utilities.getQueryString((String) v.getTag(), "feedurl"), queryString);
                break;
            case "gr://configurar":
                SettingsActivity.open(ctx);
                break;
            // An unknown target does nothing, but the slider is still hidden afterwards.
            default:
                break;
        }

        MainActivity.getInstance().hideSlider();
    }

    /**
     * Linear search over the paired arrays that stops at the shorter one; it returns 0 when no
     * name matches.
     */
    private int getIconId(String icon) {
        int iconId = 0;
        for (int i = 0; i < iconIds.length && i < icons.length; i++) {
            if (icons[i].equalsIgnoreCase(icon)) {
                iconId = iconIds[i];
                break;
            }
        }
        return iconId;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Regular items take one column, extra rows span the full width
                return data.get(position).getViewType() == 0 ? 1 : 3;
            }
        };
    }

    @Override
    public void onBindViewHolder(final MenuToolsAdapter.ViewHolder holder, int position) {
        OpcionMenuTools item = data.get(position);

        switch (item.getViewType()) {
            case 1:
                String social = Utils.getDataManager().getConfig( "facebookURL" );
                holder.parent.findViewById(R.id.MenuTools_img_rs1).setTag(social.startsWith("gr://navegador") ?
                        Utilities.getQueryString(social, "source") : social);

                social = Utils.getDataManager().getConfig( "twitterURL" );
                holder.parent.findViewById(R.id.MenuTools_img_rs2).setTag(social.startsWith("gr://navegador") ?
                        Utilities.getQueryString(social, "source") : social);

                social = Utils.getDataManager().getConfig( "instagramURL" );
                holder.parent.findViewById(R.id.MenuTools_img_rs3).setTag(social.startsWith("gr://navegador") ?
                        Utilities.getQueryString(social, "source") : social);
                break;
            case 2:
                break;
            default:
                holder.imgIcon.setImageResource(item.getIconResId());
                holder.txtName.setText(item.getTitle());
                // The option URL stored here is what execute and the long-click listener parse.
                holder.parent.setTag(item.getUrl());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgIcon;
        private TextView txtName;
        private ViewGroup parent;

        public ViewHolder(View view) {
            super(view);
            // The social and company rows use this root to find their own child views.
            this.parent = (ViewGroup) view;
            this.imgIcon = view.findViewById(R.id.MenuTools_img_icon);
            this.txtName = view.findViewById(R.id.MenuTools_txt_itemName);
        }
    }

}
