/*
 * Robolectric tests of the app's start. Each test resets the backend proxy and
 * WordApplication.appInfo. Most then pass through TestSupport.splash(), which records privacy
 * acceptance and grants permissions, before driving MainTabActivity. Assertions read the switches
 * in PrefUtil, entries in DetailCache, shadow dialogs, notifications, registered receivers and
 * started intents. flashAdOnReturn depends on wall-clock time: it sleeps past the display time in
 * the config.
 */
package com.selrevan.kaoyanword;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;

import com.selrevan.kaoyanword.view.HomeFragment;
import com.selrevan.kaoyanword.view.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

import unnamed.AdSwitch;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DataManager;
import unnamed.DetailCache;
import unnamed.FlashAdState;
import unnamed.PrefUtil;
import unnamed.StoragePaths;

import static com.selrevan.kaoyanword.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Before
    public void setUp() {
        startBackend();
        WordApplication.appInfo = null;
    }

    /**
     * Exactly the given flag must be VISIBLE; the other three must be INVISIBLE, not GONE.
     */
    private static void assertMark(MainTabActivity m, int shown) {
        for (int id : new int[]{R.id.tab_danci_flag, R.id.tab_yuju_flag, R.id.tab_zuowen_flag, R.id.tab_me_flag})
            assertEquals(id == shown ? View.VISIBLE : View.INVISIBLE, m.findViewById(id).getVisibility());
    }

    /**
     * Sends only the ACTION_DOWN event and returns whether the activity handled it.
     */
    private static boolean back(MainTabActivity m) {
        return m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void privacyStart() {
        // No privacy choice is stored yet, so the splash screen shows the agreement dialog.
        SplanActivity no = Robolectric.buildActivity(SplanActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        CharSequence content = ((android.widget.TextView) d.findViewById(R.id.content)).getText();
        // The agreement text must hold exactly two links; each must resolve, as a browsable link,
        // to WordWebViewActivity and carry an https .html page in its url parameter.
        URLSpan[] links = ((Spanned) content).getSpans(0, content.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (URLSpan l : links) {
            Uri uri = Uri.parse(l.getURL());
            assertEquals(WordWebViewActivity.class.getName(),
                    target(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)));
            // Trimmed before matching, so spaces around the address do not fail the check; the
            // address itself serves as the failure message.
            assertTrue(uri.getQueryParameter("url"), uri.getQueryParameter("url").trim().matches("https://\\S+\\.html"));
        }
        // Declining finishes the splash screen and stores no privacy value.
        d.findViewById(R.id.cancel).performClick();
        assertTrue(no.isFinishing());
        assertNull(PrefUtil.getString("user_privacy"));

        SplanActivity a = Robolectric.buildActivity(SplanActivity.class).setup().get();
        // Accepting stores "1", then the screen fetches the config and today's sentences and sets
        // up the database.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("1", PrefUtil.getString("user_privacy"));
        await(() -> "1".equals(PrefUtil.getString("enable_ad")) && DataManager.getInstance().getDs(AppConfig.today()) != null);
        assertTrue(a.getDatabasePath("kaoyanword.db").exists());
        ShadowActivity sa = shadowOf(a);
        // Permissions are requested one at a time: WRITE with request code 1, then PHONE with code
        // 2. Each grant is recorded before its result, and 0 is the granted result.
        assertEquals(WRITE, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(WRITE);
        a.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{0});
        assertEquals(PHONE, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(PHONE);
        a.onRequestPermissionsResult(2, new String[]{PHONE}, new int[]{0});
        // Once both results are in, the splash screen finishes, and the intent it started must
        // open the tabs.
        await(a::isFinishing);
        open(MainTabActivity.class, next());
    }

    // The fetched config sets the switches (the backend's asks for no version check) and is cached;
    // offline, the cached one shows and the tabs refresh on its broadcast.
    @Test
    public void configFetchedThenCached() {
        splash();
        // Values that the fetched config must store, checked by key with the key as the failure
        // message; the key names are used exactly as the app stores them.
        String[][] switches = {{"enable_ad", "1"}, {"enable_banner_ad", "1"}, {"enable__ad", "1"},
                {"enable_specially_appitem", "0"}, {"enable_specially_banner_ad", "0"}, {"switch_bacdground_displaytime", "5"}};
        for (String[] s : switches) assertEquals(s[0], s[1], PrefUtil.getString(s[0]));
        assertTrue(AdSwitch.isAdEnabled() && AdSwitch.isNativeAdOn() && AdSwitch.isBannerEnabled());
        // The config is cached under "appinfo" in the background, so the test waits for the entry.
        await(() -> DetailCache.load("appinfo") != null);

        // Without appInfo the tabs start from defaults: 4 home entries and no products entry in
        // the last tab.
        WordApplication.appInfo = null;
        MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewPager) m.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Runs the pending work from the page change, so that both fragments have their views
        // before they are read.
        later(0);
        View home = fragment(m, HomeFragment.class).getView();
        View mine = fragment(m, MineFragment.class).getView();
        assertEquals(4, entries(home).size());
        assertFalse(entries(mine).contains("我们的产品"));
        // Offline, a new splash screen has only the cached config; the tabs that are already open
        // must update to it without being recreated.
        offline(true);
        Robolectric.buildActivity(SplanActivity.class).setup();
        // The cached config adds two home entries after the first four, and a products entry in
        // the last tab.
        await(() -> entries(home).size() == 6);
        assertEquals(Arrays.asList("考研作文", "精选语句"), entries(home).subList(4, 6));
        assertTrue(entries(mine).contains("我们的产品"));
    }

    @Test
    public void mainTabs() {
        // Address of the update package; its local path is checked once the download finishes.
        String url = "http://data.wordapp.example/api/resourse/kaoyanword-1.1.apk";
        MainTabActivity m = open(MainTabActivity.class, splash());
        ViewPager vp = m.findViewById(R.id.viewPager);
        m.findViewById(R.id.tab_yuju).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertMark(m, R.id.tab_yuju_flag);
        vp.setCurrentItem(3);
        assertMark(m, R.id.tab_me_flag);
        m.findViewById(R.id.tab_zuowen).performClick();
        assertMark(m, R.id.tab_zuowen_flag);
        // Swiped to the last tab and back, the home tabs' views are made anew: one receiver each.
        vp.setCurrentItem(3, false);
        vp.setCurrentItem(0, false);
        // Exactly two receivers for "get_dalilysentence_finish" must remain, so the receivers of
        // the discarded views have been unregistered.
        assertEquals(2, shadowOf(app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("get_dalilysentence_finish")).count());

        // The update dialog appears after one second on the tabs.
        later(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(d.findViewById(R.id.title), R.id.title));
        d.findViewById(R.id.ok).performClick();
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Confirming downloads the package; the test waits for a single notification with the
        // finished text.
        await(() -> shadowOf(nm).getAllNotifications().size() == 1 && "下载完成，点击安装".equals(
                shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        assertTrue(new File(AppUtils.getDownloadPath(url)).exists());

        // The first back press is handled: it shows a toast and does not finish. The second press
        // finishes the activity.
        assertTrue(back(m));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        back(m);
        assertTrue(m.isFinishing());

        // With the package already on disk, confirming the update dialog on a new tabs screen
        // starts an intent of the Android package type, not a new download.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        later(1000);
        // Clears the intents started so far, so next() returns the one that the confirm button
        // starts.
        drain();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("application/vnd.android.package-archive", next().getType());
    }

    @Test
    public void flashAdOnReturn() throws Exception {
        // Follows a move from the tabs into SettingActivity and back; a return from another screen
        // of the app must not set the flash ad.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, splash()).setup();
        main.pause();
        ActivityController<SettingActivity> set = Robolectric.buildActivity(SettingActivity.class).setup();
        main.stop();
        set.pause();
        main.restart().resume();
        set.stop().destroy();
        assertFalse(FlashAdState.getInstance().shouldShowFlashAd());
        // A quick trip to the background and back must start nothing, so next() returns null.
        main.pause().stop();
        main.restart().resume();
        assertNull(next());
        main.pause().stop();
        // Sleeps past the 5 s display time from the config, so the next return starts
        // FlashAdActivity, which then finishes on its own.
        Thread.sleep(5100);
        main.restart().resume();
        FlashAdActivity f = open(FlashAdActivity.class, next());
        await(f::isFinishing);
    }

    @Test
    public void downloadsAtStart() {
        // Opening the tabs starts the startup downloads even without splash().
        Robolectric.buildActivity(MainTabActivity.class).setup();
        File song = new File(StoragePaths.rootPath, "song");
        File zip = AppUtils.getFileFromUrl("http://data.wordapp.example/api/resourse/song.zip");
        File pic = new File(StoragePaths.rootPath, "share_pic_kaoyan.png");
        // Done when the share image exists, the song folder holds 18 files and the zip is gone
        // after unpacking.
        await(() -> pic.exists() && song.list() != null && song.list().length == 18 && !zip.exists());
        assertTrue(new File(song, "abandon.mp3").length() > 0);
        // a word in the pack is pronounced from it
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(sp));
        CeShiActivity ceshi = open(CeShiActivity.class, "csjword://ceshi");
        await(() -> "abandon".equals(text(ceshi, R.id.english)));
        // The last player created must read the word's mp3 from the unpacked pack, not a network
        // address.
        click(ceshi, R.id.showPhoneTic);
        assertEquals(DataSource.toDataSource(new File(song, "abandon.mp3").getPath()),
                players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void adSwitchRules() {
        // With no display time stored, any positive gap passes and a gap of 0 does not.
        assertTrue(AdSwitch.isIntervalPassed(1, 0));
        assertFalse(AdSwitch.isIntervalPassed(0, 0));
        // With "5" stored, a gap of exactly 5000 ms (15000 − 10000) fails and 5001 passes; an
        // empty value behaves like no value.
        PrefUtil.putString("switch_bacdground_displaytime", "5");
        assertFalse(AdSwitch.isIntervalPassed(15000, 10000));
        assertTrue(AdSwitch.isIntervalPassed(15001, 10000));
        PrefUtil.putString("switch_bacdground_displaytime", "");
        assertTrue(AdSwitch.isIntervalPassed(1, 0));
    }
}
