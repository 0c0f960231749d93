/*
 * A NestedScrollView that skips its own touch handling and lets code read and change its layout
 * height. The setter only takes effect once layout params exist.
 */
package com.tallevel.sociales.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

public class CustomScrollViewArco extends NestedScrollView {

    public CustomScrollViewArco(Context context) {
        super(context);
    }

    public CustomScrollViewArco(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollViewArco(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSVHeight(int height){
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(layoutParams != null){
            layoutParams.height = height;
            requestLayout();
        }
    }

    public int getSVHeight(){
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // This returns the raw params height, so it can be MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // rather than pixels, and 0 while there are no params.
        return layoutParams != null ? layoutParams.height : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Since this returns false without calling super, touches that reach this view never
        // scroll it.
        return false;
    }

}
