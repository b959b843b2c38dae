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

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionurl() {
		return versionurl;
	}

	public void setVersionurl(String versionurl) {
		this.versionurl = versionurl;
	}

	public String getVersiondesc() {
		return versiondesc;
	}

	public void setVersiondesc(String versiondesc) {
		this.versiondesc = versiondesc;
	}
}
