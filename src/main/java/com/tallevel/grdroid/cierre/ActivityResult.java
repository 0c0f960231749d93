/*
 * Relays a result code to the activity that started it: it reads the "resultCode" extra, sets it
 * as the result along with the same intent, and finishes at once without a layout.
 */
package com.tallevel.grdroid.cierre;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityResult extends AppCompatActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int estatus=getIntent().getExtras().getInt("resultCode");
		setResult(estatus,getIntent());
		finish();
	}
}
