/*
 * Inflates the shared panel_strip layout, shows its close button and fills the strip with one
 * thumbnail per row of GRADIENTS. Taps on a thumbnail or on close go to the one
 * OnGradientBgChangedListener; with none set they are dropped.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import daily.tools.photocollage.maker.R;

/** A close button and a scrolling strip of gradients; a tap on one hands it to the listener. */
public class GradientPanelView extends FrameLayout {
    public interface OnGradientBgChangedListener {
        void onClose();
        void onGradientSelected(BaseRes res);
    }

    /**
     * Each row holds the colour stops of one gradient as ARGB values, two or three per row.
     */
    private static final int[][] GRADIENTS = {
            {0xFFFF8A65, 0xFFFFD54F},
            {0xFF4FC3F7, 0xFF1A237E},
            {0xFFF48FB1, 0xFFCE93D8, 0xFF7E57C2},
            {0xFFA5D6A7, 0xFF00897B},
            {0xFFFFF59D, 0xFFFF7043, 0xFFB71C1C},
            {0xFFFFFFFF, 0xFF90A4AE},
            {0xFF80DEEA, 0xFFFFF9C4, 0xFFF8BBD0},
    };

    private OnGradientBgChangedListener listener;

    public GradientPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.panel_strip, this, true);
        View close = findViewById(R.id.panel_close);
        // FramePanelView uses the same layout without touching this button; here it is made
        // visible.
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        LinearLayout strip = (LinearLayout) findViewById(R.id.panel_items);
        for (final GradientRes res : gradients()) {
            ImageView view = (ImageView) LayoutInflater.from(context)
                    .inflate(R.layout.panel_thumb, strip, false);
            // The gradient is drawn as the thumbnail's background; no image is set on it.
            view.setBackground(res.getGradient());
            view.setContentDescription(res.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGradientSelected(res);
                    }
                }
            });
            strip.addView(view);
        }
    }

    /** The gradients offered, also by the background panel. */
    static List<GradientRes> gradients() {
        List<GradientRes> list = new ArrayList<>();
        for (int i = 0; i < GRADIENTS.length; i++) {
            list.add(new GradientRes("gradient_" + i, GRADIENTS[i]));
        }
        return list;
    }

    public void setOnGradientBgChangedListener(OnGradientBgChangedListener listener) {
        this.listener = listener;
    }
}
