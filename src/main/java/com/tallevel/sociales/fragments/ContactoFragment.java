package com.tallevel.sociales.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.grshare.Share;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.GossipActivity;
import com.tallevel.sociales.activities.InvitanosActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.utils.Utils;

import java.util.Calendar;

public class ContactoFragment extends Fragment implements View.OnClickListener{

	private boolean cerrarApp;
	private Button btnAccesar, btnDesconectar, btnTrial, txtTelAnunciarte, txtTelAyuda;
	private Button btnServicios, btnComentarios, btnRecomienda, btnInvitanos, btnGossip;
	/**
	 * Compared against Cierre.getEstadoApp() in onResume to choose which sections are visible.
	 */
	public final static int APP_OPEN = 0;
	public final static int APP_CLOSED = 2;
	private Context mContext;
	private TextView txtPlaza, txtProducto, txtDerechos, txtSuscriptor, txtAviso, txtDiasTrial;
	private String urlPrivacidad;
	/**
	 * Static, so the tap count is shared by all instances and survives recreating the fragment.
	 */
	private static int debugCounter;
	private ProgressDialog dlg;
    private final static String URL_RESOURCE = "https://ContactoSociales";
	
	public ContactoFragment() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacto, container, false);
		loadUI(view);
        MainActivity.getInstance().setTitle(null);
		
		return view;
	}
	
	private void loadUI(View v) {
		mContext = getActivity().getApplicationContext();
		cerrarApp = false;
		btnAccesar = v.findViewById(R.id.btnAccesar);
		btnDesconectar = v.findViewById(R.id.btnDesconectar);
		btnTrial = v.findViewById(R.id.btnTrial);
		txtSuscriptor = v.findViewById(R.id.TxtSuscriptor);
		txtSuscriptor.setPadding(15, 0, 15, 0);
		txtDiasTrial = v.findViewById(R.id.TxtDiasTrial);
		txtDiasTrial.setPadding(15, 0, 15, 0);
		
		btnServicios = v.findViewById(R.id.btnServicios);
		btnServicios.setText("Servicios de Suscriptor");
		btnComentarios = v.findViewById(R.id.btnComentarios);
		btnComentarios.setText("Envíanos tus Comentarios");
		btnInvitanos = v.findViewById(R.id.btnInvitanos);
		btnInvitanos.setText("Invítanos a tu evento");
		btnInvitanos.setOnClickListener(this);
		btnGossip = v.findViewById(R.id.btnGossip);
		btnGossip.setText("Gossip");
		btnGossip.setOnClickListener(this);
		btnRecomienda = v.findViewById(R.id.btnRecomienda);
		btnRecomienda.setText("Recomienda esta App");
		txtTelAnunciarte = v.findViewById(R.id.Contacto_txt_telanunciarte);
		txtTelAyuda = v.findViewById(R.id.Contacto_txt_telayuda);
		txtPlaza = v.findViewById(R.id.TxtPlaza);
		txtPlaza.setText(Utils.getDataManager().getConfig("nombre") + " " + getString(R.string.app_version));
		// Every third tap toggles debug mode
		txtPlaza.setOnClickListener(view -> {
            // Post-increment compares the old value: taps one and two leave 1 and 2, and the third
            // sees 2, flips the setting, and resets the count to 0.
            if (ContactoFragment.debugCounter++ == 2) {
                DataBaseManager db = Utils.getDataManager(view.getContext());
                boolean isDebug = "1".equalsIgnoreCase(db.getConfig("debugmode"));
                // Flips between "1" and "0"; any stored value other than "1", including none,
                // counts as off and becomes "1".
                db.saveConfig("debugmode", isDebug ? "0" : "1", true);
                Toast.makeText(view.getContext(), !isDebug ? "Modo DEBUG Activado!." : "Modo DEBUG desactivado.", Toast.LENGTH_LONG).show();
                // Each toggle also stores "1" under firstinstall.
                db.saveConfig("firstinstall", "1", true);
                ContactoFragment.debugCounter = 0;
            }
        });
		txtProducto = v.findViewById(R.id.TxtProducto);
		txtProducto.setText("es un producto de Casa Editora Ejemplo");
		txtTelAnunciarte.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		txtTelAyuda.setAutoLinkMask(Linkify.PHONE_NUMBERS);

		txtTelAnunciarte.setText(Utils.getDataManager().getConfig("tel_publicidad"));
		txtTelAyuda.setText(Utils.getDataManager().getConfig("tel_ayuda"));
		
		urlPrivacidad = Utils.getDataManager().getConfig("url_privacidad");
		// The privacy link is set up and made clickable only when a URL is configured; otherwise
		// txtAviso stays null and onClick never matches it.
		if(!Utilities.isNullorEmpty(urlPrivacidad)){
			txtAviso = v.findViewById(R.id.TxtPrivacidad);
			txtAviso.setVisibility(View.VISIBLE);
			SpannableString spanString = new SpannableString("Aviso de Privacidad");
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
			txtAviso.setText(spanString);
			txtAviso.setOnClickListener(this);
		}
			
		txtDerechos = v.findViewById(R.id.TxtDerechos);
		txtDerechos.setText(mContext.getResources().getString(R.string.copyright) + " " + Calendar.getInstance().get(Calendar.YEAR));
		
		btnAccesar.setOnClickListener(this);
		btnDesconectar.setOnClickListener(this);
		btnTrial.setOnClickListener(this);
		btnServicios.setOnClickListener(this);
		btnComentarios.setOnClickListener(this);
		btnRecomienda.setOnClickListener(this);
		
		dlg = new ProgressDialog(getActivity());
		dlg.setMessage("Desconectando...");
		dlg.setIndeterminate(true);
		dlg.setCancelable(true);

		txtSuscriptor.setText(Cierre.getNombreCuenta());
		txtDiasTrial.setText(Cierre.getDiasTrial()+" días restantes");
		
		btnDesconectar.setText("Desconectar");

		// && binds tighter than ||, so this reads (!cerrarApp && comprobarMostrarSuscriptor) ||
		// isTrial; cerrarApp was just set false, so the dialog opens whenever either check holds.
		if(!cerrarApp && CierreApp.comprobarMostrarSuscriptor(getActivity()) || Cierre.isTrial())
			CierreApp.showCierreDialog(getActivity(), Cierre.getPathServiciosSubscriptor(), false, true, false);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by equality against the stored fields, so each listener registered in
		// loadUI must have its own branch here.
		if (v.equals(btnServicios)) {
			if (CierreApp.comprobarMostrarSuscriptor(getActivity()) || Cierre.isTrial())
					CierreApp.showCierreDialog(getActivity(), Cierre.getPathServiciosSubscriptor(), false, true, false);
		} else if(v.equals(btnComentarios)){
			String asunto = "Comentarios: " + getResources().getString(R.string.app_name);
			String emailBody = InfoGR.deviceInformation(getResources().getString(R.string.app_name),getResources().getString(R.string.app_version));
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Utils.getDataManager().getConfig("email_contacto")});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, asunto);
			emailIntent.putExtra(Intent.EXTRA_TEXT , emailBody);
			// The message/rfc822 type makes the chooser offer apps that accept email messages; the
			// body carries device information from InfoGR.
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "Email:"));
		} else if (v.equals(btnRecomienda)){
			DataBaseManager db = Utils.getDataManager(getActivity());

			// The share library reads these fixed keys; several reuse url_concentradora, and the
			// empty strings fill keys this share has no value for.
			Bundle args = new Bundle();

			args.putString("SHARE_TITLE", getResources().getString(R.string.app_name));
			args.putString("SHARE_RESUME", "");
			args.putString("SHARE_CONTENT", "Descarga nuestra aplicación ahora y disfruta de sus constantes mejoras.");
			args.putString("SHARE_URL", db.getConfig("url_android_store"));
			args.putString("SHARE_SHORT", db.getConfig("url_concentradora"));
			args.putString("SHARE_ID", "");
			args.putString("SHARE_FILE", "");
			args.putString("SHARE_APP", getActivity().getString(R.string.app_name));
			args.putString("SHARE_APPURL", db.getConfig("url_website"));
			args.putString("SHARE_APPDOWN", db.getConfig("url_concentradora"));
			args.putString("SHARE_EXTRA3", db.getConfig("selectedSuburbanaNombre"));
			args.putString("SHARE_GRID", GRID.getStoredGRID(v.getContext()));
			args.putString("SHARE_URLMARCA", db.getConfig("url_concentradora"));
			args.putString("SHARE_USER", Cierre.getNombreCuenta());

			Share.getInstance(Utils.getShareConfigs(getActivity()), null).
					share(getActivity(), args, 9, null,null);
		} else if(v.equals(btnInvitanos)){
			InvitanosActivity.open(v.getContext(), "1");
		} else if (v.equals(btnGossip)) {
			GossipActivity.open(v.getContext());
		} else if(v.equals(txtAviso)) {
			loadAvisoPrivacidad();
		}

	}
	
	/**
	 * Shows the disconnect section in place of the access section and prefixes the account name
	 * with "Suscriptor: ".
	 */
	private void hideAccesar() {
		getActivity().findViewById(R.id.layoutAccesar).setVisibility(View.GONE);
		getActivity().findViewById(R.id.accesar_divider).setVisibility(View.GONE);
		getActivity().findViewById(R.id.layoutDesconectar).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.desconectar_divider).setVisibility(View.VISIBLE);
		txtSuscriptor.setText("Suscriptor: "+Cierre.getNombreCuenta());
	}

	/**
	 * Hides both the access and the disconnect sections with their dividers.
	 */
	private void hideDesconectar() {
		getActivity().findViewById(R.id.layoutAccesar).setVisibility(View.GONE);
		getActivity().findViewById(R.id.accesar_divider).setVisibility(View.GONE);
		getActivity().findViewById(R.id.layoutDesconectar).setVisibility(View.GONE);
		getActivity().findViewById(R.id.desconectar_divider).setVisibility(View.GONE);
	}

	private void hideTrial() {
		getActivity().findViewById(R.id.layoutTrial).setVisibility(View.GONE);
		getActivity().findViewById(R.id.trial_divider).setVisibility(View.GONE);
	}
	
	/**
	 * Refreshes the remaining-days text from Cierre.getDiasTrial().
	 */
	private void mostrarTrial() {
		getActivity().findViewById(R.id.layoutTrial).setVisibility(View.GONE);
		getActivity().findViewById(R.id.trial_divider).setVisibility(View.GONE);
		txtDiasTrial.setText(Cierre.getDiasTrial()+" dias restantes");
	}
	
	@Override
	public void onResume() {
		// The disconnect section is shown only when the app is open and holds a non-empty token;
		// every other state hides both sections.
		if(Cierre.getEstadoApp() == APP_OPEN && Cierre.getTokenApp() != null && !Utilities.isNullorEmpty(Cierre.getTokenApp()))
			hideAccesar();
		else
			hideDesconectar();
			
		if(Cierre.getEstadoApp() == APP_CLOSED && Cierre.isTrial())
			mostrarTrial();
		else
			hideTrial();

		// Visibility is restored first because the open-state branch below may hide the button on
		// an earlier resume.
		btnServicios.setVisibility(View.VISIBLE);

		// Label priority: subscriber name first, then trial text, then "Conectar" or hidden when
		// open. Trial days "1" gives "Prueba 1 Día", "5" gives "Prueba 5 Días", and "-1" gives
		// "Prueba Gratis".
		if (CierreApp.comprobarMostrarSuscriptor(getActivity())) {
			btnServicios.setText(Cierre.getNombreCuenta());
		} else if (Cierre.isTrial()) {
			if (!Cierre.getDiasTrial().equals("-1")) {
				btnServicios.setText("Prueba " + Cierre.getDiasTrial() + " Día" + (Cierre.getDiasTrial().equals("1") ? "" : "s"));
			} else {
				btnServicios.setText("Prueba Gratis");
			}
		} else {
		    if (Cierre.getEstadoApp() == APP_OPEN)
		        btnServicios.setVisibility(View.GONE);
		    else
			    btnServicios.setText("Conectar");
		}
		
		super.onResume();
	}

	private void loadAvisoPrivacidad() {
		// The URL is read again from config instead of using urlPrivacidad, which loadUI cached.
		WebviewActivity.openWeb(Utils.getDataManager().getConfig("url_privacidad"), getActivity(), "", true);
	}
}
