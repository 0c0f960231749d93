// Plain stand-in for androidx.renderscript's RenderScript, for this project's build and tests under
// Robolectric: a small replacement whose scripts run in plain Java.
package androidx.renderscript;

import android.content.Context;

/** The context that allocations and scripts are created in. */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        // Ignores context, unlike androidx, which starts a native context here.
        return new RenderScript();
    }

    /** Nothing is held outside the Java heap, so there is nothing to free. */
    public void destroy() {
    }
}
