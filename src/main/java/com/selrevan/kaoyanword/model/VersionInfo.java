/*
 * A read-only server answer for the newest version; all three values are kept as strings, so
 * comparing versions is up to the reader.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * The newest version on the server and where to download it.
 */
public class VersionInfo implements Serializable {

	String version;
	String versionurl;
	String versiondesc;

	public String getVersion() {
		return version;
	}

	public String getVersionurl() {
		return versionurl;
	}

	public String getVersiondesc() {
		return versiondesc;
	}
}
