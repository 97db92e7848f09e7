/*
 * Robolectric tests of the launcher. Each of the three buttons starts an ACTION_GET_CONTENT pick.
 * A returned ClipData of photo Uris then starts the screen at the same index of
 * MainActivity.SCREENS, with the Uris as the "uris" string list. A cancelled pick starts nothing.
 */
package daily.tools.photocollage.maker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order must match MainActivity.SCREENS, because button i is checked against screen i.
     */
    private static final int[] BUTTONS = {R.id.main_free, R.id.main_template, R.id.main_frame};

    @Test
    public void eachButtonStartsItsScreenWithThePickedPhotos() {
        for (int i = 0; i < BUTTONS.length; i++) {
            // A new launcher for each button, so the shadow's queue of started intents holds only
            // this button's intents.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(main);
            main.findViewById(BUTTONS[i]).performClick();
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Ten Uris, 0 to 9: one more than any template has cells for.
            ClipData clip = ClipData.newRawUri("", Uri.parse("file:///0.png"));
            for (int n = 1; n < 10; n++) {
                clip.addItem(new ClipData.Item(Uri.parse("file:///" + n + ".png")));
            }
            Intent picked = new Intent();
            picked.setClipData(clip);
            shadow.receiveResult(pick, Activity.RESULT_OK, picked);
            Intent screen = shadow.getNextStartedActivity();
            assertEquals(MainActivity.SCREENS[i].getName(), screen.getComponent().getClassName());
            // the template screens take the first 9: they have no template for more
            List<String> uris = screen.getStringArrayListExtra("uris");
            // The free screen, index 0, keeps all ten.
            assertEquals(i == 0 ? 10 : 9, uris.size());
            // The Uris kept are the first ones, in order.
            assertEquals("file:///8.png", uris.get(8));
        }
    }

    @Test
    public void aCancelledPickStartsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_free).performClick();
        // Taking the pick intent off the queue means the assertNull below sees only what the
        // cancelled result started.
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
