package unnamed;

import android.content.DialogInterface;

/** The colour dialog's OK: the chosen colour and the colours the dialog offered. */
public interface ColorOkListener {
    void onOk(DialogInterface dialog, int color, Integer[] allColor);
}
