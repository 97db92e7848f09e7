package daily.tools.photocollage.maker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import daily.tools.photocollage.maker.data.TemplateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos to open the screens with, and waiting for the screens' background work. */
public class TestPhotos {
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN};

    /**
     * Writes {@code count} 200x150 PNG photos and returns their file Uris. Photo i is split:
     * its left half in colour i, its right half yellow, so that turns and mirrors show.
     */
    public static ArrayList<String> uris(int count) throws IOException {
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.YELLOW);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 150; y++) {
                    bitmap.setPixel(x, y, COLORS[i % COLORS.length]);
                }
            }
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add("file://" + file.getAbsolutePath());
        }
        return uris;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lays the view out at the given size and draws it into a new bitmap. */
    public static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger touch of the given action at (x, y) of the view. */
    public static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger tap (down, then up) at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger tap through the activity's window, laid out at 720x1280, at (fx, fy) of the view's size. */
    public static void tapIn(Activity activity, View view, float fx, float fy) {
        View decor = activity.getWindow().getDecorView();
        draw(decor, 720, 1280);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(decor, at[0] + fx * view.getWidth(), at[1] + fy * view.getHeight());
    }

    /** The template collage's colour at (fx, fy), fractions of its size. */
    public static int colorAt(TemplateView view, float fx, float fy) {
        Bitmap shot = draw(view, view.getCollageWidth(), view.getCollageHeight());
        return shot.getPixel((int) (fx * shot.getWidth()), (int) (fy * shot.getHeight()));
    }
}
