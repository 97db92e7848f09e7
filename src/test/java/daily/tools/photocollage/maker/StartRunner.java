/*
 * Drives the real launcher through to a chosen screen and renders it. The press opens the pick,
 * which is answered through the shadow with a ClipData built from the given paths. Robolectric
 * only records the intent the launcher then starts, so the screen is built here from that intent.
 * The main looper is pumped so background loading can finish, and the decor view is drawn to a
 * PNG.
 */
package daily.tools.photocollage.maker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host: starts the launcher, presses the button of -Dscreen (free, template or frame),
 * answers the image picker with the files of -Dphotos (comma separated), lets the screen load and
 * writes a PNG of it, whose path it prints. Run: mvn -q test -Dtest=StartRunner -Dscreen=free -Dphotos=a.png,b.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        List<String> screens = Arrays.asList("free", "template", "frame");
        // An unknown -Dscreen gives -1, so the array index below throws.
        int button = screens.indexOf(System.getProperty("screen", "free"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(new int[]{R.id.main_free, R.id.main_template, R.id.main_frame}[button]).performClick();
        ClipData clip = null;
        // With -Dphotos empty, the single empty path resolves to the working directory.
        for (String path : System.getProperty("photos", "").split(",")) {
            Uri uri = Uri.fromFile(new File(path).getAbsoluteFile());
            // The first path creates the clip; the others are added as further items.
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        Intent screenIntent = shadowOf(main).getNextStartedActivity();
        // SCREENS holds classes, and asSubclass types the one at this index for buildActivity.
        Activity screen = Robolectric.buildActivity(MainActivity.SCREENS[button].asSubclass(Activity.class), screenIntent).setup().get();
        // 50 rounds of idling with a 40ms sleep, about two seconds, let background loads post
        // their results.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        // 720x1280 pixels is the 360x640dp of the Config at xhdpi's 2x density.
        Bitmap shot = TestPhotos.draw(screen.getWindow().getDecorView(), 720, 1280);
        // The path is relative to the working directory, under target.
        File png = new File("target/screen-" + screens.get(button) + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
