/*
 * A Serializable bean for one daily sentence: text, note, picture reference and date, set and read
 * as plain strings with no parsing.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * A daily sentence for one date (yyyy-MM-dd), with its note and picture.
 */
public class Ds implements Serializable {

	String content;
	String note;
	String picture2;
	/**
	 * Kept as text; in the zero-padded yyyy-MM-dd form, string order equals calendar order.
	 */
	String date;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPicture2() {
		return picture2;
	}

	public void setPicture2(String picture2) {
		this.picture2 = picture2;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
