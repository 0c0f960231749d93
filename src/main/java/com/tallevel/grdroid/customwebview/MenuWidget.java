/*
 * Shows a list of option labels in a focusable PopupWindow that is dismissed by outside touches.
 * The constructor inflates menu_widget through the overridden setContentView, which keeps menuView
 * so the list can be found, and binds a ListaSimpleAdapter. show then measures the content against
 * the screen size read at construction and places the popup at the right edge, above or below the
 * container.
 */
package com.tallevel.grdroid.customwebview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.utilerias.Screen;

public class MenuWidget extends PopupWindow {
	
	private static final int MAX_VALUES 	= 5;
	
	private Context mContext;
	private View menuView;
	private ListView lista;
	
	private final 	int[] 	mLocation 	= new int[2];
	private final 	Rect 	mRect 		= new Rect();
	
	private int mScreenWidth 	= 0;
	private int mScreenHeight = 0;
	private int mPopupY;
	
	public MenuWidget(Context context, String[] opciones) {
		super(context);
		
		mContext = context;

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		mScreenWidth 	= Screen.getWidth(mContext);
		mScreenHeight 	= Screen.getHeight(mContext);
		
		// This must run before the list lookup below, because it is what assigns menuView.
		setContentView(R.layout.menu_widget);
		
		lista = (ListView) menuView.findViewById(R.id.menu_lista);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// With more than five options, the list height is capped at half the screen width; for
		// example, a screen 1080 px wide gives 540 px.
		if(opciones.length > MAX_VALUES) {
			params.height = mScreenWidth / 2;
		}
		
		ListaSimpleAdapter adapter = new ListaSimpleAdapter(mContext, opciones);

		// The width is always the fixed ei_ancho_lista_secciones dimension, whatever the labels
		// contain.
		params.width = (int) mContext.getResources().getDimension(R.dimen.ei_ancho_lista_secciones);
		
		lista.setLayoutParams(params);
		
		lista.setAdapter(adapter);
	}
	
	public ListView getLista() {
		return lista;
	}
	
	public void setContentView(int layoutResID) {
		setContentView(menuView = LayoutInflater.from(mContext).inflate(layoutResID, null));
	}

	public void show(final View container) {
		View menu = getContentView();
		
		if (menu == null)
			throw new IllegalStateException("You need to set the content view using the setContentView method");
		
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		int[] location = mLocation;

		// Fills mLocation with the container's screen coordinates, so mRect becomes the anchor's
		// on-screen bounds.
		container.getLocationOnScreen(location);

		mRect.set(location[0], location[1], location[0] + container.getWidth(), location[1] + container.getHeight());
		
		onMeasureAndLayout(mRect, menu);
		
		setAnimationStyle(R.style.AnimationPopup);
		
		// An x offset of 0 with Gravity.RIGHT pins the popup to the right edge; mPopupY comes from
		// onMeasureAndLayout, called just before.
		showAtLocation(container, Gravity.TOP | Gravity.RIGHT, 0, mPopupY);	
	}	
	
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// The width is measured as exactly the screen width and the height as at most the screen
		// height, so contentHeight is known before placing the popup.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.EXACTLY) ,View.MeasureSpec.makeMeasureSpec(mScreenHeight, View.MeasureSpec.AT_MOST));

		int contentHeight = contentView.getMeasuredHeight();

		// Se muestra arriba del ancla si hay mas espacio arriba que abajo
		boolean onTop = anchorRect.top > mScreenHeight - anchorRect.bottom;

		// Example: with a 1920 px tall screen and an anchor from 1200 to 1800, there are 1200 px
		// above versus 120 px below, so y = 1200 − contentHeight; otherwise the popup starts at
		// the anchor's bottom.
		mPopupY = onTop ? anchorRect.top - contentHeight : anchorRect.bottom;
	}
}
