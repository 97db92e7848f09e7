/*
 * Builds a bar with a scrolling row of thumbnail cells and an OK button on its right. Each cell
 * added through addFilter reports its position in the row through OnFilterListener when tapped,
 * and OK reports onClose. The listener is read at click time, so it may be set before or after the
 * cells are added; with no listener, clicks do nothing.
 */
package daily.tools.photocollage.maker.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daily.tools.photocollage.maker.R;

/**
 * A row of filter thumbnails with a close button. The button of the newest selector is kept in
 * the static closeButton, so that screens can close the open filter strip.
 */
public class LibCollageViewSelectorFilter extends LinearLayout {
    /** Picks and close of the selector. */
    public interface OnFilterListener {
        void onFilterSelected(int index);

        void onClose();
    }

    /**
     * Each new selector overwrites this field, so it holds only the button of the last one
     * constructed.
     */
    public static View closeButton;
    private final LinearLayout row;
    private OnFilterListener listener;

    public LibCollageViewSelectorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF303030);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        scroll.addView(row);
        // A width of 0 with weight 1 gives the scroll all the width that the OK button and its
        // margins leave over.
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        TextView close = new TextView(context);
        close.setText("OK");
        close.setTextColor(0xFFFFFFFF);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundResource(R.drawable.template_btn_ok);
        // 8 dp in px, cut down to an int. The button is 7 of these wide and 5 tall, 56 by 40 dp:
        // at density 2, pad is 16 and the button is 112 by 80 px, with 16 px margins on both
        // sides.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        LayoutParams params = new LayoutParams(pad * 7, pad * 5);
        params.setMargins(pad, 0, pad, 0);
        addView(close, params);
        closeButton = close;
    }

    public void setOnFilterListener(OnFilterListener listener) {
        this.listener = listener;
    }

    /** Adds a cell: the thumbnail with its name under it; a tap picks it. */
    public void addFilter(Bitmap thumbnail, String name) {
        // The index is the count of cells already in the row, so the first call gets 0 and the
        // second 1. It matches the order of addFilter calls as long as nothing else adds to the
        // row.
        final int index = row.getChildCount();
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, 0);
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(thumbnail);
        cell.addView(image);
        TextView label = new TextView(getContext());
        label.setText(name);
        label.setTextSize(10);
        label.setTextColor(0xFFFFFFFF);
        cell.addView(label);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFilterSelected(index);
                }
            }
        });
        row.addView(cell);
    }
}
