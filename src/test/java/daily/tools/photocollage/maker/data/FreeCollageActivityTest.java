/*
 * Robolectric tests of the free collage screen, with native graphics so that colours read from a
 * drawn canvas come from real rendering. The screen is opened on TestPhotos' split photos, and
 * start waits for FreeView's photoCount. Photos are then found by the bounds of their colour in a
 * canvas drawing, and panels are driven through the bottom bar and the activity's static views.
 * Those statics point at the newest screen, so every step reads the latest activity. The last
 * group checks the size table, the ratio cycle and the text bitmap sizes directly.
 */
package daily.tools.photocollage.maker.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import daily.tools.photocollage.maker.R;
import daily.tools.photocollage.maker.TestPhotos;
import unnamed.AppState;
import unnamed.StickerPickerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The free collage screen's jobs, driven through the screen as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FreeCollageActivityTest {
    /** The first emoji sticker's colour. */
    private static final int EMOJI = 0xFFFFEB3B;

    /**
     * Photos load in the background, so this waits until the view holds them all. The controller
     * is returned for tests that pause, resume or recreate.
     */
    private static ActivityController<FreeCollageActivity> start(int photos) throws Exception {
        ActivityController<FreeCollageActivity> controller = Robolectric.buildActivity(FreeCollageActivity.class,
                new Intent().putStringArrayListExtra("uris", TestPhotos.uris(photos))).setup();
        TestPhotos.waitUntil(() -> FreeCollageActivity.freeView.photoCount == photos);
        return controller;
    }

    private static FreeCollageActivity open(int photos) throws Exception {
        return start(photos).get();
    }

    /** Draws the canvas, leaving it where the screen laid it out. */
    private static Bitmap canvas() {
        // Drawing re-lays the view at (0, 0). Restoring the old layout keeps getLocationInWindow
        // and later taps on the real position.
        FreeView view = FreeCollageActivity.freeView;
        int left = view.getLeft();
        int top = view.getTop();
        Bitmap bitmap = TestPhotos.draw(view, view.getWidth(), view.getHeight());
        view.layout(left, top, left + view.getWidth(), top + view.getHeight());
        return bitmap;
    }

    /** Bounds of the pixels of the given colour, or an empty rect. */
    private static Rect bounds(Bitmap bitmap, int color) {
        // Pixels at (3, 4) and (7, 9) give Rect(3, 4, 8, 10). With no match, the empty rect lets
        // callers use isEmpty.
        Rect r = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    if (r == null) {
                        r = new Rect(x, y, x + 1, y + 1);
                    }
                    r.union(x, y, x + 1, y + 1);
                }
            }
        }
        return r == null ? new Rect() : r;
    }

    /**
     * The sum runs from 0 to 765, so a smaller value means a darker pixel, as shadows make it.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    /**
     * Each channel may differ by up to 7, allowing for gradient steps and smoothing; the message
     * shows the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /** Taps the red photo (photo 0) on the canvas. */
    private static void tapRedPhoto() {
        // Photo 0's left half is red, so the centre of the red bounds lies on photo 0.
        Rect red = bounds(canvas(), Color.RED);
        TestPhotos.tap(FreeCollageActivity.freeView, red.centerX(), red.centerY());
    }

    /** Taps the screen on the canvas's empty top left corner. */
    private static void tapEmptyArea(Activity activity) throws Exception {
        int[] at = new int[2];
        FreeCollageActivity.freeView.getLocationInWindow(at);
        // The tap goes through the window's decor so the whole dispatch path runs, 10px inside the
        // canvas's corner.
        TestPhotos.tap(activity.getWindow().getDecorView(), at[0] + 10, at[1] + 10);
        // The condition is true at once, so this only idles the main looper once.
        TestPhotos.waitUntil(() -> true);
    }

    /** Taps a bottom bar item: 0 Background, 1 Text, 2 Frame, 3 Sticker, 4 Tools. */
    private static void bar(int item) throws Exception {
        FreeCollageActivity.bottomBar.getChildAt(item).performClick();
        TestPhotos.waitUntil(() -> true);
    }

    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps item i of the open Background or Frame panel. */
    private static void item(Activity activity, int i) {
        ((ViewGroup) activity.findViewById(R.id.panel_items)).getChildAt(i).performClick();
    }

    /** Taps sticker i of the open sticker panel's group. */
    private static void sticker(Activity activity, int i) {
        ((ViewGroup) activity.findViewById(R.id.panel_sticker_grid)).getChildAt(i).performClick();
    }

    /**
     * The number of panels open above the bottom bar.
     */
    private static int openPanels(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.highbarlayout)).getChildCount();
    }

    private static void editor(int button) {
        FreeCollageActivity.photoEditor.findViewById(button).performClick();
    }

    @Test
    public void opensWithThePhotosOnTheCanvas() throws Exception {
        open(2);
        assertEquals(View.VISIBLE, FreeCollageActivity.bottomBar.getVisibility());
        Bitmap canvas = canvas();
        // Red and blue are the left halves of photos 0 and 1.
        assertFalse(bounds(canvas, Color.RED).isEmpty());
        assertFalse(bounds(canvas, Color.BLUE).isEmpty());

        AppState.blurEnabled = true; // the blurred first photo as background, with no photo to blur
        try {
            Robolectric.buildActivity(FreeCollageActivity.class, new Intent().putStringArrayListExtra("uris",
                    new ArrayList<>(Arrays.asList("file:///no/such/photo.png")))).setup();
            TestPhotos.waitUntil(() -> "Image is not exist!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The static flag is reset even on failure, so later tests start without blur.
            AppState.blurEnabled = false;
        }
        // freeView is now the second screen's, which loaded no photo.
        assertEquals(0, FreeCollageActivity.freeView.photoCount);
    }

    @Test
    public void backgroundPanelSetsColourGradientAndImage() throws Exception {
        FreeCollageActivity activity = open(2);
        bar(0);
        // Items 4, 7 and 14 give a solid colour, a top-to-bottom gradient and an image, as the
        // corner pixels show.
        item(activity, 4);
        assertEquals(0xFF81D4FA, canvas().getPixel(2, 2));
        item(activity, 7);
        Bitmap gradient = canvas();
        assertNear(0xFFFF8A65, gradient.getPixel(2, 2));
        assertNear(0xFFFFD54F, gradient.getPixel(2, gradient.getHeight() - 3));
        item(activity, 14);
        assertEquals(0xFFFFE0B2, canvas().getPixel(2, 2));
        // Choosing an item keeps the panel open; pressing Background again closes it.
        assertEquals(1, openPanels(activity));
        bar(0);
        assertEquals(0, openPanels(activity));
    }

    @Test
    public void frameStaysOverTheCanvasAfterARatioChange() throws Exception {
        FreeCollageActivity activity = open(2);
        FreeView view = FreeCollageActivity.freeView;
        bar(2);
        item(activity, 1);
        assertEquals(0xFF212121, canvas().getPixel(2, 2));
        bar(4);
        // One ratio press turns the 720x720 canvas into 600x800.
        press(activity, R.id.panel_common_ratio);
        TestPhotos.waitUntil(() -> view.getWidth() == 600 && view.getHeight() == 800);
        Bitmap canvas = canvas();
        assertEquals(0xFF212121, canvas.getPixel(2, 2));
        // The frame colour holds at both opposite corners, 2px in, so the frame follows the new
        // size.
        assertEquals(0xFF212121, canvas.getPixel(597, 797));
        assertFalse(bounds(canvas, Color.RED).isEmpty());
    }

    @Test
    public void stickerPanelAddsTheChosenStickerUpToEighteen() throws Exception {
        FreeCollageActivity activity = open(2);
        FreeView view = FreeCollageActivity.freeView;
        bar(3);
        sticker(activity, 0);
        // (360, 360) is the centre of the 720x720 canvas, where a new sticker is placed.
        assertEquals(EMOJI, canvas().getPixel(360, 360));
        assertEquals(0, openPanels(activity));
        for (int i = 1; i < 18; i++) {
            bar(3);
            sticker(activity, 0);
        }
        assertEquals(18, view.getStickerCount());
        bar(3);
        sticker(activity, 0);
        // The nineteenth sticker is refused with the toast, and the panel stays open.
        assertEquals(18, view.getStickerCount());
        assertEquals(activity.getString(R.string.max_sticker_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(1, openPanels(activity));
    }

    @Test
    public void stickerPickerResultsAddReopenOrFail() throws Exception {
        ActivityController<FreeCollageActivity> controller = start(2);
        FreeCollageActivity activity = controller.get();
        bar(3);
        press(activity, R.id.panel_sticker_more);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 291 is the request code the screen uses for the sticker picker.
        assertEquals(291, request.requestCode);
        assertEquals(StickerPickerActivity.class.getName(), request.intent.getComponent().getClassName());

        // sticker 6 of the picker is the second heart (type 2)
        StickerPickerActivity picker = Robolectric.buildActivity(StickerPickerActivity.class, request.intent).setup().get();
        ((ViewGroup) picker.findViewById(R.id.sticker_picker_grid)).getChildAt(5).performClick();
        // The picker's result is passed back as the system would pass it.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, FreeCollageActivity.freeView.getStickerCount());
        assertEquals(0xFFF06292, canvas().getPixel(360, 360));

        picker = Robolectric.buildActivity(StickerPickerActivity.class, request.intent).setup().get();
        // Back gives RESULT_REOPEN_PANEL (256). The pause and resume around the result copy a
        // return from another activity, and the sticker panel must then be open again.
        picker.onBackPressed();
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.resume();
        assertNotNull(activity.findViewById(R.id.panel_sticker_grid));

        // the first comics sticker (type 4): a group this screen does not know
        picker = Robolectric.buildActivity(StickerPickerActivity.class, request.intent).setup().get();
        ((ViewGroup) picker.findViewById(R.id.sticker_picker_grid)).getChildAt(12).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A sticker type the screen doesn't handle gives this toast and adds nothing.
        assertEquals("Sticker Add faile !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FreeCollageActivity.freeView.getStickerCount());
    }

    @Test
    public void textDialogAddsTheTextInTheChosenFontAndColour() throws Exception {
        FreeCollageActivity activity = open(2);
        FreeView view = FreeCollageActivity.freeView;
        bar(1);
        activity.textInput.setText("Hi");
        activity.fontButton.performClick();
        // The font grid fills in later. Child 10 is the font from "11.ttf", which the check below
        // renders.
        TestPhotos.waitUntil(() -> activity.fontGrid.getChildCount() > 10);
        activity.fontGrid.getChildAt(10).findViewById(R.id.grid_text).performClick();
        activity.colorButton.performClick();
        TestPhotos.waitUntil(() -> true);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The colour wheel is the first child of the first child of the dialog's custom view.
        View wheel = ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        // Lifting a finger on the wheel's green spot picks green.
        Rect dot = bounds(TestPhotos.draw(wheel, wheel.getWidth(), wheel.getHeight()), Color.GREEN);
        TestPhotos.touch(wheel, MotionEvent.ACTION_UP, dot.centerX(), dot.centerY());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhotos.waitUntil(() -> true);
        activity.doneButton.performClick();
        assertFalse(activity.textDialog.isShowing());
        assertEquals(1, view.getStickerCount());
        // the green text on the canvas has the proportions of "Hi" in font 11 (narrow)
        Rect text = bounds(canvas(), Color.GREEN);
        Rect expected = bounds(activity.renderText("Hi", 800f, Color.GREEN,
                Typeface.createFromAsset(activity.getAssets(), "11.ttf")), Color.GREEN);
        // The canvas scales the text, so only the width-to-height ratio is compared, within 0.05.
        assertEquals(expected.width() / (float) expected.height(), text.width() / (float) text.height(), 0.05f);

        bar(1);
        activity.textInput.setText("Yo");
        // Background item 12 puts the text on an image, whose colour 0xFF3CD8F2 must then appear
        // on the canvas.
        TestPhotos.waitUntil(() -> activity.backgroundGrid.getChildCount() > 12);
        activity.backgroundGrid.getChildAt(12).findViewById(R.id.grid_image).performClick();
        activity.doneButton.performClick();
        assertEquals(2, view.getStickerCount());
        assertFalse(bounds(canvas(), 0xFF3CD8F2).isEmpty());

        bar(1);
        // Done with no text, then Cancel with text, both leave the count at 2.
        activity.doneButton.performClick();
        bar(1);
        activity.textInput.setText("No");
        activity.cancelTextButton.performClick();
        assertFalse(activity.textDialog.isShowing());
        assertEquals(2, view.getStickerCount());
    }

    @Test
    public void commonToolsChangeTheCanvas() throws Exception {
        FreeCollageActivity activity = open(2);
        FreeView view = FreeCollageActivity.freeView;
        bar(3);
        // A sticker is added first so the sticker shadow has something to darken.
        sticker(activity, 0);
        bar(4);
        press(activity, R.id.panel_common_blur);
        SeekBar blur = (SeekBar) ((ViewGroup) activity.findViewById(R.id.seekbarlayout)).getChildAt(0);
        blur.setProgress(200);
        // setProgress doesn't call onStopTrackingTouch, so the test calls it to apply the blur.
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        int corner = canvas().getPixel(2, 2);
        // With blur at 200, the corner takes the blurred photos' red.
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 60);
        press(activity, R.id.panel_common_white);
        assertEquals(Color.WHITE, canvas().getPixel(2, 2));
        press(activity, R.id.panel_common_gradient);
        // The gradient dialog's default colours run from 0xFFFF7043 at the top to 0xFF5C6BC0 at
        // the bottom row (y 717).
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhotos.waitUntil(() -> true);
        Bitmap plain = canvas();
        assertNear(0xFFFF7043, plain.getPixel(2, 2));
        assertNear(0xFF5C6BC0, plain.getPixel(2, 717));

        Rect emoji = bounds(plain, EMOJI);
        press(activity, R.id.panel_common_sticker_shadow);
        // A pixel 4px below the sticker, and one 6px below photo 0, must be darker after each
        // shadow than before it.
        assertTrue(brightness(canvas().getPixel(emoji.centerX(), emoji.bottom + 4))
                < brightness(plain.getPixel(emoji.centerX(), emoji.bottom + 4)));
        Rect red = bounds(plain, Color.RED);
        press(activity, R.id.panel_common_shadow);
        assertTrue(brightness(canvas().getPixel(red.left + 5, red.bottom + 6))
                < brightness(plain.getPixel(red.left + 5, red.bottom + 6)));

        // Dragging by (50, 80) moves photo 0; the touch also selects it, hence closing the editor
        // before reset.
        TestPhotos.touch(view, MotionEvent.ACTION_DOWN, red.left + 5, red.top + 5);
        TestPhotos.touch(view, MotionEvent.ACTION_MOVE, red.left + 55, red.top + 85);
        TestPhotos.touch(view, MotionEvent.ACTION_UP, red.left + 55, red.top + 85);
        assertNotEquals(red, bounds(canvas(), Color.RED));
        editor(R.id.free_close);
        bar(4);
        press(activity, R.id.panel_common_reset);
        // Reset puts the photo back at its loaded bounds.
        assertEquals(red, bounds(canvas(), Color.RED));
    }

    @Test
    public void photoEditorTurnsMirrorsAndEditsTheTappedPhoto() throws Exception {
        ActivityController<FreeCollageActivity> controller = start(2);
        FreeView view = FreeCollageActivity.freeView;
        tapRedPhoto();
        Rect red = bounds(canvas(), Color.RED);
        assertNotNull(FreeCollageActivity.photoEditor);
        // Selecting a photo opens the editor and hides the bottom bar.
        assertEquals(View.GONE, FreeCollageActivity.bottomBar.getVisibility());

        editor(R.id.free_flip);
        Rect flipped = bounds(canvas(), Color.RED);
        // The mirror moves the red half to the right of its old right edge, keeping its height.
        assertTrue(flipped.left > red.right - 5 && flipped.height() == red.height());
        editor(R.id.free_rotate);
        Rect turned = bounds(canvas(), Color.RED);
        // The red half is 100x150 and taller than wide before turning, wider after.
        assertTrue(turned.width() > turned.height() && red.height() > red.width());

        Bitmap original = view.imageHolder.getBitmap();
        editor(R.id.free_adjust);
        editor(R.id.free_contrast);
        assertEquals(View.VISIBLE, FreeCollageActivity.contrastLayout.getVisibility());
        assertTrue(FreeCollageActivity.editing);
        FreeCollageActivity.contrastSeekBar.setProgress(20);
        assertFalse(view.imageHolder.getBitmap().sameAs(original));
        FreeCollageActivity.contrastSeekBar.setProgress(50);
        // Progress 50 gives back the original pixels, so 50 is the neutral point.
        assertTrue(view.imageHolder.getBitmap().sameAs(original));
        FreeCollageActivity.contrastSeekBar.setProgress(20);
        Bitmap contrasted = view.imageHolder.getBitmap();
        FreeCollageActivity.okContrastButton.performClick();
        // OK keeps the edited bitmap as the backup that Cancel and Close go back to.
        assertSame(contrasted, view.backupBitmap);
        assertEquals(View.GONE, FreeCollageActivity.contrastLayout.getVisibility());
        assertFalse(FreeCollageActivity.editing);

        editor(R.id.free_adjust);
        editor(R.id.free_blur);
        FreeCollageActivity.blurSeekBar.setProgress(200);
        assertFalse(view.imageHolder.getBitmap().sameAs(contrasted));
        FreeCollageActivity.cancelBlurButton.performClick();
        // Cancel restores the backup itself, not a copy.
        assertSame(contrasted, view.imageHolder.getBitmap());

        editor(R.id.free_adjust);
        editor(R.id.free_sharpen);
        FreeCollageActivity.sharpnessSeekBar.setProgress(80);
        Bitmap sharpened = view.imageHolder.getBitmap();
        assertFalse(sharpened.sameAs(contrasted));
        FreeCollageActivity.okSharpnessButton.performClick();
        assertSame(sharpened, view.backupBitmap);

        editor(R.id.free_adjust);
        editor(R.id.free_blend);
        assertEquals(View.VISIBLE, FreeCollageActivity.blendLayout.getVisibility());
        ((ViewGroup) FreeCollageActivity.blendList.getChildAt(0)).getChildAt(5).performClick();
        assertFalse(view.imageHolder.getBitmap().sameAs(sharpened));
        FreeCollageActivity.closeBlendButton.performClick();
        assertSame(sharpened, view.imageHolder.getBitmap());
        assertEquals(View.GONE, FreeCollageActivity.blendLayout.getVisibility());
        editor(R.id.free_close);
        // Closing the editor drops the selected photo and shows the bar again.
        assertNull(view.imageHolder);
        assertEquals(View.VISIBLE, FreeCollageActivity.bottomBar.getVisibility());
        controller.recreate(); // a turn of the phone, with no photo selected after it
    }

    @Test
    public void tapOnTheEmptyAreaDropsSelectionAndPanels() throws Exception {
        FreeCollageActivity activity = open(2);
        bar(0);
        tapEmptyArea(activity);
        assertEquals(0, openPanels(activity));
        tapRedPhoto();
        // A tap on empty canvas also drops a selection and closes the editor.
        tapEmptyArea(activity);
        assertNull(FreeCollageActivity.freeView.imageHolder);
        assertNull(FreeCollageActivity.photoEditor);
        assertEquals(View.VISIBLE, FreeCollageActivity.bottomBar.getVisibility());
    }

    @Test
    public void backClosesThePanelThenAsksAndLeaves() throws Exception {
        FreeCollageActivity activity = open(2);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The loading dialog is kept so that a later dialog can be told apart from it.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        bar(3);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, openPanels(activity));
        // With a panel open, Back only closes it and shows no dialog.
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
        bar(3);
        sticker(activity, 0);
        assertEquals(0, openPanels(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(loading, dialog);
        assertTrue(dialog.isShowing());
        // The negative button leaves the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestPhotos.waitUntil(activity::isFinishing);
    }

    @Test
    public void shareSavesTheCanvasAsJpegAndOpensTheShareScreen() throws Exception {
        FreeCollageActivity activity = open(2);
        Rect red = bounds(canvas(), Color.RED);
        ((ViewGroup) activity.findViewById(R.id.templateTopBar)).getChildAt(1).performClick();
        ((ViewGroup) activity.findViewById(R.id.templateTopBar)).getChildAt(1).performClick(); // a double tap
        TestPhotos.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Gives the save time to finish before the MediaStore is queried.
        Thread.sleep(500);
        TestPhotos.waitUntil(() -> true);
        try (android.database.Cursor saves = activity.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, saves.getCount());
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        Uri uri = Uri.parse(intent.getStringExtra("uri"));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[2];
            in.read(head);
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        }
        Bitmap saved = android.graphics.BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
        assertEquals(720, saved.getWidth());
        assertEquals(720, saved.getHeight());
        // The saved image is 720 square, the same as the canvas, so photo 0's centre has the same
        // coordinates. JPEG is lossy, so the colour is checked with margins.
        int pixel = saved.getPixel(red.centerX(), red.centerY());
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void canvasSizeTableByCountAndOrientation() {
        // Built without setup, so onCreate doesn't run; only the size method is called.
        FreeCollageActivity activity = Robolectric.buildActivity(FreeCollageActivity.class).get();
        // The sizes are indexed by photo count, 0 to 10, for a width of 960. Three photos give 700
        // in portrait and 500 in landscape; counts 0 and 10 give 612.
        int[] portrait = {612, 960, 800, 700, 600, 520, 460, 450, 430, 400, 612};
        int[] landscape = {612, 800, 600, 500, 400, 340, 300, 300, 280, 260, 612};
        for (int n = 0; n <= 10; n++) {
            assertEquals("portrait " + n, portrait[n], activity.computeCanvasSize(960, n));
        }
        // "+land" switches the orientation qualifier for the second loop.
        RuntimeEnvironment.setQualifiers("+land");
        for (int n = 0; n <= 10; n++) {
            assertEquals("landscape " + n, landscape[n], activity.computeCanvasSize(960, n));
        }
    }

    @Test
    public void ratioCyclesSquareFourThreeThreeFourSquare() throws Exception {
        FreeCollageActivity activity = open(1);
        FreeView view = FreeCollageActivity.freeView;
        Rect before = bounds(canvas(), Color.RED);
        // 600x800, then 720x540, then back to 720x720.
        int[][] sizes = {{600, 800}, {720, 540}, {720, 720}};
        for (int[] size : sizes) {
            activity.onCommonClicked(1);
            TestPhotos.waitUntil(() -> view.getWidth() == size[0] && view.getHeight() == size[1]);
        }
        Rect after = bounds(canvas(), Color.RED);
        assertFalse(before.isEmpty());
        for (int[] edge : new int[][]{{before.left, after.left}, {before.top, after.top},
                {before.right, after.right}, {before.bottom, after.bottom}}) {
            // After the full cycle, each edge of the photo must be within 2px of where it started.
            assertTrue(before + " " + after, Math.abs(edge[0] - edge[1]) <= 2);
        }
    }

    @Test
    public void textBitmapSizesAndScaling() {
        FreeCollageActivity activity = Robolectric.buildActivity(FreeCollageActivity.class).get();
        Paint paint = new Paint();
        paint.setTextSize(800f);
        Bitmap plain = activity.renderText("Hi", 800f, Color.BLACK, Typeface.DEFAULT);
        // The width is the measured text plus 100, rounded by +0.5 and truncated: 900.2 gives
        // 1000.
        assertEquals((int) (paint.measureText("Hi") + 100.5f), plain.getWidth());
        assertEquals((int) (paint.descent() - paint.ascent() + 100.5f), plain.getHeight());
        paint.setTextSize(300f);
        Bitmap onImage = activity.renderTextOnBitmap("Hi", 300f, Color.BLACK, Typeface.DEFAULT,
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // On an image, the text is measured with two spaces on each side.
        assertEquals((int) (paint.measureText("  Hi  ") + 100.5f), onImage.getWidth());
        assertEquals((int) (paint.descent() - paint.ascent() + 100.5f), onImage.getHeight());
        // 600x400 becomes exactly 300x300, so the aspect ratio isn't kept.
        Bitmap scaled = FreeCollageActivity.scaleBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), 300, 300);
        assertEquals(300, scaled.getWidth());
        assertEquals(300, scaled.getHeight());
        // A 1200x800 bitmap is cropped to an 800 square, the shorter side.
        Bitmap square = FreeCollageActivity.centerCropSquare(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888));
        assertEquals(800, square.getWidth());
        assertEquals(800, square.getHeight());
    }
}
