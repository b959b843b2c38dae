/*
 * Installs the APK whose path arrives in the intent, then closes at once without showing anything.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the finished download notification: installs the file and closes.
 */
public class ApkInstallActivity extends Activity {

    static final String EXTRA_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path != null) {
            AppUtils.installApk(this, path);
        }
        // Runs whether or not a path came, so a notification without one just opens and closes
        // this activity.
        finish();
    }
}
