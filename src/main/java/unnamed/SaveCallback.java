package unnamed;

import android.net.Uri;

/** Result of ImageSaver.saveImage, delivered on the UI thread. */
public interface SaveCallback {
    void onSaved(String path, Uri uri);

    void onError(Exception ex);
}
