package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/** The 29 fonts in the assets: 1.otf, 2.ttf ... 29.ttf (18 and 24 are .otf too). */
public class FontProvider {
    private static final int COUNT = 29;

    /** One asset font. */
    public static class FontRes extends BaseRes {
        FontRes(String fileName) {
            this.name = fileName;
        }

        public Typeface getTypeface(Context context) {
            return Typeface.createFromAsset(context.getAssets(), name);
        }
    }

    public int getCount() {
        return COUNT;
    }

    public FontRes getRes(int index) {
        int number = index + 1;
        return new FontRes(number + (number == 1 || number == 18 || number == 24 ? ".otf" : ".ttf"));
    }
}
