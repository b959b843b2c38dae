package com.selrevan.kaoyanword;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.AppItem;
import com.selrevan.kaoyanword.model.BaseModel;
import com.selrevan.kaoyanword.view.HomeFragment;
import com.selrevan.kaoyanword.view.ListenerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppConfig;
import unnamed.DataManager;
import unnamed.PrefUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    static final String PAGE = "http://app.wordapp.example/api/v2/page.php?id=";
    static final String AUDIO = "http://data.wordapp.example/api/audio/";
    static final String HOT = "csjword://meirireci?url=https://backend.example/api/v2/getjinrireci.php";
    static final String BILINGUAL = "csjword://shuangyulist?url=https://backend.example/api/v2/getshuangyu.php";
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        WordApplication.appInfo = null;
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        offline(false);
    }

    // The host's network: the backend unreachable or back again.
    static void offline(boolean off) {
        String port = off ? "1" : String.valueOf(backend.BackendServer.start());
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    static void await(BooleanSupplier c) {
        assertTrue(TestSupport.await(c));
    }

    // As after an earlier agreement: the splash fetches the sentences and the config, then opens the tabs.
    static Intent splash() {
        PrefUtil.putString("user_privacy", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SplanActivity s = Robolectric.buildActivity(SplanActivity.class).setup().get();
        Intent[] main = new Intent[1];
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(s).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(MainTabActivity.class.getName())) {
                main[0] = next;
            }
            return main[0] != null && DataManager.getInstance().getDs(AppConfig.today()) != null
                    && "1".equals(PrefUtil.getString("enable__ad"));
        });
        return main[0];
    }

    static <T extends Fragment> T fragment(MainTabActivity m, Class<T> c) {
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError(c.getSimpleName());
    }

    static String resolve(Intent in) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(in, 0).activityInfo.name;
    }

    static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void drain() {
        while (next() != null) {
            // earlier starts
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    static RecyclerView recycler(View root, int count) {
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    static CommonListActivity list(String query, int count) {
        CommonListActivity a = Robolectric.buildActivity(CommonListActivity.class,
                view("csjword://commonlist?list_type=" + query)).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return a;
    }

    // Taps a row and checks the player started on one of these sources.
    void tapPlays(ListView lv, int i, String... urls) {
        players.clear();
        lv.performItemClick(row(lv, i), i, i);
        await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        List<DataSource> want = new ArrayList<>();
        for (String u : urls) {
            want.add(DataSource.toDataSource(u));
        }
        assertTrue(want.contains(players.get(0).getDataSource()));
    }

    @Test
    public void readingTab() {
        MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class, splash()).setup().get();
        m.findViewById(R.id.tab_yuju).performClick();
        View home = fragment(m, HomeFragment.class).getView();
        ViewPager pager = home.findViewById(R.id.viewPager_ds);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
        assertEquals(7, ((LinearLayout) home.findViewById(R.id.tips_container)).getChildCount());
        drain();
        pager.findViewById(R.id.dsImg).performClick();
        assertEquals(DsDetailActivity.class.getName(), next().getComponent().getClassName());

        GridView grid = home.findViewById(R.id.gridView);
        String[] names = {"常用词汇", "每日一句", "今日热词", "双语美文"};
        Class<?>[] screens = {CommonListActivity.class, DSListActivity.class, TingListActivity.class, TingListActivity.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((AppItem) grid.getAdapter().getItem(i)).getItemname());
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), resolve(next()));
        }
    }

    @Test
    public void dailySentences() {
        splash();
        DSListActivity list = Robolectric.buildActivity(DSListActivity.class).setup().get();
        View first = row(recycler(list.getWindow().getDecorView(), 7), 0);
        assertEquals("The best preparation for tomorrow is doing your best today.", text(first, R.id.ds_item_content));
        drain();
        first.performClick();
        Intent detail = next();
        assertEquals(DsDetailActivity.class.getName(), detail.getComponent().getClassName());

        for (int visit = 1; visit <= 2; visit++) {
            DsDetailActivity d = Robolectric.buildActivity(DsDetailActivity.class, detail).setup().get();
            ViewPager pager = d.findViewById(R.id.viewPager);
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
            assertEquals(visit == 1 ? 1 : 0, pager.getCurrentItem());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void phrasesAndSentences() throws Exception {
        ListView lv = list("3&list_word=abandon", 3).findViewById(R.id.listview);
        assertEquals("abandon oneself to", text(row(lv, 0), R.id.word_english));
        lv = list("4&list_word=abandon", 2).findViewById(R.id.listview);
        String s = "They had to abandon the car in the snow.";
        assertEquals(s, text(row(lv, 0), R.id.word_english));
        tapPlays(lv, 0, AUDIO + "sentence?s=" + URLEncoder.encode(s, "UTF-8"));

        offline(true);
        list("3&list_word=abandon", 3);
        list("4&list_word=abandon", 2);
        list("3&list_word=able", 0);
        offline(false);

        lv = list("5", 85).findViewById(R.id.listview);
        assertEquals("zone", text(row(lv, 84), R.id.word_english));
        tapPlays(lv, 84, AUDIO + "word?w=zone", AUDIO + "sentence?s=zone");
    }

    @Test
    public void essaysAndSentences() {
        String[][] cases = {{"1", "1", "Reading a little every day"}, {"2", "4", "Small steps every day"}};
        for (String[] c : cases) {
            CommonListActivity a = list(c[0], 3);
            ListView lv = a.findViewById(R.id.listview);
            lv.performItemClick(row(lv, 0), 0, 0);
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(YuJuDetailActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(c[1], in.getStringExtra("at_aid"));
            YuJuDetailActivity d = Robolectric.buildActivity(YuJuDetailActivity.class, in).setup().get();
            TextView content = d.findViewById(R.id.articlecontent);
            await(() -> content.getText().toString().contains(c[2]));
            assertFalse(content.getText().toString().contains("<p>"));
        }
    }

    static TingListActivity ting(String link, String title, String first) {
        assertEquals(TingListActivity.class.getName(), resolve(view(link)));
        TingListActivity a = Robolectric.buildActivity(TingListActivity.class, view(link)).setup().get();
        ListView lv = a.findViewById(R.id.wordlistview);
        await(() -> text(a.getWindow().getDecorView(), R.id.title).equals(title)
                && lv.getAdapter() != null && text(row(lv, 0), R.id.ting_title).equals(first));
        return a;
    }

    @Test
    public void readingLists() {
        TingListActivity a = ting(HOT, "今日热词", "carbon neutrality 碳中和");
        ListView lv = a.findViewById(R.id.wordlistview);
        lv.performItemClick(row(lv, 1), 1, 1);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(WordWebViewActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(PAGE + "r2", in.getStringExtra("url"));
        ting(BILINGUAL, "双语美文", "Youth 青春");

        offline(true);
        ting(HOT, "今日热词", "carbon neutrality 碳中和");
        ting(BILINGUAL, "双语美文", "Youth 青春");
    }

    @Test
    public void listeningTab() {
        Intent main = splash();
        MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        m.findViewById(R.id.tab_zuowen).performClick();
        RecyclerView rv = recycler(fragment(m, ListenerFragment.class).getView(), 2);
        View first = row(rv, 0);
        assertEquals("考研英语听力入门", text(first, R.id.listener_title));
        drain();
        first.performClick();
        Intent in = next();
        assertEquals("1", in.getStringExtra("listener_id"));
        ListenerDetailActivity d = Robolectric.buildActivity(ListenerDetailActivity.class, in).setup().get();
        View unit = row(recycler(d.getWindow().getDecorView(), 3), 1);
        assertEquals("考研英语听力入门", text(d.getWindow().getDecorView(), R.id.title));
        assertEquals("Unit 1 问路", text(unit, R.id.detail_name));
        unit.performClick();
        Intent web = next();
        assertEquals(WordWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE + "l1", web.getStringExtra("url"));

        offline(true);
        m = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        m.findViewById(R.id.tab_zuowen).performClick();
        recycler(fragment(m, ListenerFragment.class).getView(), 2);
        d = Robolectric.buildActivity(ListenerDetailActivity.class, in).setup().get();
        recycler(d.getWindow().getDecorView(), 3);
    }

    @Test
    public void webView() {
        Intent link = view("csjword://browser?url=" + PAGE + "r1");
        assertEquals(WordWebViewActivity.class.getName(), resolve(link));
        WordWebViewActivity a = Robolectric.buildActivity(WordWebViewActivity.class, link).setup().get();
        WebView w = a.findViewById(R.id.webview);
        assertEquals(PAGE + "r1", w.getUrl());
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        chrome.onReceivedTitle(w, "碳中和");
        assertEquals("碳中和", text(a.getWindow().getDecorView(), R.id.title));
        ProgressBar bar = a.findViewById(R.id.myProgressBar);
        chrome.onProgressChanged(w, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(w, 100);
        assertEquals(View.GONE, bar.getVisibility());

        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, PAGE + "r2");
        assertEquals(PAGE + "r2", w.getUrl());
        assertEquals(a.getString(R.string.share_webview, PAGE + "r2", "https://www.coolapk.com/apk/com.selrevan.kaoyanword"),
                a.buildShareInfo().getShareText());
        assertTrue(shareItem(a).isVisible());

        Intent privacy = new Intent(RuntimeEnvironment.getApplication(), WordWebViewActivity.class)
                .putExtra("url", "https://www.wordapp.example/kaoyan-privacy-android.html");
        assertFalse(shareItem(Robolectric.buildActivity(WordWebViewActivity.class, privacy).setup().get()).isVisible());
    }

    static android.view.MenuItem shareItem(Activity a) {
        shadowOf(getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share);
    }

    @Test
    public void nativeAdRowsInWordList() {
        splash();
        CommonListActivity a = list("5", 85 + 14);
        ListView lv = a.findViewById(R.id.listview);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            boolean ad = i % 7 == 6;
            assertEquals(ad, ((BaseModel) lv.getAdapter().getItem(i)).isAdType());
            assertEquals(!ad, lv.getAdapter().isEnabled(i));
        }
        assertEquals("abolish", text(row(lv, 7), R.id.word_english));
    }
}
