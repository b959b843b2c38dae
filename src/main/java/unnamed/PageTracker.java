/*
 * Writes a log line tagged PageTracker, with the activity's simple class name, whenever an
 * activity reports that it is resuming or pausing.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Page views, in the log.
 */
public class PageTracker {

    private static final String TAG = "PageTracker";

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
