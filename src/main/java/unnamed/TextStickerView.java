package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/** The text layer: puts rendered text onto its linked sticker canvas as stickers. */
public class TextStickerView extends View {
    private StickerCanvasView canvasView;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerCanvasView(StickerCanvasView canvas) {
        canvasView = canvas;
    }

    public StickerCanvasView getStickerCanvasView() {
        return canvasView;
    }

    /** Puts rendered text onto the sticker canvas as a sticker. */
    public void addTextBitmap(Bitmap bitmap) {
        if (canvasView != null) {
            canvasView.addSticker(bitmap);
        }
    }
}
