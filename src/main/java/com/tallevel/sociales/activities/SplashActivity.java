/*
 * Shows the launch screen while a worker thread downloads server configuration, sections, ad
 * settings, per-section tools, the native-ad catalog, styles and print groups into the local
 * database, and then opens MainActivity. onCreate starts the DownloadConfigs thread, creates
 * notification channels and may ask for storage permission. The thread posts showAds and loadFlip
 * to the main looper, waits a minimum splash time while an ad or flip is in progress, and ends by
 * calling initSociales, which either shows start-up messages or continues through loadMain,
 * goToMain and openMain. Static flags are shared between these steps and the lifecycle callbacks
 * so that MainActivity opens only when the activity is in the foreground and no permission or GPS
 * prompt is pending. The static refreshConfigs entry runs the same download thread but reports to
 * a listener instead of driving the splash flow.
 */
package com.tallevel.sociales.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.tallevel.grdroid.GRDroid;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.AdConfigParser;
import com.tallevel.grdroid.ads.AdUtils;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.ads.Keyword;
import com.tallevel.grdroid.ads.NexusCatalogParser;
import com.tallevel.grdroid.ads.Placement;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.ConfigParams;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.gps.GPS;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.grid.GRIDPreferences;
import com.tallevel.grdroid.infostats.GRCxense;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.grdroid.utilerias.App;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.grshare.Share;
import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.fcm.FCMMessagingService;
import com.tallevel.sociales.fcm.PushNotification;
import com.tallevel.sociales.objects.Categoria;
import com.tallevel.sociales.objects.GrupoImpresa;
import com.tallevel.sociales.objects.MensajeInicio;
import com.tallevel.sociales.objects.OpcionMenuTools;
import com.tallevel.sociales.objects.Seccion;
import com.tallevel.sociales.objects.Style;
import com.tallevel.sociales.parser.ConfigParser;
import com.tallevel.sociales.parser.CtrlImpresaParser;
import com.tallevel.sociales.parser.SeccionesParser;
import com.tallevel.sociales.parser.StyleContentHandler;
import com.tallevel.sociales.parser.ToolsParser;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.views.FlipView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Its own ADListener callbacks work on the containerBottom/adBottom pair, while the splash and
 * flip ads in showAds and loadFlip use separate anonymous listeners.
 */
public class SplashActivity extends AppCompatActivity implements ADListener {

	private static final String TAG = "SplashActivitySociales";
	/**
	 * Set by openMain once downloads are done; while it is true, onResume, a permission result and
	 * the GPS dialog's cancel button each restart the hand-off through goToMain.
	 */
	private static boolean ready = false;
	/**
	 * gpsRequested and permissionRequested make openMain return early while a prompt is pending;
	 * adVisible lets goToMain wait out the splash ad's display time; flipOk makes goToMain play
	 * the flip animation before opening the main screen.
	 */
	private static boolean gpsRequested = false, adVisible = false, permissionRequested = false, flipOk = false;
	/**
	 * True between onStop and onResume, so openMain does not start MainActivity from the
	 * background; onResume retries once the screen is back.
	 */
	private static boolean paused = false;
	private LinearLayout containerBottom;
	private static BaseAdvertisement adBottom;
	/**
	 * adcBottom holds the "splash" ad config read in showAds, adConfig the "cargado2_bottom"
	 * config read in buildAdvertisement, and adcFlip the "flip" config read in loadFlip.
	 */
	private AdConfig adcBottom, adConfig, adcFlip;
	/**
	 * WAIT_DEFAULT is in milliseconds and replaces any ad time of zero; the two request codes let
	 * onRequestPermissionsResult tell the GPS and storage requests apart; ALERTA_* are the message
	 * types handled in showCustomAlert.
	 */
	private static final int WAIT_DEFAULT = 3000, REQUEST_CODE_GPS = 759, REQUEST_CODE_PERMISOS = 123, ALERTA_UNO = 1, ALERTA_DOS = 2, ALERTA_TRES =  3;
	/**
	 * Each constructed instance stores itself here; refreshConfigs clears it so that showAds,
	 * loadFlip and the thread's final initSociales call skip their work.
	 */
	private static SplashActivity splash;
	/**
	 * Time of the last print-group request; loadImpresa uses it to allow at most one unforced
	 * request every ten minutes.
	 */
	private static long impresaTS = 0;

	/**
	 * Kept static so a recreated activity does not start a second download while one is still
	 * alive; onBackPressed clears it, which also stops the thread's last step from calling
	 * initSociales.
	 */
	private static DownloadConfigs downloadConfigs;

	/**
	 * Moment the splash ad became visible; goToMain subtracts the time elapsed since then from the
	 * ad's configured display time.
	 */
	private long adStartTime;
	/**
	 * Application context, used for resources, database access and toasts; the dialogs themselves
	 * are built on the activity because AlertDialog needs an activity window.
	 */
	private Context mContext;
	/**
	 * Set when the bottom ad is resized in refreshView; loadMain measures the remaining display
	 * time from it, and zero means the full time is waited.
	 */
	private long timeAdBtm = 0;
	/**
	 * Set by loadFlip as soon as a flip ad is going to be loaded, before it finishes, so the
	 * download thread keeps the splash up for the minimum duration.
	 */
	private boolean intentFlip;
	/**
	 * Set when the splash ad is closed, fails, lacks placements or is not to be shown;
	 * refreshAdView hides the ad container while it is true.
	 */
	private boolean noAd;

	/**
	 * Runs for the system-created activity and also for the throwaway instance made by
	 * refreshConfigs, which immediately clears the reference again.
	 */
	public SplashActivity() {
		splash = this;
	}

	/**
	 * Loads the "cargado2_bottom" config into adConfig, whose display time loadMain uses when the
	 * splash ad is always visible, builds its URL for the selected section name and then prepares
	 * the flip ad.
	 */
	private void buildAdvertisement() {
		adConfig = Utils.getDataManager(splash).getAdConfig("cargado2_bottom");
		String url = Utils.getAdvertisementUrl(adConfig.getUrl(), null, Utils.getDataManager(this).getConfig("selectedSuburbanaNombre"));
		if (!Utils.isNullorEmpty(url)) {
			Utils.getDataManager(this).getConfig("ignore_domains");
		}
		loadFlip(getApplicationContext());
	}

