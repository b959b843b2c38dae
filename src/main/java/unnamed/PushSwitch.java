/*
 * Reports whether notifications are currently allowed for this app, checked through the
 * application context.
 */
package unnamed;

import android.support.v4.app.NotificationManagerCompat;

import com.selrevan.kaoyanword.WordApplication;

public class PushSwitch {

    /**
     * Whether the device allows the app's notifications.
     */
    public static boolean isEnabled() {
        return NotificationManagerCompat.from(WordApplication.appContext).areNotificationsEnabled();
    }
}
