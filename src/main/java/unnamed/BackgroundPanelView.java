/*
 * Collects every background into one list: seven colours, then GradientPanelView's gradients, then
 * each layout built by a PhotoLayoutHelper. It adds one thumbnail per entry in the same order.
 * Each click handler captures its entry and index, so the listener gets positions that match the
 * list. Image thumbnails keep their bitmaps in thumbs until release clears those views and
 * recycles the bitmaps; nothing reloads them afterwards.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import daily.tools.photocollage.maker.R;

/**
 * A scrolling strip of backgrounds: plain colours, then gradients, then the image backgrounds of
 * PhotoLayoutHelper. A tap hands the item and its place in the strip to the listener.
 */
public class BackgroundPanelView extends FrameLayout {
    public interface OnNewBgItemClickListener {
        void onBgItemClicked(BaseRes res, int position);
    }

    /**
     * Parallel to COLOR_NAMES: the constructor indexes both by COLORS.length, so the name array
     * must be at least as long.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFFBDBDBD, 0xFFF48FB1, 0xFF81D4FA, 0xFFA5D6A7, 0xFFFFE082
    };
    private static final String[] COLOR_NAMES = {
            "white", "black", "grey", "pink", "sky", "mint", "sand"
    };

    /**
     * An entry's index here equals its child index in strip and the position sent to the listener;
     * release depends on that match.
     */
    private final List<BaseRes> items = new ArrayList<>();
    private final List<Bitmap> thumbs = new ArrayList<>();
    private final LinearLayout strip;
    private OnNewBgItemClickListener listener;

    public BackgroundPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.panel_strip, this, true);
        strip = (LinearLayout) findViewById(R.id.panel_items);
        for (int i = 0; i < COLORS.length; i++) {
            items.add(new ColorRes(COLOR_NAMES[i], COLORS[i]));
        }
        items.addAll(GradientPanelView.gradients());
        PhotoLayoutHelper helper = new PhotoLayoutHelper(context, 2, null);
        for (int i = 0; i < helper.getSize(); i++) {
            items.add(helper.buildLayout(i));
        }
        for (int i = 0; i < items.size(); i++) {
            addItem(i);
        }
    }

    private void addItem(final int position) {
        final BaseRes res = items.get(position);
        ImageView view = (ImageView) LayoutInflater.from(getContext())
                .inflate(R.layout.panel_thumb, strip, false);
        // Any entry that is neither a colour nor a gradient is taken to be an ImageRes. A null
        // bitmap leaves the thumbnail with its inflated background.
        if (res instanceof ColorRes) {
            view.setBackground(new ColorDrawable(((ColorRes) res).getColor()));
        } else if (res instanceof GradientRes) {
            view.setBackground(((GradientRes) res).getGradient());
        } else {
            ImageRes image = (ImageRes) res;
            Bitmap bitmap = image.getBitmap();
            if (bitmap != null) {
                thumbs.add(bitmap);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                // Tiling repeats the bitmap across the thumbnail; other fit types stretch it to
                // the view's bounds.
                if (image.getFitType() == ImageRes.FitType.TITLE) {
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                view.setBackground(drawable);
            }
        }
        view.setContentDescription(res.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Position is the list index, so the first gradient, for example, arrives as
                    // position 7, just after the seven colours.
                    listener.onBgItemClicked(res, position);
                }
            }
        });
        strip.addView(view);
    }

    public void setOnNewBgItemClickListener(OnNewBgItemClickListener listener) {
        this.listener = listener;
    }

    /** Drops the image thumbnails; the panel shows no images after this. */
    public void release() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (items.get(i) instanceof ImageRes) {
                // Backgrounds are detached before recycling so that no view draws a recycled
                // bitmap.
                strip.getChildAt(i).setBackground(null);
            }
        }
        for (Bitmap bitmap : thumbs) {
            bitmap.recycle();
        }
        thumbs.clear();
    }
}
