/*
 * A Serializable, unchangeable letter entry: the constructor sets all three fields and there are
 * no setters. SentenceDetailActivity passes it to getWordsByIndex.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * A letter and the range of word ids that start with it.
 */
public class Index implements Serializable {

	String zimu;
	int startRange;
	int endRange;

	public Index(String zimu, int startRange, int endRange) {
		this.zimu = zimu;
		this.startRange = startRange;
		this.endRange = endRange;
	}

	public String getZimu() {
		return zimu;
	}

	public int getStartRange() {
		return startRange;
	}

	public int getEndRange() {
		return endRange;
	}
}
