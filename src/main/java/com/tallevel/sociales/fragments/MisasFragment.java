/*
 * Downloads a compressed JSON list of churches and their mass schedules for the selected suburbana
 * and shows it in a list. onCreateView starts the download only when no adapter with data is kept
 * from an earlier view; IglesiasParser fills the shared data list, and the onXMLReady callback
 * then builds the adapter, or shows the no-internet text when the download failed or returned
 * nothing. The progress bar stays visible until that callback hides it.
 */
package com.tallevel.sociales.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.adapters.HorarioMisasAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.Iglesia;
import com.tallevel.sociales.parser.IglesiasParser;
import com.tallevel.sociales.utils.InfoStats3;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MisasFragment extends Fragment implements DownloadListener {

    private static final String TAG = "MisasFragment";
    private static final String URL_RESOURCE = "https://MisasSociales";
    private ProgressBar pbrMain;
    private DataBaseManager dm;
    private HorarioMisasAdapter adapter;
    private List<Iglesia> data;
    private TextView txtNoInternet;

    @Override
    public void onAttach(@NonNull Context context) {
        // dm is set on attach because onCreateView needs it to build the download URL.
        dm = Utils.getDataManager(context);
        // A stats event with the current edition is sent on every attach, including re-attaches.
        Utils.sendInfostats(context, "124", "DesarrolloMovil_34", null, false, InfoStats3.getEdicion(context));
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_misas, container, false);
        txtNoInternet = v.findViewById(R.id.Misas_txt_nointernet);
        pbrMain = v.findViewById(R.id.Misas_pbr_main);

        // Limit the list width in wide landscape screens
        int desiredWidth = (int)(800*Screen.getDensidad(v.getContext()));
        // Example: at density 2 the cap is 1600 px; a 2400 px wide landscape screen gets header
        // and list 1600 px wide, while a 1280 px one, or any portrait screen, gets full width.
        if(!Screen.isLandscape(v.getContext()) || Screen.getWidth(v.getContext()) <= desiredWidth)
            desiredWidth = FrameLayout.LayoutParams.MATCH_PARENT;

        v.findViewById(R.id.Misas_txt_header).getLayoutParams().width = desiredWidth;
        RecyclerView rcyView = v.findViewById(R.id.Misas_rcy_main);
        rcyView.getLayoutParams().width = desiredWidth;

        // The fragment keeps adapter and data across view recreation, so a new view reuses them
        // with no new download.
        if(adapter != null && !Utils.isNullorEmptyList(data))
            rcyView.setAdapter(adapter);
        else {
            // A fresh list is handed to the parser, which fills it before onXMLReady runs.
            data = new ArrayList<>();
            // Example: with url_iglesias set to prefix P and selectedSuburbanaId "5", the URL is P
            // followed by "iglesias5.gz".
            String url = Utils.getDataManager().getConfig("url_iglesias") + "iglesias" + dm.getConfig("selectedSuburbanaId") + ".gz";
            Log.i(TAG, "url: " + url);
            Net.downloadJSON(url, null, new IglesiasParser(data), this);
        }

        // The progress bar is shown only while a download is pending, and onXMLReady hides it.
        pbrMain.setVisibility(rcyView.getAdapter() != null ? View.GONE : View.VISIBLE);
        return v;
    }

    @Override
    public void onXMLReady(boolean ready) {
        Activity act = getActivity();
        View v = getView();
        // The download may finish after the activity finishes or the view is destroyed, so nothing
        // is touched then and the progress bar stays as it was.
        if(act != null && !act.isFinishing() && v != null) {
            // A successful download that parsed no churches is treated like a failure and shows
            // the no-internet text.
            if(ready && !Utilities.isNullorEmptyList(data)) {
                adapter = new HorarioMisasAdapter(act.getLayoutInflater(), data, true);
                RecyclerView rcyView = v.findViewById(R.id.Misas_rcy_main);
                rcyView.setAdapter(adapter);
            } else txtNoInternet.setVisibility(View.VISIBLE);
            pbrMain.setVisibility(View.GONE);
        }
    }

    /**
     * Required by DownloadListener; this fragment loads no images, so it does nothing.
     */
    @Override
    public void onImagesReady() {}
}
