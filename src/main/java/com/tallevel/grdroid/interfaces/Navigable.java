/*
 * Navigation contract: executeNavigation takes LEFT (0) or RIGHT (1), and getters report the
 * current and maximum positions.
 */
package com.tallevel.grdroid.interfaces;

public interface Navigable {

    int LEFT = 0;
    int RIGHT = 1;

    void executeNavigation(int action);

    int getActualPosition();

    int getMaxPosition();

}
