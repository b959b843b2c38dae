/*
 * Robolectric tests that drive the reading and listening screens against the local backend. Each
 * test opens a screen through the intent or link a user would follow and waits for its background
 * loads with TestSupport.await. It then checks the rows shown, the next started intent, and the
 * audio a tap plays. With offline(true) on, the tests check that the lists still fill from what
 * was stored while online. The tests share static app state, so each depends on setUp resetting
 * the backend proxy, WordApplication.appInfo and the media player hooks.
 */
package com.selrevan.kaoyanword;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrevan.kaoyanword.model.BaseModel;
import com.selrevan.kaoyanword.model.ListenerDetailWarp;
import com.selrevan.kaoyanword.model.ListenerListWarp;
import com.selrevan.kaoyanword.model.ShareInfo;
import com.selrevan.kaoyanword.view.HomeFragment;
import com.selrevan.kaoyanword.view.ListenerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.DetailCache;

import static com.selrevan.kaoyanword.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Prefix of the page URLs that the lists pass to WordWebViewActivity; tests append an id such
     * as "r2" or "l1" and compare the result with the intent's url extra.
     */
    static final String PAGE = "http://app.wordapp.example/api/v2/page.php?id=";
    /**
     * HOT and BILINGUAL open TingListActivity; the url query parameter of each names the feed that
     * the screen loads.
     */
    static final String HOT = "csjword://meirireci?url=https://backend.example/api/v2/getjinrireci.php";
    static final String BILINGUAL = "csjword://shuangyulist?url=https://backend.example/api/v2/getshuangyu.php";
    /**
     * Filled by the create listener set in setUp, so after clear() the entry at index 0 is the
     * first player that the next tap creates.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Points the proxy back at the running backend, in case an earlier test left it on the
        // closed port through offline(true).
        startBackend();
        // Cleared so that splash() has to wait for a freshly fetched config instead of returning
        // early on one left by an earlier test.
        WordApplication.appInfo = null;
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // Every data source reports a 500 ms duration and no preparation delay, so a started
        // player reaches STARTED while the main looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Accepts an activity or a view as root and waits for an exact item count, so a list that is
     * still loading or has too many items fails after 10 s.
     */
    static RecyclerView recycler(Object root, int count) {
        RecyclerView rv = (RecyclerView) view(root, R.id.recycler_view);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /**
     * The query is appended after list_type=, so callers can add more parameters, as in
     * "3&list_word=abandon"; the method waits for exactly count rows.
     */
    static ListView list(String query, int count) {
        ListView lv = open(CommonListActivity.class, "csjword://commonlist?list_type=" + query).findViewById(R.id.listview);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv;
    }

    // Taps a row: the player starts on the text's sentence audio.
    void tapPlays(ListView lv, int i, String text) throws Exception {
        // Cleared so that a player left from an earlier tap is not mistaken for the one this tap
        // creates.
        players.clear();
        lv.performItemClick(row(lv, i), i, i);
        await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The expected source is the sentence endpoint with the text URL-encoded as UTF-8, so
        // spaces become "+"; a single word such as "zone" passes through unchanged.
        assertEquals(DataSource.toDataSource("http://data.wordapp.example/api/audio/sentence?s="
                + URLEncoder.encode(text, "UTF-8")), players.get(0).getDataSource());
    }

    @Test
    public void readingTab() {
        // splash() first accepts the privacy dialog and loads the config, so the tabs open as they
        // would for a returning user.
        MainTabActivity m = open(MainTabActivity.class, splash());
        m.findViewById(R.id.tab_yuju).performClick();
        View home = fragment(m, HomeFragment.class).getView();
        ViewPager pager = home.findViewById(R.id.viewPager_ds);
        // The pager must hold 7 pages and tips_container 7 children, one child for each page.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
        assertEquals(7, ((LinearLayout) home.findViewById(R.id.tips_container)).getChildCount());
        // Clears the intents started so far, so next() returns the one that the image click
        // starts.
        drain();
        pager.findViewById(R.id.dsImg).performClick();
        assertEquals(DsDetailActivity.class.getName(), target(next()));

        // Only the first four grid entries are checked, in order; screens below maps each one by
        // index to the activity it must open.
        assertEquals(asList("常用词汇", "每日一句", "今日热词", "双语美文"), entries(home).subList(0, 4));
        // The last two entries open the same activity and differ only in the link they pass.
        Class<?>[] screens = {CommonListActivity.class, DSListActivity.class, TingListActivity.class, TingListActivity.class};
        for (int i = 0; i < 4; i++) {
            tap(home, entries(home).get(i));
            assertEquals(screens[i].getName(), target(next()));
        }
    }

    @Test
    public void dailySentences() {
        splash();
        // Opened with an explicit intent, not a link; the recycler must show 7 sentences.
        View first = row(recycler(open(DSListActivity.class, new Intent(app(), DSListActivity.class)), 7), 0);
        assertEquals("The best preparation for tomorrow is doing your best today.", text(first, R.id.ds_item_content));
        drain();
        first.performClick();
        Intent detail = next();
        // Opens the detail screen twice with the same intent: on the first visit it moves to page
        // 1 after 800 ms and back to 0 after another 800 ms, while on the second visit it stays on
        // page 0 at both checks.
        for (int visit = 1; visit <= 2; visit++) {
            ViewPager pager = open(DsDetailActivity.class, detail).findViewById(R.id.viewPager);
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
            // The sentence keeps the light text of its dark strip.
            assertEquals(0xFFFFFFFF, ((TextView) view(pager.getChildAt(0), R.id.ds_content)).getCurrentTextColor());
            later(800);
            assertEquals(visit == 1 ? 1 : 0, pager.getCurrentItem());
            later(800);
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void phrasesAndSentences() throws Exception {
        // list_type 3 with list_word=abandon must show 3 phrases, and list_type 4 must show 2
        // sentences.
        assertEquals("abandon oneself to", text(row(list("3&list_word=abandon", 3), 0), R.id.word_english));
        ListView lv = list("4&list_word=abandon", 2);
        String s = "They had to abandon the car in the snow.";
        assertEquals(s, text(row(lv, 0), R.id.word_english));
        tapPlays(lv, 0, s);

        // Offline, both queries made while online must still show their rows.
        offline(true);
        list("3&list_word=abandon", 3);
        list("4&list_word=abandon", 2);
        // A word never loaded while online gives an empty list, not a failure.
        list("3&list_word=able", 0);
        offline(false);

        // list_type 5 without a word shows 85 rows; the last row, index 84, plays its own word
        // through the sentence audio endpoint.
        lv = list("5", 85);
        assertEquals("zone", text(row(lv, 84), R.id.word_english));
        tapPlays(lv, 84, "zone");
    }

    @Test
    public void essaysAndSentences() {
        // Each case gives the list_type, the at_aid expected from the first row, and text the
        // opened article must contain.
        String[][] cases = {{"1", "1", "Reading a little every day"}, {"2", "4", "Small steps every day"}};
        for (String[] c : cases) {
            ListView lv = list(c[0], 3);
            lv.performItemClick(row(lv, 0), 0, 0);
            Intent in = next();
            assertEquals(c[1], in.getStringExtra("at_aid"));
            TextView content = open(YuJuDetailActivity.class, in).findViewById(R.id.articlecontent);
            await(() -> content.getText().toString().contains(c[2]));
            // The article must not show a literal "<p>", so its markup is rendered rather than
            // displayed as text.
            assertFalse(content.getText().toString().contains("<p>"));
        }
        // A link without list_type shows the essays.
        CommonListActivity a = open(CommonListActivity.class, "csjword://commonlist");
        ListView lv = a.findViewById(R.id.listview);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // The title shown for a link that has no list_type.
        assertEquals("作文列表", text(a, R.id.title));
    }

    /**
     * Returns only after both the title and the first row's ting_title match; if either stays
     * wrong, await fails after 10 s.
     */
    static ListView ting(String link, String title, String first) {
        TingListActivity a = open(TingListActivity.class, link);
        ListView lv = a.findViewById(R.id.wordlistview);
        await(() -> text(a, R.id.title).equals(title) && lv.getAdapter() != null
                && text(row(lv, 0), R.id.ting_title).equals(first));
        return lv;
    }

    @Test
    public void readingLists() {
        ListView lv = ting(HOT, "今日热词", "carbon neutrality 碳中和");
        // Row 1 of the hot-word list must open the page with id r2 in WordWebViewActivity.
        lv.performItemClick(row(lv, 1), 1, 1);
        Intent in = next();
        assertEquals(WordWebViewActivity.class.getName(), target(in));
        assertEquals(PAGE + "r2", in.getStringExtra("url"));
        ting(BILINGUAL, "双语美文", "Youth 青春");

        // Offline, both lists must still show their titles and first rows.
        offline(true);
        ting(HOT, "今日热词", "carbon neutrality 碳中和");
        ting(BILINGUAL, "双语美文", "Youth 青春");
    }

    @Test
    public void listeningTab() {
        // The tabs' intent is kept so that the same screen can be reopened later while offline.
        Intent main = splash();
        // Older cached lists, which the fetched ones replace.
        DetailCache.save("listenerlist", new Gson().fromJson("{listener_list:[{listener_title:old}]}", ListenerListWarp.class));
        DetailCache.save("listenerdetail1", new Gson().fromJson("{listener_detail:[{detail_name:old}]}", ListenerDetailWarp.class));
        MainTabActivity m = open(MainTabActivity.class, main);
        m.findViewById(R.id.tab_zuowen).performClick();
        // The listener list must show 2 courses, and the first must carry the fetched title rather
        // than the stale "old" entry.
        View first = row(recycler(fragment(m, ListenerFragment.class).getView(), 2), 0);
        assertEquals("考研英语听力入门", text(first, R.id.listener_title));
        drain();
        first.performClick();
        Intent in = next();
        // The id "1" matches the suffix of the stale detail entry saved above, so the detail
        // screen must replace that entry with the fetched units.
        assertEquals("1", in.getStringExtra("listener_id"));
        ListenerDetailActivity d = open(ListenerDetailActivity.class, in);
        // The detail screen must show 3 units; row 1 is checked and tapped.
        View unit = row(recycler(d, 3), 1);
        assertEquals("考研英语听力入门", text(d, R.id.title));
        assertEquals("Unit 1 问路", text(unit, R.id.detail_name));
        unit.performClick();
        Intent web = next();
        assertEquals(WordWebViewActivity.class.getName(), target(web));
        assertEquals(PAGE + "l1", web.getStringExtra("url"));

        // Offline, the reopened tab and detail screen must still show 2 and 3 rows.
        offline(true);
        m = open(MainTabActivity.class, main);
        m.findViewById(R.id.tab_zuowen).performClick();
        recycler(fragment(m, ListenerFragment.class).getView(), 2);
        recycler(open(ListenerDetailActivity.class, in), 3);
    }

    @Test
    public void webView() {
        // The browser link carries the page address in its url query parameter, and the activity
        // must load that address.
        WordWebViewActivity a = open(WordWebViewActivity.class, "csjword://browser?url=" + PAGE + "r1");
        WebView w = a.findViewById(R.id.webview);
        assertEquals(PAGE + "r1", w.getUrl());
        // The chrome client's callbacks are called directly to stand for title and progress events
        // during loading.
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        chrome.onReceivedTitle(w, "碳中和");
        assertEquals("碳中和", text(a, R.id.title));
        ProgressBar bar = a.findViewById(R.id.myProgressBar);
        // At 40 the bar is visible and shows that progress; at 100 it is hidden with GONE.
        chrome.onProgressChanged(w, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(w, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A link followed in the page must load in this same WebView, which makes r2 the URL used
        // in the share text.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, PAGE + "r2");
        assertEquals(PAGE + "r2", w.getUrl());
        // The share item is visible for ordinary pages; the privacy page below must hide it.
        assertTrue(shareItem(a).isVisible());
        shadowOf(a).clickMenuItem(R.id.share);
        // The dialog's sharewb button starts WeiboShareActivity with a ShareInfo whose text is
        // share_webview filled with the current page URL and the app's download page.
        ShadowDialog.getLatestDialog().findViewById(R.id.sharewb).performClick();
        Intent wb = next();
        assertEquals(WeiboShareActivity.class.getName(), target(wb));
        assertEquals(a.getString(R.string.share_webview, PAGE + "r2", "https://www.coolapk.com/apk/com.selrevan.kaoyanword"),
                ((ShareInfo) wb.getSerializableExtra("shareinfo")).getShareText());

        Intent privacy = new Intent(app(), WordWebViewActivity.class)
                .putExtra("url", "https://www.wordapp.example/kaoyan-privacy-android.html");
        assertFalse(shareItem(open(WordWebViewActivity.class, privacy)).isVisible());
    }

    /**
     * later(0) first runs the pending main-looper tasks, so the toolbar menu is built and its
     * visibility updated before the item is read.
     */
    static MenuItem shareItem(Activity a) {
        later(0);
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share);
    }

    @Test
    public void nativeAdRowsInWordList() {
        splash();
        // splash() turns the ad switches on, so 14 ad rows are added to the 85 words; an ad
        // follows every 6 words and sits where i % 7 == 6, at positions 6, 13, up to 97 of 99.
        ListView lv = list("5", 85 + 14);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            boolean ad = i % 7 == 6;
            assertEquals(ad, ((BaseModel) lv.getAdapter().getItem(i)).isAdType());
            // Ad rows must report not enabled, so a tap on one does nothing.
            assertEquals(!ad, lv.getAdapter().isEnabled(i));
        }
        // Row 7 holds the seventh word, because the ad at row 6 pushes the words after it down by
        // one.
        assertEquals("abolish", text(row(lv, 7), R.id.word_english));
    }
}