	/**
	 * Called on the main thread when the config thread finishes the splash flow; it removes
	 * temporary files, compares the server's app_version with the built-in one for an update
	 * notice, and lets showCustomAlert take over when a message matches, since every branch there
	 * ends in loadMain or in closing the app.
	 */
	private void initSociales() {
		AppStorage.deleteTempFiles(this, false);

		List<MensajeInicio> mensajes = Utils.getDataManager().getMensajesInicio();
		String versionProd = Utils.getDataManager().getConfig("app_version");
		String versionDeployed = getApplicationContext().getResources().getString(R.string.app_version);
		//Muestra notificacion si aplica
		Utils.showUpdateNotification(getApplicationContext(), versionProd, versionDeployed);
		//Muestra mensajes de BD
		if(!showCustomAlert(mensajes, versionDeployed)) { //si no hay mensajes, entonces continua:
			loadMain();
		}
	}

	/**
	 * Continues only with a valid GRID and delays goToMain by the remaining bottom-ad time; for
	 * example, a time of 5 s with the ad resized 2 s ago gives 5000 - 2000 = 3000 ms, a resize 6 s
	 * ago gives a negative value clamped to 0, and no resize yet waits the full 5000 ms. Without a
	 * GRID it shows a toast and closes the app after WAIT_DEFAULT.
	 */
	private void loadMain() {
		if (validaGRID()) {
			// Seconds to keep the ad visible, used only when the splash ad config is marked always
			// visible; otherwise zero, so goToMain is posted without delay.
			int timeAd = (adcBottom != null && adConfig != null && adcBottom.isSiempreVisible()) ? adConfig.getTiempo() : 0;
			long startTime = this.timeAdBtm;
			long time = startTime > 0 ? (timeAd * 1000) - (System.currentTimeMillis() - startTime) : (timeAd * 1000);
			new Handler(Looper.getMainLooper()).postDelayed(this::goToMain, time > 0 ? time: 0);
		} else {
			Utilities.showCustomToast("Se necesita conexión a internet para continuar.", 1, 1, mContext);
			new Handler(Looper.getMainLooper()).postDelayed(App::KillApp, WAIT_DEFAULT);
		}
	}

	/**
	 * Replaces the bottom container's content with adBottom at zero height; refreshView later
	 * gives it its real height through resizeAdvertisement.
	 */
	@Override
	public void onADSuccess(BaseAdvertisement advertisement) {
		containerBottom.removeAllViews();
		containerBottom.getLayoutParams().height = 0;
		containerBottom.addView((View) adBottom);
	}

	@Override
	public void refreshView(BaseAdvertisement advertisement) {
		if (adBottom != null){
			resizeAdvertisement();
			this.timeAdBtm = System.currentTimeMillis();
		}
	}

	@Override
	public void onBackPressed() {
		if (downloadConfigs != null) {
			downloadConfigs.interrupt();
		}
		downloadConfigs = null;
		super.onBackPressed();
		App.KillApp();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mContext = getApplicationContext();
		setContentView(R.layout.activity_splash);
		DataBaseManager dbm = Utils.getDataManager(mContext);
		String firstInstall = dbm.getConfig("firstinstall");

		//Si firstinstall trae un valor distinto de "0" entra en modo debug; de lo contrario se desactiva
		if (!Utilities.isNullorEmpty(firstInstall) && !"0".equalsIgnoreCase(firstInstall)) {
			// A non-zero firstinstall is reset to "0" and debugmode is left as stored; on every
			// other start debugmode is forced to "0", so the debug config URL is chosen only on a
			// start that follows a non-zero firstinstall.
			dbm.saveConfig("firstinstall", "0", true);
			Toast.makeText(this, "Entrando en modo DEBUG!", Toast.LENGTH_LONG).show();
		} else {
			dbm.saveConfig("debugmode", "0", true);
		}
		// A thread still alive from an earlier instance is reused instead of starting a second
		// download.
		if (downloadConfigs == null || !downloadConfigs.isAlive()) {
			downloadConfigs = new DownloadConfigs(getApplicationContext(), null);
			downloadConfigs.start();
		}
		((TextView) findViewById(R.id.Splash_txt_date)).setText(new SimpleDateFormat("EEEE\nd MMMM yyyy", Utils.LOCALE_MX).format(Calendar.getInstance().getTime()));
		Utils.startAnimation(this, findViewById(R.id.Splash_img_logo), R.anim.pulse_splash);

		// Channels exist before any notification is posted, including the update notice that
		// initSociales may show.
		createChannel();
		//Check permmisos
		if (Build.VERSION.SDK_INT >= 23) {
			checkPermission();
		}


		//Marca la version actual
		new Handler(Looper.getMainLooper()).post(() -> {
			String debugmode = Utils.getDataManager().getConfig("debugmode");
			int res = "1".equalsIgnoreCase(debugmode) ? R.string.url_config_debug : R.string.url_config;
			String suffix = getApplicationContext().getResources().getString(res).contains("_debug") ? "_debug" : "";
			String versionDeployed = "v"+ getString(R.string.app_version)+suffix;
			((TextView)findViewById(R.id.Splash_txt_appVersion)).setText(versionDeployed);
		});
	}

	@Override
	protected void onStop() {
		// Marks the activity as not in the foreground so that openMain returns without starting
		// MainActivity.
		paused = true;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// If openMain already ran but returned because the activity was stopped, this resumes the
		// hand-off.
		paused = false;
		super.onResume();
		if (ready) {
			goToMain();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case REQUEST_CODE_GPS:
				gpsRequested = false;
				break;

			case REQUEST_CODE_PERMISOS:
				permissionRequested = false;
				break;
		}
		if (ready) {
			goToMain();
		}
	}

	/**
	 * Removes temporary pages older than one day (86400000 ms) and waits out the rest of the
	 * splash ad's display time. With an ad time of 5 s and the ad shown 1500 ms ago, waitTime is
	 * 5000 - 1500 = 3500 ms; with an ad time of 0 the base is WAIT_DEFAULT; without a visible ad
	 * or with the time already used up there is no delay.
	 */
	private void goToMain() {
		Utils.getDataManager(mContext);
		AppStorage.deleteTempFiles(this, false, 86400000L); //Elimina las paginas viejas, si aun quedan.
		long initTime = System.currentTimeMillis();
		long waitTime = initTime - adStartTime;
		int waitMili = adcBottom != null ? adcBottom.getTiempo() * 1000 : 0;
		waitMili = waitMili == 0 ? WAIT_DEFAULT : waitMili;
		waitTime = waitMili - waitTime;

		new Handler(getMainLooper()).postDelayed(() -> {
					// flipOk is only set by loadFlip's callbacks, after adcFlip has been loaded,
					// so adcFlip is available here.
					if (flipOk) {
						int flipTime = adcFlip.getTiempo() * 1000;
						// por default son 3 segundos
						flipTime = flipTime == 0 ? WAIT_DEFAULT : flipTime;
						// es asincrono, por eso debe ser llamado desde el hilo principal
						new FlipView(this, findViewById(R.id.splash_rly_main), findViewById(R.id.Splash_rly_flipContainer))
								.flip(flipTime, this::openMain);

					} else {
						openMain();
					}
				},
				adVisible && waitTime > 0 ? waitTime : 0
		);
	}


