package daily.tools.photocollage.maker.data;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.DensityUtils;

/** The template collage's bottom bar: one word button per item; the open item is highlighted. */
public class ViewTemplateBottomBar extends LinearLayout {
    public enum Item { Template, Adjust, Background, label, Frame, Sticker, Common }
    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    private final TextView[] items;
    private OnItemClickListener listener;

    public ViewTemplateBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = addWords(this, new String[]{"Template", "Adjust", "Background", "Text", "Frame", "Sticker", "Tools"},
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(Item.values()[(Integer) v.getTag()]);
                        }
                    }
                });
    }

    /**
     * Styles a bottom bar and fills it with a word button per word, of equal widths; each button's
     * tag is its place, and a tap goes to click.
     */
    static TextView[] addWords(LinearLayout bar, String[] words, OnClickListener click) {
        bar.setBackgroundColor(0xFF263238);
        bar.setMinimumHeight(DensityUtils.dpToPx(bar.getContext(), 50));
        TextView[] views = new TextView[words.length];
        for (int i = 0; i < words.length; i++) {
            TextView view = new TextView(bar.getContext());
            view.setText(words[i]);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setMaxLines(1);
            view.setAutoSizeTextTypeUniformWithConfiguration(8, 13, 1, TypedValue.COMPLEX_UNIT_SP);
            view.setTag(i);
            view.setOnClickListener(click);
            bar.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            views[i] = view;
        }
        return views;
    }

    /** Marks a word button as the open item, or not. */
    static void highlight(TextView item, boolean selected) {
        item.setBackgroundColor(selected ? 0xFF0277BD : Color.TRANSPARENT);
    }

    public void setOnTemplateBottomBarItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItemSelected(Item item, boolean selected) {
        highlight(items[item.ordinal()], selected);
    }

    public void resetItems() {
        for (TextView item : items) {
            highlight(item, false);
        }
    }

    /** Hides the given items (null: none) and shows the rest. */
    public void setHiddenItems(List<Item> hidden) {
        for (Item item : Item.values()) {
            items[item.ordinal()].setVisibility(hidden != null && hidden.contains(item) ? View.GONE : View.VISIBLE);
        }
    }

    /** Tablet size: a taller bar. */
    public void resizeForPad() {
        getLayoutParams().height = DensityUtils.dpToPx(getContext(), 80);
        requestLayout();
    }
}
