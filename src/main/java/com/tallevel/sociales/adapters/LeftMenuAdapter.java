package com.tallevel.sociales.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.MenuItem;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador de los elementos del menu izquierdo para las revistas
 */
public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.ViewHolder> {
    // Tipos de vista que puede mostrar el adaptador
    private static final int IVT_AIR    = 0; // Vista vacia/transparente para etiquetar el menu
    private static final int IVT_HEADER = 1; // Encabezado para el menu para indicar que es Impresa
    private static final int IVT_TR     = 2; // Revisa Traves
    private static final int IVT_EI     = 3; // Elemento de la impresa
    // Los iconos para las secciones de las revistas
    private static final SparseIntArray ICONS_OFF = new SparseIntArray();
    private static final SparseIntArray ICONS_ON  = new SparseIntArray();
    // Id de las revistas "Traves impresa" y "Edicion Impresa"
    public static final int MENU_TYPE_TR = 1;
    public static final int MENU_TYPE_EI = 2;

    // Parametros de construccion del adaptador
    private List<MenuItem> mLstMenuItems;
    private int mScreenHeight;
    // Variables de control
    private int mType;
    private View.OnClickListener mOnClickListener;
    // Variables de configuracion
    private OnMenuItemClickListener mMenuItemClickListener;
    private int mSelectedEi;
    private int mSelectedSub;

    public LeftMenuAdapter(Context ctx, int type, List<MenuItem> lstMenuItems,
                           OnMenuItemClickListener menuItemClickListener) {
        // Guarda los parametros de construccion
        mType = type;
        buildItemList(lstMenuItems);
        mMenuItemClickListener = menuItemClickListener;

        DataBaseManager db = Utils.getDataManager(ctx);
        mScreenHeight = Screen.getHeight(ctx);
        // A missing or non-numeric config value falls back to 0.
        mSelectedEi = Utils.coarseInt(db.getConfig("selectedEiId"), 0);
        mSelectedSub = Utils.coarseInt(db.getConfig("selectedSuburbanaId"), 0);

        // Asigna el onclick de los elementos
        mOnClickListener = v -> {
            // Obtiene el elemento seccionado para poder obtener su ID
            DataBaseManager db1 = Utils.getDataManager(v.getContext());
            // The tag is the padded position, so it indexes mLstMenuItems, not the list passed in.
            MenuItem item = mLstMenuItems.get((Integer) v.getTag());
            // For TR both the id and the name are persisted, otherwise only the id. The
            // constructor and swapData read these keys back to restore the highlight.
            if(mType == MENU_TYPE_TR) {
                // Es un evento de revista traves
                mSelectedSub = item.getId();
                String strId = String.valueOf(mSelectedSub);
                db1.saveConfig("selectedSuburbanaId", strId, true);
                db1.saveConfig("selectedSuburbanaNombre", item.getName(), true);
            }
            else {
                // Es un evento de edicion impresa
                mSelectedEi = item.getId();
                String strId = String.valueOf(mSelectedEi);
                db1.saveConfig("selectedEiId", strId, true);
            }
            // Llama a su evento
            if(mMenuItemClickListener != null)
                mMenuItemClickListener.onClick(item);
            // The whole list is rebound so the highlight moves to the new item.
            notifyDataSetChanged();
        }
        ;
        // Asigna los iconos por seccion
        ICONS_OFF.put(618, R.drawable.menu_sm_off);
        ICONS_OFF.put(597, R.drawable.menu_gp_off);
        ICONS_OFF.put(662, R.drawable.menu_rc_off);
        ICONS_OFF.put(644, R.drawable.menu_an_off);
        ICONS_OFF.put(653, R.drawable.menu_lv_off);
        ICONS_OFF.put(636, R.drawable.menu_cu_off);
        ICONS_OFF.put(627, R.drawable.menu_ls_off);
        ICONS_OFF.put(943, R.drawable.menu_clr_off);
        ICONS_OFF.put(951, R.drawable.menu_rcr_off);
        ICONS_OFF.put(1217,R.drawable.menu_clm_off);
        ICONS_OFF.put(1227,R.drawable.menu_rcm_off);

        ICONS_ON.put(618, R.drawable.menu_sm_on);
        ICONS_ON.put(597, R.drawable.menu_gp_on);
        ICONS_ON.put(662, R.drawable.menu_rc_on);
        ICONS_ON.put(644, R.drawable.menu_an_on);
        ICONS_ON.put(653, R.drawable.menu_lv_on);
        ICONS_ON.put(636, R.drawable.menu_cu_on);
        ICONS_ON.put(627, R.drawable.menu_ls_on);
        ICONS_ON.put(943, R.drawable.menu_clr_on);
        ICONS_ON.put(951, R.drawable.menu_rcr_on);
        ICONS_ON.put(1217,R.drawable.menu_clm_on);
        ICONS_ON.put(1227,R.drawable.menu_rcm_on);
    }

    public void swapData(Context ctx, int type, List<MenuItem> lstMenuItems) {
        DataBaseManager db = Utils.getDataManager(ctx);
        mType = type;
        mSelectedEi = Utils.coarseInt(db.getConfig("selectedEiId"), 0);
        mSelectedSub = Utils.coarseInt(db.getConfig("selectedSuburbanaId"), 0);
        buildItemList(lstMenuItems);
        notifyDataSetChanged();
    }

    /**
     * Copies the list and pads it with null spacer rows at both ends. For EI it also inserts a
     * header with id -1 at index 1. For example, 3 items give 5 rows for TR and 6 for EI. The list
     * passed in must not be null.
     */
    private void buildItemList(List<MenuItem> lstMenuItems) {
        mLstMenuItems = new ArrayList<>(lstMenuItems);
        mLstMenuItems.add(0, null);
        if(mType == MENU_TYPE_EI) {
            MenuItem header = new MenuItem();
            header.setId(-1);
            header.setName("EDICIÓN IMPRESA");
            mLstMenuItems.add(1, header);
        }
        mLstMenuItems.add(null);
    }

    @Override
    public int getItemCount() {
        return mLstMenuItems != null? mLstMenuItems.size() : 0;
    }

    @Override
    public int getItemViewType(int pos) {
        int ivt;
        MenuItem item = mLstMenuItems.get(pos);
        // Null rows are spacers. Id -1 marks the header. Every other row uses the menu type's
        // option layout.
        if(item == null)
            ivt = IVT_AIR;
        else
            ivt = item.getId() == -1? IVT_HEADER
                    : (mType == MENU_TYPE_TR? IVT_TR : IVT_EI);
        return ivt;
    }

    @Override
    public LeftMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int idLayout;

        switch(viewType) {
            // Spacers reuse the TR option layout and are left without name or icon when bound.
            case IVT_AIR    : idLayout = R.layout.item_menusub_option; break;
            case IVT_HEADER : idLayout = R.layout.item_menuei_header;  break;
            case IVT_TR     : idLayout = R.layout.item_menusub_option; break;
            case IVT_EI     : idLayout = R.layout.item_menuei_option;  break;
            default         : idLayout = 0;                            break;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(idLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LeftMenuAdapter.ViewHolder holder, int position) {
        MenuItem item = mLstMenuItems.get(position);

        // Obtiene si la revista que aplica para el "holder" es la seleccionada o no
        int id = mType == MENU_TYPE_TR? mSelectedSub : mSelectedEi;
        final boolean isSelectedItem = item != null && item.getId() == id;

        // Asigna su evento onclick dependiendo si es un elemento valido
        View.OnClickListener onclick = item != null && item.getId() >= 0? mOnClickListener : null;
        holder.container.setOnClickListener(onclick);

        // Ajusta el tamaño para llenar el alto de la vista
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mScreenHeight / mLstMenuItems.size());
        holder.container.setLayoutParams(lp);
        holder.container.setTag(position);
        // Muestra u oculta la imagen del estado seleccionado de la revista
        if(holder.bkgSelected != null)
            holder.bkgSelected.setVisibility(isSelectedItem? View.VISIBLE : View.GONE);
        // Muestra el icono de la revista
        if(holder.imgOption != null) {
            holder.imgOption.setImageResource(item != null
                    ? (isSelectedItem ? ICONS_ON : ICONS_OFF).get(item.getId())
                    : 0);
            holder.imgOption.setContentDescription(item != null
                    ? "Revista " + item.getName() + (isSelectedItem? ". Seleccionada" : "")
                    : "");
        }
        if(holder.txtName != null) {
            holder.txtName.setText(item != null ? item.getName().toUpperCase(Utils.LOCALE_MX) : "");
            // Black text is used for the selected item, over its visible selected background.
            holder.txtName.setTextColor(isSelectedItem? Color.BLACK : Color.WHITE);
        }
    }

    // Interfaz para el evento onclick
    public interface OnMenuItemClickListener {
        void onClick(MenuItem lst);
    }

    // Vista de los elementos del adaptador
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;
        private AppCompatImageView imgOption;
        private TextView txtName;
        private View bkgSelected;

        public ViewHolder(View v) {
            super(v);
            container        = (ViewGroup) v;
            bkgSelected      = v.findViewById(R.id.Menu_bkg_selected);
            imgOption        = v.findViewById(R.id.MenuSub_acimg_option);
            txtName          = v.findViewById(R.id.MenuEI_txt_option);
        }
    }
}
