/*
 * Builds a word's phrase and example data from JSON. The constructor reads three strings from an
 * object, and setDuanyuList and setYujuList turn JSON arrays into lists of Word holding english
 * and chinese. Parse errors are printed and reported through EventTracker rather than thrown, so
 * the caller gets an object with some fields unset instead of an exception.
 */
package com.selrevan.kaoyanword.model;

import android.text.TextUtils;

import com.selrevan.kaoyanword.WordApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EventTracker;

public class DuanYu {

	String word;

	String duanyu;

	String yuju;
	ArrayList<Word> duanyuList, yujuList;

	public DuanYu() {

	}
	/**
	 * Empty or null input returns at once and leaves all fields null. Keys missing from valid JSON
	 * become empty strings through optString.
	 */
	public DuanYu(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			this.word = jsonObject.optString("word");
			this.duanyu = jsonObject.optString("duanyu");
			this.yuju = jsonObject.optString("yuju");
		} catch (Exception e) {
			e.printStackTrace();
			EventTracker.reportError(WordApplication.appContext, e);
		}

	}
	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getDuanyu() {
		return duanyu;
	}

	public void setDuanyu(String duanyu) {
		this.duanyu = duanyu;
	}

	public String getYuju() {
		return yuju;
	}

	public void setYuju(String yuju) {
		this.yuju = yuju;
	}

	public ArrayList<Word> getDuanyuList() {
		return duanyuList;
	}

	/**
	 * The list is assigned only after every element has parsed. Empty input, malformed JSON or an
	 * element that is not an object leaves the previous list, which starts as null, in place.
	 */
	public void setDuanyuList(String json) {
		try {
			if (TextUtils.isEmpty(json)) {
				return;
			}
			JSONArray jsonArray = new JSONArray(json);
			ArrayList<Word> arrayList = new ArrayList<Word>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Word word = new Word();
				word.setEnglish(jsonObject.optString("english"));
				word.setChinese(jsonObject.optString("chinese"));
				arrayList.add(word);
			}
			this.duanyuList = arrayList;
		} catch (Exception e) {
			e.printStackTrace();
			EventTracker.reportError(WordApplication.appContext, e);
		}

	}

	public ArrayList<Word> getYujuList() {
		return yujuList;
	}

	/**
	 * Same parsing and failure rules as setDuanyuList, but writes yujuList.
	 */
	public void setYujuList(String json) {
		try {
			if (TextUtils.isEmpty(json)) {
				return;
			}
			JSONArray jsonArray;
			jsonArray = new JSONArray(json);

			ArrayList<Word> arrayList = new ArrayList<Word>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Word word = new Word();
				word.setEnglish(jsonObject.optString("english"));
				word.setChinese(jsonObject.optString("chinese"));
				arrayList.add(word);
			}
			this.yujuList = arrayList;
		} catch (Exception e) {
			e.printStackTrace();
			EventTracker.reportError(WordApplication.appContext, e);
		}

	}

}
