/*
 * A Serializable word record extending BaseModel. The DataManager queries hand it to the word
 * screens; the 生词 toggle changes its shengci flag in memory after writing the database. Test
 * screens read daAn, and type rows read at_id.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A word with its meaning. shengci is 1 when it is in the 生词 list; daAn holds the options or
 * letters a test shows; at_id is the article a type row opens.
 */
public class Word extends BaseModel implements Serializable {

	/**
	 * The database id that updateShengci writes the flag against.
	 */
	int _id;
	String english;
	String chinese;
	String phonetic;
	/**
	 * Stored as an int; only 1 counts as set, so any other value, 2 included, reads as not in the
	 * list.
	 */
	int shengci;
	ArrayList<String> daAn;
	String at_id;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	/**
	 * This is how screens test the flag, e.g. for the toggle's label; setShengci(1) and
	 * setShengci(0) switch it.
	 */
	public boolean isShengci() {
		return shengci == 1;
	}

	public void setShengci(int shengci) {
		this.shengci = shengci;
	}

	public ArrayList<String> getDaAn() {
		return daAn;
	}

	public void setDaAn(ArrayList<String> daAn) {
		this.daAn = daAn;
	}

	public String getAt_id() {
		return at_id;
	}

	public void setAt_id(String at_id) {
		this.at_id = at_id;
	}
}
