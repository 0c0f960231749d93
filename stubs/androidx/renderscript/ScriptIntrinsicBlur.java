// Plain stand-in for androidx.renderscript's ScriptIntrinsicBlur, for this project's build and tests
// under Robolectric: a small replacement that blurs in plain Java.
package androidx.renderscript;

/**
 * Gaussian blur of an ARGB allocation: each channel is averaged over the pixels within the radius,
 * weighted by a Gaussian with sigma = radius / 2, first across then down. Edges repeat the border
 * pixel.
 */
public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // No range check here, unlike RenderScript, which rejects a radius outside (0, 25].
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into out, which may be the input itself. */
    public void forEach(Allocation out) {
        int w = input.width, h = input.height;
        float[] kernel = kernel();
        int[] across = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                across[y * w + x] = blurred(input.pixels, kernel, y * w, 1, x, w);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out.pixels[y * w + x] = blurred(across, kernel, x, w, y, h);
    }

    private float[] kernel() {
        int r = (int) Math.ceil(radius);
        float sigma = radius / 2f;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) k[i] /= sum;
        return k;
    }

    /** Weighted mean around index pos of a line of n pixels starting at start, stepping by step. */
    private static int blurred(int[] px, float[] kernel, int start, int step, int pos, int n) {
        int r = kernel.length / 2;
        float a = 0, red = 0, g = 0, b = 0;
        for (int i = -r; i <= r; i++) {
            int p = px[start + step * Math.min(n - 1, Math.max(0, pos + i))];
            float k = kernel[i + r];
            a += k * (p >>> 24);
            red += k * ((p >> 16) & 0xFF);
            g += k * ((p >> 8) & 0xFF);
            b += k * (p & 0xFF);
        }
        return Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
