package com.selrevan.kaoyanword.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Groups three Serializable lists, of Ds, WbArticle and Reci, in one object. The accessor names
 * differ from the field names: getDsArrayList reads dslist and getArticles reads wb_articles.
 */
public class DsWarp implements Serializable {
	/**
	 * Fixed, so instances serialized earlier stay readable while the class keeps this id.
	 */
	private static final long serialVersionUID = -8566987379296912327L;
	ArrayList<Ds> dslist;
	ArrayList<WbArticle> wb_articles;
	ArrayList<Reci> recilist;

	public ArrayList<Ds> getDsArrayList() {
		return dslist;
	}

	public void setDsArrayList(ArrayList<Ds> dsArrayList) {
		this.dslist = dsArrayList;
	}

	public ArrayList<WbArticle> getArticles() {
		return wb_articles;
	}

	public void setArticles(ArrayList<WbArticle> articles) {
		this.wb_articles = articles;
	}

	public ArrayList<Reci> getRecilist() {
		return recilist;
	}

	public void setRecilist(ArrayList<Reci> recilist) {
		this.recilist = recilist;
	}
}
