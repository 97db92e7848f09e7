package unnamed;

import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap: three box blurs of the given radius, horizontal then vertical,
 * which come close to a gaussian blur.
 */
public class BlurHelper {
    private final Bitmap source;
    private Bitmap result;

    public BlurHelper(Bitmap source) {
        this.source = source;
    }

    /** Blurs at once; radius 0 gives an unblurred copy. */
    public void setRadius(int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; radius > 0 && pass < 3; pass++) {
            boxBlur(pixels, buffer, h, w, radius, 1, w);
            boxBlur(buffer, pixels, w, h, radius, w, 1);
        }
        result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap getBitmap() {
        return result;
    }

    /**
     * Averages each line of {@code in} over a window of 2 * radius + 1 pixels (edges repeat)
     * into {@code out}. A line has {@code length} pixels {@code step} apart; lines start
     * {@code lineStep} apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int add = in[start + clamp(i + radius + 1, length) * step];
                int drop = in[start + clamp(i - radius, length) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
