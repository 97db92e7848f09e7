/*
 * Decodes a list of content Uris into downscaled, mutable bitmaps on a background thread and
 * returns them on the main thread through a listener. load calls onLoadStart on the caller's
 * thread and then starts a new thread. That thread runs decode on each Uri in order and keeps the
 * non-null results. It posts the list to LayoutHelper.handler, where onBitmapsLoaded and onLoadEnd
 * run back to back. decode opens each Uri twice: once for its bounds and once for the sampled
 * pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Decodes the picked photos off the UI thread. */
public class ImageLoader {

    /** Calls, in this order and on the UI thread: onLoadStart, onBitmapsLoaded, onLoadEnd. */
    public interface LoadListener {
        void onLoadStart();

        /** Never null; holds only decoded, mutable bitmaps. */
        void onBitmapsLoaded(List<Bitmap> results);

        void onLoadEnd();
    }

    /** Decodes each Uri to about {@code size} px on its long side; one that fails is left out. */
    public static void load(final Context context, final List<Uri> uris, final int size, final LoadListener listener) {
        // onLoadStart runs synchronously on the calling thread, before any decoding starts.
        listener.onLoadStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> results = new ArrayList<>();
                for (Uri uri : uris) {
                    Bitmap bitmap = decode(context, uri, size);
                    if (bitmap != null) {
                        results.add(bitmap);
                    }
                }
                // The worker has finished filling results before it posts, and the main-looper
                // handler moves both callbacks onto the main thread.
                LayoutHelper.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapsLoaded(results);
                        listener.onLoadEnd();
                    }
                });
            }
        }).start();
    }

    static Bitmap decode(Context context, Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the header into outWidth and outHeight and returns no
            // bitmap, so the stream is reopened below for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int longSide = Math.max(options.outWidth, options.outHeight);
            // Bounds that aren't positive mean the data could not be read as an image, so the Uri
            // is left out.
            if (longSide <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // The sample size doubles while the long side would still reach size, so the decode
            // doesn't fall below size. Example: longSide 4000 and size 1000 give 2, then 4, then
            // stop because 4000/8 = 500 < 1000, so the decode is about 1000 px.
            while (longSide / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // The scale is capped at 1, so smaller images are never enlarged. Example: a 1200x900
            // decode with size 1000 scales by 0.833 to 1000x750.
            float scale = Math.min(1f, size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // The bitmap is copied to ARGB_8888 only when it is immutable, which keeps the
            // listener's promise of mutable bitmaps.
            return scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            // Any failure here, including a missing Uri or an I/O error, becomes null, and load
            // drops that Uri.
            return null;
        }
    }
}
