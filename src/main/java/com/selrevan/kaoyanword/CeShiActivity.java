/*
 * Runs a four-choice vocabulary quiz, one word per screen, with positions counted from 1. The
 * position is kept in preferences under "ceshi_name-", so loadSavedWord, loadPreviousWord and
 * loadNextWord all start from the stored value and hand a new index to LoadWordTask. The task
 * reads the word and its wrong options from DataManager off the main thread, shuffles in the
 * correct meaning and passes the word to showWord, which saves the index back. Tapping an option
 * grades it by text, records the result and may schedule an automatic move to the next word
 * through handler.
 */
package com.selrevan.kaoyanword;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdSwitch;
import unnamed.AnswerFeedback;
import unnamed.AudioPlayer;
import unnamed.AudioSource;
import unnamed.DataManager;
import unnamed.EventTracker;
import unnamed.PrefUtil;
import unnamed.ThemeManager;
import unnamed.ToastUtil;

public class CeShiActivity extends BaseActivity implements View.OnClickListener{

    ProgressBar progressBar;
    private TextView englishView;
    private TextView phoneticView;
    TextView currPositionView;
    TextView totalPositionView;
    private TextView answer1View;
    private TextView answer2View;
    private TextView answer3View;
    private TextView answer4View;
    private TextView phoneticShowView;
    /**
     * 1-based quiz position; only showWord writes it to preferences.
     */
    int currentIndex;
    /**
     * Written by LoadWordTask on the background thread and read by updateProgress on the main
     * thread after onPostExecute; 0 until the first load finishes.
     */
    private int totalCount;
    /**
     * Null before the first load and whenever a load finds no word; the click handlers check it
     * before use.
     */
    private Word currentWord;

