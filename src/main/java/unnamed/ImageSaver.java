/*
 * Writes a bitmap into the shared image collection on a worker thread and reports the outcome on
 * the main thread. It first inserts a MediaStore row with the folder, a time-stamped name and the
 * MIME type that matches the format. It then compresses the bitmap into that row's output stream
 * and reads back the row's file path. Success and every failure both reach the SaveCallback
 * through LayoutHelper.handler.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/** Saves a picture through MediaStore, off the UI thread. */
public class ImageSaver {

    public static void saveImage(final Context context, final Bitmap bitmap, final SaveDirectory dir,
                                 final Bitmap.CompressFormat format, final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only PNG gets .png and image/png; any other format is named and typed as
                    // JPEG.
                    boolean png = format == Bitmap.CompressFormat.PNG;
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, dir.relativePath);
                    // The millisecond timestamp gives names like collage_<millis>.jpg, so saves
                    // made at different times get different names.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "collage_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
                    values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
                    final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        // A refused insert is turned into an exception so it takes the same
                        // onError path as any other failure.
                        throw new IOException("MediaStore refused the picture");
                    }
                    OutputStream out = resolver.openOutputStream(uri);
                    try {
                        // PNG is lossless and ignores the quality of 95; the finally closes the
                        // stream even when compress throws.
                        bitmap.compress(format, 95, out);
                    } finally {
                        out.close();
                    }
                    // Reads the DATA column of the new row so the callback gets a file path as
                    // well as the content Uri.
                    Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    cursor.moveToFirst();
                    final String path = cursor.getString(0);
                    cursor.close();
                    LayoutHelper.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(path, uri);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception above, from the insert, the write or the query, is passed to
                    // onError on the main thread.
                    LayoutHelper.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
