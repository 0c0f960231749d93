package com.tallevel.grdroid.interfaces;

/**
 * A screen that can reload its content when the configuration changes.
 */
public interface Reloadable {

    /**
     * Takes no arguments: the screen reads the current configuration itself.
     */
    void reload();

}
