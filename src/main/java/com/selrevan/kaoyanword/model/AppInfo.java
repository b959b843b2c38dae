/*
 * Holds app configuration as a Serializable bean. It carries on/off flags for ad placements, the
 * reward and product display, a background switch interval, a list of AppItem entries and a
 * VersionInfo. Every flag is kept as a String, so callers decide how to read it as true or false;
 * nothing here parses or checks values. Fields are package-private with paired getters and
 * setters, and the list and version object are stored and returned by reference.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AppInfo implements Serializable {

	/**
	 * General ad flag. The other enable-ad strings below are separate switches, and nothing here
	 * combines them with this one.
	 */
	String enable_ad;
	String enable_ad_with_version;
	String vivo_enable_ad;
	String oppo_enable_ad;
	String jinli_enable_ad;
	String samsung_enable_ad;
	String huawei_enable_ad;


	/**
	 * Separate from enable_banner_ad; each is read through its own getter.
	 */
	String enable_specially_banner_ad;
	String enable_native_ad;//true 开启原生

	/**
	 * String flag for whether the reward option is shown.
	 */
	String is_show_reward;
	/**
	 * Stored as text with no unit or range checked here, so callers must parse it.
	 */
	String switch_bacdground_displaytime;//背景图切换的时间间隔

	public String getEnable_specially_banner_ad() {
		return enable_specially_banner_ad;
	}

	public String getEnable_native_ad() {
		return enable_native_ad;
	}

	public void setEnable_native_ad(String enable_native_ad) {
		this.enable_native_ad = enable_native_ad;
	}

	public String getEnable_ad_with_version() {
		return enable_ad_with_version;
	}

	String is_show_myproduct; //推荐产品开关

	String enable_banner_ad;
	
	/**
	 * Null until setItems is called. getItems returns this same list, so changes made through it
	 * affect this object.
	 */
	ArrayList<AppItem> items;
	
	/**
	 * Null until setVersioninfo is called.
	 */
	VersionInfo versioninfo;

	String enable_specially_appitem;//自有产品标示

	public String getEnable_specially_appitem() {
		return enable_specially_appitem;
	}

	public void setEnable_specially_appitem(String enable_specially_appitem) {
		this.enable_specially_appitem = enable_specially_appitem;
	}

	public void setEnable_ad_with_version(String enable_ad_with_version) {
		this.enable_ad_with_version = enable_ad_with_version;
	}

	public String getVivo_enable_ad() {
		return vivo_enable_ad;
	}

	public void setVivo_enable_ad(String vivo_enable_ad) {
		this.vivo_enable_ad = vivo_enable_ad;
	}

	public String getOppo_enable_ad() {
		return oppo_enable_ad;
	}

	public void setOppo_enable_ad(String oppo_enable_ad) {
		this.oppo_enable_ad = oppo_enable_ad;
	}

	public String getJinli_enable_ad() {
		return jinli_enable_ad;
	}

	public void setJinli_enable_ad(String jinli_enable_ad) {
		this.jinli_enable_ad = jinli_enable_ad;
	}

	public String getIs_show_myproduct() {
		return is_show_myproduct;
	}

	public void setIs_show_myproduct(String is_show_myproduct) {
		this.is_show_myproduct = is_show_myproduct;
	}

	public String getSamsung_enable_ad() {
		return samsung_enable_ad;
	}

	public void setSamsung_enable_ad(String samsung_enable_ad) {
		this.samsung_enable_ad = samsung_enable_ad;
	}

	public void setEnable_specially_banner_ad(String enable_specially_banner_ad) {
		this.enable_specially_banner_ad = enable_specially_banner_ad;
	}

	public String getHuawei_enable_ad() {
		return huawei_enable_ad;
	}

	public void setHuawei_enable_ad(String huawei_enable_ad) {
		this.huawei_enable_ad = huawei_enable_ad;
	}

	public String getEnable_ad() {
		return enable_ad;
	}
	public void setEnable_ad(String enable_ad) {
		this.enable_ad = enable_ad;
	}
	public ArrayList<AppItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<AppItem> items) {
		this.items = items;
	}
	
	public String getIs_show_reward() {
		return is_show_reward;
	}
	public void setIs_show_reward(String is_show_reward) {
		this.is_show_reward = is_show_reward;
	}

	public VersionInfo getVersioninfo() {
		return versioninfo;
	}

	public void setVersioninfo(VersionInfo versioninfo) {
		this.versioninfo = versioninfo;
	}

	public String getEnable_banner_ad() {
		return enable_banner_ad;
	}

	public void setEnable_banner_ad(String enable_banner_ad) {
		this.enable_banner_ad = enable_banner_ad;
	}

	public String getSwitch_bacdground_displaytime() {
		return switch_bacdground_displaytime;
	}

	public void setSwitch_bacdground_displaytime(String switch_bacdground_displaytime) {
		this.switch_bacdground_displaytime = switch_bacdground_displaytime;
	}
}
