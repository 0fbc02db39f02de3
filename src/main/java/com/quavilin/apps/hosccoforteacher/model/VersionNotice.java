package com.quavilin.apps.hosccoforteacher.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of t_init's version_notice: the newest version, whether to prompt, its download link
 * and the message in each language.
 */
public class VersionNotice {
	@SerializedName("version") private String version;
	@SerializedName("is_prompt") private String is_prompt;
	@SerializedName("link") private String link;
	@SerializedName("ct") private String ct;
	@SerializedName("cn") private String cn;
	@SerializedName("en") private String en;

	public String getVersion() {
		return version;
	}
	public String getIs_prompt() {
		return is_prompt;
	}
	public String getLink() {
		return link;
	}
	public String getCt() {
		return ct;
	}
	public String getCn() {
		return cn;
	}
	public String getEn() {
		return en;
	}
}
