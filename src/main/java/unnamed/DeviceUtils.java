package unnamed;

import android.content.Context;
import android.view.ViewConfiguration;

import java.util.Arrays;

/** Facts about the device that the screens lay themselves out by. */
public class DeviceUtils {
    /** Export size levels, smallest first; getAlignIndex gives the position of one. */
    static final String[] SIZE_LEVELS = {"low", "middle", "high"};

    /** Ads are not shown in this build. */
    public static boolean isAdEnabled(Context context) {
        return false;
    }

    /** True when the device has on-screen navigation keys instead of hardware ones. */
    public static boolean hasNavigationBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /** Index of the named export size level, -1 for an unknown name. */
    public static int getAlignIndex(String level) {
        return Arrays.asList(SIZE_LEVELS).indexOf(level);
    }
}
