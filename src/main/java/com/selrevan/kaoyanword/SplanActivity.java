/*
 * Runs the launch screen: it waits for a stored privacy consent, then starts background data work
 * and a remote configuration fetch. It then walks the user through storage and phone permission
 * requests before showing a splash ad or waiting briefly. The permissions are chained, storage
 * first, then phone, then startAdFlow, and a denial shows a dialog that either carries on without
 * the permission or opens system settings. The adReady flag, changed by jumpToMain, onResume and
 * onPause, holds back the jump to MainTabActivity until the ad has ended and the screen is in the
 * foreground. Configuration is applied twice, from cache and from the network, and each pass
 * writes ad switches to PrefUtil and broadcasts completion.
 */
package com.selrevan.kaoyanword;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.selrevan.kaoyanword.model.AppInfo;
import com.selrevan.kaoyanword.model.Ds;
import com.selrevan.kaoyanword.model.DsWarp;
import com.selrevan.kaoyanword.model.VersionInfo;
import com.selrevan.kaoyanword.view.WordDialogs;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AdSwitch;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DataManager;
import unnamed.DatabaseInitializer;
import unnamed.DetailApi;
import unnamed.DetailCache;
import unnamed.EventTracker;
import unnamed.PrefUtil;

public class SplanActivity extends Activity {
    private ViewGroup splashContainer;
    private long launchTime = 0;
    private int timeoutMillis = 2000;
    /**
     * Bound to the main looper; onDestroy clears whatever is still queued on this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    SplashAd splashAd;
    /**
     * Two-step gate: the first jumpToMain call or onResume sets it, and a later jumpToMain call
     * opens the main screen. onPause resets it so nothing navigates while the activity is in the
     * background.
     */
    public boolean adReady = false;
    /**
     * Request codes that let onRequestPermissionsResult and showPermissionDialog tell the two
     * permission steps apart.
     */
    private int storagePermissionRequest = 1;
    private int phonePermissionRequest  = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splansh);
        bindViews();
        //根据隐私政策提示用户
        boolean userPrivacy = PrefUtil.isTrue(PrefUtil.getString("user_privacy"));
        // Without recorded consent nothing is fetched or requested; the dialog's confirm branch
        // runs the same three calls later.
        if (userPrivacy){
            prefetchData();
            fetchAppInfo();
            requestStoragePermission();
        }else {
            showPrivacyDialog();
        }
    }
    /**
     * 隐私用户协议弹窗
     */
    private void showPrivacyDialog() {
            // Cancel finishes the activity and the app goes no further. Confirm stores "1" under
            // user_privacy, so the next launch skips this dialog, and then starts the same
            // sequence as onCreate.
            WordDialogs.WordDialogBuilder builder = WordDialogs.WordDialogBuilder.create(this, new WordDialogs.OnDialogButtonListener() {
                @Override
                public void onResult(boolean cancel, boolean confirm, String content) {
                    if (cancel) {
                        finish();
                    } else if (confirm) {
                        PrefUtil.putString("user_privacy", "1");
                        prefetchData();
                        fetchAppInfo();
                        requestStoragePermission();
                    }
                }
            });
            builder.setTitle("服务协议和隐私政策");
            builder.setCancelText("不同意");
            builder.setOkText("同意并继续");
        // The anchors use the kaoyan-intranet scheme, with the page address carried in a url query
        // parameter.
        builder.setHtmlContent("欢迎使用考研英语单词APP,请充分阅读并理解<a href=\"kaoyan-intranet://browser?url=https://www.wordapp.example/kaoyan-user-android.html\">《用户协议》</a>和<a href=\"kaoyan-intranet://browser?url=https://www.wordapp.example/kaoyan-privacy-android.html\n\">《隐私政策》</a>：<br>"


                                        + "1.为浏览单词列表和英文阅读及缓存相关文件，我们会申请存储权限。<br>"

                                        + "2.为了信息推送和安全风控所需，我们会申请系统权限收集设备信息。<br>"

                                        + "3.我们非常重视您的隐私保护和个人信息保护。<br>"

                                        + "4.我们会采用业界领先的安全措施保护您的个人信息安全。");
            WordDialogs.WordDialog dialog = builder.createDialog();
            // Not cancelable, so the user has to press one of the two buttons to continue.
            dialog.setCancelable(false);
            dialog.show();
        }


    private void bindViews() {
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
    }

    /**
     * 申请存储权限
     */
    private void requestStoragePermission() {
        // First link of the permission chain; an existing grant moves straight on to the phone
        // step.
        if (ContextCompat.checkSelfPermission(SplanActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplanActivity.this,new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storagePermissionRequest);
        } else {
            //申请电话权限
            requestPhonePermission();
        }
    }
    private void requestPhonePermission(){
        if (ContextCompat.checkSelfPermission(SplanActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplanActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},phonePermissionRequest);
        } else {
            // Reached with or without a storage grant, because a denial also ends in startAdFlow
            // through the dialog.
            startAdFlow();
        }
    }
    /**
     * Final step of the chain. With ads turned off it waits 1500 ms and calls jumpToMain once. If
     * the activity is resumed, onResume has already set adReady, so that single call opens the
     * main screen.
     */
    private void startAdFlow(){
        if (AdSwitch.isAdEnabled()) {
            loadSplashAd();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToMain();
                }
            }, 1500);
        }
    }
    /**
     * Needs two calls to navigate. Trace: the activity resumes and adReady becomes true. The ad is
     * dismissed and jumpToMain finds adReady true, so it starts MainTabActivity. If a call comes
     * while adReady is false, it only sets the flag, and the next onResume performs the jump.
     */
    private void jumpToMain() {
        if (adReady) {
            // After finish() this check stops a second launch when several ad callbacks reach
            // jumpToMain, such as dismissal followed by the landing page closing.
            if (!isFinishing()) {
                startActivity(new Intent(SplanActivity.this, MainTabActivity.class));
                finish();
            }
        } else {
            adReady = true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // If jumpToMain ran while the activity was paused, adReady is already true here, so the
        // jump happens as soon as the screen returns.
        if (adReady) {
            jumpToMain();
        }
        adReady = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes a jumpToMain call while paused (for example after a click opens the ad landing
        // page) only arm the flag, not start the next activity in the background.
        adReady = false;
    }
    private void loadSplashAd() {
        // Dismissal, landing-page close and failure all end in jumpToMain; the other callbacks
        // only log.
        SplashInteractionListener listener = new SplashInteractionListener() {
            @Override
            public void onAdDismissed() {
                Log.i("com.act.spl", "onAdDismissed");
                jumpToMain();
            }
            @Override
            public void onADLoaded() {
                Log.i("com.act.spl", "onADLoaded");
            }

            @Override
            public void onLpClosed() {
                Log.i("com.act.spl", "lp页面关闭");
               // Trace: a click opens the landing page and onPause clears adReady. This call sets
               // it back to true, and the following onResume performs the jump.
               jumpToMain();
            }
            @Override
            public void onAdFailed(String message) {
                Log.i("com.act.spl", message+"");
                jumpToMain();
            }

            @Override
            public void onAdPresent() {
                Log.i("com.act.spl", "onAdPresent");
            }
            /**
             * 开屏广告点击后回调 */
            @Override
            public void onAdClick() {
                // 广告被点击回调
                Log.i("com.act.spl", "onAdClick");
            }
            /**
             * 缓存成功时回调 */
            @Override
            public void onAdCacheSuccess() {
                Log.i("com.act.spl", "onAdCacheSuccess");

            }

            /**
             * 缓存失败时回调
             */
            @Override
            public void onAdCacheFailed() {
                Log.i("com.act.spl", "onAdCacheFailed");
            }
        };

        /**
         * 开屏广告请求参数
         */
        RequestParameters requestParameters = new RequestParameters.Builder()
                .addExtra("timeout", "4200")
                .addExtra("displayDownloadInfo", "true")
                .addExtra("region_click", "false")
                .addExtra("display_region","true")
                .addExtra("use_dialog_frame","true")
                .build();
        // The request extras reach the ad SDK as string pairs, for example the timeout extra
        // "4200".
        splashAd = new SplashAd(this, "YOUR_SPLASH_AD_PLACE_ID", requestParameters, listener);
        splashAd.setAppSid("YOUR_BAIDU_APP_SID");
        // Draws into splashContainer, so bindViews must have run before this point.
        splashAd.loadAndShow(splashContainer);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array returns without calling requestPhonePermission or startAdFlow.
        if (grantResults == null || grantResults.length == 0) return;
        if (requestCode == storagePermissionRequest) {
            // Each request asks for a single permission, so only the first result is checked.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPhonePermission();
            } else {
                showPermissionDialog(storagePermissionRequest);
            }
        }else if (requestCode == phonePermissionRequest){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startAdFlow();
                }else {
                    showPermissionDialog(phonePermissionRequest);
                }
        }
    }

    /**
     * Picks the message by request code. Cancel continues into the ad flow without the permission,
     * and confirm opens this app's system settings page.
     */
    private void showPermissionDialog(int permission) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        String permissionContent = null;
        if (permission == phonePermissionRequest){
            permissionContent = "考研英语单词使用电话权限确定本机设备ID，以保证软件的安全性。不会拨打其他号码。\n请在设置-应用-考研英语单词-权限中开启电话权限。";
        }else if (permission == storagePermissionRequest){
            permissionContent = "为了更好的体验app的完整功能,将单词数据进行本地存储，需要您开启存储空间权限。\n请在设置-应用-考研英语单词-权限中开启存储空间权限。";
        }
        dialog.setTitle("权限申请")
                .setMessage(permissionContent)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAdFlow();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURL = Uri.parse("package:" + getPackageName());
                Intent goSetIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURL);
                startActivity(goSetIntent);
                // Finishes the splash screen, so coming back from settings does not resume this
                // flow.
                finish();
            }
        });
        dialog.show();
    }
    /**
     * 每日爬取数据
     */
    private void prefetchData() {
        //初始化数据库，再从网络获取每日一句

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each phase is timed on its own and reported to EventTracker as a duration in
                // milliseconds.
                long time1 = System.currentTimeMillis();
                // Runs before fetchDailySentence on the same thread, so the lookup of today's
                // sentence happens only after the copy returns.
                DatabaseInitializer.copyDatabase(SplanActivity.this);
               int cost = (int) (System.currentTimeMillis() - time1);
               EventTracker.onEventDuration(getApplicationContext(),"copy_database",cost);
                try {
                    long time2 = System.currentTimeMillis();
                    DsWarp dsWarp = fetchDailySentence();
                    if (dsWarp != null) {
                        DataManager.getInstance().saveDs(dsWarp);
                        DataManager.getInstance().saveArticles(dsWarp.getArticles());
                    }
                    cost = (int) (System.currentTimeMillis() - time2);
                    EventTracker.onEventDuration(getApplicationContext(),"get_daliysentence_fromnet",cost);
                    // Sent even when fetchDailySentence returned null. It is not sent when an
                    // exception skips to the catch block.
                    sendBroadcast(new Intent("get_dalilysentence_finish"));
                } catch (Throwable e) {
                    e.printStackTrace();
                    EventTracker.reportError(getApplicationContext(),e);
                }
            }
        }).start();
    }

    /**
     * Returns null without a request when today's entry exists and needsDsUpdate is false.
     * Otherwise it calls the endpoint synchronously, so it must run off the main thread, as
     * prefetchData does.
     */
    private DsWarp fetchDailySentence() {
        //数据库中没有或者需要更新时，就重新获取
        Ds ds = DataManager.getInstance().getDs(AppConfig.today());
        boolean shouldFetch = DataManager.getInstance().needsDsUpdate();
        if(ds != null && ! shouldFetch){
            return null;
        }
        String url = "http://app.wordapp.example/api/v2/getds.php";
        DetailApi detailApi = new Retrofit.Builder().baseUrl("http://app.wordapp.example/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(DetailApi.class);
        Call<DsWarp> call = detailApi.getDs(url);
        DsWarp dsWarp = null;
        try {
            // body() is null for a non-success HTTP response, and an IOException also leaves null;
            // callers treat both as nothing to save.
            dsWarp = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            EventTracker.reportError(getApplicationContext(),e);
        }
        return dsWarp;
    }

    /**
     * 获取应用配置信息，包括广告开关
     */
    private void fetchAppInfo() {
        // The cached config is read first, so handleAppInfo may run from cache before the network
        // answers. The two results can arrive in either order.
        new LoadAppInfoTask("appinfo").execute();
        DetailApi detailApi = new Retrofit.Builder().baseUrl("http://app.wordapp.example/").addConverterFactory(GsonConverterFactory.create())
                .build().create(DetailApi.class);
        String currentTime = AppConfig.currentTime();
        // The signature from AppUtils is sent with the current time and the client info as request
        // parameters.
        String md5Time = AppUtils.getSign(this);
        Call<AppInfo> call = detailApi.getAppInfo(AppUtils.getClientInfo(this), currentTime, md5Time);
        // Retrofit delivers these callbacks on the main thread on Android, so handleAppInfo can
        // broadcast and write preferences directly.
        call.enqueue(new Callback<AppInfo>() {
            @Override
            public void onResponse(Call<AppInfo> call, Response<AppInfo> response) {
                AppInfo appInfo = response.body();
                // The network result, even null, is written under the appinfo key before it is
                // applied.
                new SaveAppInfoTask("appinfo", appInfo).execute();
                handleAppInfo(appInfo);
            }

            @Override
            public void onFailure(Call<AppInfo> call, Throwable t) {
                // A failure is only reported; whatever the cache task applied stays in effect.
                EventTracker.reportError(SplanActivity.this, t);
            }
        });
    }

    /**
     * Null input skips all switch updates but still broadcasts. Example: enable_ad_with_version is
     * "1" and the server version equals the installed one, so the per-channel switches apply; with
     * a different version every ad switch is forced to "1".
     */
    private void handleAppInfo(AppInfo appInfo) {
        if (appInfo != null) {
            WordApplication.appInfo = appInfo;
            //开启内嵌广告开关
            String enable_ad_with_version = appInfo.getEnable_ad_with_version();
            if (enable_ad_with_version != null && enable_ad_with_version.equals("1")) {
                //判断当前版本是不是服务器返回的版本
                if (isCurrentVersionMatched()) {
                    applyAdSwitches();
                } else {
                    //默认开启所有广告的开关
                    enableAllAds();
                }
            } else {
                //默认情况，执行下面的逻辑
                applyAdSwitches();
            }
        }
        // Runs for null input and for both the cache and network passes, so listeners can receive
        // this broadcast twice.
        sendBroadcast(new Intent("get_appinfo_finish"));
    }

    /**
     * 根据appinfo的内容动态决定广告等开关
     */
    private void applyAdSwitches() {
        // Reads the config that handleAppInfo stored in WordApplication.appInfo, not a parameter.
        if (WordApplication.appInfo == null) {
            return;
        }
        AppInfo appInfo = WordApplication.appInfo;
        String huawei_enable_ad = appInfo.getHuawei_enable_ad();
        String vivo_enable_ad = appInfo.getVivo_enable_ad();
        String oppo_enable_ad = appInfo.getOppo_enable_ad();
        String jinli_enable_ad = appInfo.getJinli_enable_ad();
        String samsung_enable_ad = appInfo.getSamsung_enable_ad();

        String enable_ad = appInfo.getEnable_ad();
        String enable_specially_appitem = appInfo.getEnable_specially_appitem();
        String enable_banner_ad = appInfo.getEnable_banner_ad();
        String enable_specially_banner_ad = appInfo.getEnable_specially_banner_ad();
        String enable_native_ad = appInfo.getEnable_native_ad();

        // The preference key keeps the spelling of the AppInfo getter.
        PrefUtil.putString("switch_bacdground_displaytime",appInfo.getSwitch_bacdground_displaytime());

        //根据当前渠道决定内嵌广告开关
        String umeng_channel = AppUtils.getMetaData("UMENG_CHANNEL");
        // Channel rule: the channel flag wins unless it equals "1". Example: channel huawei with
        // huawei flag "0" stores "0"; with "1" it stores the global enable_ad value; an empty flag
        // is stored as it is.
        if ("huawei".equals(umeng_channel)) {
            if (TextUtils.isEmpty(huawei_enable_ad) || !huawei_enable_ad.equals("1")) {
                PrefUtil.putString("enable_ad", huawei_enable_ad);
            } else {
                PrefUtil.putString("enable_ad", enable_ad);
            }
        } else if ("oppo".equals(umeng_channel)) {
            if (TextUtils.isEmpty(oppo_enable_ad) || !oppo_enable_ad.equals("1")) {
                PrefUtil.putString("enable_ad", oppo_enable_ad);
            } else {
                PrefUtil.putString("enable_ad", enable_ad);
            }
        } else if ("vivo".equals(umeng_channel)) {
            if (TextUtils.isEmpty(vivo_enable_ad) || !vivo_enable_ad.equals("1")) {
                PrefUtil.putString("enable_ad", vivo_enable_ad);
            } else {
                PrefUtil.putString("enable_ad", enable_ad);
            }
        } else if ("jinli".equals(umeng_channel)) {
            if (TextUtils.isEmpty(jinli_enable_ad) || !jinli_enable_ad.equals("1")) {
                PrefUtil.putString("enable_ad", jinli_enable_ad);
            } else {
                PrefUtil.putString("enable_ad", enable_ad);
            }
        } else if ("samsung".equals(umeng_channel)) {
            if (TextUtils.isEmpty(samsung_enable_ad) || !samsung_enable_ad.equals("1")) {
                PrefUtil.putString("enable_ad", samsung_enable_ad);
            } else {
                PrefUtil.putString("enable_ad", enable_ad);
            }
        } else {
            // Channels without their own flag always use the global enable_ad value.
            PrefUtil.putString("enable_ad", enable_ad);
        }
        PrefUtil.putString("enable_banner_ad", enable_banner_ad);
        PrefUtil.putString("enable_specially_appitem", enable_specially_appitem);
        PrefUtil.putString("enable_specially_banner_ad", enable_specially_banner_ad);
        // The native-ad flag is stored under the key enable__ad, the same key enableAllAds sets.
        PrefUtil.putString("enable__ad", enable_native_ad);
    }

    /**
     * 开启所有广告
     */
    private void enableAllAds() {
        // Writes "1" to the same five keys that applyAdSwitches fills from the server values.
        PrefUtil.putString("enable_ad", "1");
        PrefUtil.putString("enable_banner_ad", "1");
        PrefUtil.putString("enable_specially_appitem", "1");
        PrefUtil.putString("enable_specially_banner_ad", "1");
        PrefUtil.putString("enable__ad", "1");
    }

    /**
     * 判断当前的版本是否与接口返回的版本号一致
     *
     * @return 是否应该获取开关内容
     */
    private boolean isCurrentVersionMatched() {

        // True only when the installed and remote version names are both non-empty and equal; any
        // missing object or empty string gives false.
        if (WordApplication.appInfo != null) {
            VersionInfo versionInfo = WordApplication.appInfo.getVersioninfo();
            if (versionInfo != null) {
                String currentVersionName = AppUtils.getVersionName(WordApplication.appContext);
                String remoteVersionName = versionInfo.getVersion();
                if (!TextUtils.isEmpty(remoteVersionName)) {
                    if (!TextUtils.isEmpty(currentVersionName)) {
                        if (remoteVersionName.equals(currentVersionName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the field handler is cleared; the Handler created in startAdFlow is a separate
        // instance.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back (and home when delivered) keeps the user on this screen until the flow
        // navigates or finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 从缓存读取应用配置的任务
     */
    private class LoadAppInfoTask extends AsyncTask<String, Void, AppInfo> {
        /**
         * Cache key passed in by fetchAppInfo, currently "appinfo".
         */
        String cacheKey;

        public LoadAppInfoTask(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        protected AppInfo doInBackground(String... params) {
            // Reads the cache off the main thread; the params argument is not used by loadCached.
            return loadCached(params);
        }

        protected AppInfo loadCached(String... params) {
            return (AppInfo) DetailCache.load(cacheKey);
        }

        @Override
        protected void onPostExecute(AppInfo appInfo) {
            super.onPostExecute(appInfo);
            // Runs on the main thread, so the cached config goes through the same handleAppInfo
            // path as the network result, including null.
            deliverResult(appInfo);
        }

        protected void deliverResult(AppInfo appInfo) {
            handleAppInfo(appInfo);
        }
    }

    /**
     * 把应用配置保存到缓存的任务
     */
    private class SaveAppInfoTask extends AsyncTask<String, Void, AppInfo> {
        String cacheKey;
        AppInfo appInfo;

        public SaveAppInfoTask(String cacheKey, AppInfo appInfo) {
            this.cacheKey = cacheKey;
            this.appInfo = appInfo;
        }

        @Override
        protected AppInfo doInBackground(String... params) {
            return saveInBackground(params);
        }

        protected AppInfo saveInBackground(String... params) {
            // Writes on a background thread; saving is independent of handleAppInfo, which the
            // caller runs right away.
            DetailCache.save(cacheKey, appInfo);
            return appInfo;
        }

        @Override
        protected void onPostExecute(AppInfo appInfo) {
            super.onPostExecute(appInfo);
            onSaved(appInfo);
        }

        /**
         * Empty hook; nothing happens after the save completes.
         */
        protected void onSaved(AppInfo appInfo) {
        }
    }
}
