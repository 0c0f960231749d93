/*
 * Static helpers that report the window and display size, orientation, tablet class and density,
 * and that lock or release screen rotation. getWidth and getHeight feed getResolucion and
 * isMultiwindowSmall. isTablet, getResolucion and getDensidad compute a value on their first call
 * and keep it in a static field, so later configuration changes are not reflected.
 * mLockScreenRotation uses isTablet and then maps the display's current rotation to a fixed
 * requested orientation.
 */
package com.tallevel.grdroid.utilerias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class Screen {

    /**
     * Null until the first isTablet call; after that it stays fixed for the life of the process.
     */
    private static Boolean isTablet;
    /**
     * Filled by getResolucion with the smaller side first, and not recomputed when the orientation
     * changes.
     */
    private static String resolucion;
    /**
     * Zero means not yet read; getDensidad fills it on first use.
     */
    private static float densidad;

    /**
     * Only static members, so instances are never needed.
     */
    private Screen() {
    }

    /**
     * On R and later, the current window bounds minus the left and right navigation bar and cutout
     * insets. Insets are taken ignoring visibility, so hidden bars are still subtracted. For
     * example, bounds 1080 wide with a right inset of 126 give 954. Earlier versions use
     * Display.getSize, the app area.
     */
    public static int getWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets insets = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics().getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());

            width = wm.getCurrentWindowMetrics().getBounds().width()
                    - (insets.left + insets.right);
        } else {
            Point tam = new Point();
            wm.getDefaultDisplay().getSize(tam);
            width = tam.x;
        }
        return width;
    }

    /**
     * Same approach as getWidth, but subtracting the top and bottom insets from the bounds height.
     */
    public static int getHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets insets = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics().getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());

            height = wm.getCurrentWindowMetrics().getBounds().height()
                    - (insets.top + insets.bottom);
        } else {
            Point tam = new Point();
            wm.getDefaultDisplay().getSize(tam);
            height = tam.y;
        }
        return height;
    }

    /**
     * Full display width including system decorations: maximum window metrics on R and later, real
     * display metrics before.
     */
    public static int getRealWidth(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            width = wm.getMaximumWindowMetrics().getBounds().width();
        } else {
            wm.getDefaultDisplay().getRealMetrics(dm);
            width = dm.widthPixels;
        }
        return width;
    }

    public static boolean isLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Counts the large and xlarge screenLayout size buckets as tablets. Only the first call's
     * context is consulted.
     */
    public static boolean isTablet(Context ctx) {
        if (isTablet == null) {
            Configuration config = ctx.getResources().getConfiguration();
            isTablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return isTablet;
    }

    /**
     * True when the window is narrower than the real width divided by 2.1. For example, a real
     * width of 2400 gives about 1142.9, so a 1100-pixel window returns true. A null context
     * returns false.
     */
    public static boolean isMultiwindowSmall(Context ctx) {
        if (ctx != null && (getRealWidth(ctx) / 2.1) > getWidth(ctx)) {
            return true;
        }
        return false;
    }


    public static String getResolucion(Context ctx) {
        if (resolucion == null) {
            int ancho = Screen.getWidth(ctx);
            int alto = Screen.getHeight(ctx);
            // Puts the smaller side first, so 1080 by 2200 and 2200 by 1080 both give "1080X2200".
            if (ancho > alto)
                resolucion = alto + "X" + ancho;
            else
                resolucion = ancho + "X" + alto;
        }
        return resolucion;
    }

    public static float getDensidad(Context ctx) {
        // A reported density of 0 would be read again on every call.
        if (densidad == 0) {
            densidad = ctx.getResources().getDisplayMetrics().density;
        }
        return densidad;
    }

    /**
     * UNSPECIFIED lets the system choose the orientation again, which releases a lock set by
     * mLockScreenRotation.
     */
    public static void mEnableScreenRotation(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Non-tablets map rotation directly: 90 to landscape, 270 to reverse landscape, and 0 or 180
     * to portrait. Tablets first work out the screen shape at rotation 0, then pick the
     * orientation from that shape and the rotation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    public static void mLockScreenRotation(Activity act) {
        // Lock the screen to its current orientation
        Display display = act.getDisplay();

        WindowManager wm = act.getWindowManager();

        int ancho;
        int alto;
        int rotation = display.getRotation();
        if (!isTablet(act)) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        } else {
            // Display width and height describe the current rotation, so at 90 and 270 they are
            // swapped to give the rotation-0 shape. At 0 and 180, the current window bounds
            // already have that shape.
            switch (rotation) {
                case Surface.ROTATION_90:
                    ancho = display.getHeight();
                    alto = display.getWidth();
                    break;
                case Surface.ROTATION_270:
                    ancho = display.getHeight();
                    alto = display.getWidth();
                    break;
                case Surface.ROTATION_0:
                    ancho = wm.getCurrentWindowMetrics().getBounds().width();
                    alto = wm.getCurrentWindowMetrics().getBounds().height();
                    break;
                case Surface.ROTATION_180:
                    ancho = wm.getCurrentWindowMetrics().getBounds().width();
                    alto = wm.getCurrentWindowMetrics().getBounds().height();
                    break;
                default:
                    // With both values at zero, the shape test below is false and falls to the
                    // taller-shape branch.
                    ancho = 0;
                    alto = 0;
            }

            // The rotation-0 shape is wider than tall. For example, rotation 0 with bounds of 1600
            // by 1000 requests LANDSCAPE.
            if (ancho > alto) {
                switch (rotation) {
                    case Surface.ROTATION_90:
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_270:
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_0:
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    default:
                        break;
                }

            } else {
                // The rotation-0 shape is taller or square. For example, rotation 90 requests
                // LANDSCAPE here.
                switch (rotation) {
                    case Surface.ROTATION_90:
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_0:
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
