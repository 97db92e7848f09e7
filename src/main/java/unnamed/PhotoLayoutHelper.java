package unnamed;

import android.content.Context;

/**
 * The image backgrounds a collage can start from: the assets bg/bg_0.png to bg/bg_11.png. The
 * first six are stretched over the collage, the last six are tiles repeated over it.
 */
public class PhotoLayoutHelper {
    private static final int COUNT = 12;
    private static final int FIRST_TILE = 6;

    private final Context context;

    /** mode and extra choose nothing: every screen gets the one list. */
    public PhotoLayoutHelper(Context context, int mode, Object extra) {
        this.context = context;
    }

    public int getSize() {
        return COUNT;
    }

    /** Item index as a background ready to decode (its context is set). */
    public ImageRes buildLayout(int index) {
        BgImageRes res = new BgImageRes("bg_" + index, "bg/bg_" + index + ".png");
        res.setImageType(BaseRes.LocationType.ASSERT);
        res.setFitType(index < FIRST_TILE ? ImageRes.FitType.SCALE : ImageRes.FitType.TITLE);
        res.setContext(context);
        return res;
    }
}
