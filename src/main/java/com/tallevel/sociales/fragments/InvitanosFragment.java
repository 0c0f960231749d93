/*
 * Shows an invitation form with the recipient filled in from the "email_contacto" config value.
 * Each attach sends one stats hit for the "is3_invitanos" config key, and the view creation
 * validates module "10" through CierreApp.
 */
package com.tallevel.sociales.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.sociales.R;
import com.tallevel.sociales.utils.InfoStats3;
import com.tallevel.sociales.utils.Utils;

public class InvitanosFragment extends Fragment {

	private static final String URL_RESOURCE = "https://sInvitanosSociales";

	public InvitanosFragment() {
	}

	@Override
	public void onAttach(Context context) {
		// Uses the passed context, and the stats call runs before super.onAttach.
		InfoStats3.sendInfoStat(context, Utils.getDataManager(context).getConfig("is3_invitanos"),
				Utils.getIdfp("Invitanos"), null, false, InfoStats3.getEdicion(context));
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invitanos, container, false);
		CierreApp.validaModulo(getActivity(),"10");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadUI(view);
	}

	/**
	 * Views are looked up in onViewCreated, after onCreateView has inflated and validated the
	 * module.
	 */
	private void loadUI(View v){
		if(v != null){
			EditText edtTo = (EditText)v.findViewById(R.id.edtTo);
			Button btnSend = (Button)v.findViewById(R.id.btnSend);

			edtTo.setText(Utils.getDataManager().getConfig("email_contacto"));

			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
}
