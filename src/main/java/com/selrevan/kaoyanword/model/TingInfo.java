/*
 * A read-only row read from deserialized data, with the extra fields of BaseModel; there are no
 * setters.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * A row of the hot-word and bilingual lists: its title and the page it opens.
 */
public class TingInfo extends BaseModel implements Serializable {

	String url;
	String title;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
