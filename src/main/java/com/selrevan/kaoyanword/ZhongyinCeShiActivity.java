/*
 * Runs a word quiz that shows a word's Chinese meaning and four English choices, one of them
 * correct. The quiz position is kept in preferences under the key built from "ceshizhongying" and
 * "_name-". loadCurrentWord, showPrevious and showNext each work out a position from that stored
 * value and start a LoadWordTask. The task reads the word and its shuffled choices off the main
 * thread, then calls showWord, which saves the position back and redraws the screen. checkAnswer
 * records each answer and, when enabled, schedules an automatic step forward through handler.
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

public class ZhongyinCeShiActivity extends BaseActivity implements View.OnClickListener{
	/* 中文 英文*/
	private TextView chineseText,answerView1,answerView2,answerView3,answerView4;
	/* 音标，生词添加 上一题 下一题 */
	private TextView phoneticButton, addWordButton,prevButton,nextButton;

	/* 当前位置 总个数*/
	TextView currentPosText,totalPosText;
	/* 当前位置提示条 */
	ProgressBar progressBar;
	/* 当前位置 总个数*/
	int currentIndex,totalCount;

	/* 单词测试当前单词 */
	private Word currentWord;
	/**
	 * Any message moves to the next word. Only what 1 is ever sent, and showNext, showPrevious and
	 * onDestroy remove pending ones so a delayed advance does not stack on a manual move.
	 */
	Handler handler = new Handler(){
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
		bindViews();
		if (AdSwitch.isBannerEnabled()) {
			setupOptionalFeature();
		}
		// Starts the asynchronous load; the views keep their layout defaults until the task
		// delivers a word.
		loadCurrentWord();
		initToolbar();
		setTitleText("单词测试");
	}

	@Override
	protected void applyTheme() {
		super.applyTheme();
		// Answer backgrounds get the neutral quiz-item color, the same one that checkAnswer and
		// showWord restore. All of these fields must already be bound by bindViews.
		findViewById(R.id.ceshi_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
		chineseText.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		phoneticText.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		answerView1.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item));
		answerView2.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item));
		answerView3.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item));
		answerView4.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.ceshi_item));
		answerView1.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		answerView2.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		answerView3.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		answerView4.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
		addWordButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
		phoneticButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
		prevButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
		nextButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
		phoneticButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
		addWordButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
		prevButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
		nextButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
	}

	/**
	 * 获得当前单词
	 */
	private void loadCurrentWord() {
		// A stored -1 or 0 both mean there is no usable position and become 1. For example, a
		// stored 0 shows position 1.
		currentIndex = PrefUtil.getInt(this,
				"ceshizhongying"+ "_name-");
		if (currentIndex == -1 || currentIndex==0) {
			currentIndex = 1;
		}
		new LoadWordTask(currentIndex).execute();
	}

	private TextView phoneticText;



	private void bindViews() {
		chineseText = (TextView) findViewById(R.id.english);
		phoneticText = (TextView) findViewById(R.id.phoneTic);
		answerView1 = (TextView) findViewById(R.id.daan1);
		answerView1.setOnClickListener(this);
		answerView2 = (TextView) findViewById(R.id.daan2);
		answerView2.setOnClickListener(this);
		answerView3 = (TextView) findViewById(R.id.daan3);
		answerView3.setOnClickListener(this);
		answerView4 = (TextView) findViewById(R.id.daan4);
		answerView4.setOnClickListener(this);
		addWordButton = (TextView) findViewById(R.id.shengci);
		addWordButton.setOnClickListener(this);
		phoneticButton = (TextView) findViewById(R.id.showPhoneTic);
		phoneticButton.setOnClickListener(this);
		prevButton = (TextView) findViewById(R.id.shangyiti);
		prevButton.setOnClickListener(this);
		nextButton = (TextView) findViewById(R.id.xiayiti);
		nextButton.setOnClickListener(this);
		currentPosText = (TextView) findViewById(R.id.curr_postion);
		totalPosText = (TextView) findViewById(R.id.total_postion);
		progressBar = (ProgressBar) findViewById(R.id.word_progress);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.daan1:
			case R.id.daan2:
			case R.id.daan3:
			case R.id.daan4:
				checkAnswer((TextView)v);
				break;
			case R.id.shengci:
				// Ignored until a word has loaded.
				if (currentWord == null) {
					break;
				}
				// The database row, the button label and the in-memory flag change together, so
				// the next press reverses the change without a reload.
				if (!currentWord.isShengci()) {
					DataManager.getInstance().updateShengci(currentWord.get_id(), 1);
					ToastUtil.show(this, "已加入生词本");
					addWordButton.setText(getResources().getString(
							R.string.del_shengci));
					currentWord.setShengci(1);
					EventTracker.onEvent(getApplicationContext(),
							"tab_word_ceshi_add_shengci");
				} else {
					DataManager.getInstance().updateShengci(currentWord.get_id(), 0);
					ToastUtil.show(this, "已从生词本删除");
					addWordButton.setText(getResources().getString(
							R.string.add_shengci));
					currentWord.setShengci(0);
					EventTracker.onEvent(getApplicationContext(),
							"tab_word_ceshi_delshengci");
				}
				break;
			case R.id.showPhoneTic:
				// Audio plays only when a word is loaded, but the event is logged on every press.
				if (currentWord != null) {
					AudioPlayer.getInstance().play(ZhongyinCeShiActivity.this,
							currentWord.getEnglish(),AudioSource.Type.Word);
				}
				EventTracker.onEvent(getApplicationContext(),
						"tab_word_ceshizhongyin_audio");
				break;
			case R.id.shangyiti:
				EventTracker.onEvent(getApplicationContext(),
						"tab_word_ceshizhongyin_shangyiti");
				showPrevious();
				break;
			case R.id.xiayiti:
				EventTracker.onEvent(getApplicationContext(),
						"tab_word_ceshizhongyin_xiayiti");
				showNext();
				break;
			default:
				break;
		}
	}

	/**
	 * 判断答案是否正确
	 *
	 * @param v 被选中的item
	 */
	private void checkAnswer(TextView v) {

		// The choice is matched by its text against the word's English, not by which of the four
		// views was pressed.
		String daAn = v.getText().toString();
		// All four backgrounds are reset first, so only the latest choice stays highlighted.
		answerView1.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView2.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView3.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		answerView4.setBackgroundColor(ThemeManager.getInstance().getColor(this,
				R.color.ceshi_item));
		if (currentWord != null) {
			if (daAn.equals(currentWord.getEnglish())) {
				EventTracker.onEvent(getApplicationContext(),
						"tab_word_ceshizhongyin_itemchose_ok");
				v.setBackgroundColor(ThemeManager.getInstance().getColor(this,
						R.color.ceshi_item_ok));

				// Test state 1 is stored for a correct answer and 2 for a wrong one.
				DataManager.getInstance().updateTestState(currentWord.get_id(), 1);
				ToastUtil.show(this, "恭喜,选择正确");
				// With the auto-advance preference on, showNext runs 800 ms later through handler.
				// A wrong answer never schedules it.
				if (PrefUtil.isTrue(PrefUtil.getString("word_test_auto"))) {
					handler.sendEmptyMessageDelayed(1,800);
				}
				AnswerFeedback.onCorrect(this);
			} else {
				EventTracker.onEvent(getApplicationContext(),
						"tab_word_ceshizhongyin_itemchose_error");
				v.setBackgroundColor(ThemeManager.getInstance().getColor(this,
						R.color.ceshi_item_error));
				DataManager.getInstance().updateTestState(currentWord.get_id(), 2);
				ToastUtil.show(this, "错误");
				AnswerFeedback.onWrong(this);
			}
		}

	}
	private void showWord(Word word) {
		if (word == null) {
			return;
		}
		// A null word returns before this point, so only a displayed word's position is saved.
		// showPrevious and showNext step from this saved value, and a position that loads nothing
		// is not remembered.
		PrefUtil.putInt(this, currentIndex,
				"ceshizhongying" + "_name-");
		if (!word.isShengci()) {
			addWordButton.setText(getResources().getString(R.string.add_shengci));
		} else {
			addWordButton.setText(getResources().getString(R.string.del_shengci));
		}

		chineseText.setText(word.getChinese());

		ArrayList<String> checkArrayList = word.getDaAn();
		// At least four choices are needed. With fewer, the previous word's choices stay on the
		// buttons.
		if (checkArrayList!=null && checkArrayList.size()>3) {
			answerView1.setText(checkArrayList.get(0));
			answerView2.setText(checkArrayList.get(1));
			answerView3.setText(checkArrayList.get(2));
			answerView4.setText(checkArrayList.get(3));
		}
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

	private void updateProgress() {
		currentPosText.setText("" + currentIndex);
		totalPosText.setText("" + totalCount);
		// The maximum is the count read by the last load, so position 5 with 200 words fills 5/200
		// of the bar.
		progressBar.setMax(totalCount);
		progressBar.setProgress(currentIndex);
	}

	/**
	 * Steps back from the stored position, not from currentIndex, and stops at 1. A stored 1, 0 or
	 * -1 reloads position 1.
	 */
	public void showPrevious() {
		handler.removeMessages(1);
		int savedIndex= PrefUtil.getInt(this,
				"ceshizhongying" + "_name-");
		if (savedIndex == -1 || savedIndex==0) {
			savedIndex = 1;
		}
		if (savedIndex>1) {
			savedIndex--;
		}
		currentIndex = savedIndex;
		new LoadWordTask(currentIndex).execute();
	}
	/**
	 * Steps forward from the stored position and sets no upper bound here. A stored 7 loads
	 * position 8, and a stored 0 or -1 loads 2.
	 */
	public void showNext() {
		handler.removeMessages(1);
		int savedIndex= PrefUtil.getInt(this,
				"ceshizhongying" + "_name-");
		if (savedIndex == -1 || savedIndex==0) {
			savedIndex = 1;
		}
		savedIndex++;
		currentIndex = savedIndex;
		new LoadWordTask(currentIndex).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(1);
	}

	private void setupOptionalFeature() {

	}
	/**
	 * doInBackground delegates to loadWord on a worker thread, and onPostExecute
	 * hands the result to onWordLoaded on the main thread.
	 */
	private class LoadWordTask extends AsyncTask<String, Void, Word> {

		private int position;

		public LoadWordTask(int position) {
			this.position = position;
		}

		/**
		 * Maps the position through getWordId, then loads that word and three other words' English.
		 * The correct English is appended and the list shuffled, so the right answer's slot varies.
		 */
		protected Word loadWord(String... params) {
			// totalCount is written on the worker thread and read by updateProgress after the
			// result reaches the main thread.
			totalCount= DataManager.getInstance().getWordCount();
			// Quiz positions start at 1 and are not word ids; getWordId maps one to the id that
			// getWord, getEnglishOptions and updateTestState use.
			int wordId = DataManager.getInstance().getWordId(position);
			Word result = DataManager.getInstance().getWord(wordId);
			if (result!=null){
				ArrayList<String> options = DataManager.getInstance().getEnglishOptions(wordId);
				// Adds the correct English to the returned list itself before shuffling, so the
				// right answer can land on any of the four buttons.
				options.add(result.getEnglish());
				Collections.shuffle(options);
				result.setDaAn(options);
			}
			return result;
		}

		/**
		 * Runs on the main thread. A null result also clears currentWord, so the word-book and
		 * audio buttons ignore presses until a word loads.
		 */
		protected void onWordLoaded(Word result) {
			super.onPostExecute(result);
			currentWord = result;
			showWord(result);
		}

		@Override
		protected void onPostExecute(Word result) {
			onWordLoaded(result);
		}

		@Override
		protected Word doInBackground(String... params) {
			return loadWord(params);
		}
	}
}
