// Stand-in for the Baidu ad SDK's splash callbacks.
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onAdPresent();

    void onAdFailed(String reason);

    void onAdDismissed();

    void onADLoaded();

    void onAdClick();

    void onLpClosed();

    void onAdCacheSuccess();

    void onAdCacheFailed();
}
