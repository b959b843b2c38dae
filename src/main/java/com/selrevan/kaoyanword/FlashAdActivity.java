/*
 * Shows a full-screen splash ad in splash_container and finishes once the ad is dismissed, fails
 * or its landing page closes; with the ad switch off it finishes at once. loadSplashAd builds the
 * request extras and starts loadAndShow. Apart from the three callbacks that call closeSplash, the
 * listener callbacks only log.
 */
package com.selrevan.kaoyanword;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;

import unnamed.AdSwitch;

public class FlashAdActivity extends Activity {

    private ViewGroup container;


    private long startTime = 0;

    private int timeoutMs = 2000;

    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splansh);

        container = (ViewGroup) findViewById(R.id.splash_container);

        if (AdSwitch.isAdEnabled()) {
            loadSplashAd();
        } else {
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    // 开屏期间屏蔽返回键和 Home 键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    SplashAd splashAd;

    /**
     * The one exit path, shared by the failure, dismiss and landing-page-closed callbacks.
     */
    private void closeSplash() {
        finish();
    }

    private void loadSplashAd() {
        SplashInteractionListener listener = new SplashInteractionListener() {
            @Override
            public void onAdPresent() {
                Log.i("com.act.fla", "onAdPresent");
            }

            @Override
            public void onAdFailed(String reason) {
                Log.i("com.act.fla", "" + reason);

                closeSplash();
            }

            @Override
            public void onAdDismissed() {
                Log.i("com.act.fla", "onAdDismissed");
                closeSplash();
            }

            @Override
            public void onADLoaded() {
                Log.i("com.act.fla", "onADLoaded");
            }

            @Override
            public void onAdClick() {
                Log.i("com.act.fla", "onAdClick");
            }

            @Override
            public void onLpClosed() {
                Log.i("com.act.fla", "lp页面关闭");
                closeSplash();
            }

            @Override
            public void onAdCacheSuccess() {
                Log.i("com.act.fla", "onAdCacheSuccess");
            }

            @Override
            public void onAdCacheFailed() {
                Log.i("com.act.fla", "onAdCacheFailed");
            }
        };

        RequestParameters.Builder builder = new RequestParameters.Builder();
        // Every extra is passed as a string, boolean flags included.
        builder.addExtra("timeout", "4200");
        builder.addExtra("displayDownloadInfo", "true");
        builder.addExtra("region_click", "false");
        builder.addExtra("display_region", "true");
        builder.addExtra("use_dialog_frame", "true");

        // The ad is tied to this activity and shown straight into container, so setContentView
        // must have run and container be bound before this call.
        splashAd = new SplashAd(this, "YOUR_AD_PLACE_ID",
                builder.build(),
                listener);
        splashAd.setAppSid("YOUR_APP_SID");
        splashAd.loadAndShow(container);
    }
}
