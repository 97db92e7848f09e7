/*
 * Builds the free collage's bottom bar from five word buttons made by
 * ViewTemplateBottomBar.addWords. Each tap is turned back into a BottomItem through the button's
 * tag and passed to the registered listener. Highlighting goes through the same shared helper.
 */
package daily.tools.photocollage.maker.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The free collage's bottom bar: one word button per item; the open item is highlighted. */
public class ViewFreeBottomBar extends LinearLayout {
    /**
     * Constant order must match the word array below, because a button's tag is its index: "Text"
     * at index 1 maps to label and "Tools" at index 4 maps to Common.
     */
    public enum BottomItem { Background, label, Frame, Sticker, Common }
    public interface ItemClickListener {
        void onItemClick(BottomItem item);
    }

    private final TextView[] items;
    private ItemClickListener listener;

    public ViewFreeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = ViewTemplateBottomBar.addWords(this, new String[]{"Background", "Text", "Frame", "Sticker", "Tools"},
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The tag that addWords set to the button's index picks the constant.
                            listener.onItemClick(BottomItem.values()[(Integer) v.getTag()]);
                        }
                    }
                });
    }

    public void setOnFreeBottomBarItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItemSelected(BottomItem item, boolean selected) {
        ViewTemplateBottomBar.highlight(items[item.ordinal()], selected);
    }

    public void resetItems() {
        for (TextView item : items) {
            ViewTemplateBottomBar.highlight(item, false);
        }
    }
}
