/*
 * Turns a URL string into an ACTION_VIEW intent and starts it from the given activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UrlRouter {

    /**
     * Starts the VIEW intent of the link; csjword:// links reach the app's screens through the
     * manifest's filters.
     */
    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
