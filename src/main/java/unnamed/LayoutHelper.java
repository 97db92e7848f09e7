package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/** Orientation and the handler that layout work is posted to. */
public class LayoutHelper {
    static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Drops the posted work of the given token; null drops all. */
    public static void clearCallbacks(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
