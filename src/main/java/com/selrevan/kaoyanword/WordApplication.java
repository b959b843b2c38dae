/*
 * Process-wide setup done once, before any activity: it keeps the application context in a static
 * field and creates the storage root on external storage, recording its path in StoragePaths. It
 * initialises ImageLoader and ToastUtils. It also counts started activities through lifecycle
 * callbacks, so hasStartedActivity can tell whether any of the app's screens is visible.
 */
package com.selrevan.kaoyanword;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrevan.kaoyanword.model.AppInfo;

import java.io.File;

import unnamed.StoragePaths;
import unnamed.ToastUtils;

public class WordApplication extends Application {

    /**
     * Set in onCreate; static readers see null before that, and hasStartedActivity casts it back
     * to WordApplication.
     */
    public static Context appContext;

    /**
     * The app config, set by SplanActivity from the cache and then from the backend.
     */
    public static AppInfo appInfo;

    /**
     * Goes up on each onActivityStarted and down on each onActivityStopped; both run on the main
     * thread, so it counts activities between start and stop.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        File root = new File(Environment.getExternalStorageDirectory(), "kaoyanword");
        // The result of mkdirs is ignored; rootPath is set even if the directory could not be
        // made.
        root.mkdirs();
        StoragePaths.rootPath = root.getAbsolutePath();
        // Must run before any displayImage call, such as the one in ProductActivity's rows.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ToastUtils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Whether one of the app's activities is started; an activity's onStop sees itself counted out.
     */
    public static boolean hasStartedActivity() {
        // Valid only after onCreate, because appContext is the Application object stored there.
        return ((WordApplication) appContext).startedActivities > 0;
    }
}
