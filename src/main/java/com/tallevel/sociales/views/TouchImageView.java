/*
 * Forwards ZoomImageView's pan and zoom hooks to one optional listener, so code outside the view
 * learns when the image moves or a pinch ends.
 */
package com.tallevel.sociales.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image that reports its moves and zoom changes to a listener.
 */
public class TouchImageView extends ZoomImageView {

    public interface OnTouchImageViewListener {
        void onMove();

        /**
         * Runs once at the end of each pinch; the view is passed so the listener can read
         * getCurrentZoom().
         */
        void onZoom(TouchImageView v);
    }

    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.touchImageViewListener = listener;
    }

    @Override
    protected void onMoved() {
        // Runs for every drag or pinch step; with no listener set, the event is dropped.
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    @Override
    protected void onZoomChanged() {
        if (touchImageViewListener != null) {
            touchImageViewListener.onZoom(this);
        }
    }
}
