/*
 * Describes and runs the actions offered on an article: sharing to a network, or saving it to the
 * user's folder. The int constants double as action ids, and getKnownAction maps each id to an
 * icon and a colour resource. perform first handles saving, then turns the article into a share
 * Bundle. It maps the id to the index that Share.shareBy expects and posts the share to the UI
 * thread.
 */
package com.tallevel.sociales.objects;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.grshare.Keys;
import com.tallevel.grshare.Share;
import com.tallevel.sociales.R;
import com.tallevel.sociales.utils.InfoStats3;
import com.tallevel.sociales.utils.Utils;

public class Action {

	public static final int SHARE_FACEBOOK = 1;
	public static final int SHARE_TWITTER = 2;
	public static final int SHARE_WHATSAPP = 3;
	public static final int SHARE_EMAIL = 4;
	public static final int SHARE_GPLUS = 5;
	public static final int SHARE_ALL = 6;

	public static final int MI_CARPETA = 7;

	/**
	 * Public fields mirror the getters. getKnownAction never sets id or name, so they stay 0 and
	 * null.
	 */
	public int id;
	public int idIcon;
	public int idColor;
	public String name;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setIdIcon(int idIcon) {
		this.idIcon = idIcon;
	}

	public int getIdIcon() {
		return idIcon;
	}

	public void setColor(int idColor) {
		this.idColor = idColor;
	}

	public int getColor() {
		return idColor;
	}


	/**
	 * For MI_CARPETA the result code from saveToMyFolder picks the toast: 1 means saved, 0 means
	 * already in the folder, and any other value asks to try later. A stats event is sent with the
	 * article's ids and edition. Control still falls through to the share overload for every type.
	 * For MI_CARPETA that overload gets -1 from getShareType and posts nothing.
	 */
	public static void perform(final int type, final Activity activity, ArticuloBase articleBase) {
		if (type == MI_CARPETA) {
			int res = Utils.getDataManager(activity).saveToMyFolder(articleBase);
			String msg = (res == 1) ? "Guardado correctamente" :
						 (res == 0) ? "Ya se encuentra en Mi Carpeta" : "Intente más tarde";
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			Utils.sendInfostats(activity.getApplicationContext(), "23", articleBase.getIs3idfp(),
					articleBase.getIs3fechapub(), articleBase.isLibre(), InfoStats3.getEdicion(activity.getApplicationContext()));
		}
		perform(type, activity, Utils.getShareContent(activity, articleBase));
	}

	/**
	 * A negative share index ends the call here, so non-sharing ids never touch the UI thread.
	 */
	private static void perform(final int type, final Activity activity, final Bundle bundle) {
		final int tmpType = getShareType(type);
		if (tmpType >= 0) {
			activity.runOnUiThread(() -> {
				// The runnable may run after the activity has finished, so it checks liveness
				// before opening a share screen.
				if(Utilities.isActivityAlive(activity)) {
					Keys keys = Utils.getShareKeys(activity, Utils.getDataManager(activity).getConfig("tw_id"));
					// Share.getInstance is given the configs and keys built from the "tw_id"
					// config before shareBy runs. Its return value is not used.
					Share.getInstance(Utils.getShareConfigs(activity), keys);
					Share.shareBy(activity, bundle, tmpType);
				}
			});
		}
	}

	// Indice de red que espera Share.shareBy; -1 si la accion no comparte
	private static int getShareType(int type) {
		switch (type) {
		case SHARE_FACEBOOK:
			return 0;
		case SHARE_TWITTER:
			return 1;
		case SHARE_EMAIL:
			return 2;
		case SHARE_WHATSAPP:
			return 3;
		case SHARE_ALL:
			return 5;
		// SHARE_GPLUS and MI_CARPETA land here, so perform launches no share for them.
		default:
			return -1;
		}

	}

	public static Action getKnownAction(int id) {
		Action action = new Action();
		switch (id) {
		case SHARE_FACEBOOK:
			action.setIdIcon(R.drawable.ic_facebook);
			action.setColor(R.color.fbfacebook);
			break;
		case SHARE_TWITTER:
			action.setIdIcon(R.drawable.ic_twitter);
			action.setColor(R.color.fbtwitter);
			break;
		case SHARE_WHATSAPP:
			action.setIdIcon(R.drawable.ic_whatsapp);
			action.setColor(R.color.fbwapp);
			break;
		case SHARE_EMAIL:
			action.setIdIcon(R.drawable.ic_email);
			action.setColor(R.color.fbemail);
			break;
		case SHARE_GPLUS:
			action.setIdIcon(R.drawable.ic_google_plus);
			action.setColor(R.color.fbhangouts);
			break;
		case MI_CARPETA:
			action.setIdIcon(R.drawable.ic_favoritos);
			action.setColor(R.color.fbcarpeta);
			break;
		case SHARE_ALL:
			action.setIdIcon(R.drawable.ic_shareall);
			// continua al color por defecto
		default:
			action.setColor(R.color.black);
		}
		return action;
	}

}
