/*
 * Empty holder class whose private constructor prevents any instance.
 */
package com.tallevel.grdroid.utilerias;

public final class Images {

	private Images(){}

}
