package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/** State shared by the screens, the panels and the share screen. */
public class AppState {
    /** Index of the selected photo in the template collage. */
    public static int selectedIndex;
    /** The last collage captured for sharing. */
    public static Bitmap resultBitmap;
    /** Path of the last saved collage. */
    public static String savedPath;
    /** Font of the text dialog, an index into the 29 asset fonts. */
    public static int fontIndex = 0;
    /** Colour of the text dialog; opaque so that new text shows. */
    public static int textColor = Color.BLACK;
    /** When true the free collage starts with the blurred first photo as its background. */
    public static boolean blurEnabled;
}
