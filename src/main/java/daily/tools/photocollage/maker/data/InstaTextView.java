package daily.tools.photocollage.maker.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

import unnamed.StickerCanvasView;
import unnamed.TextStickerView;

/** Holds the text layer over the collage; it takes no touches itself. */
public class InstaTextView extends FrameLayout {
    /** The typefaces the screens loaded for text. */
    private static List<Typeface> tfList;
    private final TextStickerView textView;

    public InstaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextStickerView(context, null);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public TextStickerView getShowTextView() {
        return textView;
    }

    /** Back unselects a selected sticker of the linked canvas: true when it did so. */
    public boolean handleBack() {
        StickerCanvasView canvas = textView.getStickerCanvasView();
        if (canvas != null && canvas.hasSelection()) {
            canvas.unselectAll();
            return true;
        }
        return false;
    }
}
