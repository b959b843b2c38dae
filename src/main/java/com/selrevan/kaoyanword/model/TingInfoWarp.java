/*
 * A list title and its rows; detail stays null when the data has no such key.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hot-word or bilingual list with its title.
 */
public class TingInfoWarp implements Serializable {

	String itemname;
	ArrayList<TingInfo> detail;

	public String getItemname() {
		return itemname;
	}

	public ArrayList<TingInfo> getDetail() {
		return detail;
	}
}
