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

	public void setZimu(String zimu) {
		this.zimu = zimu;
	}

	public int getStartRange() {
		return startRange;
	}

	public void setStartRange(int startRange) {
		this.startRange = startRange;
	}

	public int getEndRange() {
		return endRange;
	}

	public void setEndRange(int endRange) {
		this.endRange = endRange;
	}
}
