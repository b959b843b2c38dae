/*
 * Shows one web page in a WebView. The URL comes from the data URI's "url" query parameter or from
 * the "url" extra and is loaded in onCreate. Links starting with "http" load inside the WebView,
 * and the page title and load progress feed the toolbar and progress bar. On restart the page
 * reloads; on pause the activity requests transient audio focus, and the focus listener asks for
 * it again if it is lost while paused. The time from onCreate to finish is reported as a duration
 * event.
 */
package com.selrevan.kaoyanword;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selrevan.kaoyanword.model.ShareInfo;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;

import unnamed.AdSwitch;
import unnamed.ThemeManager;
import unnamed.EventTracker;
import unnamed.AppUtils;

public class WordWebViewActivity extends BaseActivity {

    private WebView webView;

    ProgressBar progressBar;

    private String url;

    /**
     * True between onPause and onResume. The audio focus listener reads it to decide whether to
     * ask for focus again.
     */
    boolean paused;

    long startTime;

    AudioManager audioManager;

    /**
     * The same listener instance is used to request and to abandon focus, so it must stay one
     * long-lived object.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // While paused, take the focus back whenever it is lost
            if (paused && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                requestAudioFocus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_lay);
        // audioManager must be set before onPause or onDestroy can run, because both use it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initToolbar();
        initViews();
        startTime = System.currentTimeMillis();
        // loadPage must follow initViews, because it calls webView.loadUrl.
        loadPage();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        webView.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        webView.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Transient music-stream focus is requested on every pause, and it is only abandoned in
        // onDestroy.
        paused = true;
        requestAudioFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void loadPage() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            url = intent.getData().getQueryParameter("url");
        } else {
            url = intent.getStringExtra("url");
        }
        // A URL containing "privacy-android" turns off the inherited menuEnabled flag. Any other
        // URL, including a null one, turns it on.
        if (url != null && url.contains("privacy-android")) {
            menuEnabled = false;
        } else {
            menuEnabled = true;
        }
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        super.finish();
        // Milliseconds since startTime was set in onCreate, cast to int.
        int duration = (int) (System.currentTimeMillis() - startTime);
        EventTracker.onEventDuration(getApplicationContext(), "webview_time_duration", duration);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());
        if (AdSwitch.isBannerEnabled()) {
            showBannerAd();
        }
        // Back key goes back in the WebView history when possible
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down with WebView history is consumed. Every other key returns
                // false, so the activity handles back normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected ShareInfo buildShareInfo() {
        // The share text fills a string resource with the current page URL and the app's store
        // URL. The share picture is a file that AppUtils.getFileFromUrl resolves from a fixed URL.
        ShareInfo shareInfo = new ShareInfo();
        String shareFileUrl = "http://data.wordapp.example/api/resourse/share_pic_kaoyan.png";
        File shareFile = AppUtils.getFileFromUrl(shareFileUrl);
        shareInfo.setShareFile(shareFile);
        shareInfo.setTitle(getString(R.string.share_tpis));
        String appUrl = "https://www.coolapk.com/apk/com.selrevan.kaoyanword";
        String shareText = getString(R.string.share_webview, webView.getUrl(), appUrl);
        shareInfo.setShareText(shareText);
        return shareInfo;
    }

    private void showBannerAd() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.banner_ad_lay);
        // The banner is added to the layout before loadAD is called. Every callback on its
        // listener is empty, so ad events have no effect here.
        UnifiedBannerView bannerView = new UnifiedBannerView(this, "YOUR_BANNER_AD_ID", adListener);
        layout.addView(bannerView);
        bannerView.loadAD();
    }

    UnifiedBannerADListener adListener = new UnifiedBannerADListener() {
        @Override
        public void onNoAD(AdError adError) {

        }

        @Override
        public void onADReceive() {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADClosed() {

        }

        @Override
        public void onADClicked() {

        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADOpenOverlay() {

        }

        @Override
        public void onADCloseOverlay() {

        }
    };

    class UrlWebViewClient extends WebViewClient {
        // Loads http(s) links inside the WebView; any other scheme is swallowed
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL fails the isEmpty check before startsWith is called. Either way
            // the method returns true.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitleText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. The next progress below 100 shows it again, so it
            // reappears for each new page load.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }
}
