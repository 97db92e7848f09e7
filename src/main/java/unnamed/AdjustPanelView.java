/*
 * Inflates a panel of four sliders and wires each one, through listen, to report its progress with
 * a fixed type code to adjustListener. The setters go through set, which raises the setting flag
 * around setProgress. Changes made in code therefore stay silent, while drags still reach the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import daily.tools.photocollage.maker.R;

/**
 * Four sliders for a template collage: outer border 0..30, inner border 0..30, corner 0..40 dp and
 * rotation 0..30 (15 = no turn). A change by the user goes to adjustListener with the slider's
 * type: 1 outer, 2 inner, 3 corner, 4 rotation.
 */
public class AdjustPanelView extends LinearLayout {
    public interface OnAdjustChangedListener {
        void onAdjustChanged(int type, int value);
    }

    public OnAdjustChangedListener adjustListener;

    private final SeekBar outer;
    private final SeekBar inner;
    private final SeekBar corner;
    private final SeekBar rotation;
    /** True while a setter moves a slider, so that the listener hears only the user. */
    private boolean setting;

    public AdjustPanelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.panel_background);
        int pad = DensityUtils.dpToPx(context, 4);
        setPadding(pad, 0, pad, 0);
        // Inflating into this view must come first, because listen looks the sliders up by id
        // among its children.
        LayoutInflater.from(context).inflate(R.layout.panel_adjust, this, true);
        outer = listen(R.id.panel_adjust_outer, 1);
        inner = listen(R.id.panel_adjust_inner, 2);
        corner = listen(R.id.panel_adjust_corner, 3);
        rotation = listen(R.id.panel_adjust_rotation, 4);
    }

    private SeekBar listen(int id, final int type) {
        SeekBar bar = (SeekBar) findViewById(id);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The guard relies on setting rather than fromUser; with no listener assigned,
                // changes are dropped.
                if (!setting && adjustListener != null) {
                    adjustListener.onAdjustChanged(type, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    private void set(SeekBar bar, int value) {
        setting = true;
        // SeekBar calls onProgressChanged inside setProgress, so the flag is already true when the
        // callback runs. An equal value fires nothing, and an out-of-range value is clamped to the
        // slider's range.
        bar.setProgress(value);
        setting = false;
    }

    public void setOuterValue(int value) {
        set(outer, value);
    }

    public void setInnerValue(int value) {
        set(inner, value);
    }

    public void setCornerValue(int value) {
        set(corner, value);
    }

    public void setRotationValue(int value) {
        set(rotation, value);
    }
}
