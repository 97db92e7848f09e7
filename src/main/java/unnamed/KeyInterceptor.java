package unnamed;

import android.view.KeyEvent;

/** Takes a key before the screen does; true means the key was consumed. */
public interface KeyInterceptor {
    boolean handleKeyDown(int keyCode, KeyEvent event);
}