	/**
	 * Requests audience segments, marks the downloads as done and checks the push registration
	 * before deciding whether MainActivity can be opened now.
	 */
	private void openMain() {
		GRCxense.getSegments(getApplicationContext(), Utils.getReffpUser(this),
				Utils.getDataManager(getApplicationContext()).getConfig("CX_SITEGROUP_ID_GLOBAL"),
				Utils.getDataManager(getApplicationContext()).getConfig("CX_USER"), "api&user&CXENSE_API_KEY_PLACEHOLDER");
		// Set before the early return below so that onResume, a permission result or the GPS
		// cancel button can call goToMain again later.
		ready = true;

		validateFCM(this);
		// Si se requirio pemisos de escritura o de GPS no ir al main aún
		if (paused || permissionRequested || gpsRequested) {
			return;
		}
		// Extras "itp" and "pdo" from a notification that launched the app are forwarded as
		// notification_type and not_content_id so MainActivity can open that content.
		final Intent intentNot = getIntent();
		Bundle b = null;
		if (intentNot != null) {
			b = intentNot.getExtras();
		}

		final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mainIntent.putExtra("key_splash", true);

		if (b != null) {
			mainIntent.putExtra("notification_type", b.getString("itp"));
			mainIntent.putExtra("not_content_id", b.getString("pdo"));
		}

		// The splash is finished before MainActivity starts, and FLAG_ACTIVITY_CLEAR_TOP brings
		// back an existing MainActivity instead of stacking another.
		finish();
		startActivity(mainIntent);
	}

	/**
	 * Handles three cases: with no stored model the current one is saved and nothing else happens
	 * on that start; with a different stored model Firebase is initialised and a new token
	 * requested; with the same model but no device id, a token is requested if none is stored,
	 * otherwise the device is registered with the stored token.
	 */
	private void validateFCM(Context context) {
		DataBaseManager dbm = Utils.getDataManager(context);
		String token = dbm.getConfig("pn_gcm_reg_token");
		String idDispositivo = dbm.getConfig("pn_id_disp");
		String model = dbm.getConfig("dvc_model");
		if (Utils.isNullOrEmpty(model)) {
			dbm.saveConfig("dvc_model", Build.MODEL, true);
		} else if (!model.equalsIgnoreCase(Build.MODEL)) {
			// Cambio de dispositivo: se solicita un token nuevo
			FirebaseApp.initializeApp(this);
			PushNotification.requestFCMToken(context);
		} else if (Utils.isNullOrEmpty(idDispositivo)) {
			if (Utils.isNullOrEmpty(token)) {
				PushNotification.requestFCMToken(context);
			} else {
				PushNotification.configuraDispositivo(context, token);
			}
		}
	}

	/**
	 * The GRID service id must be numeric and non-negative and a stored GRID must exist; on
	 * failure this toast is shown in addition to the one in loadMain.
	 */
	private boolean validaGRID() {
		String svcID = GRIDPreferences.getGRID(splash, 3);
		boolean result = Utilities.isNumeric(svcID) && Integer.parseInt(svcID) >= 0 && GRID.getStoredGRID(this).length() > 0;
		if (!result) {
			NotificationsManager.sendToast(mContext, "Se necesita conexión para continuar.", Toast.LENGTH_LONG);
		}
		return result;
	}

	/**
	 * Passes the group, app version, name, sub-location and the two element ids stored by the
	 * config download to the GRDroid library, then stores the scheme id for that sub-location; it
	 * runs on the download thread after the config has been saved.
	 */
	private void inicializaGRDroid(Context context) {
		DataBaseManager dataBaseManager = Utils.getDataManager(context);
		GRDroid.libreriaCompleta(context,
				dataBaseManager.getConfig("idgrupo"),
				context.getResources().getString(R.string.app_version),
				dataBaseManager.getConfig("nombre"),
				dataBaseManager.getConfig("id_subplaza"),
				dataBaseManager.getConfig("grcidcom"),
				dataBaseManager.getConfig("grcidelem")
		);
		GRPreferences.setEsquemaId(context, dataBaseManager.getConfig("id_subplaza"), dataBaseManager.getConfig("id_squeme"));
	}

