/*
 * Runs a spelling quiz: it loads one word at a time on a background task, shows the word's Chinese
 * meaning and phonetic text, and lets the user rebuild the English spelling by tapping letter
 * tiles in a grid. The mode (all words, random order, or a letter's index range) comes from the
 * launching intent in readIntent. The mode decides how currentIndex is stepped, bounded and saved
 * in preferences, so the quiz resumes where it stopped. Each tile tap or delete updates
 * selectedLetters and calls checkAnswer, which grades the word once the number of picked letters
 * equals its length, records the result, and may queue an automatic move to the next word through
 * the handler.
 */
package com.selrevan.kaoyanword;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.Index;
import com.selrevan.kaoyanword.model.SpellZimu;
import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;

import unnamed.AdSwitch;
import unnamed.SpellMode;
import unnamed.ToastUtil;
import unnamed.PrefUtil;
import unnamed.AudioPlayer;
import unnamed.ThemeManager;
import unnamed.EventTracker;
import unnamed.AppUtils;
import unnamed.AnswerFeedback;
import unnamed.ZimuAdapter;
import unnamed.DataManager;
import unnamed.AudioSource;

public class SpellTestActivity extends BaseActivity {
    private TextView chineseText;
    private TextView phoneticText;
    private TextView englishText;
    private TextView englishAnswer;
    private GridView zimuGrid;
    /**
     * Letters the user has picked, in tap order; its size is compared with the word's length both
     * to cap input and to decide when to grade.
     */
    private ArrayList<String> selectedLetters = new ArrayList<String>();
    private TextView addToVocabButton;
    private TextView pronounceButton;
    private TextView prevButton;
    private TextView nextButton;
    TextView currPosition;
    TextView totalPosition;
    ProgressBar progressBar;
    /**
     * The word on screen; it is null until the first load succeeds, which is why the click
     * handlers check it.
     */
    private Word currentWord;
    /**
     * Its meaning depends on mode: in INDEX it is a global word position inside indexRange, in
     * RANDOM a step number that getRandomIndex maps to a word, and in ALL the value passed
     * straight to getWord.
     */
    int currentIndex;
    /**
     * Written by LoadWordTask on its worker thread and read by updateProgress on the main thread
     * after the load finishes.
     */
    int totalCount;
    private ZimuAdapter zimuAdapter;
    /**
     * Stays ALL unless readIntent finds a type query parameter or an index extra.
     */
    private SpellMode mode = SpellMode.ALL;
    /**
     * Only set when the intent carries no data URI; it is null when the mode comes from a link.
     */
    private Index indexRange;

    // Moves on to the next word after a correct answer in auto mode
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNext();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since findViewById looks up views in it.
        this.setContentView(R.layout.spelltext_lay);
        bindViews();
        if (AdSwitch.isBannerEnabled()) {
            setupEmptyHook();
        }
        // Picks the mode and start position and starts the first LoadWordTask; the word appears
        // later, when the task finishes.
        readIntent();
        initToolbar();
        setTitleText("拼写测试");
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // Colours the view fields, so it depends on bindViews having assigned them; text views get
        // the common text colour and the four buttons get the title colour over the themed
        // icon_index background.
        ThemeManager themeManager = ThemeManager.getInstance();
        findViewById(R.id.spell_bg).setBackgroundColor(
                themeManager.getColor(this, R.color.item_color));
        chineseText.setTextColor(themeManager.getColor(this,
                R.color.common_text_color));
        phoneticText.setTextColor(themeManager.getColor(this,
                R.color.common_text_color));
        englishText.setTextColor(themeManager.getColor(this,
                R.color.common_text_color));
        englishAnswer.setTextColor(themeManager.getColor(this,
                R.color.common_text_color));
        addToVocabButton.setTextColor(themeManager.getColor(this,
                R.color.title_text_color));
        pronounceButton.setTextColor(themeManager.getColor(this,
                R.color.title_text_color));
        prevButton.setTextColor(themeManager.getColor(this,
                R.color.title_text_color));
        nextButton.setTextColor(themeManager.getColor(this,
                R.color.title_text_color));

