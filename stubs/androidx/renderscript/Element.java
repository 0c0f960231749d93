// Plain stand-in for androidx.renderscript's Element, for this project's build and tests under
// Robolectric: a small replacement whose scripts run in plain Java.
package androidx.renderscript;

/** The type of one cell of an allocation. Only 4 x 8-bit (ARGB pixel) cells exist here. */
public class Element {

    private Element() {
    }

    /**
     * Ignores rs and carries no type data, unlike the library's element for that context.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
