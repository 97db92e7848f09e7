/*
 * Robolectric tests drive the template collage screen end to end and check what it draws and what
 * it keeps in the activity's static fields. Each screen test calls open with a number of test
 * photo URIs, which waits for the template strip. It then clicks the bottom bar, panels, dialogs
 * and sliders, and reads collage pixels through fractional coordinates or compares bitmaps by
 * identity and content. The helpers share the controller, activity and photos fields, so open must
 * run before any helper, and close tears the activity down after every test. The last three tests
 * check the rules the screen rests on: template cell geometry, rotation snapping and the ratio
 * cycle.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import daily.tools.photocollage.maker.R;
import daily.tools.photocollage.maker.TestPhotos;
import daily.tools.photocollage.maker.data.LibCollageViewSelectorFilter;
import daily.tools.photocollage.maker.data.ShareActivity;
import daily.tools.photocollage.maker.data.TemplateView;
import daily.tools.photocollage.maker.data.ViewTemplateBottomBar.Item;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The template collage screen, through its own views, bars and panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoCollageActivityTest {
    /**
     * Set only by open; it stays null in a test that never opens the screen, such as the template
     * geometry test, which is why close checks it.
     */
    private ActivityController<PhotoCollageActivity> controller;
    private PhotoCollageActivity activity;
    private List<Bitmap> photos;

    /**
     * Builds the activity with a "uris" string-list extra holding count test photo URIs and runs
     * setup (create, start, resume). It then blocks until the static templatePanel is non-null,
     * which the tests take as the sign that the screen is ready. Only after that is
     * templateBitmaps read, and the later assertions read in-place replacements through this same
     * list object.
     */
    private void open(int count) throws Exception {
        controller = Robolectric.buildActivity(PhotoCollageActivity.class,
                new Intent().putStringArrayListExtra("uris", TestPhotos.uris(count))).setup();
        activity = controller.get();
        TestPhotos.waitUntil(() -> PhotoCollageActivity.templatePanel != null);
        photos = PhotoCollageActivity.templateBitmaps;
    }

    /**
     * Runs after every test and walks the activity down through pause, stop and destroy in
     * lifecycle order, so static panels and views from one test are torn down before the next test
     * opens a new screen.
     */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Coordinates are fractions of the static templateView, so (0.5, 0.5) is its centre whatever
     * its pixel size; every pixel check in the screen tests goes through here.
     */
    private static int colorAt(float fx, float fy) {
        return TestPhotos.colorAt(PhotoCollageActivity.templateView, fx, fy);
    }

    /** A finger tap on the collage at (fx, fy). */
    private void tap(float fx, float fy) {
        TestPhotos.tapIn(activity, PhotoCollageActivity.templateView, fx, fy);
    }

    /**
     * Finds the view in the activity's current layout; an id that is not on screen gives null and
     * the click throws NullPointerException.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Picks the bottom bar child at the Item enum's ordinal, so the enum's order must match the
     * order of the children in viewTemplateBottomBar1.
     */
    private void bar(Item item) {
        ((ViewGroup) activity.findViewById(R.id.viewTemplateBottomBar1)).getChildAt(item.ordinal()).performClick();
    }

    /**
     * The item container of whichever panel is open; a child index picks one colour, gradient,
     * image or frame in that panel.
     */
    private ViewGroup items() {
        return (ViewGroup) activity.findViewById(R.id.panel_items);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private SeekBar slider(int id) {
        return (SeekBar) activity.findViewById(id);
    }

    /**
     * Reads the bitmap in TemplateView.pictureView; the cast throws ClassCastException if that
     * drawable is not a BitmapDrawable.
     */
    private static Bitmap shown() {
        return ((BitmapDrawable) TemplateView.pictureView.getDrawable()).getBitmap();
    }

    /**
     * Decodes an app asset so a test can take its expected pixel colour from the same file the
     * screen draws.
     */
    private Bitmap asset(String name) throws Exception {
        return BitmapFactory.decodeStream(activity.getAssets().open(name));
    }

    /**
     * Runs the main looper's pending tasks; needed after clicks whose dialogs or follow-up work
     * are posted rather than run at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<StickerItem> stickers() {
        return PhotoCollageActivity.templateView.canvasView.getStickers();
    }

    @Test
    public void opensWithTheFirstTemplateAndTheTemplateStrip() throws Exception {
        open(3);
        // template 0 for three: a column on the left, two cells on the right
        assertEquals(Color.RED, colorAt(0.1f, 0.5f));
        assertEquals(Color.BLUE, colorAt(0.55f, 0.25f));
        assertEquals(Color.GREEN, colorAt(0.55f, 0.75f));
        // The template strip hangs on subFunctionLayout right after opening, with no click.
        assertSame(PhotoCollageActivity.subFunctionLayout, PhotoCollageActivity.templatePanel.getParent());
    }

    @Test
    public void anotherTemplateRelaysThePhotos() throws Exception {
        open(3);
        // In the first template, x = 0.36 lies inside the left column near its right edge. With
        // three equal columns the boundaries fall at about 0.333 and 0.667, so 0.36 lands in the
        // second column (blue) and 0.69 in the third (green).
        assertEquals(Color.YELLOW, colorAt(0.36f, 0.5f));
        // The panel's first child holds the strip as its own first child; index 2 is the third
        // template.
        ViewGroup strip = (ViewGroup) ((ViewGroup) PhotoCollageActivity.templatePanel.getChildAt(0)).getChildAt(0);
        strip.getChildAt(2).performClick(); // three columns
        assertEquals(Color.BLUE, colorAt(0.36f, 0.5f));
        assertEquals(Color.GREEN, colorAt(0.69f, 0.5f));
    }

    @Test
    public void adjustPanelReshapesTheCollageAndReopensWithItsValues() throws Exception {
        open(2);
        bar(Item.Adjust);
        // Parallel arrays: slider id, the progress to set, and the point that progress must turn
        // into background.
        int[] ids = {R.id.panel_adjust_outer, R.id.panel_adjust_inner, R.id.panel_adjust_corner, R.id.panel_adjust_rotation};
        int[] values = {20, 20, 40, 25};
        // a point each change turns from photo to background
        float[][] points = {{0.03f, 0.5f}, {0.485f, 0.5f}, {0.06f, 0.06f}, {0.08f, 0.5f}};
        // Each point is checked to be photo before its slider moves and white after. The changes
        // pile up, because nothing is reset between sliders.
        for (int i = 0; i < ids.length; i++) {
            assertNotEquals(Color.WHITE, colorAt(points[i][0], points[i][1]));
            slider(ids[i]).setProgress(values[i]);
            assertEquals(Color.WHITE, colorAt(points[i][0], points[i][1]));
        }
        // A second tap on Adjust closes the panel and clears the static adjustPanel. Reopening
        // must load each slider from the collage's current values rather than from defaults.
        bar(Item.Adjust);
        assertNull(PhotoCollageActivity.adjustPanel);
        bar(Item.Adjust);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], slider(ids[i]).getProgress());
        }
    }

    @Test
    public void backgroundPanelSetsColourGradientAndImage() throws Exception {
        open(2);
        bar(Item.Background);
        items().getChildAt(1).performClick(); // black
        // x = 0.005 lies in the outer border, where the background shows.
        assertEquals(Color.BLACK, colorAt(0.005f, 0.5f));
        items().getChildAt(7).performClick(); // orange to amber, top to bottom
        int top = colorAt(0.5f, 0.002f);
        int bottom = colorAt(0.5f, 0.998f);
        // The thresholds tell orange (green channel below 0x95) from amber (green above 0xCC). A
        // gradient drawn upside down or flat fails one of the two checks.
        assertTrue(Color.red(top) > 240 && Color.green(top) < 0x95);
        assertTrue(Color.red(bottom) > 240 && Color.green(bottom) > 0xCC);
        items().getChildAt(14).performClick(); // bg_0, stretched
        // The image is expected stretched over the background, so its left-edge pixel at (0, 32)
        // must match the collage's far left at mid height.
        assertEquals(asset("bg/bg_0.png").getPixel(0, 32), colorAt(0.003f, 0.5f));
    }

    /** Opens the text dialog from the bottom bar. */
    private Dialog textDialog() {
        bar(Item.label);
        // The dialog is shown by posted work; without idling, getLatestDialog could return an
        // older dialog.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the colour wheel's dot of the given colour, then OK. */
    private static void pickColour(int color) {
        // Renders the colour dialog into a 720 by 1280 bitmap and scans row by row for the first
        // pixel exactly equal to the colour. It taps 3 pixels right of and below that pixel, then
        // presses OK and idles. Only an exact ARGB match counts, so a dot drawn only in blended
        // shades is never found.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View decor = dialog.getWindow().getDecorView();
        Bitmap shot = TestPhotos.draw(decor, 720, 1280);
        for (int y = 0; y < 1280; y++) {
            for (int x = 0; x < 720; x++) {
                if (shot.getPixel(x, y) == color) {
                    TestPhotos.tap(decor, x + 3, y + 3);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    idle();
                    return;
                }
            }
        }
        // Reached only when no pixel matched, so a wheel without that exact colour fails the test
        // here.
        throw new AssertionError("no such colour");
    }

    @Test
    public void textDialogMakesTextStickersInTheChosenFontColourAndBackground() throws Exception {
        open(2);
        Dialog dialog = textDialog();
        // Done with empty text closes the dialog and adds no sticker.
        dialog.findViewById(R.id.action_done).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, stickers().size());

        dialog = textDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hi");
        // The name preview follows the EditText as it changes.
        assertEquals("Hi", ((TextView) dialog.findViewById(R.id.TextviewName)).getText().toString());
        dialog.findViewById(R.id.ivfont).performClick();
        idle();
        ViewGroup fonts = (ViewGroup) dialog.findViewById(R.id.gridViewFont);
        ((ViewGroup) fonts.getChildAt(4)).getChildAt(0).performClick();
        dialog.findViewById(R.id.tvcolor).performClick();
        idle();
        pickColour(Color.RED);
        // The toast shows the chosen colour as #AARRGGBB, here #FFFF0000 for opaque red.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("#FFFF0000"));
        dialog.findViewById(R.id.action_done).performClick();
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "5.ttf");
        // sameAs compares pixel by pixel, so the sticker must be exactly what createTextBitmap
        // makes for "Hi" at size 400 in red with that font.
        assertTrue(activity.createTextBitmap("Hi", 400, Color.RED, font).sameAs(stickers().get(0).getSticker().bitmap));

        // The third dialog sets no font or colour, yet the expected bitmap uses red and 5.ttf, so
        // the dialog keeps the previous choices.
        dialog = textDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hi");
        dialog.findViewById(R.id.ivtext).performClick();
        idle();
        ViewGroup grounds = (ViewGroup) dialog.findViewById(R.id.gridViewBackground);
        ((ViewGroup) grounds.getChildAt(3)).getChildAt(0).performClick();
        dialog.findViewById(R.id.action_done).performClick();
        Bitmap ground = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ground_2);
        // With a background picked, the sticker is built by createTextBitmapOnImage at size 300
        // over ground_2, the fourth background cell.
        assertTrue(activity.createTextBitmapOnImage("Hi", 300, Color.RED, font, ground).sameAs(stickers().get(1).getSticker().bitmap));
    }

    @Test
    public void frameFromThePanelStaysAfterResumeAndRatio() throws Exception {
        open(2);
        bar(Item.Frame);
        items().getChildAt(2).performClick(); // a red border
        // The pixel at (1, 150) of frame_2 is taken as the frame's edge colour.
        int red = asset("frame/frame_2.png").getPixel(1, 150);
        assertEquals(red, colorAt(0.01f, 0.5f));
        // x = 0.2 still shows the red photo, so the frame covers only the edge.
        assertEquals(Color.RED, colorAt(0.2f, 0.5f));
        // The frame must survive pause and resume.
        controller.pause().resume();
        assertEquals(red, colorAt(0.01f, 0.5f));
        bar(Item.Common);
        PhotoCollageActivity.commonPanel.getChildAt(1).performClick(); // ratio 3:4
        // The ratio change settles through delayed main-looper work, so 50 ms are run before the
        // collage is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // After the change to 3:4 the frame must follow the new bottom edge.
        assertEquals(red, colorAt(0.5f, 0.995f));
        assertEquals(Color.RED, colorAt(0.2f, 0.5f));
    }

    @Test
    public void stickerPanelAddsStickersUpToEight() throws Exception {
        open(2);
        // Each add closes the sticker panel, so the bar is tapped again before every add.
        for (int i = 0; i < 8; i++) {
            bar(Item.Sticker);
            ((ViewGroup) activity.findViewById(R.id.panel_sticker_grid)).getChildAt(0).performClick();
            assertNull(PhotoCollageActivity.stickerPanel);
        }
        assertEquals(8, stickers().size());
        // Stickers are placed at the collage centre; emoji_1's pixel at (48, 48) must show at
        // (0.5, 0.5).
        assertEquals(asset("sticker/emoji/emoji_1.png").getPixel(48, 48), colorAt(0.5f, 0.5f));
        // A ninth add is refused: the count stays eight, the limit toast shows and the panel stays
        // attached.
        bar(Item.Sticker);
        ((ViewGroup) activity.findViewById(R.id.panel_sticker_grid)).getChildAt(0).performClick();
        assertEquals(8, stickers().size());
        assertEquals(activity.getString(R.string.max_sticker_toast), ShadowToast.getTextOfLatestToast());
        assertSame(PhotoCollageActivity.subFunctionLayout, PhotoCollageActivity.stickerPanel.getParent());
    }

    @Test
    public void stickerPickerFromTheMoreButton() throws Exception {
        open(2);
        bar(Item.Sticker);
        click(R.id.panel_sticker_more);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The picker is started for a result with request code 291, which the result path below
        // must match.
        assertEquals(291, started.requestCode);
        StickerPickerActivity picker = Robolectric.buildActivity(StickerPickerActivity.class, started.intent).setup().get();
        ((ViewGroup) picker.findViewById(R.id.sticker_picker_grid)).getChildAt(4).performClick(); // heart_1
        // Choosing a sticker finishes the picker with its result.
        assertTrue(picker.isFinishing());
        shadow.receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, stickers().size());
        assertEquals(asset("sticker/heart/heart_1.png").getPixel(48, 48), colorAt(0.5f, 0.5f));
        assertNull(PhotoCollageActivity.stickerPanel);

        // A second picker is left with back. Its result code and no data must leave the sticker
        // list unchanged and the sticker panel open.
        picker = Robolectric.buildActivity(StickerPickerActivity.class, started.intent).setup().get();
        picker.onBackPressed();
        // Pausing before the result and resuming after it follows the order Android uses when
        // returning from a started activity.
        controller.pause();
        shadow.receiveResult(started.intent, shadowOf(picker).getResultCode(), null);
        controller.resume();
        assertSame(PhotoCollageActivity.subFunctionLayout, PhotoCollageActivity.stickerPanel.getParent());

        // A result naming stickerType "7" must fail with the toast shown and add nothing.
        shadow.receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("stickerResName", "heart_1.png").putExtra("stickerType", "7"));
        assertEquals("Sticker Add faile !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stickers().size());
    }

    @Test
    public void commonPanelShadowGradientAndWhite() throws Exception {
        open(2);
        // A point just below a photo cell; it is white until a shadow falls on it.
        float belowCell = 0.993f;
        assertEquals(Color.WHITE, colorAt(0.25f, belowCell));
        bar(Item.Common);
        ViewGroup common = PhotoCollageActivity.commonPanel;
        // Shadow also puts its strength slider into seekBarContainer. Strength 0 must clear the
        // shadow, and 25 must darken the point below red 200.
        common.getChildAt(4).performClick(); // shadow with its strength slider
        assertTrue(Color.red(colorAt(0.25f, belowCell)) < 240);
        SeekBar strength = (SeekBar) PhotoCollageActivity.seekBarContainer.getChildAt(0);
        strength.setProgress(0);
        assertEquals(Color.WHITE, colorAt(0.25f, belowCell));
        strength.setProgress(25);
        assertTrue(Color.red(colorAt(0.25f, belowCell)) < 200);
        // The gradient panel opens on subFunctionLayout. Its first gradient must make the top edge
        // orange (green below 0x95), and its close button must detach the panel.
        common.getChildAt(3).performClick(); // the gradient panel
        GradientPanelView gradients = PhotoCollageActivity.gradientPanel;
        assertSame(PhotoCollageActivity.subFunctionLayout, gradients.getParent());
        ((ViewGroup) gradients.findViewById(R.id.panel_items)).getChildAt(0).performClick();
        assertTrue(Color.green(colorAt(0.5f, 0.002f)) < 0x95);
        gradients.findViewById(R.id.panel_close).performClick();
        assertNull(gradients.getParent());
        // The first common item must turn off both the shadow and the gradient, leaving white.
        common.getChildAt(0).performClick(); // shadow off, white
        assertEquals(Color.WHITE, colorAt(0.25f, belowCell));
        assertEquals(Color.WHITE, colorAt(0.5f, 0.002f));
    }

    @Test
    public void sliderToolsKeepOnOkAndRestoreOnCancel() throws Exception {
        open(2);
        // Tapping the first cell selects its photo: the photo tools and swiplayout show, the
        // template bar hides, and currentBitmap is that photo.
        tap(0.25f, 0.5f);
        assertEquals(View.VISIBLE, visibility(R.id.bottomSubFunctions));
        assertEquals(View.VISIBLE, visibility(R.id.swiplayout));
        assertEquals(View.GONE, visibility(R.id.viewTemplateBottomBar1));
        assertSame(photos.get(0), TemplateView.currentBitmap);
        // tool, its slider, a value to cancel, a value to keep, OK, cancel
        Object[][] tools = {
                {R.id.contrast, PhotoCollageActivity.contrastSeekBar, 80, 30, PhotoCollageActivity.okContrastButton, PhotoCollageActivity.cancelContrastButton},
                {R.id.sharpen, PhotoCollageActivity.sharpnessSeekBar, 50, 100, PhotoCollageActivity.okSharpnessButton, PhotoCollageActivity.cancelSharpnessButton},
                {R.id.blur, PhotoCollageActivity.blurSeekBar, 100, 200, PhotoCollageActivity.okBlurButton, PhotoCollageActivity.cancelBlurButton}};
        // For each tool, a slider change only previews: the shown bitmap changes while the list
        // does not, and cancel restores the same object. On OK, the list entry is replaced by a
        // bitmap with different pixels, and that bitmap is shown. before is read again on each
        // pass, so every tool starts from the bitmap the previous tool kept.
        for (Object[] tool : tools) {
            Bitmap before = photos.get(0);
            click((Integer) tool[0]);
            ((SeekBar) tool[1]).setProgress((Integer) tool[2]);
            assertNotSame(before, shown());
            ((View) tool[5]).performClick();
            assertSame(before, photos.get(0));
            assertSame(before, shown());
            click((Integer) tool[0]);
            ((SeekBar) tool[1]).setProgress((Integer) tool[3]);
            ((View) tool[4]).performClick();
            assertFalse(before.sameAs(photos.get(0)));
            assertSame(photos.get(0), shown());
        }
        controller.recreate(); // a turn of the phone, with no photo selected after it
    }

    @Test
    public void blendAndEffectStripKeepOnOkAndRestoreOnClose() throws Exception {
        open(2);
        tap(0.25f, 0.5f);
        Bitmap before = photos.get(0);
        // Blend thumbnails sit in the first child of blendList; child 1 is a blend that changes
        // the photo.
        ViewGroup blends = (ViewGroup) PhotoCollageActivity.blendList.getChildAt(0);
        click(R.id.blend);
        blends.getChildAt(1).performClick();
        assertNotSame(before, shown());
        // Close drops the preview and shows the stored photo again.
        PhotoCollageActivity.closeBlendButton.performClick();
        assertSame(before, photos.get(0));
        assertSame(before, shown());
        click(R.id.blend);
        blends.getChildAt(1).performClick();
        // OK stores the blend, hides blendLayout and keeps the photo tools open.
        PhotoCollageActivity.okBlendButton.performClick();
        assertFalse(before.sameAs(photos.get(0)));
        assertEquals(View.GONE, PhotoCollageActivity.blendLayout.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.bottomSubFunctions));

        click(R.id.effect);
        EffectBarView strip = TemplateView.effectView;
        assertSame(PhotoCollageActivity.subFunctionLayout, strip.getParent());
        ViewGroup selector = (ViewGroup) strip.getChildAt(0);
        // The filter thumbnails sit two levels inside the selector.
        ViewGroup filters = (ViewGroup) ((ViewGroup) selector.getChildAt(0)).getChildAt(0);
        filters.getChildAt(1).performClick(); // grey
        // Closing the strip removes it through posted work, hence the idle before checking its
        // parent.
        LibCollageViewSelectorFilter.closeButton.performClick(); // OK
        idle();
        assertNull(strip.getParent());
        // A grey pixel has equal red, green and blue channels.
        int p = photos.get(0).getPixel(10, 75);
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        assertSame(photos.get(0), shown());
        // Reset puts back the entry from originalBitmaps as the same object.
        click(R.id.reset);
        click(R.id.contrast); // the closed strip writes nothing back
        assertSame(PhotoCollageActivity.originalBitmaps.get(0), photos.get(0));
        assertSame(photos.get(0), shown());
        PhotoCollageActivity.cancelContrastButton.performClick();
        click(R.id.effect); // one tap opens the strip again
        assertSame(PhotoCollageActivity.subFunctionLayout, TemplateView.effectView.getParent());
    }

    @Test
    public void rotateMirrorResetAndChangePhoto() throws Exception {
        open(2);
        tap(0.25f, 0.5f);
        // Rotating turns the first photo's left edge (red) to the top and its right edge (yellow)
        // to the bottom, and the width becomes 150.
        click(R.id.rorate);
        Bitmap turned = photos.get(0);
        assertEquals(150, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(75, 10));
        assertEquals(Color.YELLOW, turned.getPixel(75, 190));
        click(R.id.reset);
        assertSame(PhotoCollageActivity.originalBitmaps.get(0), photos.get(0));
        // Reset first, so the mirror acts on the original: yellow moves to the left edge and red
        // to the right.
        click(R.id.mirror);
        assertEquals(Color.YELLOW, photos.get(0).getPixel(10, 75));
        assertEquals(Color.RED, photos.get(0).getPixel(190, 75));

        click(R.id.changePhoto);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery pick must use request code 12345, which the result below is delivered
        // against.
        assertEquals(12345, pick.requestCode);
        Bitmap before = photos.get(0);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(TestPhotos.uris(5).get(4))));
        // (Robolectric's MediaStore.getBitmap gives a blank stand-in picture)
        assertNotSame(before, photos.get(0));
        // The picked photo replaces the entry in templateBitmaps and originalBitmaps, becomes
        // currentBitmap and is shown.
        assertSame(photos.get(0), PhotoCollageActivity.originalBitmaps.get(0));
        assertSame(photos.get(0), TemplateView.currentBitmap);
        assertSame(photos.get(0), shown());
    }

    @Test
    public void swapTwoPhotosThenDismiss() throws Exception {
        open(2);
        Bitmap first = photos.get(0);
        Bitmap second = photos.get(1);
        tap(0.25f, 0.5f);
        // Swap shows the hint. The next tap on another cell exchanges the two list entries, hides
        // the hint and redraws, so blue is now on the left.
        click(R.id.swip);
        TextView hint = (TextView) activity.findViewById(R.id.txtmessage);
        assertEquals(View.VISIBLE, hint.getVisibility());
        tap(0.75f, 0.5f);
        assertSame(second, photos.get(0));
        assertSame(first, photos.get(1));
        assertEquals(View.INVISIBLE, hint.getVisibility());
        assertEquals(Color.BLUE, colorAt(0.1f, 0.5f));
        tap(0.25f, 0.5f);
        click(R.id.reset); // puts back the swapped photo's own original
        assertEquals(Color.BLUE, colorAt(0.1f, 0.5f));
        // Dismiss hides the photo tools and brings back the template bar.
        click(R.id.dismis);
        assertEquals(View.GONE, visibility(R.id.bottomSubFunctions));
        assertEquals(View.VISIBLE, visibility(R.id.viewTemplateBottomBar1));
    }

    @Test
    public void shareSavesTheCollageWithoutMarksAndShowsIt() throws Exception {
        open(2);
        bar(Item.Sticker);
        ((ViewGroup) activity.findViewById(R.id.panel_sticker_grid)).getChildAt(0).performClick();
        tap(0.1f, 0.5f); // the selected sticker and photo are saved without their marks
        ViewGroup topBar = (ViewGroup) activity.findViewById(R.id.templateTopBar);
        // The Share button is found by its text among the top bar's children, so every child there
        // must be a TextView.
        for (int i = 0; i < topBar.getChildCount(); i++) {
            if ("Share".equals(((TextView) topBar.getChildAt(i)).getText().toString())) {
                topBar.getChildAt(i).performClick();
            }
        }
        // Saving finishes off the test thread, so the test waits until the share screen's start is
        // recorded.
        TestPhotos.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file's path is kept in AppState.savedPath and must end in .jpg.
        assertTrue(AppState.savedPath.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(AppState.savedPath);
        assertEquals(720, saved.getWidth()); // the collage alone, with no bands
        assertEquals(720, saved.getHeight());
        // no orange mark on the photo's edge, the photo, no frame on the sticker's top edge
        int mid = saved.getHeight() / 2;
        // Each row is x, y and the colour expected there. The tolerance of 60 per channel allows
        // for JPEG loss. Green must stay low, since neither red nor blue has green.
        int[][] points = {{13, mid, Color.RED}, {72, mid, Color.RED}, {450, 180, Color.BLUE}};
        for (int[] p : points) {
            int c = saved.getPixel(p[0], p[1]);
            assertTrue(Math.abs(Color.red(c) - Color.red(p[2])) < 60 && Color.green(c) < 60
                    && Math.abs(Color.blue(c) - Color.blue(p[2])) < 60);
        }
        // The share screen must show the saved image at its width.
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        ImageView image = (ImageView) screen.findViewById(R.id.share_image);
        assertEquals(saved.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backClosesThePanelThenAsksToLeave() throws Exception {
        open(2);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back closes the template strip that opening showed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(PhotoCollageActivity.templatePanel);
        // With no panel open, back asks to leave; in this dialog the positive button stays and the
        // negative button leaves.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.com_back_title), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // stay
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The top bar's back container opens the same leave dialog.
        click(R.id.ly_back_container);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // leave
        idle();
        assertTrue(activity.isFinishing());
    }

    // Rules the jobs rest on

    @Test
    public void templatesForEachCountFillTheCollageWithoutOverlap() {
        // A plain Activity is enough as the adapter's context.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        for (int n = 1; n <= 9; n++) {
            TemplateAdapter adapter = new TemplateAdapter(context, n);
            // Every photo count from 1 to 9 has three or four templates, and asking one past the
            // end gives null.
            assertTrue(adapter.getCount() >= 3 && adapter.getCount() <= 4);
            assertNull(adapter.getTemplate(adapter.getCount()));
            for (int t = 0; t < adapter.getCount(); t++) {
                float[][] cells = adapter.getTemplate(t).getCells();
                assertEquals(n, cells.length);
                float area = 0;
                for (int i = 0; i < n; i++) {
                    float[] c = cells[i];
                    // A cell is left, top, right, bottom as fractions, with left below right and
                    // top below bottom, all within 0 to 1.
                    assertTrue(0 <= c[0] && c[0] < c[2] && c[2] <= 1 && 0 <= c[1] && c[1] < c[3] && c[3] <= 1);
                    area += (c[2] - c[0]) * (c[3] - c[1]);
                    for (int j = 0; j < i; j++) {
                        float[] d = cells[j];
                        // Two cells must be apart on x or on y, within 1e-5 for shared edges. For
                        // example, [0, 0, 0.5, 1] and [0.5, 0, 1, 1] pass, because 0.5 <= 0.5 +
                        // 1e-5.
                        float e = 1e-5f;
                        assertTrue(c[2] <= d[0] + e || d[2] <= c[0] + e || c[3] <= d[1] + e || d[3] <= c[1] + e);
                    }
                }
                // Cells must cover the whole collage (area 1), except single-photo templates after
                // the first, which may leave space.
                if (n > 1 || t == 0) {
                    assertEquals(1, area, 1e-4);
                }
            }
        }
        // With a 200 by 150 photo, the single cell keeps that shape: its width over its height
        // equals 200 / 150, about 1.333, and its centre sits at y = 0.5.
        float[] one = new TemplateAdapter(context, 1, 200, 150).getTemplate(0).getCells()[0];
        assertEquals(200 / 150f, (one[2] - one[0]) / (one[3] - one[1]), 1e-4);
        assertEquals(0.5f, (one[1] + one[3]) / 2, 1e-4);
    }

    @Test
    public void rotationSliderIsOffsetBy15AndSnapsNearTheMiddle() throws Exception {
        open(2);
        bar(Item.Adjust);
        SeekBar rotation = slider(R.id.panel_adjust_rotation);
        // Progress 15 means 0 degrees. Degrees are progress minus 15, snapped to 0 within 2 of the
        // middle: 13 and 17 give 0, 12 gives -3, 18 gives 3, and the ends 0 and 30 give -15 and
        // 15.
        assertEquals(15, rotation.getProgress());
        int[][] cases = {{13, 0}, {17, 0}, {12, -3}, {18, 3}, {30, 15}, {0, -15}};
        for (int[] c : cases) {
            rotation.setProgress(c[0]);
            assertEquals(c[1], PhotoCollageActivity.templateView.getRotationDegree());
        }
    }

    @Test
    public void ratioCyclesSquareTallWideSquare() throws Exception {
        open(2);
        TemplateView view = PhotoCollageActivity.templateView;
        bar(Item.Common);
        // Height over width after each click: 4/3, then 3/4, then back to square. The layout width
        // must match the collage width, and the left photo must stay at x = 0.1.
        float[] ratios = {4 / 3f, 3 / 4f, 1};
        for (float ratio : ratios) {
            PhotoCollageActivity.commonPanel.getChildAt(1).performClick();
            assertEquals(ratio, view.getCollageHeight() / (float) view.getCollageWidth(), 0.01f);
            assertEquals(view.getCollageWidth(), view.getLayoutParams().width);
            assertEquals(Color.RED, colorAt(0.1f, 0.5f));
        }
    }
}
