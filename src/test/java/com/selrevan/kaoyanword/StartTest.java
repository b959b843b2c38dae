package com.selrevan.kaoyanword;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrevan.kaoyanword.model.AppInfo;
import com.selrevan.kaoyanword.model.AppItem;
import com.selrevan.kaoyanword.model.BaseModel;
import com.selrevan.kaoyanword.view.HomeFragment;
import com.selrevan.kaoyanword.view.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AdSwitch;
import unnamed.AnswerBuilder;
import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.DataManager;
import unnamed.DetailCache;
import unnamed.PrefUtil;
import unnamed.StoragePaths;

import static com.selrevan.kaoyanword.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        WordApplication.appInfo = null;
    }

    private static AppInfo config(String json) {
        return new Gson().fromJson(json, AppInfo.class);
    }

    private static List<String> names(Fragment f) {
        ListAdapter a = ((GridView) f.getView().findViewById(R.id.gridView)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(((AppItem) a.getItem(i)).getItemname());
        return out;
    }

    private static <T> T fragment(MainTabActivity m, Class<T> type) {
        for (Fragment f : m.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static void assertMark(MainTabActivity m, int shown) {
        for (int id : new int[]{R.id.tab_danci_flag, R.id.tab_yuju_flag, R.id.tab_zuowen_flag, R.id.tab_me_flag})
            assertEquals(id == shown ? View.VISIBLE : View.INVISIBLE, m.findViewById(id).getVisibility());
    }

    private static boolean back(MainTabActivity m) {
        return m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void privacyStart() {
        SplanActivity no = Robolectric.buildActivity(SplanActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        CharSequence text = ((TextView) d.findViewById(R.id.content)).getText();
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (URLSpan l : links) {
            Uri uri = Uri.parse(l.getURL());
            Intent i = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(WordWebViewActivity.class.getName(),
                    app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
            assertTrue(uri.getQueryParameter("url"), uri.getQueryParameter("url").trim().matches("https://\\S+\\.html"));
        }
        d.findViewById(R.id.cancel).performClick();
        assertTrue(no.isFinishing());
        assertNull(PrefUtil.getString("user_privacy"));

        SplanActivity a = Robolectric.buildActivity(SplanActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("1", PrefUtil.getString("user_privacy"));
        assertTrue(await(() -> "1".equals(PrefUtil.getString("enable_ad"))
                && DataManager.getInstance().getDs(AppConfig.today()) != null));
        assertTrue(a.getDatabasePath("kaoyanword.db").exists());
        ShadowActivity sa = shadowOf(a);
        assertEquals(WRITE, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(WRITE);
        a.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{0});
        assertEquals(PHONE, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(PHONE);
        a.onRequestPermissionsResult(2, new String[]{PHONE}, new int[]{0});
        assertTrue(await(a::isFinishing));
        Intent next = sa.getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainTabActivity.class, next).setup();
    }

    @Test
    public void configFetchedThenCached() throws Exception {
        PrefUtil.putString("user_privacy", "1");
        Robolectric.buildActivity(SplanActivity.class).setup();
        assertTrue(await(() -> "5".equals(PrefUtil.getString("switch_bacdground_displaytime"))));
        assertEquals("1", PrefUtil.getString("enable_ad"));
        assertTrue(AdSwitch.isNativeAdOn());
        assertTrue(AdSwitch.isBannerEnabled());
        assertEquals("0", PrefUtil.getString("enable_specially_appitem"));
        assertTrue(await(() -> DetailCache.load("appinfo") != null));

        WordApplication.appInfo = null;
        MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewPager) m.findViewById(R.id.viewPager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        HomeFragment home = fragment(m, HomeFragment.class);
        MineFragment mine = fragment(m, MineFragment.class);
        assertEquals(4, names(home).size());
        assertFalse(names(mine).contains("我们的产品"));
        offline(() -> {
            Robolectric.buildActivity(SplanActivity.class).setup();
            assertTrue(await(() -> names(home).size() == 6));
        });
        assertEquals(Arrays.asList("考研作文", "精选语句"), names(home).subList(4, 6));
        assertTrue(names(mine).contains("我们的产品"));
    }

    @Test
    public void configBranches() throws Exception {
        PrefUtil.putString("user_privacy", "1");
        offline(() -> {
            assertEquals("1", start("{enable_ad_with_version:'1',enable_ad:'0',versioninfo:{version:'9.9'}}"));
            Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
            meta.putString("UMENG_CHANNEL", "huawei");
            assertEquals("0", start("{enable_ad:'1',huawei_enable_ad:'0'}"));
            assertEquals("1", start("{enable_ad:'1',huawei_enable_ad:'1'}"));
        });
    }

    /** Runs with the backend unreachable (the proxy pointed at a closed local port). */
    private static void offline(Runnable r) throws Exception {
        String port = System.getProperty("http.proxyPort");
        ServerSocket s = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        s.close();
        try {
            r.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Starts SplanActivity offline with a config the backend can't serve in the cache. */
    private static String start(String cached) {
        WordApplication.appInfo = null;
        DetailCache.save("appinfo", config(cached));
        Robolectric.buildActivity(SplanActivity.class).setup();
        assertTrue(await(() -> WordApplication.appInfo != null));
        return PrefUtil.getString("enable_ad");
    }

    @Test
    public void mainTabs() {
        String url = "http://data.wordapp.example/api/resourse/kaoyanword-9.9.apk";
        WordApplication.appInfo = config("{versioninfo:{version:'9.9',versiondesc:'new',versionurl:'" + url + "'}}");
        MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewPager vp = m.findViewById(R.id.viewPager);
        m.findViewById(R.id.tab_yuju).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertMark(m, R.id.tab_yuju_flag);
        vp.setCurrentItem(3);
        assertMark(m, R.id.tab_me_flag);
        m.findViewById(R.id.tab_zuowen).performClick();
        assertMark(m, R.id.tab_zuowen_flag);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.ok).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> shadowOf(nm).getAllNotifications().size() == 1 && "下载完成，点击安装".equals(
                shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT))));
        assertTrue(new File(AnswerBuilder.getDownloadPath(url)).exists());

        assertTrue(back(m));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        back(m);
        assertTrue(m.isFinishing());

        MainTabActivity m2 = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent install = shadowOf(m2).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void flashAdOnReturn() throws Exception {
        PrefUtil.putString("user_privacy", "1");
        shadowOf(app).grantPermissions(WRITE, PHONE);
        ActivityController<SplanActivity> splan = Robolectric.buildActivity(SplanActivity.class).setup();
        assertTrue(await(() -> "5".equals(PrefUtil.getString("switch_bacdground_displaytime"))));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        splan.pause().stop();
        Intent next = shadowOf(splan.get()).getNextStartedActivity();
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        main.pause();
        ActivityController<SettingActivity> set = Robolectric.buildActivity(SettingActivity.class).setup();
        main.stop();
        set.pause();
        main.restart().resume();
        set.stop().destroy();
        assertFalse(AppInitializer.getInstance().shouldShowFlashAd());
        main.pause().stop();
        main.restart().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        main.pause().stop();
        Thread.sleep(5100);
        main.restart().resume();
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FlashAdActivity.class.getName(), i.getComponent().getClassName());
        FlashAdActivity f = Robolectric.buildActivity(FlashAdActivity.class, i).setup().get();
        assertTrue(await(f::isFinishing));
    }

    @Test
    public void downloadsAtStart() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        File song = new File(StoragePaths.rootPath, "song");
        File zip = AnswerBuilder.getFileFromUrl("http://data.wordapp.example/api/resourse/song.zip");
        File pic = new File(StoragePaths.rootPath, "share_pic_kaoyan.png");
        assertTrue(await(() -> pic.exists() && song.list() != null && song.list().length == 18 && !zip.exists()));
        assertTrue(new File(song, "abandon.mp3").length() > 0);
    }

    @Test
    public void adSwitchRules() {
        assertTrue(AdSwitch.isIntervalPassed(1, 0));
        assertFalse(AdSwitch.isIntervalPassed(0, 0));
        PrefUtil.putString("switch_bacdground_displaytime", "5");
        assertFalse(AdSwitch.isIntervalPassed(15000, 10000));
        assertTrue(AdSwitch.isIntervalPassed(15001, 10000));
        PrefUtil.putString("switch_bacdground_displaytime", "");
        assertTrue(AdSwitch.isIntervalPassed(1, 0));

        List<BaseModel> list = new ArrayList<>(Collections.nCopies(7, new BaseModel()));
        AdSwitch.mixInAds(list);
        assertEquals(7, list.size());
        PrefUtil.putString("enable__ad", "1");
        AdSwitch.mixInAds(null);
    }
}
