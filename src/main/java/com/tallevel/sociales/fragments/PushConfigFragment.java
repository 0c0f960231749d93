/*
 * Shows and edits push-alert settings: day toggles, a start and end time, a do-not-disturb switch
 * and a notification sound. onCreateView may first request a messaging token or register the
 * device. When a device id is stored, it fetches the server's alert configuration asynchronously
 * and copies it into the fields, and loadUIElements then fills the views on the main thread. Each
 * later change to days, times or the switch updates the fields and is sent through
 * configuraAlertas. horaIni, horaFin and tDias are static, so all instances share their values and
 * the values outlive the fragment.
 */
package com.tallevel.sociales.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.utilerias.App;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.fcm.PushNotification;
import com.tallevel.sociales.objects.AlertasConfig;
import com.tallevel.sociales.utils.Utils;

@SuppressWarnings("ConstantConditions")
public class PushConfigFragment extends Fragment {

	public final static String TAG = "PushConfigFragment";

    /**
     * Day codes that are added into tDias. 31 and 96 share no set bits, so their sum 127
     * (SALLWEEK) equals their bitwise OR. SMONFRI, SSATSUN and SALLWEEK are the only strings
     * loadUIElements matches.
     */
    private static final int MONFRI = 31; //31
    private static final int SATSUN = 96; //96

    /**
     * Kept as HH:mm:ss: loadUIElements shows only hour and minute, and the picker writes seconds
     * as 00. Because it is static, a later instance starts from the last value set.
     */
    private static String horaIni = "00:00:01";
    public static final String SMONFRI = String.valueOf(MONFRI);
    private static String horaFin = "23:59:00";
    public static final String SSATSUN = String.valueOf(SATSUN);
    public static final String SALLWEEK = String.valueOf(MONFRI + SATSUN);

    public static final String PN_ON = "1";
    public static final String PN_OFF = "0";

    public static final String EXTRA_MESSAGE = "message";

    //Variables para manejo de toggle
    private int toggleSattoSun;
    /**
     * Scratch values for updateToggleDays, each either 0 or its day code.
     */
    private int toggleMontoFri;

    private String idPlaza;
    private boolean habilitado;
    /**
     * Becomes true only after a successful fetch, and until then onStop sends nothing. volatile so
     * the write made in the download callback is seen by onStop.
     */
    private volatile boolean configCargada;
    private static String tDias = SALLWEEK;

	Context mContext;

	public PushConfigFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Database and push calls use the application context; the toast and the time picker use
		// getActivity().
		mContext = inflater.getContext().getApplicationContext();
		DataBaseManager dataManager = Utils.getDataManager(mContext);

		View view = inflater.inflate(R.layout.fragment_push_config, container, false);

        String idDisp = dataManager.getConfig("pn_id_disp");
        String urlWS = dataManager.getConfig("url_pn_ws") + "/" + dataManager.getConfig("pn_oac");
        String pnGCMRegToken = dataManager.getConfig("pn_gcm_reg_token");

        // On platform 1, a missing token is requested, or, when a token exists but no device id,
        // the device is registered. idDisp was read before these calls, so a device registered
        // here is fetched only on a later visit.
        if(App.getPlatform() == 1){

            if(Utilities.isNullorEmpty(pnGCMRegToken)) {
                PushNotification.requestFCMToken(mContext);
            } else {
                if(Utilities.isNullorEmpty(idDisp)) {
                    PushNotification.configuraDispositivo(mContext, pnGCMRegToken);
                }
            }
        }

