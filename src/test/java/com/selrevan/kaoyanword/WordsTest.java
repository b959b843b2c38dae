package com.selrevan.kaoyanword;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.Index;
import com.selrevan.kaoyanword.model.SpellZimu;
import com.selrevan.kaoyanword.model.Word;
import com.selrevan.kaoyanword.view.HomeFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.PrefUtil;
import unnamed.ThemeManager;
import unnamed.ZimuAdapter;

import static com.selrevan.kaoyanword.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordsTest {

    @Before
    public void setUp() {
        startBackend();
        WordListActivity.words = null;
    }

    // Job 4: article pager, a dot a page, a tap opens the article; nine entries open their screens.
    @Test
    public void homeTab() {
        View home = fragment(open(MainTabActivity.class, splash()), HomeFragment2.class).getView();
        ViewPager pager = home.findViewById(R.id.viewPager_ds);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.tips_container)).getChildCount());
        drain();
        click(pager, R.id.dsImg);
        Intent article = next();
        assertEquals(WordWebViewActivity.class.getName(), target(article));
        assertEquals("http://app.wordapp.example/api/v2/page.php?id=a1", article.getStringExtra("url"));
        GridView grid = home.findViewById(R.id.gridView);
        String[] screens = ("WordList WordList Index WordList CeShi ZhongyinCeShi CommonGirdView Cuoti Cuoti").split(" ");
        assertEquals(screens.length, grid.getCount());
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            assertEquals("com.selrevan.kaoyanword." + screens[i] + "Activity", target(next()));
        }
    }

    // Job 5: in order, random, by letter, 生词; position kept; selection and delete in 生词.
    @Test
    public void wordLists() {
        ListView lv = list("");
        assertEquals(ids(db().getAllWords()), ids(lv));
        lv.setSelection(20);
        await(() -> lv.getFirstVisiblePosition() == 20);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ListView again = list("");
        await(() -> again.getFirstVisiblePosition() == 20);
        assertEquals(ids(db().getRandomWords()), ids(list("?random=true")));

        ((GridView) open(IndexActivity.class, "csjword://index").findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        Intent byLetter = next();
        assertEquals("B", ((Index) byLetter.getSerializableExtra("index")).getZimu());
        assertEquals(asList(388, 389, 390), ids(listOf(open(WordListActivity.class, byLetter))));

        addShengci(0, 12, 15);
        WordListActivity sc = open(WordListActivity.class, "csjword://wordlist?shengci=true");
        ListView sl = listOf(sc);
        assertEquals(asList(1, 388, 665), ids(sl));
        sl.getOnItemLongClickListener().onItemLongClick(sl, null, 0, 0);
        assertEquals("已选择1项", text(sc, R.id.title));
        assertEquals(View.VISIBLE, sc.findViewById(R.id.del_btn).getVisibility());
        assertTrue(sc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("生词列表", text(sc, R.id.title));
        assertEquals(View.GONE, sc.findViewById(R.id.del_btn).getVisibility());
        assertFalse(sc.isFinishing());
        shadowOf(sc).clickMenuItem(R.id.del);
        shadowOf(sc).clickMenuItem(R.id.select_all);
        assertEquals("已选择3项", text(sc, R.id.title));
        Toolbar bar = sc.findViewById(R.id.toolbar);
        await(() -> bar.getMenu().findItem(R.id.unselect_all) != null);
        shadowOf(sc).clickMenuItem(R.id.unselect_all);
        assertEquals("已选择0项", text(sc, R.id.title));
        sl.performItemClick(null, 1, 1);
        assertEquals("已选择1项", text(sc, R.id.title));
        click(sc, R.id.del_btn);
        // A row tapped while the delete finishes is not taken out of the list.
        tasksDone();
        sl.performItemClick(null, 0, 0);
        shows(sc, R.id.title, "生词列表");
        assertEquals(asList(1, 665), ids(db().getShengciWords()));
        assertEquals(asList(1, 665), ids(sl));

        // The 生词 list keeps its own position: left at row 5, the random list still opens at the top.
        addShengci(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        ListView more = list("?shengci=true");
        more.setSelection(5);
        await(() -> more.getFirstVisiblePosition() == 5);
        shadowOf(more).getOnScrollListener().onScrollStateChanged(more, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ListView random = list("?random=true");
        later(0);
        assertEquals(0, random.getFirstVisiblePosition());
        ListView back = list("?shengci=true");
        await(() -> back.getFirstVisiblePosition() == 5);
    }

    // Job 6: detail pages through the list from the word tapped; pronounce, 生词, phrases, sentences.
    @Test
    public void wordDetail() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        List<Word> random = db().getRandomWords();
        list("?random=true").performItemClick(null, 2, 2);
        ViewPager vp = pagerOf(open(SentenceDetailActivity.class, next()));
        assertEquals(2, vp.getCurrentItem());
        assertEquals(random.get(2).getEnglish(), text(page(vp), R.id.english));
        vp.setCurrentItem(3, false);
        later(0);
        Word w = random.get(3);
        View page = page(vp);
        assertEquals(w.getEnglish(), text(page, R.id.english));
        click(page, R.id.fayin);
        assertEquals(DataSource.toDataSource("http://data.wordapp.example/api/audio/word?w=" + w.getEnglish()),
                players.get(players.size() - 1).getDataSource());
        click(page, R.id.shengci);
        assertTrue(db().getWord(w.get_id()).isShengci());
        assertEquals("删除生词", text(page, R.id.shengci));
        click(page, R.id.shengci);
        assertFalse(db().getWord(w.get_id()).isShengci());
        for (int i = 0; i < 2; i++) {
            page.findViewById(i == 0 ? R.id.duanyu : R.id.liju).performClick();
            Intent list = next();
            assertEquals(CommonListActivity.class.getName(), target(list));
            assertEquals("" + (3 + i), list.getData().getQueryParameter("list_type"));
            assertEquals(w.getEnglish(), list.getData().getQueryParameter("list_word"));
        }
    }

    // Job 7: 英中测试: colours, record, prev/next resuming, 生词, auto-next.
    @Test
    public void englishChineseTest() {
        CeShiActivity a = open(CeShiActivity.class, "csjword://ceshi");
        shows(a, R.id.english, "abandon");
        String right = cn(1);
        assertEquals(4, new HashSet<>(options(a)).size());
        answer(a, right);
        shengci(a);
        click(a, R.id.xiayiti);
        shows(a, R.id.english, "abide");
        CeShiActivity b = open(CeShiActivity.class, "csjword://ceshi");
        shows(b, R.id.english, "abide");
        assertEquals("2", text(b, R.id.curr_postion));
        click(b, R.id.shangyiti);
        shows(b, R.id.english, "abandon");
        ((Switch) open(SettingActivity.class, "csjword://setting").findViewById(R.id.auto_next_switch)).performClick();
        option(b, right, true).performClick();
        later(800);
        shows(b, R.id.english, "abide");
    }

    // Job 8: 中英测试: a Chinese meaning, four English words; the same controls (auto-next aside).
    @Test
    public void chineseEnglishTest() {
        ZhongyinCeShiActivity a = open(ZhongyinCeShiActivity.class, "csjword://zhongyinceshi");
        shows(a, R.id.english, cn(1));
        for (String o : options(a)) {
            assertEquals(o, db().searchWords(o).get(0).getEnglish());
        }
        answer(a, "abandon");
        shengci(a);
        click(a, R.id.xiayiti);
        shows(a, R.id.english, cn(2));
        ZhongyinCeShiActivity b = open(ZhongyinCeShiActivity.class, "csjword://zhongyinceshi");
        shows(b, R.id.english, cn(2));
        click(b, R.id.shangyiti);
        shows(b, R.id.english, cn(1));

        // Past the last word none is loaded: the 生词 and pronounce buttons do nothing.
        int last = db().getWordCount();
        PrefUtil.putInt(app(), last, "ceshizhongying_name-");
        ZhongyinCeShiActivity c = open(ZhongyinCeShiActivity.class, "csjword://zhongyinceshi");
        shows(c, R.id.english, cn(db().getWordId(last)));
        click(c, R.id.xiayiti);
        tasksDone();
        later(0);
        click(c, R.id.shengci);
        click(c, R.id.showPhoneTic);
        assertTrue(db().getShengciWords().isEmpty());
    }

    // Job 9: 拼写测试 entries (in order, random, by letter); tiles, delete, grading.
    @Test
    public void spellTest() {
        GridView entries = open(CommonGirdViewActivity.class, "csjword://commongird?list_type=1").findViewById(R.id.gridView);
        entries.performItemClick(null, 0, 0);
        SpellTestActivity s = open(SpellTestActivity.class, next());
        shows(s, R.id.chinese, cn(1));
        GridView tiles = s.findViewById(R.id.gridView);
        assertEquals(7, tiles.getCount());
        spell(tiles, "ab");
        assertEquals("ab－－－－－", text(s, R.id.english));
        click(s, R.id.del);
        assertEquals("a－－－－－－", text(s, R.id.english));
        spell(tiles, "nabdon");
        assertEquals(View.VISIBLE, s.findViewById(R.id.englishok).getVisibility());
        assertEquals("错误!", ShadowToast.getTextOfLatestToast());
        assertEquals(asList(1), ids(db().getShengciWords()));
        for (int i = 0; i < 7; i++) {
            click(s, R.id.del);
        }
        spell(tiles, "abandon");
        assertEquals("正确,恭喜!", ShadowToast.getTextOfLatestToast());
        assertTrue(db().getShengciWords().isEmpty());
        click(s, R.id.xiayiti);
        shows(s, R.id.chinese, cn(2));
        click(s, R.id.shangyiti);
        shows(s, R.id.chinese, cn(1));

        entries.performItemClick(null, 1, 1);
        shows(open(SpellTestActivity.class, next()), R.id.chinese, db().getRandomWords().get(0).getChinese());
        entries.performItemClick(null, 2, 2);
        ((GridView) open(IndexActivity.class, next()).findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        shows(open(SpellTestActivity.class, next()), R.id.chinese, cn(388));

        // A link to the by-letter test that names no letter opens with no word; its buttons do nothing.
        SpellTestActivity none = open(SpellTestActivity.class, "csjword://spelltest?type=INDEX");
        for (int id : new int[]{R.id.xiayiti, R.id.shangyiti, R.id.shengci, R.id.showPhoneTic}) {
            click(none, id);
        }
        tasksDone();
        later(0);
        assertEquals("", text(none, R.id.chinese));
    }

    // Job 10: 错题集合 quizzes the words answered wrong.
    @Test
    public void wrongWords() {
        CeShiActivity c = open(CeShiActivity.class, "csjword://ceshi");
        for (int id = 2; id <= 3; id++) {
            click(c, R.id.xiayiti);
            shows(c, R.id.english, db().getWord(id).getEnglish());
            option(c, cn(id), false).performClick();
        }
        CuotiActivity a = open(CuotiActivity.class, "csjword://cuoti");
        assertEquals("错题集合", text(a, R.id.title));
        shows(a, R.id.english, "abide");
        assertEquals("2", text(a, R.id.total_postion));
        option(a, cn(2), true).performClick();
        assertEquals(asList(3), ids(db().getCuotiWords()));
        for (int i = 0; i < 2; i++) {
            click(a, R.id.xiayiti);
            assertEquals("ability", text(a, R.id.english));
        }
    }

    // Job 11: csjword://shengcitest quizzes the 生词 words.
    @Test
    public void shengciTest() {
        CeShiActivity c = open(CeShiActivity.class, "csjword://ceshi");
        shows(c, R.id.english, "abandon");
        click(c, R.id.shengci);
        click(c, R.id.xiayiti);
        shows(c, R.id.english, "abide");
        option(c, cn(2), false).performClick();
        CuotiActivity a = open(CuotiActivity.class, "csjword://shengcitest");
        assertEquals("生词测试", text(a, R.id.title));
        shows(a, R.id.english, "abandon");
        assertEquals("1", text(a, R.id.total_postion));
        assertTrue(options(a).contains(cn(1)));
    }

    // Job 21: menu search lists the words with the typed prefix; a tap opens the detail.
    @Test
    public void search() {
        shadowOf(open(WordListActivity.class, "csjword://wordlist")).clickMenuItem(R.id.ab_search);
        SearchActivity s = open(SearchActivity.class, next());
        ((EditText) s.findViewById(R.id.search_input)).setText("ba");
        ListView lv = s.findViewById(R.id.search_list);
        await(() -> lv.getAdapter() != null);
        assertEquals(asList(388, 389, 390), ids(lv));
        lv.performItemClick(null, 1, 1);
        ViewPager vp = pagerOf(open(SentenceDetailActivity.class, next()));
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals("back", text(page(vp), R.id.english));
    }

    // Adds 生词 as a user does: the detail page's button, paging from the first word.
    private static void addShengci(int... positions) {
        list("").performItemClick(null, 0, 0);
        ViewPager vp = pagerOf(open(SentenceDetailActivity.class, next()));
        for (int p : positions) {
            vp.setCurrentItem(p, false);
            later(0);
            click(page(vp), R.id.shengci);
        }
    }

    private static String cn(int id) {
        return db().getWord(id).getChinese();
    }

    private static ListView list(String query) {
        return listOf(open(WordListActivity.class, "csjword://wordlist" + query));
    }

    private static void shows(Activity a, int id, String value) {
        await(() -> value.equals(text(a, id)));
    }

    private static ListView listOf(Activity a) {
        ListView lv = a.findViewById(R.id.wordlistview);
        await(() -> lv.getAdapter() != null);
        return lv;
    }

    private static ViewPager pagerOf(Activity a) {
        ViewPager vp = a.findViewById(R.id.viewPager);
        await(() -> vp.getAdapter() != null);
        return vp;
    }

    // A wrong then the right answer to the first word: colours and the recorded result.
    private static void answer(Activity a, String right) {
        TextView ok = option(a, right, true);
        TextView wrong = option(a, right, false);
        wrong.performClick();
        assertEquals(color(R.color.ceshi_item_error), bg(wrong));
        assertEquals(asList(1), ids(db().getCuotiWords()));
        ok.performClick();
        assertEquals(color(R.color.ceshi_item_ok), bg(ok));
        assertEquals(color(R.color.ceshi_item), bg(wrong));
        assertTrue(db().getCuotiWords().isEmpty());
    }

    // The 生词 button adds the first word, then removes it.
    private static void shengci(Activity a) {
        click(a, R.id.shengci);
        assertEquals(asList(1), ids(db().getShengciWords()));
        assertEquals("删除生词", text(a, R.id.shengci));
        click(a, R.id.shengci);
        assertTrue(db().getShengciWords().isEmpty());
    }

    private static int color(int res) {
        return ThemeManager.getInstance().getColor(app(), res);
    }

    // The page shown: the child laid out at the pager's scroll position.
    private static View page(ViewPager vp) {
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return vp.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + vp.getScrollX());
    }

    // Taps an unchecked tile for each letter.
    private static void spell(GridView tiles, String letters) {
        List<SpellZimu> items = ((ZimuAdapter) tiles.getAdapter()).getItems();
        for (char c : letters.toCharArray()) {
            int found = -1;
            for (int i = items.size() - 1; i >= 0; i--) {
                found = !items.get(i).isChecked() && items.get(i).getZimu().equals("" + c) ? i : found;
            }
            assertNotEquals(-1, found);
            tiles.performItemClick(null, found, found);
        }
    }
}
