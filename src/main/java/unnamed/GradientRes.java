package unnamed;

import android.graphics.drawable.GradientDrawable;

/** A gradient background, top to bottom through its colours. */
public class GradientRes extends BaseRes {
    private final int[] colors;

    public GradientRes(String name, int[] colors) {
        this.name = name;
        this.colors = colors;
    }

    /** A new drawable of the gradient, for a view to paint. */
    public GradientDrawable getGradient() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }
}
