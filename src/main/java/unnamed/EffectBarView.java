package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import daily.tools.photocollage.maker.data.LibCollageViewSelectorFilter;
import daily.tools.photocollage.maker.data.TemplateView;

/**
 * The filter strip for the selected photo of a TemplateView: one thumbnail per colour filter.
 * A tap shows the photo through that filter in its cell and leaves the result in
 * TemplateView.backupBitmap; the close button keeps the filter shown in the photo's slot and
 * takes the strip off the screen; if the screen has not disposed it by the end of that tap, the
 * strip disposes itself and clears TemplateView.effectView. The static photo effects below are
 * shared by FreeView and TemplateView.
 */
public class EffectBarView extends RelativeLayout {
    static final String[] NAMES = {"Original", "Grey", "Sepia", "Warm", "Cool", "Invert", "Vivid"};
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private Bitmap shown;

    public EffectBarView(Context context, final Bitmap bitmap) {
        super(context);
        final TemplateView.PictureView target = TemplateView.pictureView;
        LibCollageViewSelectorFilter selector = new LibCollageViewSelectorFilter(context, null);
        int size = DensityUtils.dpToPx(context, 40);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * size / bitmap.getHeight()), size, true);
        for (int i = 0; i < NAMES.length; i++) {
            Bitmap thumbnail = applyMatrix(small, filter(i));
            thumbnails.add(thumbnail);
            selector.addFilter(thumbnail, NAMES[i]);
        }
        small.recycle();
        selector.setOnFilterListener(new LibCollageViewSelectorFilter.OnFilterListener() {
            @Override
            public void onFilterSelected(int index) {
                shown = applyMatrix(bitmap, filter(index));
                TemplateView.backupBitmap = shown;
                target.setImageBitmapKeepState(shown);
            }

            @Override
            public void onClose() {
                if (shown != null) {
                    target.replaceBitmap(shown);
                    TemplateView.backupBitmap = shown;
                }
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(EffectBarView.this);
                }
                // A screen that presses this button itself disposes the strip right after; a tap on
                // the button alone leaves that to here, once the tap is done.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (TemplateView.effectView == EffectBarView.this) {
                            dispose();
                            TemplateView.effectView = null;
                        }
                    }
                });
            }
        });
        addView(selector, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Frees the thumbnails. */
    public void dispose() {
        removeAllViews();
        for (Bitmap b : thumbnails) {
            b.recycle();
        }
        thumbnails.clear();
    }

    /** The colour matrix of filter index, in the order of NAMES. */
    static ColorMatrix filter(int index) {
        ColorMatrix m = new ColorMatrix();
        switch (index) {
            case 1:
                m.setSaturation(0);
                break;
            case 2:
                m.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 3:
                m.set(new float[]{1.1f, 0, 0, 0, 12, 0, 1, 0, 0, 0, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 4:
                m.set(new float[]{0.85f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.1f, 0, 12, 0, 0, 0, 1, 0});
                break;
            case 5:
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 6:
                m.setSaturation(1.6f);
                break;
            default:
                break;
        }
        return m;
    }

    /** A new mutable bitmap: {@code source} drawn through the colour matrix. */
    public static Bitmap applyMatrix(Bitmap source, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** Contrast for a slider of 0..100: 50 leaves the photo as it is, 0 is flat grey, 100 doubles it. */
    public static Bitmap contrast(Bitmap source, int progress) {
        float scale = progress / 50f;
        float shift = 128 * (1 - scale);
        return applyMatrix(source, new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0}));
    }

    /** Sharpens with a 3x3 kernel whose strength grows with progress (0 leaves the photo as it is). */
    public static Bitmap sharpen(Bitmap source, int progress) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        float amount = progress / 50f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in[y * w + x];
                int[] around = {in[y * w + Math.max(x - 1, 0)], in[y * w + Math.min(x + 1, w - 1)],
                        in[Math.max(y - 1, 0) * w + x], in[Math.min(y + 1, h - 1) * w + x]};
                int color = p & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int sum = 0;
                    for (int q : around) {
                        sum += (q >> shift) & 0xff;
                    }
                    int c = (p >> shift) & 0xff;
                    int v = Math.round(c + amount * (4 * c - sum));
                    color |= Math.max(0, Math.min(255, v)) << shift;
                }
                out[y * w + x] = color;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A new mutable bitmap: {@code source} with the drawable stretched over it. */
    public static Bitmap blend(Context context, Bitmap source, int drawableId) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Drawable overlay = context.getResources().getDrawable(drawableId, null);
        overlay.setBounds(0, 0, result.getWidth(), result.getHeight());
        overlay.draw(new Canvas(result));
        return result;
    }
}
