/*
 * Pages through word details in a ViewPager. loadWords picks the list: if no prefix was passed and
 * WordListActivity's static list is loaded, it uses that list. Otherwise a LoadWordsTask fetches
 * words from DataManager, either by prefix or by SpellMode. showWords installs a WordPagerAdapter
 * and jumps to the position from the intent. Each page wires a pronunciation button, a 生词 toggle
 * that writes to DataManager, and phrase and example buttons that route to commonlist. colorPage
 * themes new pages as they are built; applyTheme re-themes the pages already attached.
 */
package com.selrevan.kaoyanword;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.Index;
import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;

import unnamed.AudioPlayer;
import unnamed.AudioSource;
import unnamed.DataManager;
import unnamed.SpellMode;
import unnamed.ThemeManager;
import unnamed.ToastUtil;
import unnamed.UrlRouter;

/**
 * Word detail pages. Started from WordListActivity ("postion", "dataType", "index") it pages through
 * WordListActivity.words, loading that list again when it is null; started from SearchActivity
 * ("postion", "prefix") it pages through the search results for the prefix.
 */
public class SentenceDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Read from "postion" (default 0) before either path; showWords uses it for the list shown now
     * or for the one the task loads later.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sentence_detail_lay);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initToolbar();
        setTitleText("单词详情");
        loadWords();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.sentence_detail_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
        // Only the pages currently attached are children, that is the current one and its
        // offscreen neighbours; pages built later are colored in instantiateItem.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            colorPage(viewPager.getChildAt(i));
        }
    }

    private void loadWords() {
        position = getIntent().getIntExtra("postion", 0);
        String prefix = getIntent().getStringExtra("prefix");
        // Without a prefix, the shared list is used directly with no query; the same Word objects
        // are then changed by the 生词 toggle.
        if (prefix == null && WordListActivity.words != null) {
            showWords(WordListActivity.words);
        } else {
            // These extras are used only when the prefix is null; in the search path they may be
            // absent and are ignored, because LoadWordsTask checks the prefix first.
            SpellMode dataType = (SpellMode) getIntent().getSerializableExtra("dataType");
            Index index = (Index) getIntent().getSerializableExtra("index");
            new LoadWordsTask(dataType, index, prefix).execute();
        }
    }

    private void showWords(ArrayList<Word> words) {
        // A null result leaves the pager without an adapter, so nothing is shown.
        if (words == null) {
            return;
        }
        viewPager.setAdapter(new WordPagerAdapter(words));
        // ViewPager clamps the index to the adapter's range, so a position past the end lands on
        // the last page.
        viewPager.setCurrentItem(position);
    }

    private void colorPage(View page) {
        int textColor = ThemeManager.getInstance().getColor(this, R.color.common_text_color);
        int buttonColor = ThemeManager.getInstance().getColor(this, R.color.title_text_color);
        int buttonBg = ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index);
        ((TextView) page.findViewById(R.id.english)).setTextColor(textColor);
        ((TextView) page.findViewById(R.id.phonetic)).setTextColor(textColor);
        ((TextView) page.findViewById(R.id.chinese)).setTextColor(textColor);
        // The four buttons get the same text color and themed background; each id must be a
        // TextView in sentence_detail_item because of the cast.
        int[] buttons = {R.id.fayin, R.id.shengci, R.id.duanyu, R.id.liju};
        for (int id : buttons) {
            TextView button = (TextView) page.findViewById(id);
            button.setTextColor(buttonColor);
            button.setBackgroundResource(buttonBg);
        }
    }

    private void toggleShengci(Word word, TextView shengciButton) {
        // The database is written first, then the in-memory Word and the label, so the page and
        // later reads of isShengci agree with what was stored.
        if (!word.isShengci()) {
            DataManager.getInstance().updateShengci(word.get_id(), 1);
            word.setShengci(1);
            shengciButton.setText(R.string.del_shengci);
            ToastUtil.show(this, "已加入生词本");
        } else {
            DataManager.getInstance().updateShengci(word.get_id(), 0);
            word.setShengci(0);
            shengciButton.setText(R.string.add_shengci);
            ToastUtil.show(this, "已从生词本删除");
        }
    }

    private class WordPagerAdapter extends PagerAdapter {
        private ArrayList<Word> words;

        WordPagerAdapter(ArrayList<Word> words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            // The words list is never null, because showWords returns early on a null list.
            return words.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Made final so the click listeners below act on this page's word and button.
            final Word word = words.get(position);
            View page = LayoutInflater.from(SentenceDetailActivity.this).inflate(R.layout.sentence_detail_item, container, false);
            ((TextView) page.findViewById(R.id.english)).setText(word.getEnglish());
            ((TextView) page.findViewById(R.id.phonetic)).setText(word.getPhonetic());
            ((TextView) page.findViewById(R.id.chinese)).setText(word.getChinese());
            final TextView shengciButton = (TextView) page.findViewById(R.id.shengci);
            // The label starts from the word's current flag; a page rebuilt after destroyItem
            // therefore shows any earlier toggle.
            shengciButton.setText(word.isShengci() ? R.string.del_shengci : R.string.add_shengci);
            shengciButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleShengci(word, shengciButton);
                }
            });
            page.findViewById(R.id.fayin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance().play(SentenceDetailActivity.this, word.getEnglish(), AudioSource.Type.Word);
                }
            });
            page.findViewById(R.id.duanyu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // list_type 3 opens the phrase list; Uri.encode escapes the word so a space or
                    // "&" cannot break the query, e.g. "give up" becomes "give%20up".
                    UrlRouter.open(SentenceDetailActivity.this, "csjword://commonlist?list_type=3&list_word=" + Uri.encode(word.getEnglish()));
                }
            });
            page.findViewById(R.id.liju).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same route with list_type 4, the example-sentence list.
                    UrlRouter.open(SentenceDetailActivity.this, "csjword://commonlist?list_type=4&list_word=" + Uri.encode(word.getEnglish()));
                }
            });
            // Colored before it is attached, since applyTheme only reaches pages already in the
            // pager.
            colorPage(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped pages are removed from the container and rebuilt through instantiateItem
            // when the user swipes back.
            container.removeView((View) object);
        }
    }

    private class LoadWordsTask extends AsyncTask<String, Void, ArrayList<Word>> {
        private SpellMode dataType;
        private Index index;
        private String prefix;

        LoadWordsTask(SpellMode dataType, Index index, String prefix) {
            this.dataType = dataType;
            this.index = index;
            this.prefix = prefix;
        }

        @Override
        protected ArrayList<Word> doInBackground(String... params) {
            // Search results win over dataType; with a prefix, dataType and index are not read.
            if (prefix != null) {
                return DataManager.getInstance().searchWords(prefix);
            }
            // RANDOM and SHENGCI take no argument, INDEX loads the words in the letter range of
            // index, and anything else falls to the full word list.
            switch (dataType) {
                case RANDOM:
                    return DataManager.getInstance().getRandomWords();
                case INDEX:
                    return DataManager.getInstance().getWordsByIndex(index);
                case SHENGCI:
                    return DataManager.getInstance().getShengciWords();
                default:
                    return DataManager.getInstance().getAllWords();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Word> words) {
            showWords(words);
        }
    }
}
