/*
 * Runs a multiple-choice quiz over a word list that is loaded off the UI thread. LoadWordsTask
 * picks the 生词 or the 错题 list from the launching URI and gives each word a shuffled answer list,
 * then hands the list to onWordsLoaded. showWord draws the word at currentIndex into the four
 * answer views. checkAnswer compares the tapped view's text with getChinese, colours that view and
 * writes state 1 or 2 through updateTestState. showNext and showPrevious move currentIndex within
 * bounds, and each first cancels any automatic advance that handler still has queued.
 */
package com.selrevan.kaoyanword;

import android.net.Uri;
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

/**
 * Quiz over the words returned by getCuotiWords (getShengciWords when started by
 * csjword://shengcitest): each word shows four shuffled meanings, and every
 * tap on a meaning records the result through updateTestState.
 */
public class CuotiActivity extends BaseActivity implements View.OnClickListener {

	/* 当前索引 */
	private int currentIndex;
	/* 由 csjword://shengcitest 启动时测试生词 */
	private boolean shengciTest;
	/* 考试题目列表 */
	private ArrayList<Word> wordList;
	/**
	 * Word now on screen, and null until the list loads; each tap handler that uses it returns or
	 * skips the word-specific work while it is null.
	 */
	private Word currentWord;
	private TextView shengciButton, showPhoneticButton, prevButton, nextButton;
	private TextView englishView, phoneticView, answerView1, answerView2,
			answerView3, answerView4;

	/**
	 * Bound in bindViews and written only by updateProgress.
	 */
	TextView currentPositionView, totalPositionView;
	ProgressBar progressBar;
	/**
	 * Reset from wordList.size() on every showWord; updateProgress uses it both as the displayed
	 * total and as the progress bar maximum.
	 */
	int totalCount;

	/**
	 * Every message it receives advances one word, whatever its what value. checkAnswer posts
	 * what=1 after a correct answer, and showNext and showPrevious remove pending what=1 messages
	 * so a queued advance cannot fire after manual navigation.
	 */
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

		setContentView(R.layout.ceshi_lay);

		// Views must be bound before loadWords, because the loaded list is drawn straight into
		// them from onWordsLoaded.
		bindViews();

		if (AdSwitch.isBannerEnabled()) {
			setupExtra();
		}

		Uri data = getIntent().getData();
		// A URI whose host is shengcitest switches the source to the 生词 words; no data, or any
		// other host, gives the 错题 list. This must be set before loadWords, because the background
		// task reads the field.
		shengciTest = data != null && "shengcitest".equals(data.getHost());
		loadWords();

