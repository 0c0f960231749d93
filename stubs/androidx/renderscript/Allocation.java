// Plain stand-in for androidx.renderscript's Allocation, for this project's build and tests under
// Robolectric: a small replacement whose scripts run in plain Java.
package androidx.renderscript;

import android.graphics.Bitmap;

/** A copy of a bitmap's pixels (ARGB ints, row by row) that scripts read and write. */
public class Allocation {

    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    /**
     * The RenderScript argument is ignored here, while the library creates the allocation within
     * that context.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation a = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(a.pixels, 0, a.width, 0, 0, a.width, a.height);
        return a;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
