// Stand-in for the Weibo SDK: sign-in and sharing handed to the Weibo app. It starts the app
// (package com.sina.weibo) for a result and returns false when the app is not installed. The
// Weibo app's answer comes back in the result Intent to the caller's onActivityResult:
// RESULT_OK with extras uid, screen_name, avatar for sign-in; RESULT_OK / RESULT_CANCELED /
// other for sharing.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WbApi {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_AVATAR = "avatar";

    /** Asks the Weibo app to sign the user in. */
    public static boolean authorize(Activity activity, int requestCode) {
        return start(activity, new Intent("com.sina.weibo.sdk.action.AUTH"), requestCode);
    }

    /** Hands text and an optional picture (a local path, or null) to the Weibo app. */
    public static boolean share(Activity activity, int requestCode, String text, String imagePath) {
        Intent intent = new Intent("com.sina.weibo.sdk.action.SHARE");
        intent.putExtra("text", text);
        intent.putExtra("image_path", imagePath);
        return start(activity, intent, requestCode);
    }

    private static boolean start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            intent.setPackage(WEIBO_PACKAGE);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }
}
