/*
 * Logs usage events, timed events and errors under one tag. The context argument is accepted by
 * each method but not used.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Usage events and errors. No analytics service is part of the app, so they go to the log.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    /**
     * The duration is logged with an "ms" suffix, so callers pass milliseconds.
     */
    public static void onEventDuration(Context context, String eventId, int duration) {
        Log.i(TAG, "event " + eventId + " " + duration + "ms");
    }

    public static void reportError(Context context, Throwable e) {
        Log.e(TAG, "error", e);
    }
}