		initToolbar();
		setTitleText(shengciTest ? "生词测试" : "错题集合");
	}

	@Override
	protected void applyTheme() {
		super.applyTheme();
		findViewById(R.id.ceshi_bg).setBackgroundColor(
				ThemeManager.getInstance().getColor(this, R.color.item_color));
		englishView.setTextColor(ThemeManager.getInstance().getColor(this,
				R.color.common_text_color));
		phoneticView.setTextColor(ThemeManager.getInstance().getColor(this,
				R.color.common_text_color));
		answerView1.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView2.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView3.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView4.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		
		answerView1.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		answerView2.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		answerView3.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		answerView4.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		
		shengciButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(
				R.drawable.icon_index));
		showPhoneticButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(
				R.drawable.icon_index));
		prevButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(
				R.drawable.icon_index));
		nextButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(
				R.drawable.icon_index));

		showPhoneticButton.setTextColor(ThemeManager.getInstance().getColor(this,
				R.color.title_text_color));
		shengciButton.setTextColor(ThemeManager.getInstance().getColor(this,
				R.color.title_text_color));
		prevButton.setTextColor(ThemeManager.getInstance().getColor(this,
				R.color.title_text_color));
		nextButton.setTextColor(ThemeManager.getInstance().getColor(this,
				R.color.title_text_color));
	}

	private void loadWords() {
		new LoadWordsTask().execute();
	}

	/**
	 * The String parameters are ignored. The result may be null, and showWord then treats it as
	 * nothing to show.
	 */
	private class LoadWordsTask extends
			AsyncTask<String, Void, ArrayList<Word>> {

		@Override
		protected ArrayList<Word> doInBackground(String... params) {
			ArrayList<Word> list = shengciTest ? DataManager.getInstance().getShengciWords()
					: DataManager.getInstance().getCuotiWords();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Word word = list.get(i);
					// 其他选项加上正确释义后打乱顺序
					ArrayList<String> daAn = DataManager.getInstance()
							.getOptions(word.get_id());
					// getOptions supplies the distractors and the true meaning joins them, so
					// three distractors give the four entries showWord needs.
					daAn.add(word.getChinese());
					// The shuffle happens once per load and is stored on the Word, so going back
					// to a word shows the same answer order.
					Collections.shuffle(daAn);
					word.setDaAn(daAn);
				}
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Word> res) {
			super.onPostExecute(res);
			onWordsLoaded(res);
		}

	}

	/**
	 * All four answer views and all four buttons share this activity as click listener, and
	 * onClick tells them apart by view id.
	 */
	private void bindViews() {
		englishView = (TextView) findViewById(R.id.english);
		phoneticView = (TextView) findViewById(R.id.phoneTic);

		answerView1 = (TextView) findViewById(R.id.daan1);
		answerView1.setOnClickListener(this);
		answerView2 = (TextView) findViewById(R.id.daan2);
		answerView2.setOnClickListener(this);
		answerView3 = (TextView) findViewById(R.id.daan3);
		answerView3.setOnClickListener(this);
		answerView4 = (TextView) findViewById(R.id.daan4);
		answerView4.setOnClickListener(this);
		shengciButton = (TextView) findViewById(R.id.shengci);
		shengciButton.setOnClickListener(this);
		showPhoneticButton = (TextView) findViewById(R.id.showPhoneTic);
		showPhoneticButton.setOnClickListener(this);
		prevButton = (TextView) findViewById(R.id.shangyiti);
		prevButton.setOnClickListener(this);
		nextButton = (TextView) findViewById(R.id.xiayiti);
		nextButton.setOnClickListener(this);

		currentPositionView = (TextView) findViewById(R.id.curr_postion);
		totalPositionView = (TextView) findViewById(R.id.total_postion);
		progressBar = (ProgressBar) findViewById(R.id.word_progress);
	}

	/**
	 * Positions shown are 1-based: at currentIndex 0 of 12 words the views read 1 and 12, and the
	 * bar stands at 1 of 12.
	 */
	private void updateProgress() {
		currentPositionView.setText((currentIndex + 1) + "");
		totalPositionView.setText(totalCount + "");
		progressBar.setMax(totalCount);
		progressBar.setProgress(currentIndex + 1);
	}

	private void setupExtra() {

	}

	/**
	 * currentIndex is not reset here, so the first word shown is the one at the current index,
	 * which is 0 on a fresh activity.
	 */
	protected void onWordsLoaded(ArrayList<Word> res) {
		wordList = res;
		showWord();
	}

	/**
	 * The 生词 button changes the flag both through DataManager and on the in-memory Word, so a
	 * later showWord on the same word shows the matching label.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shangyiti:
			EventTracker.onEvent(getApplicationContext(), "tab_word_cuoti_shangyiti");
			showPrevious();
			break;
		case R.id.xiayiti:
			EventTracker.onEvent(getApplicationContext(), "tab_word_cuoti_xiayiti");
			showNext();
			break;
		case R.id.daan1:
			checkAnswer(answerView1);
			break;
		case R.id.daan2:
			checkAnswer(answerView2);
			break;
		case R.id.daan3:
			checkAnswer(answerView3);
			break;
		case R.id.daan4:
			checkAnswer(answerView4);
			break;
		case R.id.shengci:
			if (currentWord != null) {
				if (!currentWord.isShengci()) {
					DataManager.getInstance().updateShengci(currentWord.get_id(), 1);
					ToastUtil.show(this, "已加入生词本");
					shengciButton.setText(getResources().getString(
							R.string.del_shengci));
					currentWord.setShengci(1);
					EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_add_shengci");
				} else {
					DataManager.getInstance().updateShengci(currentWord.get_id(), 0);
					ToastUtil.show(this, "已从生词本删除");
					shengciButton.setText(getResources().getString(
							R.string.add_shengci));
					currentWord.setShengci(0);
					EventTracker.onEvent(getApplicationContext(), "tab_word_ceshi_delshengci");
				}
			}
			// Sent on every 生词 tap, even with no word loaded, as well as the add or delete event
			// above.
			EventTracker.onEvent(getApplicationContext(), "tab_word_cuoti_add_shengci");
			break;
		case R.id.showPhoneTic:
			if (currentWord != null) {
				AudioPlayer.getInstance().play(this, currentWord.getEnglish(), AudioSource.Type.Word);
			}
			EventTracker.onEvent(getApplicationContext(), "tab_word_cuoti_audio");
			break;
		default:
			break;
		}
	}

	/**
	 * Correctness is decided by text, not by position: the tapped view's text must equal
	 * getChinese exactly.
	 */
	private void checkAnswer(TextView tv) {
		if (currentWord == null) {
			return;
		}

		String da = tv.getText().toString();

		// All four backgrounds are reset first, so only the latest choice stays highlighted when
		// several answers are tapped on the same word.
		answerView1.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView2.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView3.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView4.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));

		if (da.equals(currentWord.getChinese())) {
			EventTracker.onEvent(getApplicationContext(), "tab_word_cuoti_itemchose_ok");
			tv.setBackgroundColor(ThemeManager.getInstance().getColor(this,
					R.color.ceshi_item_ok));
			// State 1 marks a correct tap and state 2, below, a wrong one. Every tap calls
			// updateTestState again, so a wrong tap followed by a right tap on the same word last
			// writes 1.
			DataManager.getInstance().updateTestState(currentWord.get_id(),
					1);
			ToastUtil.show(this, "恭喜,选择正确");

			// 开启自动下一题时延迟跳转
			if (PrefUtil.isTrue(PrefUtil.getString("word_test_auto"))) {
				// The preference is read on each correct tap, and the advance comes after 800 ms;
				// wrong answers never schedule one.
				handler.sendEmptyMessageDelayed(1, 800);
			}

			AnswerFeedback.onCorrect(this);
		} else {

			EventTracker.onEvent(getApplicationContext(), "tab_word_cuoti_itemchose_error");
			tv.setBackgroundColor(ThemeManager.getInstance().getColor(this,
					R.color.ceshi_item_error));
			DataManager.getInstance().updateTestState(currentWord.get_id(),
					2);
			ToastUtil.show(this, "错误");

			AnswerFeedback.onWrong(this);
		}
	}

	/**
	 * Returns quietly on a null or empty list, and an index past the end is caught and reported
	 * instead of thrown.
	 */
	private void showWord() {
		if (wordList == null || wordList.size() == 0) {
			return;
		}

		totalCount = wordList.size();
		try {
			currentWord = wordList.get(currentIndex);
		} catch (Throwable t) {
			t.printStackTrace();
			EventTracker.reportError(this, t);
			return;
		}

		if (currentWord == null) {
			return;
		}

		if (!currentWord.isShengci()) {
			shengciButton.setText(getResources().getString(
					R.string.add_shengci));
		} else {
			shengciButton
					.setText(getResources().getString(R.string.del_shengci));
		}

		// 显示题目
		englishView.setText(currentWord.getEnglish());
		phoneticView.setText(currentWord.getPhonetic());

		ArrayList<String> daAn = currentWord.getDaAn();
		// With fewer than four options the answer texts are left as they were.
		if (daAn != null && daAn.size() > 3) {
			answerView1.setText(daAn.get(0));
			answerView2.setText(daAn.get(1));
			answerView3.setText(daAn.get(2));
			answerView4.setText(daAn.get(3));
		}

		// Clears the highlight left by the previous word's chosen answer.
		answerView1.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView2.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView3.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView4.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));

		updateProgress();

	}

	/**
	 * At index 0 nothing is redrawn.
	 */
	public void showPrevious() {
		handler.removeMessages(1);
		if (currentIndex > 0) {
			currentIndex--;
			showWord();
		}
	}

	/**
	 * On the last word it returns without redrawing, so an auto-advance there leaves the screen as
	 * it is.
	 */
	public void showNext() {
		handler.removeMessages(1);
		if (wordList == null) {
			return;
		}

		if (currentIndex < wordList.size() - 1) {
			currentIndex++;
		} else {
			return;
		}

		showWord();
	}
}
