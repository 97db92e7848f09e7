package daily.tools.photocollage.maker.data;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import daily.tools.photocollage.maker.R;
import unnamed.AppState;

/**
 * Shows the saved collage and sends it to another app. The free screen passes the picture's
 * Uri as the extra "uri"; the template screens pass nothing, and the picture is then the one
 * at AppState.savedPath.
 */
public class ShareActivity extends Activity {
    private Uri shareUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ImageView image = (ImageView) findViewById(R.id.share_image);
        String extra = getIntent().getStringExtra("uri");
        if (extra != null) {
            shareUri = Uri.parse(extra);
            image.setImageURI(shareUri);
        } else if (AppState.savedPath != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(AppState.savedPath));
            shareUri = findMediaUri(AppState.savedPath);
        }
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, shareUri);
                startActivity(Intent.createChooser(send, "Share"));
            }
        });
    }

    /** The MediaStore Uri of a saved file, or null when MediaStore doesn't list it. */
    private Uri findMediaUri(String path) {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
