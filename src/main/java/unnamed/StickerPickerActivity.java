package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import daily.tools.photocollage.maker.R;

/**
 * Shows the stickers of every group. A tapped one is returned with RESULT_OK and the extras
 * "stickerResName" (its name) and "stickerType" ("1".."4" for EMOJI, HEART, CUTE, COMICS);
 * leaving with Back returns 256, which makes the screen open its sticker panel again.
 */
public class StickerPickerActivity extends Activity {
    public static final int RESULT_REOPEN_PANEL = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_picker);
        GridLayout grid = (GridLayout) findViewById(R.id.sticker_picker_grid);
        StickerLibrary library = new StickerLibrary(this);
        for (StickerLibrary.StickerType type : StickerLibrary.StickerType.values()) {
            final String typeNumber = String.valueOf(type.ordinal() + 1);
            StickerManager manager = library.getManager(type);
            manager.init();
            for (int i = 0; i < manager.getCount(); i++) {
                final ImageRes res = manager.getImageRes(i);
                ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.panel_sticker_item, grid, false);
                view.setImageBitmap(res.getBitmap());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK, new Intent().putExtra("stickerResName", res.getName())
                                .putExtra("stickerType", typeNumber));
                        finish();
                    }
                });
                grid.addView(view);
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_REOPEN_PANEL);
        finish();
    }
}
