/*
 * Shows a horizontally scrolling strip with one square thumbnail per template. setTemplateAdapter
 * draws each template with drawTemplate and keeps the bitmap in thumbnails. It then adds an
 * ImageView whose click passes that bitmap and its template to the listener. It adds to any items
 * already listed. dispose removes the items and recycles every thumbnail, so a bitmap handed to a
 * listener can't be drawn after dispose.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A strip of the templates for the photo count, each drawn as a small diagram of its cells. */
public class TemplateChooserView extends FrameLayout {
    public interface OnTemplateChangedListener {
        /**
         * The bitmap is the view's own thumbnail, which dispose recycles.
         */
        void onTemplateChanged(Bitmap bitmap, BaseRes template);
    }

    private final LinearLayout row;
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private OnTemplateChangedListener listener;

    public TemplateChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF303030);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // The row is given a wrap-content width so it can grow wider than the screen and scroll.
        scroll.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Lists the adapter's templates, one thumbnail each. */
    public void setTemplateAdapter(TemplateAdapter adapter) {
        // Thumbnails are 56dp squares spaced by a 7dp left margin.
        int size = DensityUtils.dpToPx(getContext(), 56);
        int margin = DensityUtils.dpToPx(getContext(), 7);
        for (int i = 0; i < adapter.getCount(); i++) {
            final TemplateRes template = adapter.getTemplate(i);
            final Bitmap thumbnail = drawTemplate(template, size);
            thumbnails.add(thumbnail);
            ImageView item = new ImageView(getContext());
            item.setImageBitmap(thumbnail);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set are ignored.
                    if (listener != null) {
                        listener.onTemplateChanged(thumbnail, template);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, 0, 0);
            row.addView(item, params);
        }
    }

    public void setOnTemplateChangedListener(OnTemplateChangedListener listener) {
        this.listener = listener;
    }

    /** Frees the thumbnails. */
    public void dispose() {
        row.removeAllViews();
        for (Bitmap b : thumbnails) {
            // Recycling frees the pixels; a thumbnail a listener still holds becomes unusable.
            b.recycle();
        }
        thumbnails.clear();
    }

    /** The template's cells as light boxes on a dark square. */
    static Bitmap drawTemplate(TemplateRes template, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF606060);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0x9C, 0xD7, 0xF5));
        // For size 56: gap = 2 and area = 52. The cell {0, 0, 0.5, 1} is drawn from (3, 3) to (27,
        // 53), and the next cell starts at x = 29. That leaves a 2px gap between cells and a 3px
        // border at the edges.
        float gap = size / 28f;
        float area = size - 2 * gap;
        for (float[] c : template.getCells()) {
            canvas.drawRect(gap + c[0] * area + gap / 2, gap + c[1] * area + gap / 2,
                    gap + c[2] * area - gap / 2, gap + c[3] * area - gap / 2, paint);
        }
        return bitmap;
    }
}
