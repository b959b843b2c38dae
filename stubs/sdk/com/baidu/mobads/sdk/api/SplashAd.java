// Stand-in for the Baidu ad SDK's splash ad. It is a service with no ad to give: loadAndShow
// answers onAdFailed on the main looper and shows nothing.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    private final SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters,
                    SplashInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The app sid is dropped in this stub, while the Baidu SDK uses it to identify the app in its
     * ad requests.
     */
    public void setAppSid(String appSid) {
    }

    public void loadAndShow(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }
}
