/*
 * Shows one of two menus from the local database in a vertical list and acts on the tapped item.
 * The menu type comes from the arguments or from saved state, and it decides both which list the
 * adapter shows and what a tap does: the TR type updates the current suburbana in the main
 * activity and loads its right menu, any other type opens an impresa view for the tapped group.
 * The adapter is built in onCreateView, so setMenuType and reload need the view to exist first.
 */
package com.tallevel.sociales.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.interfaces.Reloadable;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.adapters.LeftMenuAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.MenuItem;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuSeccionesFragment extends Fragment implements Reloadable {

    public static final String TAG = "MenuSeccionesFregment";

    /**
     * The type goes into the arguments, where onCreateView reads it only when there is no saved
     * state.
     */
    public static MenuSeccionesFragment getInstance(int menuType) {
        Bundle args = new Bundle();
        args.putInt(KEY_MENU_TYPE, menuType);
        MenuSeccionesFragment fragment = new MenuSeccionesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Code compares the type only against TYPE_TR, so any other value, not only TYPE_EI, gets the
     * EI list and the impresa click branch.
     */
    public static final int
        TYPE_TR = 1,
        TYPE_EI = 2;

    /**
     * KEY_MENU_TYPE serves both as an argument key and as a saved-state key.
     */
    private static final String
        KEY_MENU_TYPE = "MSF.menuType",
        KEY_LST_MENU_EI = "MSF.lst_menu_ei";
    private LeftMenuAdapter mAdapter;
    private int mMenuType;
    private List<MenuItem> lstMenuTR, lstMenuEI;

    /**
     * Needs onCreateView to have run, since it swaps data into mAdapter; calling it with the
     * current type only logs a warning and leaves the list as it is.
     */
    public void setMenuType(int type) {
        if(mMenuType != type) {
            mMenuType = type;
            // The EI list is loaded on demand when it is null or empty, for example after starting
            // in TR mode without a group id.
            if(Utils.isNullorEmptyList(lstMenuEI))
                lstMenuEI = Utils.getDataManager().getMenuEI(Utils.getGrupoImpresa().getIdGrupo());
            mAdapter.swapData(getContext(), type, (type == TYPE_TR) ? lstMenuTR : lstMenuEI);
        } else Log.w(TAG, "same type, nothing changed");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menusuburbana, container, false);

        // A saved type wins over the arguments, so a type changed with setMenuType survives
        // recreation.
        if(savedInstanceState != null)
            mMenuType = savedInstanceState.getInt(KEY_MENU_TYPE);
        else mMenuType = getArguments().getInt(KEY_MENU_TYPE);

        DataBaseManager dm = Utils.getDataManager(getContext());
        lstMenuTR = dm.getMenuTR();
        // When there is no group id, the EI list saved by onSaveInstanceState is used instead;
        // with neither, it stays as it was.
        if(Utils.getGrupoImpresa().getIdGrupo() != null)
            lstMenuEI = dm.getMenuEI(Utils.getGrupoImpresa().getIdGrupo());
        else if(savedInstanceState != null)
            lstMenuEI = savedInstanceState.getParcelableArrayList(KEY_LST_MENU_EI);

        mAdapter = new LeftMenuAdapter(getContext(), mMenuType, (mMenuType == TYPE_TR) ? lstMenuTR : lstMenuEI,
            item -> {
                Log.i(TAG, "id:" + item.getId() + ", name:" + item.getName());
                // mMenuType is read when the item is tapped, not when the adapter is built, so
                // taps follow any later setMenuType.
                if(mMenuType == TYPE_TR) {
                    MainActivity.getInstance().updateCurrentSuburbana(item.getId(), item.getUrl());
                    MainActivity.getInstance().loadRightMenu();
                } else {
                    // The item's id is turned into a string to look up its impresa group, and that
                    // group's description is passed to the new ImpresaFragment.
                    String descripcion = Utils.getDataManager(getContext()).getGrupoImpresaById(String.valueOf(item.getId())).getDescripcion();
                    MainActivity.getInstance().setMainView(Utils.bundleString(new ImpresaFragment(), "IMPRESA_GROUP", descripcion), "homeSecondary");
                }
            });

        RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.Menusubs_rcy_suburbanas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        return v;
    }

    /**
     * Reads both menus from the database again, as onCreateView does, and shows the current type's.
     */
    @Override
    public void reload() {
        DataBaseManager dm = Utils.getDataManager(getContext());
        lstMenuTR = dm.getMenuTR();
        // A null group id keeps the EI list already held rather than clearing it.
        if(Utils.getGrupoImpresa().getIdGrupo() != null)
            lstMenuEI = dm.getMenuEI(Utils.getGrupoImpresa().getIdGrupo());
        mAdapter.swapData(getContext(), mMenuType, (mMenuType == TYPE_TR) ? lstMenuTR : lstMenuEI);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_MENU_TYPE, mMenuType);
        // Saves the EI list so onCreateView can restore it when no group id is available.
        outState.putParcelableArrayList(KEY_LST_MENU_EI, (ArrayList<? extends Parcelable>) lstMenuEI);
        super.onSaveInstanceState(outState);
    }

}