    private TextView addWordButton;
    private TextView prevButton;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ceshi_lay);
        // Views must be bound before loadSavedWord starts the task whose result fills them, and
        // before applyTheme runs in onResume.
        initViews();
        if (AdSwitch.isBannerEnabled()) {
            setupAdView();
        }

        loadSavedWord();

        initToolbar();
        // Must follow initToolbar, which binds the title view.
        setTitleText("单词测试");
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        findViewById(R.id.ceshi_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
        englishView.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
        phoneticView.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));

        answer1View.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item));
        answer2View.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item));
        answer3View.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item));
        answer4View.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item));

        answer1View.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
        answer2View.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
        answer3View.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
        answer4View.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));

        addWordButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
        phoneticShowView.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
        prevButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
        nextButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
        phoneticShowView.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
        addWordButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
        prevButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
        nextButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
    }

    private void loadSavedWord(){
        currentIndex=PrefUtil.getInt(this,"ceshi_name-");
        // A stored -1 or 0 counts as no saved position and becomes 1, so for example a first
        // launch starts at word 1.
        if (currentIndex==-1||currentIndex==0) {
            currentIndex=1;
        }
        new LoadWordTask(currentIndex).execute();
    }
    
    private void initViews() {
        englishView = (TextView) findViewById(R.id.english);
        phoneticView = (TextView) findViewById(R.id.phoneTic);
        
        answer1View= (TextView) findViewById(R.id.daan1);
        answer1View.setOnClickListener(this);
        answer2View= (TextView) findViewById(R.id.daan2);
        answer2View.setOnClickListener(this);
        answer3View= (TextView) findViewById(R.id.daan3);
        answer3View.setOnClickListener(this);
        answer4View= (TextView) findViewById(R.id.daan4);
        answer4View.setOnClickListener(this);

        addWordButton = (TextView) findViewById(R.id.shengci);
        addWordButton.setOnClickListener(this);

        phoneticShowView= (TextView) findViewById(R.id.showPhoneTic);
        phoneticShowView.setOnClickListener(this);

        prevButton = (TextView) findViewById(R.id.shangyiti);
        prevButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.xiayiti);
        nextButton.setOnClickListener(this);

        currPositionView = (TextView)findViewById(R.id.curr_postion);
        totalPositionView = (TextView)findViewById(R.id.total_postion);
        progressBar = (ProgressBar)findViewById(R.id.word_progress);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shangyiti:
                EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_shangyiti");
                loadPreviousWord();
                break;
            case R.id.showPhoneTic:
                // currentWord is null until the first load finishes, so pronunciation is skipped
                // then, though the event is still reported.
                if (currentWord != null) {
                    AudioPlayer.getInstance().play(this, currentWord.getEnglish(), AudioSource.Type.Word);
                }
                EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_audio");
                break;
            case R.id.xiayiti:
                EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_xiayiti");
                loadNextWord();
                break;
            case R.id.shengci:
                if (currentWord == null) {
                    break;
                }
                // Toggles word-book membership by updating the database, the button label and the
                // in-memory word, so the next tap sees the new state without a reload.
                if (!currentWord.isShengci()) {
                    DataManager.getInstance().updateShengci(currentWord.get_id(), 1);
                    ToastUtil.show(this,"已加入生词本");
                    addWordButton.setText(getResources().getString(R.string.del_shengci));
                    currentWord.setShengci(1);
                    EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_add_shengci");
                }else {
                    DataManager.getInstance().updateShengci(currentWord.get_id(), 0);
                    ToastUtil.show(this,"已从生词本删除");
                    addWordButton.setText(getResources().getString(R.string.add_shengci));
                    currentWord.setShengci(0);
                    EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_delshengci");
                }
                break;

            case R.id.daan1:
                highlightAnswer(answer1View);
                break;
            case R.id.daan2:
                highlightAnswer(answer2View);
                break;
            case R.id.daan3:
                highlightAnswer(answer3View);
                break;
            case R.id.daan4:
                highlightAnswer(answer4View);
                break;
            default:
                break;
        }
    }

    /**
     * All four backgrounds are reset first, so only the latest choice is coloured. The choice is
     * checked by comparing its text with getChinese; updateTestState gets 1 for right and 2 for
     * wrong.
     */
    private void highlightAnswer(TextView textView){
        String daan = textView.getText().toString();

        int themeColorItem = ThemeManager.getInstance().getColor(this, R.color.ceshi_item);
        answer1View.setBackgroundColor(themeColorItem);
        answer2View.setBackgroundColor(themeColorItem);
        answer3View.setBackgroundColor(themeColorItem);
        answer4View.setBackgroundColor(themeColorItem);

        // The backgrounds above are reset even with no word loaded, before this early return.
        if (currentWord == null) {
            return;
        }
        if (daan.equals(currentWord.getChinese())) {
            EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_itemchose_ok");
            textView.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item_ok));
            DataManager.getInstance().updateTestState(currentWord.get_id(), 1);
            ToastUtil.show(this,"恭喜,选择正确");

            // With the auto setting on, a correct answer posts message 1, so loadNextWord runs 800
            // ms later; loadPreviousWord, loadNextWord and onDestroy remove that message, so a
            // manual move cancels a pending automatic one.
            if (PrefUtil.isTrue(PrefUtil.getString("word_test_auto"))) {
                handler.sendEmptyMessageDelayed(1, 800);
            }
            AnswerFeedback.onCorrect(this);
        }else {
            EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_itemchose_error");
            textView.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item_error));
            DataManager.getInstance().updateTestState(currentWord.get_id(), 2);
            ToastUtil.show(this,"错误");
            AnswerFeedback.onWrong(this);
        }
    }

    private void showWord(Word dbWord) {
        // For a null word the index is not saved and the previous word stays on screen.
        if (dbWord == null) return;
        // Saving here, after a load succeeds, lets the next previous or next call read this
        // position back.
        PrefUtil.putInt(this,currentIndex, "ceshi_name-");

        //show shengci
        if (!dbWord.isShengci()) {
            addWordButton.setText(getResources().getString(R.string.add_shengci));
        }else {
            addWordButton.setText(getResources().getString(R.string.del_shengci));
        }

        englishView.setText(dbWord.getEnglish());
        phoneticView.setText(dbWord.getPhonetic());
        ArrayList<String> daAnList = dbWord.getDaAn();
        // The options are filled only when there are at least four; with fewer, the texts already
        // on screen are kept.
        if (daAnList != null && daAnList.size() > 3) {
            answer1View.setText(daAnList.get(0));
            answer2View.setText(daAnList.get(1));
            answer3View.setText(daAnList.get(2));
            answer4View.setText(daAnList.get(3));
        }
        // 设置默认选项颜色
        int themeColorItem = ThemeManager.getInstance().getColor(this, R.color.ceshi_item);
        answer1View.setBackgroundColor(themeColorItem);
        answer2View.setBackgroundColor(themeColorItem);
        answer3View.setBackgroundColor(themeColorItem);
        answer4View.setBackgroundColor(themeColorItem);

        updateProgress();
    }

    /**
     * Example: currentIndex 5 with totalCount 100 shows "5" and "100" and fills the bar to 5 of
     * 100.
     */
    private void updateProgress(){
        currPositionView.setText(""+currentIndex);
        totalPositionView.setText(""+totalCount);
        progressBar.setMax(totalCount);
        progressBar.setProgress(currentIndex);
    }

    /**
     * Created with the activity, so it runs on the main thread; highlightAnswer is its only
     * sender, and any message it gets advances to the next word.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadNextWord();
        }
    };

    /**
     * Reads the saved index instead of currentIndex, so a failed load does not shift the base.
     * Position 1 is the floor: saved 5 loads word 4, while saved 1 reloads word 1.
     */
    public void loadPreviousWord(){
        handler.removeMessages(1);
        currentIndex=PrefUtil.getInt(this,"ceshi_name-");
        if (currentIndex==-1||currentIndex==0) {
            currentIndex=1;
        }
        if (currentIndex>1) {
            currentIndex=currentIndex-1;
        }
        new LoadWordTask(currentIndex).execute();
    }

    /**
     * Same base rule, then one step forward: saved 3 loads word 4, and a saved 0 or -1 becomes 1
     * and loads word 2.
     */
    public void loadNextWord() {
        handler.removeMessages(1);
        currentIndex=PrefUtil.getInt(this,"ceshi_name-");
        if (currentIndex==-1||currentIndex==0) {
            currentIndex=1;
        }
        currentIndex++;
        new LoadWordTask(currentIndex).execute();
    }

    /**
     * Keeps its own index, fixed when the task is created, so it loads the position that was asked
     * for.
     */
    private class LoadWordTask extends AsyncTask<String, Void, Word> {

        private int wordIndex;

        public LoadWordTask(int wordIndex){
            this.wordIndex = wordIndex;
        }

        @Override
        protected Word doInBackground(String... params) {
            totalCount = DataManager.getInstance().getWordCount();

            int wordId = DataManager.getInstance().getWordId(wordIndex);
            Word word = DataManager.getInstance().getWord(wordId);
            if (word != null) {
                // The correct meaning is added to the stored wrong options and the list is
                // shuffled, so its position varies; three stored options give the four that
                // showWord needs.
                ArrayList<String> option = DataManager.getInstance().getOptions(wordId);
                option.add(word.getChinese());

                //扰乱下选项
                Collections.shuffle(option);
                word.setDaAn(option);
            }
            return word;
        }

        @Override
        protected void onPostExecute(Word word) {
            super.onPostExecute(word);
            // onPostExecute runs on the main thread, so the views can be updated here; a null
            // result also clears currentWord.
            currentWord = word;
            showWord(word);
        }
    }

    //--------------ad---------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending automatic advance so it cannot start a load after the activity is gone.
        handler.removeMessages(1);
    }

    private void setupAdView() {

    }
}
