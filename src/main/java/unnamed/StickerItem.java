package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/** One sticker on a StickerCanvasView: its picture and where it sits (a matrix). */
public class StickerItem {
    /** Maps the sticker's bitmap onto the canvas view. */
    final Matrix matrix = new Matrix();
    private final Sticker sticker;

    StickerItem(Bitmap bitmap) {
        sticker = new Sticker(bitmap);
    }

    public Sticker getSticker() {
        return sticker;
    }

    /** The sticker's outline in view coordinates: four corners, x and y in turn. */
    float[] getCorners() {
        int w = sticker.bitmap.getWidth();
        int h = sticker.bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    /** True when the view point (x, y) lies on the sticker. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= sticker.bitmap.getWidth() && p[1] <= sticker.bitmap.getHeight();
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        sticker.draw(canvas);
        canvas.restore();
    }

    /** The sticker's picture, drawn with or without a soft drop shadow. */
    public static class Sticker {
        final Bitmap bitmap;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private boolean shadow;
        private Bitmap shadowMask;
        private final int[] shadowOffset = new int[2];

        Sticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setShadow(boolean shadow) {
            this.shadow = shadow;
        }

        void draw(Canvas canvas) {
            if (shadow) {
                // The blurred alpha of the bitmap, drawn dark and shifted down-right; sizes are
                // in bitmap pixels so the shadow scales with the sticker.
                float size = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (shadowMask == null) {
                    Paint blur = new Paint();
                    blur.setMaskFilter(new BlurMaskFilter(Math.max(1f, size * 0.02f), BlurMaskFilter.Blur.NORMAL));
                    shadowMask = bitmap.extractAlpha(blur, shadowOffset);
                }
                Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                shadowPaint.setColor(0x99000000);
                float shift = size * 0.03f;
                canvas.drawBitmap(shadowMask, shadowOffset[0] + shift, shadowOffset[1] + shift, shadowPaint);
            }
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }
}
