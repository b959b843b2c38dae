/*
 * Tests the word database returned by db() against a fixture of 85 words in which the B range
 * starts at id 388. The tests cover counts, position-to-id lookup, index ranges, letter counts,
 * search, the stored random order, quiz options, and the stores for daily sentences, articles,
 * phrases and example sentences. keptOverRestart also drives the quiz screen to create 生词 and
 * mistake records. It then runs splash() as a new start and checks that the database file and its
 * rows survive.
 */
package com.selrevan.kaoyanword;

import com.selrevan.kaoyanword.model.Ds;
import com.selrevan.kaoyanword.model.DsWarp;
import com.selrevan.kaoyanword.model.DuanYu;
import com.selrevan.kaoyanword.model.Index;
import com.selrevan.kaoyanword.model.WbArticle;
import com.selrevan.kaoyanword.model.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AppConfig;

import static com.selrevan.kaoyanword.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void positionsLettersAndSearch() {
        assertEquals(85, db().getWordCount());
        assertEquals(388, db().getWordId(13));
        // A position beyond the 85 words returns -1 instead of throwing.
        assertEquals(-1, db().getWordId(86));
        // The B index spans ids 388 to 664, and the fixture has three words in that range.
        assertEquals(asList(388, 389, 390), ids(db().getWordsByIndex(new Index("B", 388, 664))));
        assertEquals(12, db().getCountByZimu("A"));
        // An empty query returns nothing rather than every word.
        assertTrue(db().searchWords("").isEmpty());
        assertEquals(asList(388, 389, 390), ids(db().searchWords("BA")));
    }

    // The random order stays between calls; the next start keeps the database file, with 生词 and test results.
    @Test
    public void keptOverRestart() throws Exception {
        startBackend();
        List<Integer> order = ids(db().getRandomWords());
        // 85 distinct ids means the random order is a permutation of every word.
        assertEquals(85, new HashSet<>(order).size());
        assertNotEquals(ids(db().getAllWords()), order);
        // A second call returns the same order, so the order is stored, not reshuffled per call.
        assertEquals(order, ids(db().getRandomWords()));
        // getRandomIndex(1) gives the first id of that stored order.
        assertEquals((int) order.get(0), db().getRandomIndex(1));
        CeShiActivity quiz = open(CeShiActivity.class, "csjword://ceshi");
        // Marks the quiz's current word as 生词; the answer click next is checked below as word 1's
        // mistake record.
        click(quiz, R.id.shengci);
        option(quiz, db().getWord(1).getChinese(), false).performClick();
        Path file = app().getDatabasePath("kaoyanword.db").toPath();
        // fileKey identifies the file itself. An equal key after splash() shows that the start
        // reused the database file rather than deleting and rebuilding it.
        Object built = Files.readAttributes(file, BasicFileAttributes.class).fileKey();
        splash();
        assertEquals(built, Files.readAttributes(file, BasicFileAttributes.class).fileKey());
        assertEquals(order, ids(db().getRandomWords()));
        assertEquals(asList(1), ids(db().getShengciWords()));
        assertEquals(asList(1), ids(db().getCuotiWords()));
    }

    @Test
    public void optionsAreThreeOtherWords() {
        List<String> chinese = new ArrayList<>();
        List<String> english = new ArrayList<>();
        // Collects the English and Chinese of every word except 388, the target.
        for (Word x : db().getAllWords()) {
            if (x.get_id() != 388) {
                chinese.add(x.getChinese());
                english.add(x.getEnglish());
            }
        }
        List<String> c = db().getOptions(388);
        List<String> e = db().getEnglishOptions(388);
        // Exactly three distinct options, all taken from other words' meanings.
        assertTrue(new HashSet<>(c).size() == 3 && chinese.containsAll(c));
        assertTrue(new HashSet<>(e).size() == 3 && english.containsAll(e));
    }

    @Test
    public void dailySentenceStore() {
        // An empty store asks for an update and has no entry for today.
        assertTrue(db().needsDsUpdate());
        assertNull(db().getDs(AppConfig.today()));
        // Entries are saved out of date order; lookup by today's date still finds "new".
        db().saveDs(warp(ds("2000-01-01", "old"), ds(AppConfig.today(), "new"), ds("2000-01-02", "mid")));
        db().saveArticles(new ArrayList<>(asList(article("u1"), article("u2"))));
        // Once today's entry is stored, no update is needed.
        assertFalse(db().needsDsUpdate());
        assertEquals("new", db().getDs(AppConfig.today()).getContent());
        // Saving an existing date replaces its content, and saving an empty warp changes nothing.
        db().saveDs(warp(ds("2000-01-01", "old again")));
        db().saveDs(new DsWarp());
        List<String> contents = new ArrayList<>();
        for (Ds d : db().getDsWarp().getDsArrayList()) {
            contents.add(d.getContent());
        }
        // Read back newest first: today, then 2000-01-02, then 2000-01-01 with its replaced text.
        assertEquals(asList("new", "mid", "old again"), contents);
        assertEquals(2, db().getDsWarp().getArticles().size());
        // saveArticles replaces the whole article list; 2 articles become the 1 just saved.
        db().saveArticles(new ArrayList<>(asList(article("u3"))));
        assertEquals(1, db().getDsWarp().getArticles().size());
        assertEquals("u3", db().getDsWarp().getArticles().get(0).getUrl());
    }

    @Test
    public void phraseAndSentenceStores() {
        assertNull(db().getDuanYu("abandon"));
        // One phrase, plus two example sentences, the first of them an empty object.
        DuanYu d = new DuanYu("{\"word\":\"abandon\",\"duanyu\":[{\"english\":\"with abandon\",\"chinese\":\"尽情地\"}],"
                + "\"yuju\":[{},{\"english\":\"x\",\"chinese\":\"弃车\"}]}");
        db().saveDuanYu(d);
        // Phrases and example sentences are separate stores; saving one does not fill the other.
        assertNull(db().getYuJu("abandon"));
        db().saveYuJu(d);
        assertEquals(1, db().getDuanYu("abandon").getDuanyuList().size());
        assertEquals("尽情地", db().getDuanYu("abandon").getDuanyuList().get(0).getChinese());
        // The empty example object is kept as an entry, so the count is 2.
        assertEquals(2, db().getYuJu("abandon").getYujuList().size());
        assertEquals("弃车", db().getYuJu("abandon").getYujuList().get(1).getChinese());
    }

    private static Ds ds(String date, String content) {
        Ds d = new Ds();
        d.setDate(date);
        d.setContent(content);
        return d;
    }

    private static WbArticle article(String url) {
        WbArticle a = new WbArticle();
        a.setUrl(url);
        return a;
    }

    private static DsWarp warp(Ds... list) {
        DsWarp w = new DsWarp();
        w.setDsArrayList(new ArrayList<>(asList(list)));
        return w;
    }
}
