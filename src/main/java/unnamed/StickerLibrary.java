package unnamed;

import android.content.Context;

import java.util.Locale;

/** The sticker groups shipped in the assets, one folder each under sticker/. */
public class StickerLibrary {
    public enum StickerType { EMOJI, HEART, CUTE, COMICS }

    private final Context context;

    public StickerLibrary(Context context) {
        this.context = context;
    }

    /**
     * The group of the given type, attached to this library's context but not yet listed (call
     * init); null for no type.
     */
    public StickerManager getManager(StickerType type) {
        if (type == null) {
            return null;
        }
        StickerManager manager = new StickerManager(type.name().toLowerCase(Locale.US));
        manager.attach(context);
        return manager;
    }
}
