/*
 * Shows short user feedback as a toast and posts status-bar notifications built with
 * NotificationCompat. createNotification fills in a default title, picks the small icon by API
 * level, makes a tap open the given URL when one is present, optionally tints the notification,
 * and expands long text with BigTextStyle before handing it to the system NotificationManager. Any
 * exception raised while building or posting is caught and logged, so callers never see one.
 */
package com.tallevel.grdroid.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

public class NotificationsManager {
	
	
	private final static String TAG = "NotificationsManager";
	
	/**
	 * 
	 * @param context - Context.
	 * @param message - Message to show.
	 * @param duration - Duration of toast.
	 */
	public static void sendToast(Context context, String message, int duration){
		// Delegates to Utilities.showCustomToast, passing the fixed value 2 as its third argument
		// along with the caller's message and duration.
		Utilities.showCustomToast(message, duration, 2, context);
	}
	
	/**
	 * 
	 * @param context - Context.
	 * @param title  Title of notification.
	 * @param content Text of the notification.
	 * @param URL string of the link.
	 */
	public static void createNotification(Context context, String title, String content, String CHANNEL_ID, String URL) {
        // Passes 0 as the color, which the full overload treats as no tint.
        createNotification(context, title, content, CHANNEL_ID, URL, 0);
    }
    public static void createNotification(Context context, String title, String content, String CHANNEL_ID, String URL, int notificationColor) {
		try {
			if (context != null) {
				if (Utilities.isNullorEmpty(title)) {
					// A null or empty title falls back to the app_name string, and that same title
					// is then used as ticker and expanded title.
					title = context.getResources().getString(R.string.app_name);
				}
				
				Intent notificationIntent;
				int iconNotification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.mipmap.ic_notification : R.mipmap.ic_launcher;
				if (Utilities.isNullorEmpty(URL)) {
					// With no URL the content intent carries no action or data.
					notificationIntent = new Intent();
				} else {
					notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
				}

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
				// Request code 0 is shared by every call, and FLAG_UPDATE_CURRENT updates a
				// matching PendingIntent rather than creating another; FLAG_IMMUTABLE is added
				// from API 23 on.
				builder
						.setContentText(content)
						.setContentTitle(title)
						.setSmallIcon(iconNotification)
						.setAutoCancel(true)
						.setTicker(title)
						.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// notificationColor is a color resource id resolved through
					// ContextCompat.getColor, and 0 skips tinting.
					if (notificationColor != 0) {
						builder.setColor(ContextCompat.getColor(context, notificationColor));
					}
				}

				builder.setStyle(new NotificationCompat.BigTextStyle(builder)
						.bigText(content)
                        .setBigContentTitle(title));

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					// The id comes from Utilities.coarseInt over a random value with the current
					// time cast to int as second argument; notifications posted under differing
					// ids appear side by side instead of replacing one another.
					int rand = Utilities.coarseInt(Utilities.getRandom(), (int) System.currentTimeMillis());
					notificationManager.notify(rand, builder.build());
				}
			}
		} catch (Exception ex) {
			com.tallevel.grdroid.log.Log.e(TAG, "createNotification::" + ex.getMessage());
		}
	}
}
