/*
 * A Serializable bundle of what a share sends, passed to WeiboShareActivity as the "shareinfo"
 * extra; java.io.File is itself Serializable.
 */
package com.selrevan.kaoyanword.model;

import java.io.File;
import java.io.Serializable;

/**
 * What a share sends: a title, a text and a picture file.
 */
public class ShareInfo implements Serializable {

	String title;
	String shareText;
	/**
	 * WeiboShareActivity uses the file only if it is non-null and exists on disk.
	 */
	File shareFile;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public File getShareFile() {
		return shareFile;
	}

	public void setShareFile(File shareFile) {
		this.shareFile = shareFile;
	}
}
