package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import daily.tools.photocollage.maker.TestPhotos;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sticker layer's touch and selection rules that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class StickerCanvasViewTest {

    @Test
    public void touchesOffStickersReachTheViewBelowAndUnselectKeepsStickers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        final int[] below = {0};
        View photo = new View(activity);
        photo.setOnTouchListener((v, e) -> {
            below[0] += e.getActionMasked() == MotionEvent.ACTION_DOWN ? 1 : 0;
            return true;
        });
        root.addView(photo);
        StickerCanvasView layer = new StickerCanvasView(activity, null);
        root.addView(layer);
        // Added before the layer has a size: placed in the middle, half the shorter side.
        layer.addSticker(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 600);
        assertTrue(layer.hasSelection());

        // A tap off the sticker goes to the photo underneath; the selection stays.
        TestPhotos.touch(root, MotionEvent.ACTION_DOWN, 20, 20);
        TestPhotos.touch(root, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(1, below[0]);

        // A drag that starts on the sticker (100..300 x 250..350) moves it and does not reach the photo.
        layer.unselectAll();
        TestPhotos.touch(root, MotionEvent.ACTION_DOWN, 150, 290);
        TestPhotos.touch(root, MotionEvent.ACTION_MOVE, 250, 390);
        TestPhotos.touch(root, MotionEvent.ACTION_UP, 250, 390);
        assertEquals(1, below[0]);
        assertTrue(layer.hasSelection());
        assertEquals(200f, layer.getStickers().get(0).getCorners()[0], 0.5f);
        assertEquals(350f, layer.getStickers().get(0).getCorners()[1], 0.5f);

        // unselectAll only hides the frame.
        layer.unselectAll();
        assertFalse(layer.hasSelection());
        assertEquals(1, layer.getStickerCount());
    }
}
