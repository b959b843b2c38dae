/*
 * A Serializable bean for one article: title, description, image reference and the link, set and
 * read with no checks.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * An article shown in the home pager; url opens it in the web view.
 */
public class WbArticle implements Serializable {

	String title;
	String desc;
	String img;
	String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
