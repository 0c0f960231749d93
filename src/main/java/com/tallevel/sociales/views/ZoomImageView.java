package com.tallevel.sociales.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with a pinch and pans with a drag, drawing through an image matrix. At zoom
 * 1 the image fits the view (or fills it with CENTER_CROP); the zoom is kept between min and max.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float DEFAULT_MAX_ZOOM = 3f;

    private Matrix matrix;
    /**
     * This is a reused buffer, valid only right after matrix.getValues.
     */
    private final float[] values = new float[9];
    private float currentZoom;
    private float minZoom;
    private float maxZoom;
    /*
     * Scale type used at zoom 1; the view itself always draws with MATRIX. Null means FIT_CENTER.
     */
    private ScaleType fitType;
    /**
     * The size is 0 until the first onSizeChanged, and fitImage does nothing before that.
     */
    private int viewWidth, viewHeight;
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The super constructor can call the overridden setScaleType and setImageDrawable before this
     * runs, while matrix is still null. fitImage skips those calls, and onSizeChanged fits the
     * image later.
     */
    private void init(Context context) {
        matrix = new Matrix();
        currentZoom = 1f;
        minZoom = 1f;
        maxZoom = DEFAULT_MAX_ZOOM;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Touches are consumed here, so a tap is turned back into a click.
                return performClick();
            }
        });
        // This calls super so the fitType already recorded by the constructor stays and no refit
        // runs here.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The requested type only decides how the image fits at zoom 1.
        if (scaleType != ScaleType.MATRIX) {
            fitType = scaleType;
        }
        super.setScaleType(ScaleType.MATRIX);
        fitImage(true);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable goes back to zoom 1.
        fitImage(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImage(true);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * An exact comparison works when min is 1, because zooming out clamps to exactly 1f.
     */
    public boolean isZoomed() {
        return currentZoom != 1f;
    }

    /**
     * This takes effect at the next pinch step; the current zoom is not clamped here.
     */
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Whether a zoomed image can still pan in the direction (negative: towards its left edge), so
     * a pager only turns the page once the image reaches that edge.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        // The 1 px slack absorbs float rounding, since fixTranslation pins x to exactly 0 or
        // viewWidth - imageWidth. With a view of 1080 and an image of 2160 at x = -1080, only the
        // left direction can still scroll.
        Drawable d = getDrawable();
        if (d == null || matrix == null) {
            return false;
        }
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        // MSCALE_X alone gives the width because this matrix only ever gets scale and translate,
        // never rotation or skew.
        float imageWidth = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (imageWidth <= viewWidth) {
            return false;
        }
        if (direction < 0) {
            return x < -1;
        }
        return x + imageWidth > viewWidth + 1;
    }

    /**
     * Called after a pan or a zoom step moves the image.
     */
    protected void onMoved() {
    }

    /**
     * Called when a pinch ends, with the zoom already applied.
     */
    protected void onZoomChanged() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // With three or more fingers, the drag goes on from pointer 0 or 1, whichever did not
        // lift.
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down, so the image does not jump.
                int other = index == 0 ? 1 : 0;
                last.set(event.getX(other), event.getY(other));
                break;
            case MotionEvent.ACTION_MOVE:
                // last is still updated during a pinch, so going back to one finger does not jump
                // by the distance moved meanwhile.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                    onMoved();
                }
                last.set(event.getX(), event.getY());
                break;
            default:
                break;
        }
        // The method always consumes the event so the rest of the gesture arrives after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Rebuilds the matrix for the current drawable and size. With keepZoom the current zoom is
     * kept around the view's center; otherwise it goes back to 1.
     */
    private void fitImage(boolean keepZoom) {
        Drawable d = getDrawable();
        if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (!keepZoom) {
            // This must be reset before the scale is computed, so a new drawable always starts at
            // the fitted size.
            currentZoom = 1f;
        }
        float scaleX = (float) viewWidth / d.getIntrinsicWidth();
        float scaleY = (float) viewHeight / d.getIntrinsicHeight();
        // Fit takes the smaller ratio and crop the larger one. For example, a 1000x500 drawable in
        // a 500x500 view gives 0.5 for fit (500x250, shifted down 125) and 1 for crop (1000x500,
        // shifted left 250). Zoom 2 doubles either ratio.
        float scale = (fitType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY)) * currentZoom;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - d.getIntrinsicWidth() * scale) / 2f, (viewHeight - d.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Keeps the image over the view: a side smaller than the view is centered, a larger one may
     * not leave a gap at its edges.
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        matrix.getValues(values);
        float dx = getFixDelta(values[Matrix.MTRANS_X], viewWidth, d.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        float dy = getFixDelta(values[Matrix.MTRANS_Y], viewHeight, d.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        matrix.postTranslate(dx, dy);
    }

    /**
     * For example, with a view of 500 and content of 1000, trans must stay within -500 to 0: -600
     * gives +100 and 20 gives -20. Content of 250 is centered at 125.
     */
    private static float getFixDelta(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom is clamped, and the matrix gets only the relative step, so its scale stays
            // fit scale times currentZoom. For example, 2.8 times 1.2 is 3.36, which clamps to 3,
            // giving a factor of about 1.071.
            float zoom = Math.max(minZoom, Math.min(maxZoom, currentZoom * detector.getScaleFactor()));
            float factor = zoom / currentZoom;
            currentZoom = zoom;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(matrix);
            // onMoved fires on every pinch step. onZoomChanged fires only once the pinch ends.
            onMoved();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            onZoomChanged();
        }
    }
}
