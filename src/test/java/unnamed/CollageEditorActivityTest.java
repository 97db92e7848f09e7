/*
 * Drives the frame collage editor screen under Robolectric, with native graphics on a fixed
 * 360×640 dp xhdpi screen. Each test opens the screen with generated photo URIs and waits for the
 * template chooser before it reads the loaded bitmap list. Tests then work through the screen's
 * own views: bottom-bar items, panel items, seek bars, dialogs, started activities and taps sent
 * through the window. Results are checked by sampling template-view colours at fractional
 * positions or by comparing bitmap identity. Much of what is read sits in static fields of
 * CollageEditorActivity, TemplateView and AppState, so every test calls open itself and the
 * after-hook tears the controller down.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import daily.tools.photocollage.maker.R;
import daily.tools.photocollage.maker.TestPhotos;
import daily.tools.photocollage.maker.data.LibCollageViewSelectorFilter;
import daily.tools.photocollage.maker.data.ShareActivity;
import daily.tools.photocollage.maker.data.TemplateTopBar;
import daily.tools.photocollage.maker.data.TemplateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frame collage screen (the template screen's twin), through its own views and listeners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollageEditorActivityTest {
    /**
     * Kept so tests can drive the lifecycle (pause/resume, recreate) and teardown can destroy it;
     * it stays null until open runs, which the after-hook checks.
     */
    private ActivityController<CollageEditorActivity> controller;
    /**
     * The running screen, used for findViewById, assets, its dialogs and its Robolectric shadow.
     */
    private CollageEditorActivity activity;
    /**
     * A reference to the screen's static bitmap list, not a copy, so entries the screen replaces
     * later (filters, reset, change photo, swap) show up through it while that static field is not
     * reassigned.
     */
    private List<Bitmap> photos;

    /**
     * Builds the screen with a "uris" string-list extra of count test photos, and setup() runs it
     * through create, start and resume.
     */
    private void open(int count) throws Exception {
        controller = Robolectric.buildActivity(CollageEditorActivity.class,
                new Intent().putStringArrayListExtra("uris", TestPhotos.uris(count))).setup();
        activity = controller.get();
        // The tests do not rely on setup alone to have built the chooser, so they poll until the
        // static field is set before reading the bitmaps.
        TestPhotos.waitUntil(() -> CollageEditorActivity.templateChooser != null);
        photos = CollageEditorActivity.templateBitmaps;
    }

    @After
    public void close() {
        // Guards a test that failed before open finished, so teardown does not throw over the real
        // failure.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Colour of the static template view at fractions of its size; for example (0.1, 0.5) is a
     * tenth in from the left edge and halfway down.
     */
    private static int colorAt(float fx, float fy) {
        return TestPhotos.colorAt(CollageEditorActivity.templateView, fx, fy);
    }

    /** A finger tap through the window at (fx, fy) of the view. */
    private void tap(View view, float fx, float fy) {
        // Unlike click, this goes through the window's hit testing, so views lying over the target
        // get the touch first.
        TestPhotos.tapIn(activity, view, fx, fy);
        // Runs the main-looper work the tap posted, so assertions see the handlers' results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(float fx, float fy) {
        tap(CollageEditorActivity.templateView, fx, fy);
    }

    /**
     * Calls the listener directly and skips hit testing and visibility, unlike tap.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Bottom-bar item i: Template, Adjust, Background, Text, Frame, Sticker, Common. */
    private static void bar(int i) {
        // Clicking the same item again closes its panel, as the adjust test shows.
        CollageEditorActivity.bottomBar.getChildAt(i).performClick();
    }

    /**
     * Reads from whatever panel currently fills subFunctionLayout, so the same index means
     * different things per panel; in the background panel, item(1) is black.
     */
    private static View item(int i) {
        return ((ViewGroup) CollageEditorActivity.subFunctionLayout.findViewById(R.id.panel_items)).getChildAt(i);
    }

    /**
     * Throws ClassCastException if the picture view holds anything but a BitmapDrawable.
     */
    private static Bitmap shown() {
        return ((BitmapDrawable) TemplateView.pictureView.getDrawable()).getBitmap();
    }

    private static StickerCanvasView stickers() {
        return CollageEditorActivity.templateView.canvasView;
    }

    @Test
    public void opensWithTheFirstTemplateAndTheTemplateStrip() throws Exception {
        open(3);
        // With three photos, the first template puts red in a left column, blue in the upper right
        // and green in the lower right.
        assertEquals(Color.RED, colorAt(0.1f, 0.5f));
        assertEquals(Color.BLUE, colorAt(0.55f, 0.25f));
        assertEquals(Color.GREEN, colorAt(0.55f, 0.75f));
        // The template strip is the panel on show when the screen opens.
        assertSame(CollageEditorActivity.subFunctionLayout, CollageEditorActivity.templateChooser.getParent());
    }

    @Test
    public void anotherTemplateRelaysThePhotosUpright() throws Exception {
        open(3);
        // A non-zero angle set beforehand shows that picking a template resets it.
        CollageEditorActivity.templateView.setRotationDegree(10);
        // The strip's items sit two view groups below the chooser.
        ViewGroup strip = (ViewGroup) ((ViewGroup) CollageEditorActivity.templateChooser.getChildAt(0)).getChildAt(0);
        strip.getChildAt(2).performClick(); // three columns
        assertEquals(0, CollageEditorActivity.templateView.getRotationDegree());
        // Blue at 36% and green at 69% of the width place the second and third photos in the
        // middle and right columns.
        assertEquals(Color.BLUE, colorAt(0.36f, 0.5f));
        assertEquals(Color.GREEN, colorAt(0.69f, 0.5f));
    }

    @Test
    public void adjustBordersCornerAndRotationAndReopenWithThem() throws Exception {
        open(2);
        bar(1);
        View panel = CollageEditorActivity.adjustPanel;
        // Before any change, 47% across still falls inside the second, yellow photo.
        assertEquals(Color.YELLOW, colorAt(0.47f, 0.5f));
        ((SeekBar) panel.findViewById(R.id.panel_adjust_outer)).setProgress(30);
        ((SeekBar) panel.findViewById(R.id.panel_adjust_inner)).setProgress(30);
        assertEquals(Color.WHITE, colorAt(0.06f, 0.5f)); // 60 px around
        assertEquals(Color.WHITE, colorAt(0.47f, 0.5f)); // 60 px between
        // Red at 10% shows the first photo still starts inside the outer border.
        assertEquals(Color.RED, colorAt(0.1f, 0.5f));
        assertEquals(Color.RED, colorAt(0.086f, 0.086f)); // cell corner, square
        ((SeekBar) panel.findViewById(R.id.panel_adjust_corner)).setProgress(40);
        // A corner progress of 40 rounds the cell, so its corner pixel now shows the white
        // background.
        assertEquals(Color.WHITE, colorAt(0.086f, 0.086f));
        SeekBar rotation = (SeekBar) panel.findViewById(R.id.panel_adjust_rotation);
        rotation.setProgress(30);
        // Progress 30 reads back as 15 degrees.
        assertEquals(15, CollageEditorActivity.templateView.getRotationDegree());
        rotation.setProgress(16);
        // Progress 16 reads back as 0 rather than a small angle.
        assertEquals(0, CollageEditorActivity.templateView.getRotationDegree());
        // Set only to check that reopening restores it.
        rotation.setProgress(5);
        bar(1);
        // A second tap on Adjust closes the panel and clears the static field.
        assertNull(CollageEditorActivity.adjustPanel);
        bar(1);
        // The panel is rebuilt, and each seek bar must come back with the value last set.
        panel = CollageEditorActivity.adjustPanel;
        assertEquals(30, ((SeekBar) panel.findViewById(R.id.panel_adjust_outer)).getProgress());
        assertEquals(30, ((SeekBar) panel.findViewById(R.id.panel_adjust_inner)).getProgress());
        assertEquals(40, ((SeekBar) panel.findViewById(R.id.panel_adjust_corner)).getProgress());
        assertEquals(5, ((SeekBar) panel.findViewById(R.id.panel_adjust_rotation)).getProgress());
    }

    @Test
    public void backgroundColourGradientAndImage() throws Exception {
        open(2);
        bar(2);
        item(1).performClick(); // black
        // 0.3% across is a sliver at the left edge, outside the photos, where the background
        // shows.
        assertEquals(Color.BLACK, colorAt(0.003f, 0.5f));
        item(8).performClick(); // light blue to dark blue
        assertTrue(CollageEditorActivity.templateView.getBackground() instanceof GradientDrawable);
        // The gradient runs top to bottom: the top's blue channel must exceed the bottom's by more
        // than 50.
        assertTrue(Color.blue(colorAt(0.003f, 0.01f)) > Color.blue(colorAt(0.003f, 0.99f)) + 50);
        item(14).performClick(); // the first image
        assertTrue(CollageEditorActivity.templateView.getBackground() instanceof BitmapDrawable);
        Bitmap image = BitmapFactory.decodeStream(activity.getAssets().open("bg/bg_0.png"));
        // Compares the asset's top-centre pixel, 2 px down, with the view's top edge at 0.3% of
        // its height.
        assertEquals(image.getPixel(image.getWidth() / 2, 2), colorAt(0.5f, 0.003f));
    }

    @Test
    public void textBecomesAStickerInItsFontAndColourPlainOrOverTheTextBackground() throws Exception {
        open(2);
        bar(3);
        // Done with no text closes the dialog without adding a sticker.
        activity.textDialog.findViewById(R.id.action_done).performClick(); // empty: nothing
        assertFalse(activity.textDialog.isShowing());
        assertEquals(0, stickers().getStickerCount());

        bar(3);
        AlertDialog text = activity.textDialog;
        ((EditText) text.findViewById(R.id.edittext)).setText("Hi");
        // The preview label follows the edit text as it changes.
        assertEquals("Hi", ((TextView) text.findViewById(R.id.TextviewName)).getText().toString());
        text.findViewById(R.id.ivfont).performClick();
        GridView fonts = (GridView) text.findViewById(R.id.gridViewFont);
        // Takes the adapter's view for font position 1 and clicks its cell; the test pairs this
        // position with the asset 2.ttf below.
        fonts.getAdapter().getView(1, null, fonts).findViewById(R.id.grid_text).performClick();
        text.findViewById(R.id.tvcolor).performClick();
        AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
        // Drawing the dialog's decor at 720×1280 lays out the wheel, so its width and height are
        // real before the touch point is computed.
        TestPhotos.draw(colors.getWindow().getDecorView(), 720, 1280);
        // The colour wheel is the first child of the first child of the dialog's custom area.
        View wheel = ((ViewGroup) ((ViewGroup) colors.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f;
        float ring = (r - r * 0.09f) * 0.78f; // the ring of full colours; hue 0 (red) on the right
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP to the right of centre at the ring radius; a 600 px wheel, say, gives
        // r = 300 and ring = (300 − 27) × 0.78 ≈ 212.9 px.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, wheel.getWidth() / 2f + ring, wheel.getHeight() / 2f, 0));
        colors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the colour is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, AppState.textColor);
        text.findViewById(R.id.action_done).performClick();
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "2.ttf");
        // Plain text is expected at size 400 with the chosen colour and font; sameAs compares
        // every pixel.
        Bitmap plain = activity.renderTextBitmap("Hi", 400f, Color.RED, font);
        assertEquals(1, stickers().getStickerCount());
        assertTrue(plain.sameAs(stickers().getStickers().get(0).getSticker().bitmap));

        bar(3);
        text = activity.textDialog;
        ((EditText) text.findViewById(R.id.edittext)).setText("Hi");
        GridView backgrounds = (GridView) text.findViewById(R.id.gridViewBackground);
        // Background position 1 is picked through its grid_image view, which makes the next
        // sticker a boxed one.
        backgrounds.getAdapter().getView(1, null, backgrounds).findViewById(R.id.grid_image).performClick();
        text.findViewById(R.id.action_done).performClick();
        // Boxed text is expected at size 300, drawn over the txtbg drawable.
        Bitmap boxed = activity.renderTextOnBitmap("Hi", 300f, Color.RED, font,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.txtbg));
        assertEquals(2, stickers().getStickerCount());
        // The boxed sticker is the second one, at index 1, after the plain one.
        assertTrue(boxed.sameAs(stickers().getStickers().get(1).getSticker().bitmap));
    }

    @Test
    public void frameStaysAfterResumeAndRatioChange() throws Exception {
        open(2);
        bar(4);
        item(0).performClick();
        Bitmap frame = BitmapFactory.decodeStream(activity.getAssets().open("frame/frame_0.png"));
        // The asset's pixel 2 px in from the left at mid height is the colour expected at the
        // view's left edge.
        int edge = frame.getPixel(2, frame.getHeight() / 2);
        assertEquals(edge, colorAt(0.003f, 0.5f));
        // Red at 20% shows the frame covers only the edge and the photo still shows inside it.
        assertEquals(Color.RED, colorAt(0.2f, 0.5f));
        controller.pause().resume();
        // The frame must survive a pause and resume.
        assertEquals(edge, colorAt(0.003f, 0.5f));
        // Index 1 of the common actions changes the ratio, as in the common-panel test.
        activity.onCommonClicked(1);
        // Advancing the clock 50 ms runs work the ratio change posted with that delay or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // After the ratio change, the frame's bottom-centre pixel must sit at the view's bottom
        // edge, so the frame was refitted to the new size.
        assertEquals(frame.getPixel(frame.getWidth() / 2, frame.getHeight() - 2), colorAt(0.5f, 0.998f));
        assertEquals(Color.RED, colorAt(0.2f, 0.5f));
    }

    @Test
    public void stickerPanelAddsAndClosesUpToEight() throws Exception {
        open(2);
        for (int i = 1; i <= 8; i++) {
            bar(5);
            ((ViewGroup) CollageEditorActivity.stickerPanel.findViewById(R.id.panel_sticker_grid)).getChildAt(0).performClick();
            // Each add closes the panel, so the loop reopens it through the bar every time.
            assertEquals(i, stickers().getStickerCount());
            assertNull(CollageEditorActivity.stickerPanel);
        }
        bar(5);
        ((ViewGroup) CollageEditorActivity.stickerPanel.findViewById(R.id.panel_sticker_grid)).getChildAt(0).performClick();
        // The ninth pick adds nothing, shows the limit toast and leaves the panel open.
        assertEquals(8, stickers().getStickerCount());
        assertEquals(activity.getString(R.string.max_sticker_toast), ShadowToast.getTextOfLatestToast());
        assertNotNull(CollageEditorActivity.stickerPanel);
        CollageEditorActivity.stickerPanel.findViewById(R.id.panel_close).performClick();
        assertNull(CollageEditorActivity.stickerPanel);
    }

    @Test
    public void stickerPickerAddsItsPickAndBackReopensThePanel() throws Exception {
        open(2);
        bar(5);
        // "More" starts the picker for a result rather than adding a sticker.
        CollageEditorActivity.stickerPanel.findViewById(R.id.panel_sticker_more).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The test expects 291 as the request code, and the results fed back below go through the
        // same pending request.
        assertEquals(291, started.requestCode);
        // Builds the picker from the intent the editor started and returns its real result to the
        // editor.
        StickerPickerActivity picker = Robolectric.buildActivity(StickerPickerActivity.class, started.intent).setup().get();
        ((ViewGroup) picker.findViewById(R.id.sticker_picker_grid)).getChildAt(0).performClick();
        shadow.receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, stickers().getStickerCount());

        StickerPickerActivity back = Robolectric.buildActivity(StickerPickerActivity.class, started.intent).setup().get();
        back.onBackPressed();
        // Back in the picker sets result code 256, not RESULT_CANCELED.
        assertEquals(256, shadowOf(back).getResultCode());
        shadow.receiveResult(started.intent, 256, null);
        controller.pause().resume();
        // After that result and a resume, the sticker panel is open again in subFunctionLayout.
        assertSame(CollageEditorActivity.subFunctionLayout, CollageEditorActivity.stickerPanel.getParent());

        shadow.receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("stickerResName", "x").putExtra("stickerType", "9"));
        // An OK result naming an unknown resource shows this toast text, exactly as written, and
        // adds no sticker.
        assertEquals("Sticker Add faile !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stickers().getStickerCount());
    }

    @Test
    public void commonShadowWhiteRatioAndGradient() throws Exception {
        open(2);
        bar(6);
        ViewGroup common = CollageEditorActivity.commonPanel;
        // 99.3% down lies just under the cells, where a shadow would fall on the white border.
        float belowCell = 0.993f;
        assertEquals(Color.WHITE, colorAt(0.25f, belowCell));
        // Common action 4 turns the shadow on, which darkens the sample below a red channel of
        // 240.
        common.getChildAt(4).performClick();
        assertTrue(Color.red(colorAt(0.25f, belowCell)) < 240);
        // The shadow's strength slider is the first child of the slider container; 0 removes the
        // shadow at the sample.
        SeekBar strength = (SeekBar) CollageEditorActivity.seekBarContainer.getChildAt(0);
        strength.setProgress(0);
        assertEquals(Color.WHITE, colorAt(0.25f, belowCell));
        CollageEditorActivity.templateView.setBackgroundColor(Color.BLACK);
        strength.setProgress(25);
        // Common action 0 brings white back at the sample despite the black background set just
        // before, and removes the slider.
        common.getChildAt(0).performClick();
        assertEquals(Color.WHITE, colorAt(0.25f, belowCell));
        assertEquals(0, CollageEditorActivity.seekBarContainer.getChildCount());

        TemplateView view = CollageEditorActivity.templateView;
        for (float ratio : new float[] {4 / 3f, 3 / 4f, 1}) {
            // Each click on action 1 moves to the next ratio of height to width: 4/3, then 3/4,
            // then 1. A 600 px wide collage would then be 800 px tall.
            common.getChildAt(1).performClick();
            assertEquals(ratio, view.getCollageHeight() / (float) view.getCollageWidth(), 0.01f);
            // The first photo must stay at the left through every ratio.
            assertEquals(Color.RED, colorAt(0.1f, 0.5f));
        }

        common.getChildAt(3).performClick();
        // Action 3 opens the gradient panel.
        View gradients = CollageEditorActivity.gradientPanel;
        assertSame(CollageEditorActivity.subFunctionLayout, gradients.getParent());
        tap(item(0), 0.5f, 0.9f); // its lower edge, where the bottom bar lies under the panel
        assertTrue(view.getBackground() instanceof GradientDrawable);
        tap(gradients.findViewById(R.id.panel_close), 0.5f, 0.9f);
        // Closing through its own button, tapped through the window, takes the panel off the
        // screen.
        assertNull(gradients.getParent());
    }

    @Test
    public void sliderToolsAndBlendKeepOnOkAndRestoreOnCancel() throws Exception {
        open(2);
        // Tapping the left photo selects it, which swaps the main bottom bar for the photo tools.
        tap(0.25f, 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomSubFunctions).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewTemplateBottomBar1).getVisibility());
        // Blend choices are children of the blend list's first child.
        ViewGroup blends = (ViewGroup) CollageEditorActivity.blendList.getChildAt(0);
        // tool, its row, a change to cancel, a change to keep, OK, cancel
        Object[][] tools = {
                {R.id.contrast, R.id.contrast_seekbar, (Runnable) () -> CollageEditorActivity.contrastSeekBar.setProgress(80),
                        (Runnable) () -> CollageEditorActivity.contrastSeekBar.setProgress(30),
                        CollageEditorActivity.okContrastButton, CollageEditorActivity.cancelContrastButton},
                {R.id.sharpen, R.id.Sharpness_seekbar, (Runnable) () -> CollageEditorActivity.sharpnessSeekBar.setProgress(50),
                        (Runnable) () -> CollageEditorActivity.sharpnessSeekBar.setProgress(100),
                        CollageEditorActivity.okSharpnessButton, CollageEditorActivity.cancelSharpnessButton},
                {R.id.blur, R.id.blur_seekbar, (Runnable) () -> CollageEditorActivity.blurSeekBar.setProgress(100),
                        (Runnable) () -> CollageEditorActivity.blurSeekBar.setProgress(200),
                        CollageEditorActivity.okBlurButton, CollageEditorActivity.cancelBlurButton},
                {R.id.blend, R.id.blend_horizontalListView, (Runnable) () -> blends.getChildAt(1).performClick(),
                        (Runnable) () -> blends.getChildAt(2).performClick(),
                        CollageEditorActivity.okBlendButton, CollageEditorActivity.closeBlendButton}};
        for (Object[] tool : tools) {
            // Re-read for each tool, so each tool starts from the result the previous one kept.
            Bitmap before = photos.get(0);
            click((Integer) tool[0]);
            assertEquals(View.VISIBLE, activity.findViewById((Integer) tool[1]).getVisibility());
            ((Runnable) tool[2]).run();
            // The change shows at once, as a new bitmap, before any OK.
            assertNotSame(before, shown());
            ((View) tool[5]).performClick();
            // Cancel puts back the very same bitmap object, in both the list and the view.
            assertSame(before, photos.get(0));
            assertSame(before, shown());
            click((Integer) tool[0]);
            ((Runnable) tool[3]).run();
            ((View) tool[4]).performClick();
            // OK keeps pixels that differ from the start, and the view shows the list entry
            // itself.
            assertFalse(before.sameAs(photos.get(0)));
            assertSame(photos.get(0), shown());
            assertEquals(View.GONE, activity.findViewById((Integer) tool[1]).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomSubFunctions).getVisibility());
        }
        // The test passes if recreation does not throw.
        controller.recreate(); // a turn of the phone, with no photo selected after it
    }

    @Test
    public void effectStripRotateMirrorAndReset() throws Exception {
        open(2);
        tap(0.25f, 0.5f);
        // The effect strip is held in the static TemplateView.effectView and placed in
        // subFunctionLayout.
        click(R.id.effect);
        assertSame(CollageEditorActivity.subFunctionLayout, TemplateView.effectView.getParent());
        filter(1); // grey
        click(R.id.effect); // closes the strip, keeping the filter
        assertNull(TemplateView.effectView);
        int p = photos.get(0).getPixel(10, 75);
        // Equal red, green and blue channels at one pixel show the grey filter was written into
        // the photo.
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        assertSame(photos.get(0), shown());

        click(R.id.reset);
        // Reset puts back the backup object itself, not a copy.
        assertSame(CollageEditorActivity.templateBitmapBackups.get(0), photos.get(0));
        assertEquals(Color.RED, photos.get(0).getPixel(10, 75));
        click(R.id.rorate);
        // Rotation changes the photo's width to 150, and the red pixel moves to (75, 10).
        assertEquals(150, photos.get(0).getWidth());
        assertEquals(Color.RED, photos.get(0).getPixel(75, 10));
        click(R.id.reset);
        click(R.id.mirror);
        // After mirroring, x = 10 reads yellow and x = 190 reads red, so the two ends changed
        // places.
        assertEquals(Color.YELLOW, photos.get(0).getPixel(10, 75));
        assertEquals(Color.RED, photos.get(0).getPixel(190, 75));
        assertSame(photos.get(0), shown());

        click(R.id.effect);
        filter(2); // sepia
        // The strip's own OK button, unlike the effect tool button.
        LibCollageViewSelectorFilter.closeButton.performClick(); // the strip's own OK
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.reset);
        // Opening contrast after reset must not bring back the sepia from the closed strip.
        click(R.id.contrast); // the closed strip writes nothing back
        assertSame(CollageEditorActivity.templateBitmapBackups.get(0), photos.get(0));
        CollageEditorActivity.cancelContrastButton.performClick();
        // After the strip closed itself, one tap on the effect tool must reopen it, not only clear
        // a stale state.
        click(R.id.effect); // one tap opens the strip again
        assertSame(CollageEditorActivity.subFunctionLayout, TemplateView.effectView.getParent());
    }

    /** Taps filter i of the open effect strip. */
    private static void filter(int i) {
        // The filter buttons sit three view groups below the strip's first child.
        ViewGroup selector = (ViewGroup) TemplateView.effectView.getChildAt(0);
        ((ViewGroup) ((ViewGroup) selector.getChildAt(0)).getChildAt(0)).getChildAt(i).performClick();
    }

    @Test
    public void changePhotoSwapAndDismiss() throws Exception {
        open(2);
        Bitmap second = photos.get(1);
        tap(0.25f, 0.5f);
        click(R.id.changePhoto);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // Change photo asks for a picked image through ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap before = photos.get(0);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(TestPhotos.uris(1).get(0))));
        Bitmap picked = photos.get(0);
        assertNotSame(before, picked);
        // The picked bitmap also replaces the backup, so a later reset keeps it.
        assertSame(picked, CollageEditorActivity.templateBitmapBackups.get(0));
        assertSame(picked, shown());

        click(R.id.swip);
        TextView hint = (TextView) activity.findViewById(R.id.txtmessage);
        // Swap mode shows a hint and waits for a tap on the other photo.
        assertEquals(View.VISIBLE, hint.getVisibility());
        tap(0.75f, 0.5f);
        // Tapping the right photo exchanges list entries 0 and 1, and the hint hides again.
        assertSame(second, photos.get(0));
        assertSame(picked, photos.get(1));
        assertEquals(View.INVISIBLE, hint.getVisibility());
        // The left cell now shows blue after the swap.
        assertEquals(Color.BLUE, colorAt(0.1f, 0.5f));

        tap(0.25f, 0.5f);
        click(R.id.reset); // puts back the swapped photo's own backup
        assertEquals(Color.BLUE, colorAt(0.1f, 0.5f));
        click(R.id.dismis);
        // Dismiss hides the photo tools and the swap layout and brings back the main bar.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomSubFunctions).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swiplayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewTemplateBottomBar1).getVisibility());
    }

    @Test
    public void shareSavesAJpegAndShowsIt() throws Exception {
        open(2);
        bar(6);
        CollageEditorActivity.commonPanel.getChildAt(1).performClick(); // ratio 3:4
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the top-bar listener directly rather than tapping a view.
        activity.new TopBarListener().onTopBarItemClick(TemplateTopBar.TopBarItem.TOP_SHARE);
        // Polls until an activity has been started.
        TestPhotos.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(AppState.savedPath, options);
        // Decoding with options reports the saved file's type, which must be JPEG.
        assertEquals("image/jpeg", options.outMimeType);
        TemplateView view = CollageEditorActivity.templateView;
        assertEquals(view.getCollageWidth(), saved.getWidth()); // the collage alone, with no bands
        assertEquals(view.getCollageHeight(), saved.getHeight());
        int red = saved.getPixel(72, saved.getHeight() / 2);
        // Loose bounds leave room for JPEG compression; 72 px in at mid height must still be
        // clearly red.
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The share screen, built from the started intent, must load the saved image.
        assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.share_image)).getDrawable());
    }

    @Test
    public void backClosesThePanelThenTheExitDialogLeaves() throws Exception {
        open(2);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first Back closes the open template strip instead of leaving.
        assertNull(CollageEditorActivity.templateChooser);
        // the one Back on show is the screen's own, over the top bar's
        tap(activity.findViewById(R.id.templateTopBar), 0.05f, 0.5f);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button keeps the screen open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // stay
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A later Back opens the exit dialog with its title from com_back_title.
        assertEquals(activity.getString(R.string.com_back_title), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
