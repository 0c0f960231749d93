/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into Android notifications
 * that open MainActivity. onMessageReceived routes non-topic messages to processNormalMessage,
 * which sends multimedia audio pushes to launchPlaybackService and breaking-news, multimedia and
 * apn pushes to showNotification. showNotification copies the payload into instance fields first,
 * because getExtras reads those fields to fill each PendingIntent's Bundle, and setSoundVibration
 * reads snd the same way. Sound and vibration are added only when tiempoTranscurrido finds more
 * than one second since the last such notification, a timestamp kept in Prefs. onNewToken stores a
 * refreshed token and re-registers the device through PushNotification.
 */
package com.tallevel.sociales.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.media.Audio;
import com.tallevel.grdroid.net.ImageDownloader;
import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.utils.Prefs;
import com.tallevel.sociales.utils.Utils;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {

    public static final String TAG = "FCMMessagingService";

    /**
     * Minimum gap in seconds between two notifications that play sound or vibrate;
     * tiempoTranscurrido compares against it with a strict greater-than.
     */
    public static final int ONE_SECOND = 1;

    /**
     * showNotification posts apn pushes on CHANNEL_CUSTOM and every other notification on
     * CHANNEL_BN; the onNewToken confirmation and launchPlaybackService also use CHANNEL_BN.
     */
    public static final String CHANNEL_BN = "SocialesBreakingNews";
    public static final String CHANNEL_CUSTOM = "custom_notifications"; // para notificaciones "apn"

    /**
     * Prefix of RemoteMessage.getFrom() that marks a topic message in onMessageReceived.
     */
    public static final String TOPICS = "/topics/";

    /**
     * Keys read from the FCM data map; getExtras reuses the same keys as Bundle extra names, so
     * MainActivity receives the payload under its original names.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_SEC = "sec";
    private static final String KEY_NOT = "not";
    private static final String KEY_PDO = "pdo";
    private static final String KEY_TPO = "tpo";
    private static final String KEY_ITP = "itp";
    private static final String KEY_IMG = "img";
    private static final String KEY_MSG = "msg";
    private static final String KEY_SND = "snd";
    private static final String KEY_TRK = "trk";
    private static final String KEY_RSM = "rsm";
    private static final String KEY_WEB = "web";
    public static final String KEY_AUDIO = "audio";
    public static final String KEY_TYPE_ART = "typeArt";
    public static final String KEY_ACTION = "action";
    public static final String KEY_ID_ART = "idArtlaunchPlaybackService";
    public static final String KEY_ID_SEC = "idSec";
    public static final String KEY_SECCION_ID = "seccionId";
    public static final String KEY_INTENT_PN = "intentPn";
    public static final String KEY_IS_WIDGET = "isWidget";
    public static final String KEY_SAVE_ART = "saveArt";
    public static final String KEY_NOTIF_EXTERNAL_URL = "notifExternalUrl";
    public static final String KEY_NOTIF_TEXT= "notifText";

    // tipos de contenido multimedia
    public static final String ITP_VIDEO = "2";    // play video
    public static final String ITP_GALLERY = "3";
    public static final String ITP_AUDIO = "4";    // audio
    public static final String ITP_WEB = "5";

    // tipo de notificacion
    private static final String TPO_BKN = "bkn";
    private static final String TPO_MMD = "mmd";
    private static final String TPO_APN = "apn";
    private static final String TPO_RRM = "rrm"; // recomendacion

    private static final int SOUND_NO = 0;
    private static final int SOUND_PRED = 1; // solo el predeterminado

    private static final int VIBRATE_NO = 0;
    private static final int VIBRATE_PRED = 1; // solo el predeterminado

    //Android Resources
    private static final String ANDROID_RES = "android.resource://";

    // The extras of an existing PendingIntent are replaced; Android 12 and later need a mutability flag.
    private static final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT
            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

    /**
     * High bits ORed with the article id to build PendingIntent request codes, so for ids below
     * 0x10000000 the open, save and settings intents of one notification get distinct codes and
     * FLAG_UPDATE_CURRENT does not overwrite one with another. Example: id 4512 gives
     * 0x10000000|4512 for open and 0x20000000|4512 for save. SETTINGS equals OPEN|SAVE. getExtras
     * also compares its argument against these values.
     */
    public static final int MASK_ACTION_OPEN = 0x10000000;
    public static final int MASK_ACTION_SAVE = 0x20000000;
    public static final int MASK_ACTION_SETTINGS = 0x30000000;


    /**
     * Payload of the message being shown, set by showNotification (snd also by
     * launchPlaybackService) and read later by getExtras and setSoundVibration; each keeps its
     * value until the next message overwrites it.
     */
    private String tpo;
    private String id;
    private String sec;
    private String not;
    private String pdo;
    private String msg;
    private String rsm;
    private String snd;
    private String img;
    private String itp;
    private String web;

    /**
     * Body text chosen in showNotification, also handed to MainActivity as KEY_NOTIF_TEXT.
     */
    private String contentText;
    /**
     * True when the notification's article id parses to a positive number; decides whether the
     * save action button is added.
     */
    private boolean enableMiCarpeta = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String strFrom = remoteMessage.getFrom();
        Log.i(TAG, "onMessageReceived: " + strFrom);

        Map<String, String> data = remoteMessage.getData();

        // getFrom can be null; only a sender starting with "/topics/" takes the topic path, and
        // everything else, including null, is processed as a direct message.
        if (strFrom != null && strFrom.startsWith(TOPICS)) {
            processTopicMessage(data);
        } else {
            processNormalMessage(data);
        }
    }

    /**
     * Procesa los datos de un mensaje que no proviene de un topic.
     * @param data
     */
    private void processNormalMessage(Map<String, String> data) {
        // An empty payload is dropped without any notification.
        if (!data.isEmpty()) {
            String tpo = data.get(KEY_TPO);
            String itp = data.get(KEY_ITP);
            // bkn must match exactly, while mmd and apn match in any letter case; any other tpo,
            // including a missing one, is only logged.
            if (TPO_BKN.equals(tpo) || TPO_MMD.equalsIgnoreCase(tpo) || TPO_APN.equalsIgnoreCase(tpo)) {
                // Multimedia with itp "4" gets the playback notification; other multimedia types,
                // such as video or web, use the regular notification.
                if (TPO_MMD.equalsIgnoreCase(tpo) && ITP_AUDIO.equals(itp)) {
                    launchPlaybackService(data);
                } else {
                    showNotification(data);
                }
            } else {
                Log.w(TAG, "Tipo de notificación desconocido.");
            }
        }
    }


    private void processTopicMessage(Map<String, String> data) {
        //TODO - Solamente si cambia la lógica de TOPICS
    }

    @Override
    public void onNewToken(String s) {
        Log.v(TAG,"onNewToken()");
        // Empty tokens are ignored; a non-empty one is saved under pn_gcm_reg_token, the same key
        // requestFCMToken writes, before registration starts.
        if (!Utilities.isNullorEmpty(s)) {
            DataBaseManager dm = Utils.getDataManager(this);
            dm.saveConfig("pn_gcm_reg_token", s, true);
            // configuraDispositivo returns true on every path shown, so a confirmation
            // notification follows each non-empty token; the server reply is handled later in its
            // own listener.
            if(PushNotification.configuraDispositivo(this,s)){
                // The confirmation text comes from the pn_registry config entry, falling back to
                // the msg_breakingnews_on string when that entry is empty.
                String strMensaje = dm.getConfig("pn_registry"); //Mensaje de preferencia
                if (Utils.isNullOrEmpty(strMensaje)) {
                    //Mensaje Default
                    strMensaje = getString(R.string.msg_breakingnews_on);
                }
                NotificationsManager.createNotification(this, getString(R.string.app_name), strMensaje, CHANNEL_BN, "", R.color.colorAccent);
            }else{
                Log.i(TAG,"No pudo registrar dispositivo.");
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Notificacion de audio mmd
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Configura data para enviar por INTENT.
     * @param data
     */
    private void launchPlaybackService(Map<String, String> data) {
        Log.i(TAG, "launchRadioReforma()");

        // These locals shadow the fields, so only snd is left on the instance, where
        // setSoundVibration reads it.
        String id = data.get(KEY_ID);
        String trk = data.get(KEY_TRK);
        String msg = data.get(KEY_MSG);
        String rsm = data.get(KEY_RSM);
        String urlImage = data.get(KEY_IMG);
        snd = data.get(KEY_SND);

        // Renders ic_play into a bitmap of its intrinsic size for the large icon; setBounds must
        // cover the whole canvas, otherwise draw would use the drawable's empty default bounds. On
        // Lollipop and later the icon is tinted with the accent colour.
        Drawable d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_play);
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888); // usar maxwidht & maxheight referencequality
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            d.setTint(ContextCompat.getColor(FCMMessagingService.this, R.color.colorAccent));
        }
        d.draw(canvas);

        Intent openIntent = new Intent(this, MainActivity.class);
        openIntent.putExtra(KEY_INTENT_PN, true);
        // MainActivity receives the track details as an Audio object under KEY_AUDIO, built from
        // msg, rsm, trk and img, together with KEY_INTENT_PN.
        openIntent.putExtra(KEY_AUDIO, new Audio("0", msg, rsm, trk, urlImage));
        // NEW_TASK is required to start an activity from a service; CLEAR_TASK replaces any
        // existing task of the app.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The parsed id, with 0 as coarseInt's default, gives the request code here and the
        // notification id below, so a second audio push with the same id replaces the first.
        int intAudioId = MASK_ACTION_OPEN | Utils.coarseInt(id, 0);    //requestCode
        PendingIntent audioIntent = PendingIntent.getActivity( this, intAudioId, openIntent, PENDING_INTENT_FLAGS );
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_BN)
                .setContentTitle(msg)
                .setContentText(rsm)
                .setSmallIcon(isLollipop ? R.mipmap.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(bitmap)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(audioIntent);

        if (isLollipop) {
            builder.setColor(ContextCompat.getColor(FCMMessagingService.this, R.color.colorAccent));
        }

        //Vibracion y Sonido cada 1 segundo
        if (tiempoTranscurrido()) {
            setSoundVibration(builder);
        }

        // lanzar notificacion
        NotificationManagerCompat.from(this).notify(Utils.coarseInt(id, 0), builder.build());
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Mostrar noticia normal en el sistema (Notification)
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Construye los extras del intent para la accion indicada.
     * @param intAction
     */
    private Bundle getExtras(int intAction) {
        Bundle extras = new Bundle();
        extras.putBoolean(KEY_INTENT_PN, true);
        // Only the save action adds KEY_SAVE_ART; the open and settings bundles omit it.
        if(intAction == MASK_ACTION_SAVE){
            extras.putBoolean(KEY_SAVE_ART, true);
        }
        extras.putBoolean(KEY_IS_WIDGET, true);
        // KEY_ACTION is 7 for settings; otherwise 6 for multimedia (mmd in any case) and 5 for the
        // rest. Example: a bkn push opened from its body gets 5, and the same push's settings
        // button gets 7.
        if(intAction == MASK_ACTION_SETTINGS){
            extras.putInt(KEY_ACTION, 7); //La clave 7 esta definida en el home pantalla principal
        }else{
            extras.putInt(KEY_ACTION, TPO_MMD.equalsIgnoreCase(tpo) ? 6 : 5);
        }
        // isNumeric guards parseInt, so a missing or non-numeric sec gives section id 0 instead of
        // throwing.
        extras.putInt(KEY_SECCION_ID, Utilities.isNumeric(sec) ? Integer.parseInt(sec) : 0);
        extras.putString(KEY_ID, id);
        extras.putString(KEY_SEC, sec);
        extras.putString(KEY_NOT, not);
        extras.putString(KEY_MSG, msg);
        extras.putString(KEY_SND, snd);
        extras.putString(KEY_IMG, img);
        extras.putString(KEY_RSM, rsm);
        extras.putString(KEY_ITP, itp);
        extras.putString(KEY_PDO, pdo);
        extras.putString(KEY_NOTIF_TEXT, contentText);
        // tpo is matched case-sensitively here: bkn and apn pass not as the article id with type
        // 1, while mmd passes pdo and the parsed itp as type, e.g. itp "3" gives type 3, and itp
        // "5" also adds the separate web URL.
        if (TPO_BKN.equals(tpo)|| TPO_APN.equals(tpo)) {
            extras.putString(KEY_ID_ART, not);
            extras.putString(KEY_ID_SEC, sec);
            extras.putInt(KEY_TYPE_ART, 1);
        } else if (TPO_MMD.equals(tpo)) {
            extras.putString(KEY_ID_ART, pdo);
            extras.putString(KEY_ID_SEC, sec);
            extras.putInt(KEY_TYPE_ART, Utils.coarseInt(itp, 0));
            if (ITP_WEB.equals(itp)){
                //El url web de tipo web es diferente al tipo web de articulo
                extras.putString(KEY_NOTIF_EXTERNAL_URL, web);
            }
        }
        return extras;
    }

    private void showNotification(Map<String, String> data) {
        // Fields are filled before anything else because getExtras, called up to three times
        // below, reads them rather than the map.
        tpo = data.get(KEY_TPO);
        id = data.get(KEY_ID);
        sec = data.get(KEY_SEC);
        not = data.get(KEY_NOT);
        msg = data.get(KEY_MSG);
        snd = data.get(KEY_SND);
        img = data.get(KEY_IMG);
        rsm = data.get(KEY_RSM);
        itp = data.get(KEY_ITP);
        pdo = data.get(KEY_PDO);
        web = data.get(KEY_WEB);

        //En caso de ser multimedia utiliza el campo pdo
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Example: mmd with pdo "88" gives request code 88; bkn with not "4512" gives 4512; if the
        // chosen field does not parse, the parsed id is used, and failing that 0.
        String strID = (TPO_MMD.equals(tpo)?pdo:not); //Para artículos Normales (incluyendo recomendacion/Pushbased) ID igual = Not
        int intRequestCode = Utils.coarseInt(strID,Utils.coarseInt(id, 0));

        // With an rsm the title is msg and the text is rsm; without one the app name becomes the
        // title and msg the text.
        String strTitle = (Utilities.isNullorEmpty(rsm) ? getResources().getString(R.string.app_name) : msg);
        contentText = (Utilities.isNullorEmpty(rsm) ? msg : rsm);

        // canal de la notificacion
        String strChannel = (TPO_APN.equalsIgnoreCase(tpo) ? CHANNEL_CUSTOM : CHANNEL_BN);
        // Set before the save-button decision below; a strID of 0, negative or unparsable hides
        // that button.
        enableMiCarpeta= hasValidIdElement(strID);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getExtras(MASK_ACTION_OPEN));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, MASK_ACTION_OPEN | intRequestCode, intent,
                        PENDING_INTENT_FLAGS);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, strChannel)
                .setContentTitle(strTitle)
                .setContentText(contentText)
                .setSmallIcon(R.mipmap.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The image is fetched through ImageDownloader.sync on the calling thread, and the
        // "bitmap" entry of the returned map becomes the large icon.
        if (!Utilities.isNullorEmpty(img)) {
            Map<String, Object> map = new ImageDownloader().sync(img);
            builder.setLargeIcon((Bitmap) map.get("bitmap"));
        }

        if (isLollipop) {
            builder.setColor(ContextCompat.getColor(FCMMessagingService.this, R.color.colorAccent));
        }

        //Vibracion y Sonido cada 1 segundo
        if (tiempoTranscurrido()) {
            setSoundVibration(builder);
        }

        // setStyle downloads img again through Net.downloadBitmap to choose between big picture
        // and big text.
        setStyle(builder, strTitle, contentText, img);

        //Botón guardar artículo solamente si su tipo de notificacion lo implementa
        if(enableMiCarpeta) {
            //Agregamos la accion Guardar Artículo
            Intent intentSave = new Intent(this, MainActivity.class);
            // Each action gets its own Bundle and request code, so tapping save delivers
            // KEY_SAVE_ART while a tap on the body does not.
            intentSave.putExtras(getExtras(MASK_ACTION_SAVE));
            intentSave.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent saveIntent = PendingIntent
                    .getActivity(this, MASK_ACTION_SAVE | intRequestCode, intentSave,
                            PENDING_INTENT_FLAGS);
            //Boton guardar artículo
            builder.addAction(isLollipop ? R.drawable.ic_favoritos_white : R.drawable.ic_folder_compat,
                    getResources().getString(R.string.txt_pn_action_save), saveIntent);

        }

        //Botón de setting siempre
        Intent intentSetting = new Intent(this, MainActivity.class);
        // The settings button is added to every regular notification, carrying KEY_ACTION 7.
        intentSetting.putExtras(getExtras(MASK_ACTION_SETTINGS));
        intentSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent settingIntent = PendingIntent
                .getActivity(this, MASK_ACTION_SETTINGS | intRequestCode, intentSetting,
                        PENDING_INTENT_FLAGS);
        //Boton de ajustes para PN
        builder.addAction(isLollipop ? R.drawable.ic_settings : R.drawable.ic_settings_compat,
                getResources().getString(R.string.txt_pn_action_settings), settingIntent);

        // The notification id equals intRequestCode, so a later push for the same article replaces
        // this one.
        NotificationManagerCompat.from(this).notify(intRequestCode, builder.build());
    }

    /**
     * Determina si el tiempo transcurrido entre notificaciones es mayor al fijado
     * @return
     */
    private boolean tiempoTranscurrido(){
        // Example: last sound stored at 10000 ms and now 11500 ms gives 1.5 s, so the stored time
        // becomes 11500 and true is returned; at 10800 ms it would be 0.8 s, false, and the stored
        // time unchanged.
        long milis = Prefs.getPNPlaySound(getApplicationContext());
        double sec = (System.currentTimeMillis() - milis) / 1000d; // tiempo en segundos
        if (sec > ONE_SECOND) {
            Prefs.setPNPlaySound(getApplicationContext(), System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Configura preferencias de sonido y vibracion.
     */
    private void setSoundVibration(NotificationCompat.Builder builder){
        DataBaseManager dm = Utils.getDataManager(this);
        String strPref = dm.getConfig("pn_sound");
        // The stored pn_sound setting is used when coarseInt can parse it; otherwise the payload
        // decides, any snd containing "dnews" choosing the bundled dnews_sound and anything else,
        // null included, choosing no sound.
        int intPref = Utils.coarseInt(strPref, (snd != null && snd.contains("dnews") ? SOUND_PRED : SOUND_NO));
        if( intPref == SOUND_PRED){
            //0 = Sonido No 1 = Sonido Predeterminado
            Uri alarmSound = Uri.parse(ANDROID_RES + getPackageName() + "/" + R.raw.dnews_sound);
            builder.setSound(alarmSound);
        }

        strPref = dm.getConfig("pn_vibration");
        // Vibration depends only on the stored pn_vibration setting, defaulting to none; value 1
        // waits 500 ms and then vibrates for 1000 ms.
        intPref = Utils.coarseInt(strPref, VIBRATE_NO);
        if( intPref == VIBRATE_PRED){
            //0 = Vibrar No 1 = Vibrar Predeterminado
            builder.setVibrate(new long[]{500, 1000});
        }
    }

    /**
     * Configura los estilos para la notificacion (con imagen o largetext).
     * @param title
     * @param text
     */
    private void setStyle(NotificationCompat.Builder builder, String title, String text, String urlImage) {
        // When no bitmap comes back, BigTextStyle is used instead so the full text can still be
        // expanded.
        Bitmap bitmap = Net.downloadBitmap(urlImage);
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle(builder);
            bps.setBigContentTitle(title).bigPicture(bitmap).setSummaryText(text);
            builder.setStyle(bps);
        } else {
            NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle(builder);
            bts.setBigContentTitle(title).bigText(text);
            builder.setStyle(bts);
        }
    }

    /**
     * Determina si el parametro es válido
     * @param id parametro de artículo o pdo de artículo multimedia
     */
    private boolean hasValidIdElement(String id){
        // Only ids that coarseInt maps to a positive number count; "0", negatives and text it
        // cannot parse do not.
        return Utils.coarseInt(id, 0) > 0;
    }
}
