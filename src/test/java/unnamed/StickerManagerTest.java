/*
 * Checks every sticker group the library offers: after the test attaches a context and calls init,
 * each group must list at least one sticker, each listed sticker looked up again by its name must
 * match by image file and yield a bitmap, and an unknown name must yield null.
 */
package unnamed;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A sticker's name finds it again in its group (the screens add a sticker returned by name), and
 * a name the group lacks finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerManagerTest {
    @Test
    public void namesFindTheirStickersAndUnknownNamesNothing() {
        Context context = RuntimeEnvironment.getApplication();
        StickerLibrary library = new StickerLibrary(context);
        for (StickerLibrary.StickerType type : StickerLibrary.StickerType.values()) {
            StickerManager group = library.getManager(type);
            group.attach(context);
            group.init();
            // The type name is the failure message, so an empty group is named.
            assertTrue(type.name(), group.getCount() > 0);
            for (int i = 0; i < group.getCount(); i++) {
                ImageRes listed = group.getImageRes(i);
                ImageRes named = group.getImageRes(listed.getName());
                // Matches by image file name, not by object identity.
                assertEquals(listed.getImageFileName(), named.getImageFileName());
                assertNotNull(listed.getImageFileName(), named.getBitmap());
            }
            // An absent name is expected to return null rather than throw.
            assertNull(group.getImageRes("no_such_sticker.png"));
        }
    }
}
