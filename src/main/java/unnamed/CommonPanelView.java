/*
 * Inflates the panel_common row into itself and gives each listed button a click handler that
 * reports the button's position in BUTTON_IDS. The screen sets one listener and switches on the
 * code it receives.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import daily.tools.photocollage.maker.R;

/**
 * A row of the common tools. Each button hands its code to the listener: 0 white background,
 * 1 ratio, 2 blur background, 3 gradient, 4 shadow, 5 reset layout, 6 sticker shadow.
 */
public class CommonPanelView extends LinearLayout {
    public interface OnCommonClickedListener {
        void onCommonClicked(int type);
    }

    /** The buttons, at the place of their code. */
    private static final int[] BUTTON_IDS = {
            R.id.panel_common_white, R.id.panel_common_ratio, R.id.panel_common_blur,
            R.id.panel_common_gradient, R.id.panel_common_shadow, R.id.panel_common_reset,
            R.id.panel_common_sticker_shadow
    };

    private OnCommonClickedListener listener;

    public CommonPanelView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.panel_background);
        int pad = DensityUtils.dpToPx(context, 4);
        setPadding(pad, pad, pad, pad);
        // attachToRoot is true, so the buttons become children of this view and findViewById below
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.panel_common, this, true);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // The code is the button's index, so reordering BUTTON_IDS changes which code each
            // button sends.
            final int code = i;
            findViewById(BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before a listener is set are dropped.
                    if (listener != null) {
                        listener.onCommonClicked(code);
                    }
                }
            });
        }
    }

    public void setOnCommonClickedListener(OnCommonClickedListener listener) {
        this.listener = listener;
    }
}
