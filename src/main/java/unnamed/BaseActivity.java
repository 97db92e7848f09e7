package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the collage screens: a plain Activity (the screens call requestWindowFeature after
 * super.onCreate) with a loading indicator shown while photos decode.
 */
public class BaseActivity extends Activity {
    private ProgressDialog progressDialog;

    /** Shows the loading indicator; a second call keeps the one already showing. */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Hides the loading indicator; harmless when none shows. */
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
