/*
 * Abstract base for the app's screens: it creates mSwGHelper in onCreate, forwards start, destroy
 * and activity results to it, and keeps a flag for whether fragment state may still be changed. On
 * an access check it shows a welcome or denial toast on the main thread. On an activity result the
 * helper does not handle, it closes this screen or pops MainActivity's back stack, depending on
 * the Cierre state. Each onResume refreshes the stored GPS coordinates on a background thread,
 * either from a recent last-known fix or by listening for a new one.
 */
package com.tallevel.sociales.activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.SwGHelper;
import com.tallevel.grdroid.cierre.paywall.CierreActivity;
import com.tallevel.grdroid.gps.GPS;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.utils.Utils;

import java.util.concurrent.Executors;

public abstract class ParentActivity extends CierreActivity
{
    public static final String TAG = "ParentActivity";
    private static final int RC_SIGN_IN = 9001;

    protected SwGHelper mSwGHelper;
    /**
     * True from onStart until onSaveInstanceState; passed to mSwGHelper.onActivityResult.
     */
    private boolean mIsIllegalStateSafe;

    @Override
    public void onGoogleAccountUpdated(GoogleSignInAccount acct)
    {
        Log.i(TAG, "onGoogleAccountUpdated() " + acct);
    }

    @Override
    public void onAccessVerified(boolean accessGranted)
    {
        Log.i(TAG,"onAccessVerified() accessGranted: " + accessGranted);
        // Runs before getStatusNavegacion is read in the denied branch, so that check sees the
        // refreshed status.
        CierreApp.validaStatusNavegacion(this);
        if (accessGranted)
        {
            // Posting to the main looper lets this callback be delivered from any thread and still
            // show the toast on the UI thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    Utilities.showCustomToast("!Bienvenido, la cuenta tiene acceso!.", Toast.LENGTH_SHORT, 1, ParentActivity.this));
        }
        else {
            // Status "1" still counts as access through a subscription, even when accessGranted is
            // false.
            if(CierreApp.getStatusNavegacion().equals("1"))
            {
                new Handler(Looper.getMainLooper()).post(() ->
                        Utilities.showCustomToast("!Bienvenido suscriptor, la cuenta tiene acceso!.", Toast.LENGTH_SHORT, 1, ParentActivity.this));
            }
            else{
                new Handler(Looper.getMainLooper()).post(() ->
                        Utilities.showCustomToast("Lo sentimos, la cuenta no tiene acceso.", Toast.LENGTH_SHORT, 1, ParentActivity.this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG,"onActivityResult() StatusNavegacion: " + CierreApp.getStatusNavegacion() + " , isKeepWindowAfterSignIn(): \nrequestCode: " + requestCode + " , resultCode: " + resultCode);
        // The navigation handling below runs only when the helper returns false for this result.
        if (!mSwGHelper.onActivityResult(requestCode, resultCode, data, mIsIllegalStateSafe)) {
            CierreApp.closeAlertDialog();
            Log.d(TAG, "Aplicación status: " + ((CierreApp.getStatusNavegacion().equals("1")) ? "Abierta" : "Cerrada") + " ResultCode: " + resultCode + " ,getSupportFragmentManager().getBackStackEntryCount(): " + MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount());
            // With a non-zero app state, no account name and more than one entry on MainActivity's
            // back stack, standalone page and gallery screens finish; any other screen pops
            // MainActivity's back stack instead.
            if (Cierre.getEstadoApp() != 0 && Utilities.isNullorEmpty(Cierre.getNombreCuenta()) && MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (this instanceof ImpresaPaginaActivity || this instanceof GalleryActivity) {
                    finish();
                } else {
                    MainActivity.getInstance().getSupportFragmentManager().popBackStack();
                }
            } else if (resultCode % 2 == 0 && Cierre.getEstadoApp() == 2) {
                Log.d(TAG, "finish(): StatusNavegacion: " + ((!CierreApp.getStatusNavegacion().equals("1")) ? "Cerrada" : "Abierta") + " ResultCode: " + resultCode + " ,getSupportFragmentManager().getBackStackEntryCount(): " + MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount());
                // MainActivity is never finished here.
                if (this instanceof MainActivity)
                    return;
                finish();
            }
        }
        // The superclass always receives the result, whether or not the helper handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Firebase and the helper are set up before super.onCreate, so mSwGHelper exists before
        // the superclass's creation code runs.
        FirebaseApp.initializeApp(this);
        mSwGHelper = new SwGHelper(this);
        Log.i(TAG,"Track-> onCreate ParentActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mSwGHelper.onStart();
        // Set only after super.onStart and the helper's onStart have run.
        mIsIllegalStateSafe = true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Cleared before the superclass saves state, so any result handled after this point sees
        // false.
        mIsIllegalStateSafe = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        mSwGHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs off the main thread because it reads the database and queries location.
        Executors.newSingleThreadExecutor().execute(this::requestGPSagain);
        super.onResume();
    }

    public void requestGPSagain(){
        DataBaseManager dbm = Utils.getDataManager(this);
        Location location = GPS.getLastLocation(getApplicationContext());
        String timeoutConfig = dbm.getConfig("gps_timeout");
        // Timeout is in minutes and defaults to 10 when the config value is not numeric.
        int timeout = Utilities.isNumeric(timeoutConfig) ? Integer.parseInt(timeoutConfig) : 10;
        // With timeout 10 the limit is 600000 ms: a fix 5 minutes old is used, and a 12-minute-old
        // fix falls through to a new request.
        if (location != null && System.currentTimeMillis() - location.getTime() < timeout * 60000){
            // The stored values are cleared and then immediately overwritten with the fresh fix.
            deleteGeoLoc();
            dbm.saveConfig("gpslongitude", String.valueOf(location.getLongitude()), false);
            dbm.saveConfig("gpslatitude", String.valueOf(location.getLatitude()), false);
            Cierre.setGpsLongitud(String.valueOf(location.getLongitude()));
            Cierre.setGpsLatitud(String.valueOf(location.getLatitude()));
        } else {
            String stopListenerConfig = dbm.getConfig("gps_stop_listener");
            long timeged = Utilities.isNumeric(stopListenerConfig)?Long.parseLong(stopListenerConfig):1L;
            // When GPS.getLocation returns false, the stored coordinates are cleared, so no stale
            // position is kept.
            if (!GPS.getLocation(getApplicationContext(), new LocationListener() {
                @Override
                public void onLocationChanged(Location location)
                {
                    // The listener removes itself on its first update, so only one fix is saved
                    // per request.
                    GPS.removeListener(getApplicationContext(), this);
                    Utils.getDataManager(getApplicationContext()).saveConfig("gpslongitude", String.valueOf(location.getLongitude()), false);
                    Utils.getDataManager(getApplicationContext()).saveConfig("gpslatitude", String.valueOf(location.getLatitude()), false);
                    Cierre.setGpsLongitud(String.valueOf(location.getLongitude()));
                    Cierre.setGpsLatitud(String.valueOf(location.getLatitude()));
                }

                @Override
                public void onProviderDisabled(String provider){}

                @Override
                public void onProviderEnabled(String provider){}

            }, timeged))
                deleteGeoLoc();
        }
    }

    /**
     * Sets the in-memory coordinates to null and the stored config values to an empty string.
     */
    private void deleteGeoLoc(){
        Cierre.setGpsLongitud(null);
        Cierre.setGpsLatitud(null);
        Utils.getDataManager(getApplicationContext()).saveConfig("gpslongitude", "", false);
        Utils.getDataManager(getApplicationContext()).saveConfig("gpslatitude", "", false);
    }
}
