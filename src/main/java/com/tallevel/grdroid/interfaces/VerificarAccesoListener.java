/*
 * Single callback that gives an implementer a Dialog through setDialogoCierre.
 */
package com.tallevel.grdroid.interfaces;

import android.app.Dialog;

public interface VerificarAccesoListener {

    void setDialogoCierre(Dialog dialog);

}
