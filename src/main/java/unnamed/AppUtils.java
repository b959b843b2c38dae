/*
 * Static helpers for version and manifest data, unit conversion, download paths, APK installs,
 * device id, request signing and letter tiles. The path helpers map a URL to a file under
 * StoragePaths.rootPath, the same place the download code writes to. getSign signs the time string
 * that AppConfig.currentTime last produced.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.selrevan.kaoyanword.WordApplication;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

/**
 * App, device and file helpers.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            // A NameNotFoundException becomes null, which getClientInfo then writes as the text
            // "null".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The last path segment of the url.
     */
    public static String getFileName(String url) {
        // The query is not part of the path, so "/files/app.apk?x=1" gives "app.apk". A URL with
        // no path segment gives null.
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Where a download of the url is kept: its file name under StoragePaths.rootPath.
     */
    public static File getFileFromUrl(String url) {
        // A null file name from getFileName makes the File constructor throw NullPointerException.
        return new File(StoragePaths.rootPath, getFileName(url));
    }

    public static String getDownloadPath(String url) {
        return getFileFromUrl(url).getAbsolutePath();
    }

    /**
     * From Android 7 the file goes through the FileProvider <package>.fileprovider.
     */
    public static void installApk(Activity activity, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether one of the app's activities is started.
     */
    public static boolean isAppInForeground(Context context) {
        return WordApplication.hasStartedActivity();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Lower-case hex MD5 of the time AppConfig.currentTime() last gave (sent beside the sign) +
     * "kaoyanword"; the backend checks the same.
     */
    public static String getSign(Context context) {
        // If currentTime was never called, a time is made now and kept. Call AppConfig.currentTime
        // for the request's time field before this, so the sign covers the same minute that is
        // sent.
        String time = AppConfig.lastTime != null ? AppConfig.lastTime : AppConfig.currentTime();
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((time + "kaoyanword").getBytes("UTF-8"));
            // The sign argument 1 keeps the number positive, and %032x pads to 32 digits. A digest
            // starting with byte 0x0a therefore yields "0a…" instead of dropping the zero.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Checked encoding and algorithm exceptions are rethrown as unchecked ones.
            throw new IllegalStateException(e);
        }
    }

    /**
     * "version|channel|model|osVersion".
     */
    public static String getClientInfo(Context context) {
        return getVersionName(context) + "|" + getMetaData("UMENG_CHANNEL") + "|" + Build.MODEL
                + "|" + Build.VERSION.RELEASE;
    }

    /**
     * A meta-data value of the manifest's application, null when absent.
     */
    public static String getMetaData(String key) {
        // Uses the application context, so the method needs no context from the caller.
        Context context = WordApplication.appContext;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString gives null for a value stored as another type, so numeric meta-data
            // also comes back null.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The word's letters, shuffled, one tile each.
     */
    public static ArrayList<String> buildLetters(String english) {
        ArrayList<String> letters = new ArrayList<String>();
        // Every char becomes a tile, spaces and hyphens included. An empty word gives an empty
        // list.
        for (int i = 0; i < english.length(); i++) {
            letters.add(String.valueOf(english.charAt(i)));
        }
        Collections.shuffle(letters);
        return letters;
    }
}
