package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A panel of tool views that the screens keep in a static field and release on teardown. */
public class ToolPanelView extends FrameLayout {
    public ToolPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the tool views it holds. */
    public void release() {
        removeAllViews();
    }
}
