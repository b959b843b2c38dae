/*
 * Posts two kinds of notification: the daily word and the progress of the update download. Both
 * get their NotificationManager from manager(), which on Android O and later registers the channel
 * before anything is posted. Both taps use the PendingIntent flags from flags(). Each kind has its
 * own fixed id, so each new call replaces the earlier notification of that kind and does not add
 * another one.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selrevan.kaoyanword.WordListActivity;
import com.selrevan.kaoyanword.model.Word;

/**
 * The daily word notification and the update download's progress notification.
 */
public class DownloadNotifier {

    private static final String CHANNEL_WORD = "daily_word";
    private static final String CHANNEL_DOWNLOAD = "download";
    /**
     * A later notify with the same id updates the notification already shown, so repeated progress
     * calls change one notification and do not stack.
     */
    private static final int ID_WORD = 1;
    private static final int ID_DOWNLOAD = 2;

    /** The word, its phonetic and meaning; a tap opens the word list. */
    public static void show(Context context, Word word) {
        NotificationManager nm = manager(context, CHANNEL_WORD, "每日单词", NotificationManager.IMPORTANCE_DEFAULT);
        Intent intent = new Intent(context, WordListActivity.class);
        // The extra key is spelled "nitification", and whatever reads this extra must use that
        // same spelling.
        intent.putExtra("nitification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code ID_WORD together with FLAG_UPDATE_CURRENT means each new word reuses
        // the one PendingIntent and refreshes its extras.
        PendingIntent pi = PendingIntent.getActivity(context, ID_WORD, intent, flags());
        // A null phonetic is left out. Otherwise it is followed by one space, so the text reads
        // phonetic, space, meaning.
        String phonetic = word.getPhonetic() == null ? "" : word.getPhonetic() + " ";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_WORD)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(word.getEnglish())
                .setContentText(phonetic + word.getChinese())
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(ID_WORD, builder.build());
    }

    /** Progress of the update download; at 100 a tap installs the file downloaded from url. */
    public static void showProgress(Context context, int percent, String url, String title) {
        NotificationManager nm = manager(context, CHANNEL_DOWNLOAD, "下载", NotificationManager.IMPORTANCE_LOW);
        // setOnlyAlertOnce keeps repeated progress updates from sounding or vibrating again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_DOWNLOAD)
                .setContentTitle(title)
                .setOnlyAlertOnce(true);
        // Below 100 a determinate bar with a maximum of 100 is shown. A value of 100 or more
        // switches to the finished state with the install tap, and a negative value still takes
        // the progress branch.
        if (percent < 100) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText("正在下载 " + percent + "%")
                    .setProgress(100, percent, false);
        } else {
            Intent intent = new Intent(context, ApkInstallActivity.class);
            // The install path comes from AppUtils.getFileFromUrl(url), so the download must have
            // been saved to the file that method gives for the same url.
            intent.putExtra(ApkInstallActivity.EXTRA_PATH, AppUtils.getFileFromUrl(url).getPath());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, ID_DOWNLOAD, intent, flags());
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText("下载完成，点击安装")
                    .setContentIntent(pi)
                    .setAutoCancel(true);
        }
        nm.notify(ID_DOWNLOAD, builder.build());
    }

    private static NotificationManager manager(Context context, String channel, String name, int importance) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel again with an id that already
        // exists does not add a second channel, so this can run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(channel, name, importance));
        }
        return nm;
    }

    /**
     * FLAG_IMMUTABLE is added only from Android M, where the constant exists. Newer Android
     * releases require a PendingIntent to state whether it is mutable.
     */
    static int flags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
