/*
 * Callback that receives a new vertical over-scroll value as an int.
 */
package com.tallevel.sociales.interfaces;

public interface OnOverScrollChangedListener {
	/**
	 * The parameter carries the new vertical over-scroll amount.
	 */
	public void onOverScrollChanged(int overScrollYNEW);
}