        addToVocabButton.setBackgroundResource(themeManager
                .getDrawableRes(R.drawable.icon_index));
        pronounceButton.setBackgroundResource(themeManager
                .getDrawableRes(R.drawable.icon_index));
        prevButton.setBackgroundResource(themeManager
                .getDrawableRes(R.drawable.icon_index));
        nextButton.setBackgroundResource(themeManager
                .getDrawableRes(R.drawable.icon_index));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending auto-advance so showNext cannot run after the activity is destroyed.
        handler.removeMessages(1);
    }

    private void setupEmptyHook() {
    }

    private void bindViews() {
        chineseText = (TextView) findViewById(R.id.chinese);
        phoneticText = (TextView) findViewById(R.id.phoneTic);
        englishText = (TextView) findViewById(R.id.english);
        englishAnswer = (TextView) findViewById(R.id.englishok);
        zimuGrid = (GridView) findViewById(R.id.gridView);
        currPosition = (TextView) findViewById(R.id.curr_postion);
        totalPosition = (TextView) findViewById(R.id.total_postion);
        progressBar = (ProgressBar) findViewById(R.id.word_progress);

        addToVocabButton = (TextView) findViewById(R.id.shengci);
        // Toggles the word's vocabulary flag: it writes 1 or 0 through DataManager, then flips the
        // label and the in-memory flag so the next tap does the opposite.
        addToVocabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentWord == null) {
                    return;
                }
                if (!currentWord.isShengci()) {
                    DataManager.getInstance().updateShengci(currentWord.get_id(), 1);
                    EventTracker.onEvent(
                            getApplicationContext(),
                            "tab_word_ceshi_spelltest_addshengci");
                    addToVocabButton.setText(getResources().getString(
                            R.string.del_shengci));
                    ToastUtil.show(SpellTestActivity.this, "已加入生词本");
                    // Keeps the loaded Word in step with the stored flag, since the next tap reads
                    // isShengci from it.
                    currentWord.setShengci(1);
                } else {
                    DataManager.getInstance().updateShengci(currentWord.get_id(), 0);
                    EventTracker.onEvent(
                            getApplicationContext(),
                            "tab_word_ceshi_delshengci");
                    addToVocabButton.setText(getResources().getString(
                            R.string.add_shengci));
                    ToastUtil.show(SpellTestActivity.this, "已从生词本删除");
                    currentWord.setShengci(0);
                }
            }
        });

        pronounceButton = (TextView) findViewById(R.id.showPhoneTic);
        pronounceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(getApplicationContext(),
                        "tab_word_ceshi_spelltest_audio");
                // Plays nothing before a word has loaded.
                if (currentWord != null) {
                    AudioPlayer.getInstance().play(SpellTestActivity.this,
                            currentWord.getEnglish(),
                            AudioSource.Type.Word);
                }
            }
        });

        prevButton = (TextView) findViewById(R.id.shangyiti);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });
        nextButton = (TextView) findViewById(R.id.xiayiti);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });

        ImageView delete = (ImageView) findViewById(R.id.del);

        // Undoes the last pick: it pops the tail of selectedLetters, then unchecks the last
        // checked tile in the grid showing that same letter, scanning from the end. With repeated
        // letters, any checked tile with that text matches, so the grid and the list still agree
        // on how many of each letter are picked.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedLetters.size() == 0) {
                    return;
                }
                String zimu = selectedLetters
                        .remove(selectedLetters.size() - 1);
                ArrayList<SpellZimu> allZimu = zimuAdapter.getItems();
                for (int i = allZimu.size() - 1; i >= 0; i--) {
                    SpellZimu zimuItem = allZimu.get(i);
                    if (zimuItem.isChecked()
                            && zimuItem.getZimu().equals(zimu)) {
                        zimuItem.setChecked(false);
                        break;
                    }
                }
                // Redraws the tiles and regrades, which also refreshes the dashed answer line with
                // one letter fewer.
                zimuAdapter.notifyDataSetChanged();
                checkAnswer();
                EventTracker.onEvent(getApplicationContext(),
                        "tab_word_ceshi_spelltest_delete");
            }
        });
    }

    /**
     * Steps back one word and loads it. In ALL and RANDOM the position is re-read from preferences
     * rather than taken from currentIndex; a missing value (-1 or 0) counts as 1 and the step
     * stops at 1. For example, saved 5 loads 4 and saved 1 loads 1. In INDEX the step stops at the
     * range start.
     */
    public void showPrevious() {
        // Cancels an auto-advance queued by a correct answer so it does not move the quiz again
        // after this step.
        handler.removeMessages(1);
        EventTracker
                .onEvent(getApplicationContext(), "tab_word_ceshi_spelltest_shangyiti");
        if (mode == SpellMode.ALL) {
            currentIndex = PrefUtil.getInt(this, "spell_name-");
            if (currentIndex == -1 || currentIndex == 0) {
                currentIndex = 1;
            }
            if (currentIndex > 1) {
                currentIndex--;
            }
        } else if (mode == SpellMode.INDEX) {
            if (this.indexRange != null && currentIndex > this.indexRange.getStartRange()) {
                currentIndex--;
            }
        } else if (mode == SpellMode.RANDOM) {
            currentIndex = PrefUtil.getInt(this, "spell_random_name-");
            if (currentIndex == -1 || currentIndex == 0) {
                currentIndex = 1;
            }
            if (currentIndex > 1) {
                currentIndex--;
            }
        }
        new LoadWordTask(currentIndex).execute();
    }

    /**
     * Steps forward one word and loads it. ALL and RANDOM read the saved position, count a missing
     * one as 1, and add one: saved 5 loads 6, and nothing saved loads 2. INDEX only moves while
     * below the range end, so at the end it reloads the same word.
     */
    public void showNext() {
        handler.removeMessages(1);
        EventTracker
                .onEvent(getApplicationContext(), "tab_word_ceshi_spelltest_xiayiti");

        if (mode == SpellMode.ALL) {
            currentIndex = PrefUtil.getInt(this, "spell_name-");
            if (currentIndex == -1 || currentIndex == 0) {
                currentIndex = 1;
            }
            currentIndex++;
        } else if (mode == SpellMode.INDEX) {
            if (this.indexRange != null && currentIndex < this.indexRange.getEndRange()) {
                currentIndex++;
            }
        } else if (mode == SpellMode.RANDOM) {
            currentIndex = PrefUtil.getInt(this, "spell_random_name-");
            if (currentIndex == -1 || currentIndex == 0) {
                currentIndex = 1;
            }
            currentIndex++;
        }
        new LoadWordTask(currentIndex).execute();

    }

    /**
     * A data URI takes precedence: its type parameter must match a SpellMode constant name,
     * because valueOf throws IllegalArgumentException otherwise. Without a URI, a serializable
     * index extra switches to INDEX mode. The start position is then restored from the mode's
     * preference key, with -1 or 0 treated as unsaved.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            String type = intent.getData().getQueryParameter("type");
            if (!TextUtils.isEmpty(type)) {
                mode = SpellMode.valueOf(type);
            }
        } else {
            indexRange = (Index) intent.getSerializableExtra("index");
            if (indexRange != null) {
                mode = SpellMode.INDEX;
            }
        }

        if (mode == SpellMode.ALL) {
            currentIndex = PrefUtil.getInt(this, "spell_name-");
            if (currentIndex == -1 || currentIndex == 0) {
                currentIndex = 1;
            }
        } else if (mode == SpellMode.INDEX) {
            if (this.indexRange != null)
                currentIndex = PrefUtil.getInt(this, "spell_index_name-"
                        + this.indexRange.getZimu());
            // With no saved position for this letter, start at the range's first word; a link
            // gives no range, and then no word.
            if (this.indexRange != null && (currentIndex == -1 || currentIndex == 0)) {
                currentIndex = this.indexRange.getStartRange();
            }
        } else if (mode == SpellMode.RANDOM) {
            currentIndex = PrefUtil.getInt(this, "spell_random_name-");
            if (currentIndex == -1 || currentIndex == 0) {
                currentIndex = 1;
            }
        }
        // currentIndex is fixed before the task is built, so the task captures the restored
        // position.
        new LoadWordTask(currentIndex).execute();
    }

    /**
     * Fetches a word off the main thread and hands it to showWord. It is run with no arguments, so
     * the varargs are never used; the word position comes from the constructor.
     */
    private class LoadWordTask extends AsyncTask<String, Void, Word> {
        private int wordIndex;

        public LoadWordTask(int wordIndex) {
            this.wordIndex = wordIndex;
        }

        @Override
        protected Word doInBackground(String... params) {
            return loadWord(params);
        }

        protected Word loadWord(String... args) {
            Word word = null;
            // Each mode also sets totalCount: the whole word count for ALL and RANDOM, and the
            // chosen letter's word count for INDEX.
            switch (mode) {
                case ALL:
                    totalCount = DataManager.getInstance().getWordCount();
                    word = DataManager.getInstance().getWord(wordIndex);
                    break;
                case RANDOM: {
                    totalCount = DataManager.getInstance().getWordCount();
                    // The step number is turned into the position actually loaded, so saving the
                    // step in preferences resumes at the same step.
                    int index = DataManager.getInstance().getRandomIndex(wordIndex);
                    word = DataManager.getInstance().getWord(index);
                }

                    break;
                case INDEX:
                    if (indexRange != null)
                        totalCount = DataManager.getInstance().getCountByZimu(
                                indexRange.getZimu());
                    // INDEX positions are global, so getWord takes the position directly;
                    // indexRange only bounds it in showNext and showPrevious.
                    word = DataManager.getInstance().getWord(wordIndex);
                    break;
            }

            // Builds the tile letters from the spelling and stores them on the word for showWord
            // to feed to the grid; a null result skips this and showWord then ignores it.
            if (word != null) {
                word.setDaAn(AppUtils.buildLetters(word.getEnglish()));
            }
            return word;
        }

        @Override
        protected void onPostExecute(Word result) {
            onWordLoaded(result);
        }

        protected void onWordLoaded(Word word) {
            super.onPostExecute(word);
            showWord(word);
        }
    }

    /**
     * Runs on the main thread. A null word leaves the previous word and display untouched.
     * Otherwise it saves the position under the mode's key, resets the answer area and tiles, and
     * redraws progress.
     */
    private void showWord(final Word word) {
        if (word == null) {
            return;
        }
        currentWord = word;
        if (mode == SpellMode.ALL) {
            // ALL saves the word's id rather than currentIndex; showNext and showPrevious read
            // this value back as the position.
            PrefUtil.putInt(this, word.get_id(), "spell_name-");
        } else if (mode == SpellMode.RANDOM) {
            PrefUtil.putInt(this, currentIndex, "spell_random_name-");

        } else if (mode == SpellMode.INDEX) {
            if (this.indexRange != null)
                PrefUtil.putInt(this, currentIndex,
                        "spell_index_name-" + indexRange.getZimu());

        }
        if (!word.isShengci()) {
            addToVocabButton.setText(getResources().getString(
                    R.string.add_shengci));
        } else {
            addToVocabButton.setText(getResources()
                    .getString(R.string.del_shengci));
        }
        englishAnswer.setText(word.getEnglish());
        // The correct spelling is filled in but hidden; checkAnswer reveals it only after a wrong
        // answer.
        englishAnswer.setVisibility(View.INVISIBLE);
        chineseText.setText(word.getChinese());
        phoneticText.setText(word.getPhonetic());
        // A fresh adapter and an emptied selection for each word, so no tile or pick carries over
        // from the previous word.
        zimuAdapter = new ZimuAdapter(this, word.getDaAn());
        zimuGrid.setAdapter(zimuAdapter);
        selectedLetters.clear();
        // Toggles a tile. Unchecking removes the first entry equal to that letter from
        // selectedLetters, which may not be the tile's own tap slot when a letter repeats.
        // Checking is refused once the picks reach the word's length, so the input cannot grow
        // past it.
        zimuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SpellZimu clickZimu = (SpellZimu) parent
                        .getItemAtPosition(position);
                String clickStr = clickZimu.getZimu();
                boolean checked = clickZimu.isChecked();
                EventTracker.onEvent(getApplicationContext(),
                        "tab_word_ceshi_spelltest_zimuclick");
                if (checked) {
                    if (selectedLetters.contains(clickStr)) {
                        selectedLetters.remove(clickStr);
                    }
                    clickZimu.setChecked(false);
                } else {
                    if (currentWord.getEnglish().length() > selectedLetters
                            .size()) {
                        selectedLetters.add(clickStr);
                        clickZimu.setChecked(true);
                    }
                }
                zimuAdapter.notifyDataSetChanged();
                checkAnswer();
            }
        });

        showBlanks(word);
        updateProgress();
    }

    /**
     * INDEX shows the position inside the range: start 120 and currentIndex 123 give 4, shown
     * against the letter's word count. Other modes show currentIndex itself against totalCount.
     */
    private void updateProgress() {
        int pos = currentIndex;
        if (mode == SpellMode.INDEX) {
            pos = 1;
            if (indexRange != null) {
                pos = (currentIndex - indexRange.getStartRange()) + 1;
            }
        }
        currPosition.setText(pos + "");
        totalPosition.setText(totalCount + "");
        progressBar.setMax(totalCount);
        progressBar.setProgress(pos);
    }

    /**
     * Redraws the answer line and grades once it is full. The picks are padded with full-width
     * dashes to the word length, so 'cat' with c and a picked shows 'ca－'. Grading only happens
     * when the number of picks equals the length; a shorter list just updates the display.
     */
    private void checkAnswer() {
        if (currentWord == null
                || TextUtils.isEmpty(currentWord.getEnglish())) {
            return;
        }
        String result = currentWord.getEnglish();
        int length = result.length();
        int selectedLength = selectedLetters.size();
        // Works on a copy so the padding never enters selectedLetters.
        ArrayList<String> userInput = new ArrayList<String>(selectedLetters);

        if (selectedLength < length) {
            int numToAdd = length - selectedLength;
            for (int i = 0; i < numToAdd; i++) {
                userInput.add("－");
            }
        }
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < userInput.size(); i++) {
            str.append(userInput.get(i));
        }

        String strInput = str.toString();
        englishText.setText(strInput);
        if (selectedLength == result.length()) {
            // The joined picks must match the spelling exactly, case included.
            if (str.toString().equals(result)) {
                ToastUtil.show(SpellTestActivity.this, "正确,恭喜!");
                // A correct answer stores test state 1 and takes the word out of the vocabulary
                // list, keeping the label and in-memory flag in step.
                DataManager.getInstance().updateTestState(currentWord.get_id(), 1);
                DataManager.getInstance().updateShengci(currentWord.get_id(), 0);
                currentWord.setShengci(0);
                addToVocabButton.setText(getResources().getString(R.string.add_shengci));
                EventTracker.onEvent(getApplicationContext(),
                        "tab_word_ceshi_spelltest_ok");
                boolean auto = PrefUtil.isTrue(PrefUtil.getString("word_test_auto"));
                if (auto) {
                    // Uses the what=1 message only as a trigger. handleMessage ignores what and
                    // always calls showNext after 800 ms; showNext drops one still pending.
                    handler.sendEmptyMessageDelayed(1, 800);
                }
                AnswerFeedback.onCorrect(this);
            } else {
                // A wrong answer shows the hidden spelling, stores test state 2 and adds the word
                // to the vocabulary list. The tiles stay checked, so deleting a letter and picking
                // again grades anew.
                englishAnswer.setVisibility(View.VISIBLE);
                ToastUtil.show(SpellTestActivity.this, "错误!");
                DataManager.getInstance().updateTestState(currentWord.get_id(), 2);
                DataManager.getInstance().updateShengci(currentWord.get_id(), 1);
                currentWord.setShengci(1);
                addToVocabButton.setText(getResources().getString(R.string.del_shengci));
                EventTracker.onEvent(getApplicationContext(),
                        "tab_word_ceshi_spelltest_error");
                AnswerFeedback.onWrong(this);
            }

        }
    }

    /**
     * Shows one full-width dash per letter before any tile is tapped, the same placeholder
     * checkAnswer pads with. An empty spelling leaves the previous text in place.
     */
    private void showBlanks(Word word) {
        String englishStr = word.getEnglish();
        if (TextUtils.isEmpty(englishStr)) {
            return;
        }
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < englishStr.length(); i++) {
            strBuilder.append("－");
        }
        englishText.setText(strBuilder.toString());
    }

}
