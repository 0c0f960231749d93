package com.tallevel.grdroid.interfaces;

/**
 * A running task that can be asked to stop.
 */
public interface Stopable {

    /**
     * Returns nothing, so the caller cannot tell when the task actually stopped.
     */
    void stopExecution();

}
