/*
 * Schedules the daily notification alarm. It builds a broadcast PendingIntent aimed at
 * NotificationBroadCast and registers it with AlarmManager as a repeating wall-clock alarm. The
 * first firing is the next 9:00 local time.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selrevan.kaoyanword.broadcast.NotificationBroadCast;

import java.util.Calendar;

/**
 * Schedules the daily word notification's alarm (9:00 each day). Calling again replaces the alarm.
 */
public class StartupHelper {

    static final String ACTION_NOTIFICATION = "com.selrevan.kaoyanword.action.sengnotification";

    public static void start(Context context) {
        Intent intent = new Intent(ACTION_NOTIFICATION);
        intent.setClass(context, NotificationBroadCast.class);
        // Request code 0 and an equal intent give a matching PendingIntent on every call, so
        // setRepeating replaces the earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, DownloadNotifier.flags());
        Calendar first = Calendar.getInstance();
        first.set(Calendar.HOUR_OF_DAY, 9);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        // Uses <= so that a call at exactly 9:00:00.000 also moves to the next day. For example, a
        // call at 10:30 finds today's 9:00 already past and first fires at 9:00 tomorrow.
        if (first.getTimeInMillis() <= System.currentTimeMillis()) {
            first.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device; INTERVAL_DAY repeats every 24
        // hours from the first firing.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }
}
