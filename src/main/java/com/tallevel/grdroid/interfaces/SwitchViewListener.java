/*
 * Single callback, switchView, which takes one boolean, esSiguiente.
 */
package com.tallevel.grdroid.interfaces;

public interface SwitchViewListener {

    void switchView(boolean esSiguiente);

}
