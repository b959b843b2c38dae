/*
 * Tests the 我 tab and the screens it leads to: menu entries, feedback, sharing, settings and night
 * theme, the daily word notification, products, the reward payment, and QQ and Weibo binding.
 * setUp starts the backend, clears WordApplication.appInfo and sets the billing stub to unpaid.
 * tearDown resets billing again, so a paid state from reward() cannot reach other tests. Helpers
 * open the tab in a fresh MainTabActivity, press the positive button of the latest AlertDialog,
 * build fake QQ and Weibo login answers, and fire the scheduled alarm.
 */
package com.selrevan.kaoyanword;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingstub.BillingService;
import com.selrevan.kaoyanword.model.ShareInfo;
import com.selrevan.kaoyanword.view.MineFragment;
import com.selrevan.kaoyanword.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.WbApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import unnamed.AdSwitch;
import unnamed.DataManager;
import unnamed.PrefUtil;

import static com.selrevan.kaoyanword.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * A fixed openid used as the account bound in qq().
     */
    static final String QQ1 = "OPENID0000000000000000000000QQ01";

    @Before
    public void setUp() {
        startBackend();
        // With appInfo cleared, the tab shows the shorter menu until splash() runs, as mineTab and
        // mineFollowsConfig show.
        WordApplication.appInfo = null;
        BillingService.setPaidForTest(false);
    }

    @After
    public void tearDown() {
        BillingService.setPaidForTest(false);
    }

    MainTabActivity tabs;

    View mine() {
        // Kept in a field so qq() can pass login results to the same activity's onActivityResult.
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(R.id.tab_me).performClick();
        later(0);
        return fragment(tabs, MineFragment.class).getView();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
    }

    static Intent qqAnswer(String openid) {
        // Builds the login answer under key_response. A null openid leaves the field out, and qq()
        // shows that such an answer stores no token.
        return new Intent().putExtra("key_response", "{\"access_token\":\"TOKEN\",\"expires_in\":\"7776000\""
                + (openid == null ? "" : ",\"openid\":\"" + openid + "\"") + "}");
    }

    @Test
    public void mineTab() {
        View root = mine();
        // Five entries, without 解锁高级功能 and 我们的产品, while appInfo is null.
        assertEquals("[意见反馈, 分享, 求好评, 设置, 微博话题]", entries(root).toString());
        assertFalse(shown(root, R.id.third_account_qq_lay));
        assertFalse(shown(root, R.id.third_account_wb_lay));
        tap(root, "意见反馈");
        assertEquals("csjword://tuchao", next().getDataString());
        tap(root, "设置");
        // The settings entry's intent must open SettingActivity.
        open(SettingActivity.class, next());
    }

    @Test
    public void feedback() {
        YiJianFanKuiActivityNew a = open(YiJianFanKuiActivityNew.class, "csjword://tuchao");
        assertEquals("意见反馈", text(a, R.id.title));
        EditText content = a.findViewById(R.id.content);
        View submit = a.findViewById(R.id.yijianBtn);
        submit.performClick();
        // Submitting empty text asks for content; whitespace-only text is submitted but reports
        // failure.
        toast("请输入反馈内容");
        content.setText("单词发音太快");
        submit.performClick();
        toast("提交成功");
        content.setText("   ");
        submit.performClick();
        toast("提交失败");
    }

    @Test
    public void share() {
        View root = mine();
        // Paired by index with says: each share button and the toast it must leave. WeChat and QQ
        // are not installed here. Weibo says 请稍候... and starts an activity. Cancel leaves no
        // toast.
        int[] ids = {R.id.sharewx, R.id.sharewx_friend, R.id.qq_friend, R.id.qq_zone, R.id.sharewb, R.id.cancel};
        String[] says = {"未安装微信", "未安装微信", "未安装QQ", "未安装QQ", "请稍候...", null};
        for (int i = 0; i < ids.length; i++) {
            ShadowToast.reset();
            tap(root, "分享");
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(ids[i]).performClick();
            later(0);
            // Every button closes the dialog, cancel included.
            assertFalse(d.isShowing());
            assertEquals(says[i], ShadowToast.getTextOfLatestToast());
        }
        // Only the Weibo button started an activity, carrying a ShareInfo with text; nothing else
        // is queued after it.
        Intent wb = next();
        assertNotNull(((ShareInfo) wb.getSerializableExtra("shareinfo")).getShareText());
        assertNull(next());
        open(WeiboShareActivity.class, wb);
        // Without the Weibo package installed, the share screen only toasts.
        toast("未安装微博");
        SettingActivity s = open(SettingActivity.class, "csjword://setting");
        // The settings screen's share menu item opens the same share dialog.
        shadowOf(s).clickMenuItem(R.id.share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // Started without a WeChat intent, the entry activity finishes at once; onResp is still
        // called on it directly.
        assertTrue(wx.isFinishing());
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED};
        String[] wxSays = {"微信分享成功", "微信分享取消", "微信分享失败"};
        // Each WeChat result code maps to its own toast: success, cancel, failure.
        for (int i = 0; i < 3; i++) {
            SendMessageToWX.Resp r = new SendMessageToWX.Resp();
            r.errCode = codes[i];
            wx.onResp(r);
            toast(wxSays[i]);
        }
    }

    @Test
    public void settings() {
        ActivityController<CeShiActivity> c = Robolectric.buildActivity(CeShiActivity.class).setup();
        View quiz = c.get().findViewById(R.id.ceshi_bg);
        // The quiz is stopped in day theme so its later restart can show whether night mode
        // reaches an existing screen.
        c.pause().stop();
        assertEquals(0xFFF5F5F5, bg(quiz));
        SettingActivity s = open(SettingActivity.class, "csjword://setting");
        Switch auto = s.findViewById(R.id.auto_next_switch);
        auto.performClick();
        // Switches store "1" and "0" strings, and a second click on auto turns it back to "0".
        assertEquals("1", PrefUtil.getString("word_test_auto"));
        s.<Switch>findViewById(R.id.notification_switch).performClick();
        assertEquals("1", PrefUtil.getString("show_notification"));
        s.<Switch>findViewById(R.id.night_switch).performClick();
        // The night switch recolours the settings screen at once, from the day 0xFFF5F5F5 to
        // 0xFF1E1E1E.
        assertEquals(0xFF1E1E1E, bg(s.findViewById(R.id.setting_bg)));
        auto.performClick();
        assertEquals("0", PrefUtil.getString("word_test_auto"));
        s.finish();
        c.restart().start().resume();
        // The stopped quiz takes the night background when restarted, without being recreated.
        assertEquals(0xFF1E1E1E, bg(quiz));
        // A fresh settings screen reads its switches back from the stored values.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(again.<Switch>findViewById(R.id.night_switch).isChecked());
        assertTrue(again.<Switch>findViewById(R.id.notification_switch).isChecked());
        assertFalse(again.<Switch>findViewById(R.id.auto_next_switch).isChecked());
    }

    // The host fires the alarm MainTabActivity scheduled.
    static Notification wordNote() throws Exception {
        // Sends the next scheduled alarm's PendingIntent as if it had fired. Returns the first
        // posted notification, or null when none was posted.
        shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        later(0);
        List<Notification> all = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void dailyWord() throws Exception {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // With the setting off, firing the alarm posts nothing.
        assertNull(wordNote());
        notifyOn();
        Notification n = wordNote();
        // With no list position saved, the title is word 2's English; dailyWordRules shows that
        // saved position 5 gives word 6.
        assertEquals(DataManager.getInstance().getWord(2).getEnglish(), n.extras.getString(Notification.EXTRA_TITLE));
        n.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        // The extra's key is spelled "nitification" and must match what the tap intent carries.
        assertTrue(tap.getBooleanExtra("nitification", false));
        WordListActivity w = open(WordListActivity.class, tap);
        // Tapping the notification opens the ordered list.
        assertEquals("顺序列表", ((TextView) w.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void products() {
        // splash() loads the config that adds 我们的产品 to the tab.
        splash();
        View root = mine();
        tap(root, "我们的产品");
        ProductActivity p = open(ProductActivity.class, next());
        ListView list = p.findViewById(R.id.product_list);
        // The product list is filled asynchronously, so the test waits for an adapter.
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent web = next();
        assertEquals(WordWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The second product opens the in-app web view with its page URL.
        assertEquals("http://app.wordapp.example/api/v2/page.php?id=a3", web.getStringExtra("url"));
    }

    @Test
    public void reward() {
        splash();
        View root = mine();
        tap(root, "解锁高级功能");
        CommonGirdViewActivity g = open(CommonGirdViewActivity.class, next());
        tap(g, "打赏去广告");
        RewardActivity r = open(RewardActivity.class, next());
        View pay = r.findViewById(R.id.reward_btn);
        pay.performClick();
        // While billing is unpaid, the reward is refused and all three ad switches stay on.
        toast("未完成支付，广告保留");
        assertTrue(AdSwitch.isAdEnabled() && AdSwitch.isBannerEnabled() && AdSwitch.isNativeAdOn());
        BillingService.setPaidForTest(true);
        pay.performClick();
        toast("感谢打赏，广告已关闭");
        splash(); // the next start sets the switches from the config again
        assertFalse(AdSwitch.isAdEnabled() || AdSwitch.isBannerEnabled() || AdSwitch.isNativeAdOn());
    }

    @Test
    public void qq() throws Exception {
        // The backend appends each bound user to this file; the length beforehand lets the test
        // read only the new bytes.
        File sent = new File("target/backend-qq-users.txt");
        long before = sent.length();
        View root = mine();
        root.findViewById(R.id.bindqq).performClick();
        tabs.onActivityResult(11101, Activity.RESULT_OK, qqAnswer(null));
        later(0);
        // An answer without an openid stores no token.
        assertNull(PrefUtil.getString("qq_access_token"));
        root.findViewById(R.id.bindqq).performClick();
        tabs.onActivityResult(11101, Activity.RESULT_OK, qqAnswer(QQ1));
        toast("QQ绑定成功");
        await(() -> shown(root, R.id.third_account_qq_lay));
        assertEquals("考研小王", PrefUtil.getString("qq_name"));
        assertEquals("考研小王", ((TextView) root.findViewById(R.id.third_qq_name)).getText().toString());
        // The user upload is asynchronous, so the test waits for the file to grow.
        await(() -> sent.length() > before);
        byte[] all = Files.readAllBytes(sent.toPath());
        // Decodes only the bytes appended after before, as UTF-8.
        String line = new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
        // The uploaded line must carry the nickname and the location from the backend's profile.
        assertTrue(line, line.contains("考研小王") && line.contains("北京 海淀"));
        root.findViewById(R.id.bindqq).performClick();
        // Tapping bind again while bound only toasts.
        toast("已绑定QQ");
        root.findViewById(R.id.third_account_qq_lay).performClick();
        confirm();
        // Unbinding leaves empty strings, not null.
        assertEquals("", PrefUtil.getString("qq_name"));
        assertEquals("", PrefUtil.getString("qq_access_token"));
        assertFalse(shown(root, R.id.third_account_qq_lay));
    }

    static void notifyOn() {
        // Turns daily notifications on: from the default off, one click stores "1".
        open(SettingActivity.class, "csjword://setting").<Switch>findViewById(R.id.notification_switch).performClick();
    }

    static Intent weiboAnswer(String uid, String name) {
        return new Intent().putExtra(WbApi.EXTRA_UID, uid).putExtra(WbApi.EXTRA_SCREEN_NAME, name)
                .putExtra(WbApi.EXTRA_AVATAR, "http://data.wordapp.example/wb.png");
    }

    static void installWeibo() {
        // Registers the Weibo package, so the app sees Weibo as installed.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = WbApi.WEIBO_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(weibo);
    }

    @Test
    public void weibo() {
        installWeibo();
        View root = mine();
        root.findViewById(R.id.bindwb).performClick();
        Intent auth = next();
        // Binding opens the Weibo screen with fromauth set, and that screen asks the Weibo package
        // for a result.
        assertTrue(auth.getBooleanExtra("fromauth", false));
        WeiboShareActivity w = open(WeiboShareActivity.class, auth);
        ShadowActivity.IntentForResult ask = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(WbApi.WEIBO_PACKAGE, ask.intent.getPackage());
        shadowOf(w).receiveResult(ask.intent, Activity.RESULT_OK, weiboAnswer("42", "微博用户"));
        later(0);
        assertTrue(w.isFinishing());
        assertEquals("微博绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("微博用户", PrefUtil.getString("wb_name"));
        assertTrue(shown(root, R.id.third_account_wb_lay));
        assertEquals("微博用户", ((TextView) root.findViewById(R.id.third_wb_name)).getText().toString());
        drain();
        root.findViewById(R.id.bindwb).performClick();
        assertEquals("已绑定微博", ShadowToast.getTextOfLatestToast());
        // Already bound, so a second tap starts no activity.
        assertNull(next());
        root.findViewById(R.id.third_account_wb_lay).performClick();
        confirm();
        assertEquals("", PrefUtil.getString("wb_name"));
        // After confirming, the name is cleared and the bound row hides.
        assertFalse(shown(root, R.id.third_account_wb_lay));
    }

    @Test
    public void weiboRules() {
        View root = mine();
        tap(root, "微博话题");
        Intent web = next();
        // Without Weibo, the topic link goes through the app's browser route, which resolves to
        // WordWebViewActivity.
        assertTrue(web.getDataString().startsWith("csjword://browser?url=http://weibo.com/p/"));
        assertEquals(WordWebViewActivity.class.getName(), app().getPackageManager().resolveActivity(web, 0).activityInfo.name);
        installWeibo();
        tap(root, "微博话题");
        // Once Weibo is installed, the topic opens with the sinaweibo scheme instead.
        assertTrue(next().getDataString().startsWith("sinaweibo://pageinfo"));
        // Indexes pair codes with toasts. Login is tried only for cancel and failure, because
        // weibo() covers success; sharing is tried for all three codes.
        int[] codes = {Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER, Activity.RESULT_OK};
        String[] auth = {"微博绑定取消", "微博绑定失败"};
        String[] shared = {"微博分享取消", "微博分享失败", "微博分享成功"};
        for (int i = 0; i < 3; i++) {
            if (i < 2) {
                root.findViewById(R.id.bindwb).performClick();
                WeiboShareActivity w = open(WeiboShareActivity.class, next());
                shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, codes[i], null);
                assertEquals(auth[i], ShadowToast.getTextOfLatestToast());
            }
            ShareInfo info = new ShareInfo();
            info.setShareText("考研");
            WeiboShareActivity w = open(WeiboShareActivity.class, new Intent(app(), WeiboShareActivity.class).putExtra("shareinfo", info));
            shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, codes[i], null);
            assertEquals(shared[i], ShadowToast.getTextOfLatestToast());
            assertTrue(w.isFinishing());
        }
        // No login succeeded, so no Weibo name was ever stored.
        assertNull(PrefUtil.getString("wb_name"));
    }

    @Test
    public void dailyWordRules() throws Exception {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        notifyOn();
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // With system notifications blocked, the alarm posts nothing even though the setting is
        // on.
        shadowOf(nm).setNotificationsEnabled(false);
        assertNull(wordNote());
        shadowOf(nm).setNotificationsEnabled(true);
        ListView lv = open(WordListActivity.class, "csjword://wordlist").findViewById(R.id.wordlistview);
        await(() -> lv.getCount() > 0);
        lv.smoothScrollToPositionFromTop(5, 0);
        // Scrolling the list saves its top position, 5, under the key "all_name-".
        await(() -> PrefUtil.getInt(app(), "all_name-") == 5);
        // The next notification then shows word 6.
        assertEquals(DataManager.getInstance().getWord(6).getEnglish(), wordNote().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void mineFollowsConfig() {
        View root = mine();
        // splash() runs after the tab is already shown; the open tab then gains the two
        // config-driven entries.
        splash();
        later(0);
        assertEquals("[意见反馈, 分享, 求好评, 解锁高级功能, 设置, 微博话题, 我们的产品]", entries(root).toString());
    }
}
