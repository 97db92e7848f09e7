/*
 * A bar with two text buttons pinned to its opposite sides and centred vertically. Each click
 * forwards that button's TopBarItem to the one listener set through setOnTemplateTopBarListener,
 * and clicks before a listener is set are dropped.
 */
package daily.tools.photocollage.maker.data;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.DensityUtils;

/** The screens' top bar: Back on the left, Share on the right. */
public class TemplateTopBar extends RelativeLayout {
    public enum TopBarItem { TOP_BACK, TOP_SHARE }
    public interface OnTopBarListener {
        void onTopBarItemClick(TopBarItem item);
    }

    private OnTopBarListener listener;

    public TemplateTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF263238);
        // This is only a minimum of 50 dp. resizeForPad sets a fixed height instead.
        setMinimumHeight(DensityUtils.dpToPx(context, 50));
        addButton(context, "Back", TopBarItem.TOP_BACK, ALIGN_PARENT_LEFT, 0xFF546E7A);
        addButton(context, "Share", TopBarItem.TOP_SHARE, ALIGN_PARENT_RIGHT, 0xFF0277BD);
    }

    private void addButton(Context context, String word, final TopBarItem item, int side, int color) {
        TextView button = new TextView(context);
        button.setText(word);
        button.setTextSize(16);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dpToPx(context, 8);
        // The side padding is twice the vertical padding: 16 dp left and right, 8 dp above and
        // below.
        button.setPadding(pad * 2, pad, pad * 2, pad);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopBarItemClick(item);
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // side is a RelativeLayout rule, ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT, which puts the
        // button against that edge.
        params.addRule(side);
        params.addRule(CENTER_VERTICAL);
        params.setMargins(pad, 0, pad, 0);
        addView(button, params);
    }

    public void setOnTemplateTopBarListener(OnTopBarListener listener) {
        this.listener = listener;
    }

    /** Tablet size: a taller bar. */
    public void resizeForPad() {
        // This needs layout params already on the bar, which it has once it is inflated into or
        // added to a parent. It sets a fixed 80 dp height.
        getLayoutParams().height = DensityUtils.dpToPx(getContext(), 80);
        requestLayout();
    }
}
