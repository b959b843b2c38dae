/*
 * A plain Serializable bean for one grid entry, so it can travel in an Intent or Bundle. Its
 * package-private fields are read and written through the getters and setters below, with no
 * checks or defaults.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * An entry of a grid: the name shown, a short label, the link it opens and its event id.
 */
public class AppItem implements Serializable {

	String itemname;
	String showname;
	String url;
	/**
	 * The id passed when the entry's event is recorded; it can be null like every field here.
	 */
	String umengId;

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUmengId() {
		return umengId;
	}

	public void setUmengId(String umengId) {
		this.umengId = umengId;
	}
}
