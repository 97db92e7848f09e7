package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that holds a slider above a collage. The screens only keep one in a static field and
 * take it out of its container again; it needs nothing beyond being a view.
 */
public class SliderPanelView extends FrameLayout {
    public SliderPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
