/*
 * A CoordinatorLayout that can stop intercepting touch events inside a horizontal band set by
 * setup, so that children there get the gesture.
 */
package com.tallevel.sociales.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CustomCoordinatorLayout extends CoordinatorLayout {

    public static final String TAG = "CustomCoordinatorLayout";
    private boolean blockInterceptArea;
    private int x1, x2;

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(int x1, int x2){
        this.x1 = x1;
        this.x2 = x2;
        // The band is on only when both bounds are positive, so passing 0 for either one turns it
        // off.
        blockInterceptArea = x1 > 0 && x2 > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both bounds are exclusive.
        if(blockInterceptArea && ev.getX() > x1 && ev.getX() < x2){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
