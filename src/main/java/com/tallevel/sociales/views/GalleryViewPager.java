/*
 * A ViewPager that logs and absorbs IllegalArgumentException from touch handling, and lets
 * zoomable images claim horizontal drags.
 */
package com.tallevel.sociales.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tallevel.grdroid.log.Log;

public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean onTouchEvent = false;
        try {
            onTouchEvent = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // When the exception is caught, the event is reported as not handled.
            Log.w("GalleryPager","IAE on touch event "+e.getMessage());
        }
        return onTouchEvent;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager's canScroll recursion reaches nested children through this override. When it
        // returns true, the pager leaves the drag to that view; for a ZoomImageView, the answer
        // comes from the image, given the delta with its sign flipped.
        if(v instanceof ZoomImageView){
            ZoomImageView zoomImageView = (ZoomImageView) v;
            return zoomImageView.canScrollHorizontallyFroyo(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