        if(!Utilities.isNullorEmpty(idDisp)) {
            PushNotification.obtenerAlertasConfiguradas(mContext, urlWS, idDisp, new DownloadListener(){
                @Override
                public void onXMLReady(boolean isOk) {
                    // On failure the fields keep their earlier values and configCargada stays
                    // false, but the UI is still built from them.
                    if(isOk) {
                        AlertasConfig objConfig = PushNotification.getConfigs();
                        habilitado = objConfig.isAlertasEnabled();
                        idPlaza = objConfig.getIdPlaza();
                        tDias = objConfig.getDias();
                        horaIni = objConfig.getHoraIni();
                        horaFin = objConfig.getHoraFin();
                        configCargada = true;
                    }
                    loadUIElements();
                }

                @Override
                public void onImagesReady() {
                    // No aplica en esta implementación solo PushNotification.obtenerAlertasConfiguradas(...)
                }
            });
        } else {
            // Without a device id nothing is fetched, and the UI shows the static defaults or
            // values left by an earlier instance.
            loadUIElements();
        }

		return view;
	}

	@Override
	public void onStop() {

        // Pushes the current period and on/off state to the service when the fragment stops, once
        // the configuration has been read in this instance, whether or not anything changed.
        if(configCargada) {
            configuraAlertas();
        }
		super.onStop();
	}

    /**
     * Sends idPlaza, tDias, the two times and the on/off state ("1" or "0") to the period endpoint
     * built from url_pn_ws and pn_cpa, then the same state for news alerts. It sends nothing
     * without a stored device id. idPlaza stays null unless a fetch succeeded.
     */
    private void configuraAlertas() {

        DataBaseManager dataManager = Utils.getDataManager(mContext);

        String idDisp = dataManager.getConfig("pn_id_disp");

        if(!Utilities.isNullorEmpty(idDisp)) {

            String url = dataManager.getConfig("url_pn_ws") + "/" + dataManager.getConfig("pn_cpa");
            String appID = PushNotification.getIdAPP(mContext);

            PushNotification.configuraPeriodoAlertas(mContext, url, idDisp, appID, idPlaza, tDias, horaIni, horaFin, habilitado ? PN_ON : PN_OFF);
            PushNotification.configurarAlertaNoticias(mContext, idDisp, habilitado ? PN_ON : PN_OFF);
        }
    }

    private void loadUIElements() {

        // The download callback may run off the main thread, so view work is posted to the main
        // looper. The view may be gone by then, which the null check covers.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {

            View view = getView();

            if(view != null) {

                //Validar que exista la configuración
                if(!Utilities.isNullorEmpty(tDias)) {

                    // Toggles are only checked, never unchecked: "127" checks both, "31" or "96"
                    // checks one, and any other value such as "0" leaves both as they are.
                    if(tDias.equals(SALLWEEK)) {
                        ((ToggleButton)view.findViewById(R.id.toggleMontoFri)).setChecked(true);
                        ((ToggleButton)view.findViewById(R.id.toggleSattoSun)).setChecked(true);
                    } else if(tDias.equals(SMONFRI)) {
                        ((ToggleButton)view.findViewById(R.id.toggleMontoFri)).setChecked(true);
                    } else if(tDias.equals(SSATSUN)) {
                        ((ToggleButton)view.findViewById(R.id.toggleSattoSun)).setChecked(true);
                    }

                    ((ToggleButton)view.findViewById(R.id.toggleNoMolestar)).setChecked(!habilitado);
                    ((ToggleButton)view.findViewById(R.id.toggleNoMolestar)).setOnCheckedChangeListener((buttonView, isChecked) -> {

                        // The switch means do not disturb, so checked turns alerts off; every flip
                        // is sent at once.
                        habilitado = !isChecked;

                        configuraAlertas();
                    });

                    //Configuración de sonido
                    DataBaseManager dataManager = Utils.getDataManager(mContext);
                    String pn_sound = dataManager.getConfig("pn_sound");
                    // Saved spinner position, with 1 passed to coarseInt as the fallback.
                    int pos = Utilities.coarseInt(pn_sound, 1);

                    String[] spinSonidosPush = mContext.getResources().getStringArray(R.array.lista_sonido_alarmas);
                    ArrayAdapter<String> adapterSonidos = new ArrayAdapter(mContext, R.layout.pn_spinner_item, spinSonidosPush);
                    ((Spinner)view.findViewById(R.id.Push_spr_sonido)).setAdapter(adapterSonidos);

                    //Default select
                    ((Spinner)view.findViewById(R.id.Push_spr_sonido)).setSelection(pos);
                    ((Spinner)view.findViewById(R.id.Push_spr_sonido)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> spinner, View v, int posicion, long id) {
                            // Stores the position, not the sound name, so the order of
                            // lista_sonido_alarmas decides what a saved value means.
                            Utils.getDataManager(mContext).saveConfig("pn_sound", String.valueOf(posicion), true);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                    View.OnClickListener onTap = v -> {

                        // The label holds hh:mm, so the split gives the picker's hour and minute.
                        // The view's tag must parse as an int: 0 edits the start, 1 the end.
                        String[] cmps = ((TextView) v).getText().toString().split(":");
                        int flag = Integer.parseInt(String.valueOf(v.getTag()));
                        getTimeDialog(flag, Integer.valueOf(cmps[0]), Integer.valueOf(cmps[1])).show();
                    };

                    // Attached after the setChecked calls above, so on the first fill those calls
                    // send nothing.
                    CompoundButton.OnCheckedChangeListener onToggle = (buttonView, isChecked) -> updateToggleDays();

                    String[] current = horaIni.split(":");
                    ((TextView)view.findViewById(R.id.Push_txt_timeini)).setText(current[0] + ":" + current[1]);

                    current = horaFin.split(":");
                    ((TextView)view.findViewById(R.id.Push_txt_timefin)).setText(current[0] + ":" + current[1]);

                    view.findViewById(R.id.Push_txt_timeini).setOnClickListener(onTap);
                    view.findViewById(R.id.Push_txt_timefin).setOnClickListener(onTap);
                    ((ToggleButton)view.findViewById(R.id.toggleMontoFri)).setOnCheckedChangeListener(onToggle);
                    ((ToggleButton)view.findViewById(R.id.toggleSattoSun)).setOnCheckedChangeListener(onToggle);

                    // The main layout appears only after every control is set.
                    view.findViewById(R.id.Push_pbr_main).setVisibility(View.GONE);
                    view.findViewById(R.id.Push_lyt_main).setVisibility(View.VISIBLE);

                } else {
                    // Reached when tDias is null or empty, for example when the fetched
                    // configuration has no days; the main layout stays hidden.
                    Toast.makeText(getActivity(), "No se logró obtener la configuración de alertas.", Toast.LENGTH_LONG).show();
                    view.findViewById(R.id.Push_pbr_main).setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateToggleDays() {

        View view = getView();

        // Rebuilds tDias from both toggles and sends it: both on gives 31 + 96 = "127", only the
        // first gives "31", neither gives "0".
        toggleMontoFri = toggleSattoSun = 0;

        if(((ToggleButton)view.findViewById(R.id.toggleMontoFri)).isChecked())
            toggleMontoFri = MONFRI;
        if(((ToggleButton)view.findViewById(R.id.toggleSattoSun)).isChecked())
            toggleSattoSun = SATSUN;

        tDias = String.valueOf(toggleMontoFri + toggleSattoSun);

        configuraAlertas();
    }

    private TimePickerDialog getTimeDialog(final int flag, final int hours, final int minuts) {

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {

            // Picker values are padded into HH:mm:00, e.g. hour 7 and minute 5 give "07:05:00".
            String currentTime = to2DigitString(hourOfDay) + ":" + to2DigitString(minute) + ":00";

            // Any flag other than 0 or 1 changes neither time, but the values are still sent.
            switch(flag) {
                case 0:
                    horaIni = currentTime;
                    break;
                case 1:
                    horaFin = currentTime;
                    break;
            }

            configuraAlertas();
            // Reruns the whole fill to redraw the time labels, which also resets the spinner
            // adapter and every listener.
            loadUIElements();

        }, hours, minuts, true);

        return timePickerDialog;
    }

    /**
     * Pads values below 10 with one zero: 7 gives "07", 12 stays "12".
     */
    public static String to2DigitString(int n) {
        return (n < 10) ? "0"+n : Integer.toString(n);
    }
}
