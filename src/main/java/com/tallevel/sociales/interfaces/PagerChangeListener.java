/*
 * Callback fired when a pager moves to another article, with its position.
 */
package com.tallevel.sociales.interfaces;

import com.tallevel.sociales.objects.ArticuloBase;

public interface PagerChangeListener {
	/**
	 * Receives the article now shown and its index in the pager.
	 */
	public void onPageChanged(ArticuloBase article, int index);

}