	/**
	 * Reuses the last known location while it is younger than gps_timeout minutes (default 10,
	 * that is 600000 ms); otherwise registers a listener with a minimum time of gps_stop_listener
	 * ms (default 15000). When location cannot be obtained, the stored coordinates are cleared
	 * and, if a gps_mensaje is configured and more than gps_daysenable days (default 1) have
	 * passed since the last prompt, a dialog asks the user to enable it.
	 */
	public void requestGPS() {
		final Context context = mContext;
		final DataBaseManager dbm = Utils.getDataManager(context);
		Location lastLoc = GPS.getLastLocation(context);
		String gpsTimeOut = dbm.getConfig("gps_timeout");
		int timeout = Utilities.isNumeric(gpsTimeOut) ? Integer.parseInt(gpsTimeOut) : 10;
		String gpsMinTime = dbm.getConfig("gps_stop_listener");

		// Si hay una ubicación que no ha caducado no vuelve a pedir.
		if (lastLoc != null && (System.currentTimeMillis() - lastLoc.getTime()) < timeout * 60 * 1000) {
			dbm.saveConfig("gps_longitude", String.valueOf(lastLoc.getLongitude()), false);
			dbm.saveConfig("gps_latitude", String.valueOf(lastLoc.getLatitude()), false);
			Cierre.setGpsLongitud(String.valueOf(lastLoc.getLongitude()));
			Cierre.setGpsLatitud(String.valueOf(lastLoc.getLatitude()));
		} else {
			boolean validGPS = GPS.getLocation(context, new LocationListener() {

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					// The listener removes itself on the first fix, so coordinates are stored only
					// once per request.
					GPS.removeListener(SplashActivity.this, this);
					Utils.getDataManager(mContext).saveConfig("gps_longitude", String.valueOf(location.getLongitude()), false);
					Utils.getDataManager(mContext).saveConfig("gps_latitude", String.valueOf(location.getLatitude()), false);
					Cierre.setGpsLongitud(String.valueOf(location.getLongitude()));
					Cierre.setGpsLatitud(String.valueOf(location.getLatitude()));
				}

			}, Utilities.isNumeric(gpsMinTime) ? Long.parseLong(gpsMinTime) : 15000);

			if (!validGPS) {
				deleteGeoLoc();
			}

			String mensajeGPS = dbm.getConfig("gps_mensaje");
			String gpsOK = dbm.getConfig("gps_ok");
			String gpsCancel = dbm.getConfig("gps_cancel");
			String gpsTimeStamp = dbm.getConfig("gps_timestamp");
			long timeStamp = Utilities.isNumeric(gpsTimeStamp) ? Long.parseLong(gpsTimeStamp) : 0;
			String gpsDaysEnable = Utils.getDataManager(getApplicationContext()).getConfig("gps_daysenable");
			int daysEnable = Utilities.isNumeric(gpsDaysEnable) ? Integer.parseInt(gpsDaysEnable) : 1;
			if (!validGPS && !Utilities.isNullorEmpty(mensajeGPS) && System.currentTimeMillis() - timeStamp > daysEnable * 86400000) {
				// Set before the dialog is posted so that openMain, if it runs in between, does
				// not leave the splash while the prompt is pending.
				gpsRequested = true;
				new Handler(Looper.getMainLooper()).post(() -> {
					// The prompt time is saved when the dialog is shown, which is what spaces
					// later prompts by gps_daysenable days.
					Utils.getDataManager(mContext).saveConfig("gps_timestamp", String.valueOf(System.currentTimeMillis()), true);
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(mContext.getResources().getString(R.string.app_name));
					alert.setIcon(R.drawable.ic_launcher);
					alert.setMessage(mensajeGPS);
					alert.setPositiveButton(gpsOK, (dialog, which) -> {
						// From API 23 the flag is cleared in onRequestPermissionsResult; on older
						// versions the location settings screen opens and the flag is cleared at
						// once.
						if (Build.VERSION.SDK_INT >= 23) {
							ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_GPS);
						} else {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							gpsRequested = false;
						}
					});
					// Cancelling clears the pending flag and resumes the hand-off if the downloads
					// are already done.
					alert.setNeutralButton(gpsCancel, (dialog, which) -> {
						gpsRequested = false;
						if (ready) {
							goToMain();
						}
					});
					Dialog dialog = alert.create();
					dialog.show();
				});
			}
		}
	}

	/**
	 * Clears the coordinates both in Cierre and in the stored config, so later requests carry no
	 * stale location.
	 */
	private void deleteGeoLoc() {
		Cierre.setGpsLongitud(null);
		Cierre.setGpsLatitud(null);
		Utils.getDataManager(mContext).saveConfig("gps_longitude", "", false);
		Utils.getDataManager(getApplicationContext()).saveConfig("gps_latitude", "", false);
	}

	/**
	 * Only when storage permission is missing, shows a non-cancelable explanation dialog the first
	 * time (permission_requested not "1") or when the system says a rationale should be shown; its
	 * only button records the request and asks for the permission, and permissionRequested keeps
	 * openMain waiting for the result.
	 */
	private void checkPermission() {
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			DataBaseManager dbm = Utils.getDataManager(mContext);
			String permission = dbm.getConfig("permission_requested");
			boolean showRational = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE); // true si el usuario ya nego el permiso sin marcar "no volver a preguntar"
			if (!"1".equalsIgnoreCase(permission) || showRational) {
				permissionRequested = true;
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(mContext.getResources().getString(R.string.app_name));
				alert.setIcon(R.drawable.ic_launcher);
				alert.setMessage(R.string.msg_aceptar_permisos);
				alert.setCancelable(false);
				alert.setPositiveButton(R.string.btn_aceptar_permisos, (dialog, which) -> {
					Utils.getDataManager(this).saveConfig("permission_requested", "1", true);
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISOS);
				});
				Dialog dialog = alert.create();
				dialog.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		((ImageView) findViewById(R.id.Splash_img_logo)).setImageDrawable(null);
		AdvertisementNexus.destroyNexus((ViewGroup) findViewById(R.id.Splash_lyt_adcontainer));
		AdvertisementNexus.destroyNexus((ViewGroup) findViewById(R.id.Splash_rly_flipContainer));
		super.onDestroy();
	}

	/**
	 * Picks the print group whose description matches the selected section name ignoring spaces
	 * and case, so "Mi Plaza" matches "MIPLAZA"; the first match wins and, with no match, null is
	 * stored as the current group.
	 */
	public static void setGroup(List<GrupoImpresa> grupos) {
		String grupo = Utils.getDataManager().getConfig("selectedSuburbanaNombre");
		GrupoImpresa selectedGroup = null;
		for (GrupoImpresa item : grupos) {
			if (grupo.replace(" ", "").equalsIgnoreCase(item.getDescripcion().replace(" ", ""))) {
				selectedGroup = item;
				break;
			}
		}
		Utils.setGrupoImpresa(selectedGroup);
	}

	/**
	 * The timestamp is updated before the request, so a failed or empty download also counts
	 * toward the ten-minute window (600000 ms); an empty result leaves the previously stored
	 * groups untouched.
	 */
	public static void loadImpresa(Context context, boolean forceReq) {
		//Si se fuerza, o pasaron mas de 10 min de la peticion de impresas, entonces realiza la peticion
		if (forceReq || System.currentTimeMillis() - impresaTS > 1000 * 60 * 10) {
			impresaTS = System.currentTimeMillis();
			ArrayList<GrupoImpresa> grupos = new ArrayList<>();
			DataBaseManager dbm = Utils.getDataManager(context);
			Net.downloadSyncJSON(dbm.getConfig("url_ctrl_impresa"), null, new CtrlImpresaParser(grupos));
			if (!Utils.isNullorEmptyList(grupos)) {
				setGroup(grupos);
				Utils.setGruposImpresa(grupos);
				dbm.saveGruposImpresa(grupos);
			}
		}
	}

	/**
	 * DownloadConfigs is an inner class, so an enclosing instance is created only to host it;
	 * clearing splash right after makes the thread skip all splash UI work and report through the
	 * listener's onXMLReady(true) on the main thread instead.
	 */
	public static void refreshConfigs(Context context, DownloadListener lister) {
		SplashActivity activity = new SplashActivity();
		splash = null;
		activity.new DownloadConfigs(context, lister).start();
	}

	/**
	 * Returns the last constructed instance, or null after refreshConfigs has run.
	 */
	public static Activity getInstance() {
		return splash;
	}

	/**
	 * Fallback used when the config download returned no values: reads the stored config keys and,
	 * when no GRID URL is stored, uses the url_wsgrid resource.
	 */
	private ConfigParams getParamsFromDB(Context context, DataBaseManager dbm) {
		ConfigParams params = new ConfigParams();
		params.setUrlValidaAccesoGPS(dbm.getConfig("url_vacceso_gps"));
		params.setUrlXmlEspecial(dbm.getConfig("url_xmlespecial"));
		params.setUrlAccesoOpciones(dbm.getConfig("url_acceso_opciones"));
		params.setUrlServicios(dbm.getConfig("url_suscriptor"));
		params.setTiempoTrial(dbm.getConfig("time_showtrial"));
		params.setUrlEsquema(dbm.getConfig("url_esquema"));
		params.setUrlInfostats(dbm.getConfig("url_is2"));
		params.setUrlInfostats3(dbm.getConfig("url_is3"));
		params.setUrlGrid(dbm.getConfig("url_grid"));
		params.setRetryGrid(dbm.getConfig("retry_grid"));
		//Transformer
		params.setUrlTransformer(dbm.getConfig("url_transformer"));


		if (Utilities.isNullorEmpty(params.getUrlGrid())) {
			String urlGrid = context.getString(R.string.url_wsgrid);
			params.setUrlGrid(urlGrid);
		}
		return params;
	}

	/**
	 * Each name is looked up in rs and its position picks the setter, so the case numbers must
	 * match the array order and a new key has to be appended to rs together with a matching case.
	 * An index with no case is ignored, and a repeated name overwrites the earlier value.
	 */
	public static ConfigParams getParamsFromValues(List<ContentValues> values) {
		ConfigParams params = new ConfigParams();
		String[] rs = {"url_vacceso_gps", "url_xmlespecial", "url_acceso_opciones",
				"url_suscriptor", "time_showtrial", "url_esquema", "url_is3", "url_grid", "url_transformer", "path_registro", "validar_acceso_inapp", "retry_grid",
				"validar_acceso_swg","url_swg","url_guarda_usuario_swg","url_guarda_compra_swg","url_vincula_token_swg",
				"product_ids_swg", "product_ids_trial_swg","versions_swg", "CX_LOAD_AD"};
		for (ContentValues cv : values) {
			String value = cv.getAsString("value");
			switch (Utils.findTag(rs, cv.getAsString("name"))) {
				case 0: //url_vacceso_gps
					params.setUrlValidaAccesoGPS(value);
					break;
				case 1: //url_xmlespecial
					params.setUrlXmlEspecial(value);
					break;
				case 2: //url_acceso_opciones
					params.setUrlAccesoOpciones(value);
					break;
				case 3: //url_suscriptor
					params.setUrlServicios(value);
					break;
				case 4: //time_showtrial
					params.setTiempoTrial(value);
					break;
				case 5: //url_esquema
					params.setUrlEsquema(value);
					break;
				case 6: //url_is3
					params.setUrlInfostats3(value);
					break;
				case 7: //url_grid
					params.setUrlGrid(value);
					break;
				case 8: //url_transformer
					params.setUrlTransformer(value);
					break;
				case 9: //path_registro
					params.setUrlRegistroCompra(value);
					break;
				case 10: //validar_acceso_inapp
					params.setUrlAccesoInapp(value);
					break;
				case 11: //retry_grid
					params.setRetryGrid(value);
					break;
				case 12: //validar_acceso_swg
					params.setUrlAccesoSwg(value);
					break;
				case 13: //url_swg
					params.setUrlEntitlements(value);
					break;
				case 14: //url_guarda_usuario_swg
					params.setUrlSaveUserData(value);
					break;
				case 15: //url_guarda_compra_swg
					params.setUrlSavePurchaseSwg(value);
					break;
				case 16: //url_vincula_token_swg
					params.setUrlLinkTokenSwg(value);
					break;
				case 17: //product_ids_swg
					params.setProductIdsSwg(value);
					break;
				case 18: //product_ids_trial_swg
					params.setProductIdsTrialSwg(value);
					break;
				case 19: //versions_swg
					params.setVersionsSwG(value);
					break;
				case 20: //CX_LOAD_AD
					params.setCx_load_ads(value);
					break;
			}
		}
		return params;
	}

	/**
	 * Non-static so it can reach the enclosing activity's showAds, loadFlip, inicializaGRDroid and
	 * initSociales; a null listener means the splash flow, a non-null one a refresh started by
	 * refreshConfigs.
	 */
	private class DownloadConfigs extends Thread {

		private Context context;
		private long init;
		private DownloadListener listener;

		private DownloadConfigs(Context context, DownloadListener lister) {
			this.context = context;
			this.listener = lister;
		}

		@Override
		public void run() {
			List<Categoria> categorias = new ArrayList<>();
			ArrayList<AdConfig> adConfigs = new ArrayList<>();
			ArrayList<Keyword> keywrods = new ArrayList<>(); // nexus
			ArrayList<Placement> placements = new ArrayList<>(); // nexus
			this.init = System.currentTimeMillis();
			//Obtiene la url de config
			DataBaseManager dbm = Utils.getDataManager(context);
			String debugmode = dbm.getConfig("debugmode");
			// Same resource choice as the version label in onCreate, so the label's "_debug"
			// suffix matches the file actually downloaded.
			int res = "1".equalsIgnoreCase(debugmode) ? R.string.url_config_debug : R.string.url_config;
			String configFile = context.getResources().getString(res);
			//Primero preguntamos el nombre de la plaza almacenaddo en el preference,
			//Si solo se llama manualmente, y de momento no esta el nombre, tomar la default (pertenece a GR o Suburbana)
			String plaza = listener != null ? dbm.getConfig("selectedSuburbanaNombre") : null;
			plaza = Utilities.isNullorEmpty(plaza) ? context.getResources().getString(R.string.suburbana_tag) : plaza;
			//timeout de las peticiones
			String timeOut = dbm.getConfig("ws_timeout");
			// A non-numeric or missing ws_timeout leaves the current connection timeout unchanged.
			if (Utilities.isNumeric(timeOut)) {
				int timeOutValue = Integer.parseInt(timeOut);
				Net.setConectionsTiemout(timeOutValue);
				Net.setConectionsTiemout(timeOutValue);
			}
			// configuracion del servidor
			List<ContentValues> values = new ArrayList<>();
			// ConfigParser fills values for the given location and plaza id; values are saved only
			// when something arrived, but the config timestamp is updated either way.
			Net.downloadSyncJSON(configFile, null, new ConfigParser(values, plaza, context.getResources().getString(R.string.idplaza)));
			if (values.size() > 0) {
				dbm.saveConfigs(values);
			}
			dbm.saveConfig("config_timestamp", String.valueOf(System.currentTimeMillis()), true);

			// secciones
			String urlSecciones = dbm.getConfig("url_secciones");
			new JsonDownloader().parser(new SeccionesParser(categorias)).sync(urlSecciones);
			// The first section of the first category becomes the selected section, replacing the
			// stored id and name; empty lists leave the stored selection as it was.
			if (!Utils.isNullorEmptyList(categorias) && !Utils.isNullorEmptyList(categorias.get(0).getSecciones())) {
				Seccion seccionSelected = categorias.get(0).getSecciones().get(0);
				MainActivity.setSeccionListData(categorias.get(0).getSecciones());
				dbm.saveCategorias(categorias);
				dbm.saveSecciones(categorias.get(0).getSecciones());
				dbm.saveConfig("selectedSuburbanaId", seccionSelected.getId(), true);
				dbm.saveConfig("selectedSuburbanaNombre", seccionSelected.getNombre(), true);
				//transformer
				seccionSelected.getUrlTR();
				//Tools
				seccionSelected.getUrlTools();
			}

			// anuncios
			String urlAds = dbm.getConfig("url_anuncios");
			Net.downloadSyncJSON(urlAds, null, new AdConfigParser(adConfigs));
			if (!Utils.isNullorEmptyList(adConfigs)) {
				dbm.saveAdConfigs(adConfigs);
			}

			//Despues de guardar la config, se ejecuta:
			new Handler(Looper.getMainLooper()).post(() -> showAds(this.context));

			//RightMenu (todas las seciones, sea o no la seleccionada)
			List<Seccion> sections = dbm.getSuburbanas();
			List<OpcionMenuTools> options = new ArrayList<>();
			for (Seccion item : sections) {
				List<OpcionMenuTools> tempTools = new ArrayList<>();
				new JsonDownloader().parser(new ToolsParser(tempTools)).sync(item.getUrlTools());
				for (OpcionMenuTools option : tempTools) {
					option.setId(item.getId());
				}
				options.addAll(tempTools);
			}
			dbm.saveRightMenu(options);

			// Obtener y cargar en webview FLIP
			new Handler(Looper.getMainLooper()).post(() -> loadFlip(this.context));

			// Catalogo de Nexus
			String urlPlacements = dbm.getConfig("url_ads_catalog");
			String checksum = dbm.getConfig("nexusCatChecksum");

			String appVer = context.getResources().getString(R.string.app_version);
			String idPlaza = context.getString(R.string.idplaza);
			String idGrupo = dbm.getConfig("idgrupo");
			// The stored checksum is sent with the catalog request and replaced only when the new
			// catalog has placements and is saved successfully.
			urlPlacements = AdUtils.processNexusCatalogUrl(urlPlacements, idPlaza, checksum, idGrupo, appVer, context);
			StringBuilder checksumRes = new StringBuilder();
			Net.downloadSyncJSON(urlPlacements, null, new NexusCatalogParser(keywrods, placements, checksumRes));
			if (!Utilities.isNullorEmptyList(placements)) {
				if (dbm.saveNexusCatalog(keywrods, placements, idGrupo)) {
					dbm.saveConfig("nexusCatChecksum", checksumRes.toString(), true);
				}
			}

			// Gives this worker thread a Looper before the library setup below; the loop itself is
			// not run here.
			Looper.prepare();


			inicializaGRDroid(context);
			// Uses the freshly downloaded values when there are any, otherwise rebuilds the
			// parameters from the stored config.
			GRDroid.setConfigParams(context, Utilities.isNullorEmptyList(values) ? getParamsFromDB(context, dbm) : getParamsFromValues(values));


			GRID.authGetSyncGRID(context);
			//Registro uploadConfig
			String idTW = dbm.getConfig("tw_id");
			Share.getInstance(Utils.getShareConfigs(context), Utils.getShareKeys(context, idTW));
			ArrayList<Style> lstStyles = new ArrayList<>();
			Net.downloadSyncXML(dbm.getConfig("url_styles"), Xml.Encoding.UTF_8, new StyleContentHandler(context, lstStyles, ContextCompat.getColor(context, R.color.colorPrimary)), null, null);
			if (!Utilities.isNullorEmptyList(lstStyles)) {
				dbm.saveStyles(lstStyles);
			}
			//Impresa
			loadImpresa(context, true);

			//Asegurar el tiempo mínimo de splash
			int minimumTime = Utils.coarseInt(dbm.getConfig("splash_min_duration"), 4000);
			long currentT = System.currentTimeMillis() - init;
			if (currentT < minimumTime && (adVisible || intentFlip)) { // solo se espera si hay un anuncio visible o un flip en curso
				try {
					Thread.sleep(minimumTime - currentT);
				} catch (InterruptedException e) {
					Log.e(TAG, "Interrupt exception " + e.getMessage());
				}
			} else {
				Log.e(TAG, "Not waiting because no Ad = " + noAd + " OR  adVisible = " + adVisible + " with available time = " + (currentT < minimumTime) + " flipOk: " + flipOk + " intent flip: " + intentFlip);
			}

			// Runs on the main thread: a refresh notifies its listener, while the splash flow
			// continues only if the back button has not cleared the thread and a splash instance
			// is set.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (this.listener != null) {
					this.listener.onXMLReady(true);
				} else if (downloadConfigs != null && splash != null) {
					splash.initSociales();
				}
			});
		}
	}

	/**
	 * Notification channels exist only from API 26; both are created with high importance, and
	 * creating a channel that already exists again does not add a new one.
	 */
	private void createChannel(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Canal de breaking news
			String id = "SocialesBreakingNews";
			CharSequence nombre = "Breaking News";
			String descripcion = getString(R.string.channel_bn_description);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(id, nombre, importance);

			// Configure the notification channel.
			mChannel.setDescription(descripcion);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (mNotificationManager != null) {
				mNotificationManager.createNotificationChannel(mChannel);
				//Canal de notificaciones personalizadas ("apn")
				mNotificationManager.createNotificationChannel(new NotificationChannel(FCMMessagingService.CHANNEL_CUSTOM, "Notificaciones", importance));
			}
		}
	}

	/**
	 * Handles every start message whose version equals the built-in version and returns true if at
	 * least one matched, in which case initSociales leaves the next step to these branches. Types
	 * 1 and 2 show a dialog that opens the store, type 3 is shown once per message text, and any
	 * other type goes straight to loadMain.
	 */
	public boolean showCustomAlert(List<MensajeInicio> msgList, String versionDeployed) {
		boolean mostrado = false;
		for (MensajeInicio m : msgList) {
			//Primero compara si es la version que debería aparecer en esta app. De no ser asi, salea...
			if (m.getVersion().equals(versionDeployed)) {
				int tipoAlerta = Integer.parseInt(m.getTipo());
				String url = Utils.getUrlAppStore();  //cargamos URL que tengamos guardado (sea config o metodo)
				String mensajito = m.getMensaje();
				switch (tipoAlerta) {
					//Abre la tienda y continua en la app
					case ALERTA_UNO:
						execAlert(mensajito,"1", true, url);
						break;
					//Abre la tienda y cierra la app
					case ALERTA_DOS:
						execAlert(mensajito, "2", true, url);
						break;
					//Solo se muestra una vez por mensaje
					//Utiliza un storage para almacenarlo
					case ALERTA_TRES:
						SharedPreferences sharedPreferences = mContext.getSharedPreferences("customAlerts", Context.MODE_PRIVATE);
						String currentMensaje = sharedPreferences.getString("alerta_unica", "");
						// Concatenating a null String yields the text "null", so a message "Hola"
						// is stored and compared as "nullHola" and a null message as "nullnull",
						// never as an empty value.
						String cmp = (String) null + mensajito; //expresion renarada para evitar conflictos cuando el mensaje por defecto es null
						if (!currentMensaje.equalsIgnoreCase(cmp)){
							execAlert(mensajito, "3", true, url);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("alerta_unica", (String)null + mensajito);
							editor.apply();
						}else {
							// The same text was already shown once, so the flow continues without
							// a dialog.
							loadMain();
						}
						break;
					default://tipo desconocido, entonces continuamos
						loadMain();
				}//switch
				mostrado = true;
			}//if mensaje a mostrar
		}//for
		return mostrado;
	}//showCustomMessages

	/**
	 * Builds a non-cancelable dialog on the main thread whose only button opens url with
	 * FLAG_ACTIVITY_NEW_TASK, needed because it starts from the application context; type "2" then
	 * closes the app, any other type continues to loadMain.
	 */
	public void execAlert(String aler, String tipo, boolean redirect, String url){
		new Handler(Looper.getMainLooper()).post(() -> {
			AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);
			alert.setTitle(mContext.getResources().getString(R.string.app_name));
			alert.setMessage(aler);
			alert.setIcon(ContextCompat.getDrawable(mContext, R.drawable.ic_launcher));
			alert.setCancelable(false);
			alert.setPositiveButton("Aceptar", (dialog, which) -> {
				if (redirect){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}
				if ("2".equals(tipo)){ //Finaliza la ejecucion.
					App.KillApp();
				}else{
					loadMain();
				}
			});
			alert.show();
		});
	}

	//UserProfile
	private void showAds(Context context){
		if (context == null) {
			return;
		}
		if( !Utils.showAdsByUserProfile(context, 1) ){
			Log.e("SplashActivitySociales", "Anuncios PerfilSuscriptor: NO Muestra anuncios!");
			return;
		}
		if (splash != null) {
			adVisible = false;
			float density = Screen.getDensidad(context);
			ADListener listener = new ADListener() {
				@Override
				public void onADSuccess(BaseAdvertisement advertisement) {
					onAdReady(context, advertisement);
				}
				@Override
				public void refreshView(BaseAdvertisement advertisement) {
					refreshAdView();
				}
			};
			DataBaseManager mDBM = Utils.getDataManager();
			adcBottom = mDBM.getAdConfig("splash");
			boolean isNative = adcBottom.getAdType() == 1;
			ViewGroup container = findViewById(R.id.Splash_lyt_adcontainer);
			if (adcBottom.shouldShowAd(adcBottom.getPlacement(context), isNative)) {
				// Closing hides the container; the close time is saved for the "splash" config
				// only when the closing view is not tagged "automated".
				View.OnClickListener cl = v -> {
					View mAdContainer = findViewById(R.id.Splash_lyt_adcontainer);
					if (mAdContainer != null) {
						noAd = true;
						if (!"automated".equalsIgnoreCase(String.valueOf(v.getTag()))) {
							Utils.getDataManager(v.getContext()).saveAdConfigTimestamp("splash", System.currentTimeMillis());
						}
						mAdContainer.setVisibility(View.INVISIBLE);
					}
				};
				if (isNative) {
					if (adcBottom.hasPlacements()) {
						String boVal = mDBM.getConfig("ad_open_browser");
						adcBottom.setOpenExBrowser(boVal);
						adcBottom.setAnimacion(0); // animacion arriba, abajo, izquierda, derecha, ninguna. Esta 0 = ninguna (sin animacion)
						final AdvertisementNexus adNexus = AdvertisementNexus.getInstance(container.getContext(), adcBottom);
						container.getLayoutParams().height = adNexus.getAdHeight(container.getMeasuredWidth());
						adNexus.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener() {
							@Override
							public void onAdLoaded(AdvertisementNexus nexus) {
								container.setVisibility(View.VISIBLE);
								container.getLayoutParams().height = adNexus.getAdHeight(container.getMeasuredWidth());
								adVisible = true;
								// The load time is the start point goToMain uses to wait out the
								// remaining display time.
								adStartTime = System.currentTimeMillis();
							}
							@Override
							public void onAdFailed() {
								noAd = true;
							}
						});
						adNexus.setCloseListener(cl);
						// Removes any native ad already in the container before the new one is
						// added.
						AdvertisementNexus.destroyNexus(container);
						container.addView(adNexus);
					} else {
						noAd = true;
					}
				} else {
					container.removeAllViews(); // si se requiere cambiar la dimension vamos a recrearlo por lo que un setDimens no actualiza el anuncio
					int width = (int) (Screen.getWidth(context) / density);
					int height = (int) (Screen.getHeight(context) / density);
					String url = Utils.processAdUrl(context, adcBottom.getUrl(), width, height, null, null);
					String ingore = Utils.getDataManager(context).getConfig("ignore_domains");
					Advertisement ad = Advertisement.getInstance(context, url, adcBottom, listener, ingore, false);
					ad.setCloseListener(cl);
					container.addView(ad);
					if (adcBottom.isSiempreVisible()) {
						// An always-visible ad keeps this fixed height; refreshAdView only
						// switches to WRAP_CONTENT for ads that are not always visible.
						container.getLayoutParams().height = adcBottom.getAdContainerHeight(context);
					}
				}
				AdConfig.attachIndicator(false, adcBottom.getAdType(), container);
			} else {
				noAd = true;
			}
		}
	}

	/**
	 * A view can have only one parent, so the ad is detached from its current parent before being
	 * added; its HTML size is scaled by density, so 320x50 at density 2 becomes 640x100 px.
	 */
	private void onAdReady(Context context, BaseAdvertisement advertisement) {
		ViewGroup container = findViewById(R.id.Splash_lyt_adcontainer);
		container.removeAllViews();
		ViewParent current = advertisement.getViewParent();
		if (current != null) {
			((ViewGroup) current).removeAllViews();
		}
		float density = Screen.getDensidad(context);
		advertisement.setDimens((int) (advertisement.getHtmlWidth() * density), (int) (advertisement.getHtmlHeight() * density));
		container.addView((ViewGroup) advertisement.getView());
	}

	/**
	 * Resizes the first child of the ad container to its HTML size in pixels and, on the first
	 * refresh, marks the ad visible and records its start time; the container's visibility then
	 * follows noAd.
	 */
	private void refreshAdView() {
		ViewGroup container = findViewById(R.id.Splash_lyt_adcontainer);
		View v = container.getChildAt(0);
		if (v != null) {
			final Advertisement ad = (Advertisement) v;
			double density = Screen.getDensidad(container.getContext());
			ad.setDimens((int) (ad.getHtmlWidth() * density), (int) (ad.getHtmlHeight() * density));
			ViewGroup.LayoutParams params = container.getLayoutParams();
			params.width = (int) (ad.getHtmlWidth() * density);
			if(!adcBottom.isSiempreVisible()){
				container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			container.requestLayout();
			if (!adVisible) {
				adStartTime = System.currentTimeMillis();
				adVisible = true;
			}
		}
		container.setVisibility(noAd ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Keeps the ad's HTML aspect ratio at the container's width: a 320x50 ad in a 1080 px
	 * container gets 1080 * 50 / 320 = 168 px height. With no HTML height the container is
	 * collapsed to zero height but still set visible.
	 */
	private void resizeAdvertisement() {
		int height = 0;
		if (adBottom.getHtmlHeight() > 0) {
			int width = containerBottom.getWidth();
			height = (int) (width * ((double) adBottom.getHtmlHeight() / (double) adBottom.getHtmlWidth()));
			adBottom.setDimens(width, height);
		}
		containerBottom.getLayoutParams().height = height;
		containerBottom.setVisibility(View.VISIBLE);
		containerBottom.requestLayout();
	}

	private void loadFlip(Context context){
		// As showAds: the flip goes on a live splash only, not on refreshConfigs' throwaway one.
		if (splash == null) return;
		if( !Utils.showAdsByUserProfile(context, 1) ){
			Log.e("SplashActivitySociales", "Anuncios PerfilSuscriptor: NO Muestra anuncios!");
			return;
		}
		DataBaseManager dbm = Utils.getDataManager(context);
		adcFlip = dbm.getAdConfig("flip");
		boolean isNative = adcFlip.getAdType() == 1;
		double density = Screen.getDensidad(context);

		if (adcFlip.shouldShowAd(adcFlip.getPlacement(context), isNative)) {
			// Set before the ad loads so the download thread waits the minimum splash time while
			// the flip is being prepared.
			intentFlip = true;
			ViewGroup flipContainer = (RelativeLayout) findViewById(R.id.Splash_rly_flipContainer);
			if(isNative){
				if (adcFlip.hasPlacements()) {
					String boVal =  dbm.getConfig("ad_open_browser");
					adcFlip.setOpenExBrowser(boVal);
					final AdvertisementNexus adNexus = AdvertisementNexus.getInstance(flipContainer.getContext(), adcFlip);
					adNexus.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener() {
						@Override
						public void onAdLoaded(AdvertisementNexus nexus) {
							// The native flip is hidden as soon as it loads and shown later by
							// FlipView; a failed load leaves flipOk false, so goToMain opens the
							// main screen directly.
							adNexus.hide();
							flipOk = true;
						}
						@Override
						public void onAdFailed() {
							Log.w("AdvertisementNexus", "FLIP FAILED !");
						}
					});
					AdvertisementNexus.destroyNexus(flipContainer);
					flipContainer.addView(adNexus);
				}
			}else{
				int width = (int) (Screen.getWidth(context) / density);
				int height = (int) (Screen.getHeight(context) / density);
				String url = Utils.processAdUrl(context, adcFlip.getUrl(), width, height, null, null);
				String ingore = Utils.getDataManager(this).getConfig("ignore_domains");
				Advertisement advertisement = Advertisement.getInstance(this, url, adcFlip, new ADListener() {
					@Override
					public void refreshView(BaseAdvertisement advertisement) {
						Context context = advertisement.getView().getContext();
						// flipOk is set only once the ad reports a positive HTML height, after
						// which the view gets that height in pixels and full-screen dimensions.
						if (advertisement.getHtmlHeight() > 0) {
							flipOk = true;
							advertisement.getView().getLayoutParams().height = (int) (advertisement.getHtmlHeight() * Screen.getDensidad(context));
							advertisement.setDimens(Screen.getWidth(context), Screen.getHeight(context));
							if (advertisement.getViewParent() != null) {
								advertisement.getViewParent().requestLayout();
							}

						}
					}

					@Override
					public void onADSuccess(BaseAdvertisement advertisement) {

					}

				}, ingore, false);
				// Starts at zero height so the flip stays invisible until refreshView reports
				// content.
				advertisement.getView().getLayoutParams().height = 0;
				flipContainer.removeAllViews();
				flipContainer.addView(advertisement);
			}
			AdConfig.attachIndicator(false, adcFlip.getAdType(), flipContainer);
		}
	}
}
