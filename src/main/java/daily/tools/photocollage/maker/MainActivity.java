/*
 * Three buttons each open the system image picker for several images, with the button's position
 * as the request code. The result maps that code back into SCREENS and starts the chosen screen
 * with the picked Uris as strings.
 */
package daily.tools.photocollage.maker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import daily.tools.photocollage.maker.data.FreeCollageActivity;
import unnamed.CollageEditorActivity;
import unnamed.PhotoCollageActivity;

/**
 * The start: a button per collage screen. A button opens the image picker; the picked images
 * start that screen with their Uris as the extra "uris".
 */
public class MainActivity extends Activity {
    /** The screens, indexed by the picker's request code. */
    static final Class<?>[] SCREENS = {FreeCollageActivity.class, PhotoCollageActivity.class, CollageEditorActivity.class};
    /**
     * BUTTONS[i] pairs with SCREENS[i] through the request code, so both arrays must keep the same
     * order and length.
     */
    private static final int[] BUTTONS = {R.id.main_free, R.id.main_template, R.id.main_frame};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < BUTTONS.length; i++) {
            // The listener captures this copy of i as its request code, so each button reports its
            // own position.
            final int requestCode = i;
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    // With several images the picker answers in ClipData; with a single one it may
                    // answer only through getData, which onActivityResult also reads.
                    pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(pick, requestCode);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty pick returns here and starts no screen.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri().toString());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData().toString());
        }
        // The template screens have templates for 1 to 9 photos.
        if (SCREENS[requestCode] != FreeCollageActivity.class && uris.size() > 9) {
            // For example, 12 picked for a template screen drops items 9 to 11 and keeps the first
            // 9, while the free screen keeps all 12.
            uris.subList(9, uris.size()).clear();
        }
        // When neither ClipData nor getData held an image, no screen starts.
        if (!uris.isEmpty()) {
            startActivity(new Intent(this, SCREENS[requestCode]).putStringArrayListExtra("uris", uris));
        }
    }
}
