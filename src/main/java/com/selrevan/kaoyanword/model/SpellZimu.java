/*
 * One letter tile of the spelling test and whether it is currently used in the answer.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * A letter tile of the spelling test; checked while it is used in the answer.
 */
public class SpellZimu implements Serializable {

	String zimu;
	/**
	 * Starts false; the test sets it while the letter is placed in the answer.
	 */
	boolean checked;

	public String getZimu() {
		return zimu;
	}

	public void setZimu(String zimu) {
		this.zimu = zimu;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
