/*
 * Pulls five profile fields out of the SDK's JSON object once, in the constructor. The object
 * itself is kept, so toString returns every field, including those not extracted.
 */
package com.selrevan.kaoyanword.model;

import org.json.JSONObject;

/**
 * The QQ profile of a bound account, read from the SDK's JSON; toString gives that JSON back.
 */
public class QQUserInfo {

	JSONObject json;
	String nickname;
	String gender;
	String province;
	String city;
	String figureurl_qq_2;

	/**
	 * The json argument must be non-null; each optString below gives an empty string for a missing
	 * key, so no getter returns null for absent fields.
	 */
	public QQUserInfo(JSONObject json) {
		this.json = json;
		nickname = json.optString("nickname");
		gender = json.optString("gender");
		province = json.optString("province");
		city = json.optString("city");
		figureurl_qq_2 = json.optString("figureurl_qq_2");
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
