/*
 * Holds the teacher record that Gson fills from the init response JSON. Each field is tied to a
 * JSON key by @SerializedName, and several keys differ from the field names: tname,
 * tavatar_thumbnail, cname, sid, cid, tid and code. Every value is stored as a String, including
 * ids and status. version_notice is the one structured member, a list of VersionNotice. Getters
 * and setters expose the fields, some under names that match neither the key nor the field.
 */
package com.quavilin.apps.hosccoforteacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * No field has a default, so any key missing from the JSON leaves its field null.
 */
public class TeacherData {
	@SerializedName("school_name") private String school_name;
	@SerializedName("school_name_cn") private String school_name_cn;
	@SerializedName("school_name_en") private String school_name_en;
	@SerializedName("school_short_name") private String school_short_name;
	/**
	 * The JSON key tname lands here and is read through getTeacher_name. The localized variants
	 * tname_cn and tname_en are separate fields.
	 */
	@SerializedName("tname") private String teacher_name;
	@SerializedName("tname_cn") private String tname_cn;
	@SerializedName("tname_en") private String tname_en;
	@SerializedName("tavatar_thumbnail") private String teacher_avatar_thumb;
	@SerializedName("cname") private String class_name;
	@SerializedName("sid") private String school_id;
	@SerializedName("cid") private String class_id;
	@SerializedName("tavatar_thumb_small") private String tavatar_thumb_small;
	@SerializedName("status") private String status;
	@SerializedName("tid") private String teacher_id;
	/**
	 * The JSON key code is stored under the name accCode.
	 */
	@SerializedName("code") private String accCode;
	/**
	 * Read and written through getAccessToken and setAccessToken, not through names with
	 * underscores.
	 */
	@SerializedName("access_token") private String access_token;
	@SerializedName("class_short_name") private String class_short_name;
	/**
	 * Stays null when the response has no version_notice key. The getter hands back this same list
	 * object.
	 */
	@SerializedName("version_notice") private List<VersionNotice> version_notice;
	
	public String getSchool_id() {
		return school_id;
	}
	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
	public String getClass_id() {
		return class_id;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	/**
	 * Accessor named Teacher_ID for the field teacher_id, which is filled from the JSON key tid.
	 */
	public String getTeacher_ID() {
		return teacher_id;
	}
	public void setTeacher_ID(String tid) {
		this.teacher_id = tid;
	}
	public String getTavatar_thumb_small() {
		return tavatar_thumb_small;
	}
	public void setTavatar_thumb_small(String tavatar_thumb_small) {
		this.tavatar_thumb_small = tavatar_thumb_small;
	}
	public String getAccCode() {
		return accCode;
	}
	public void setAccCode(String accCode) {
		this.accCode = accCode;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public String getAccessToken() {
		return access_token;
	}
	public void setAccessToken(String access_token) {
		this.access_token = access_token;
	}
	public String getSchool_short_name() {
		return school_short_name;
	}
	public void setSchool_short_name(String school_short_name) {
		this.school_short_name = school_short_name;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public String getTeacher_avatar_thumb() {
		return teacher_avatar_thumb;
	}
	public void setTeacher_avatar_thumb(String teacher_avatar_thumb) {
		this.teacher_avatar_thumb = teacher_avatar_thumb;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Starts with Object.toString, the class name plus the hash, then lists twelve fields. It
	 * leaves out the cn and en name variants, class_short_name and version_notice.
	 */
	@Override public String toString() {
		return "TeacherData ( "
				+ super.toString() + "    "
				+ "school_id = " + this.school_id + "    "
				+ "class_id = " + this.class_id + "    "
				+ "teacher_avatar_thumb = " + this.teacher_avatar_thumb + "    "
				+ "status = " + this.status + "    "
				+ "teacher_id = " + this.teacher_id + "    "
				+ "tavatar_thumb_small = " + this.tavatar_thumb_small + "    "
				+ "teacher_name = " + this.teacher_name + "    "
				+ "accCode = " + this.accCode + "    "
				+ "class_name = " + this.class_name + "    "
				+ "school_name = " + this.school_name + "    "
				+ "access_token = " + this.access_token + "    "
				+ "school_short_name = " + this.school_short_name + "     )";
	}
	/**
	 * These localized name variants and class_short_name below are not covered by toString.
	 */
	public String getTname_cn() {
		return tname_cn;
	}
	public void setTname_cn(String tname_cn) {
		this.tname_cn = tname_cn;
	}
	public String getTname_en() {
		return tname_en;
	}
	public void setTname_en(String tname_en) {
		this.tname_en = tname_en;
	}
	public String getSchool_name_en() {
		return school_name_en;
	}
	public void setSchool_name_en(String school_name_en) {
		this.school_name_en = school_name_en;
	}
	public String getSchool_name_cn() {
		return school_name_cn;
	}
	public void setSchool_name_cn(String school_name_cn) {
		this.school_name_cn = school_name_cn;
	}
	public String getClass_short_name() {
		return class_short_name;
	}
	public void setClass_short_name(String class_short_name) {
		this.class_short_name = class_short_name;
	}
	public List<VersionNotice> getVersion_notice() {
		return version_notice;
	}
	public void setVersion_notice(List<VersionNotice> version_notice) {
		this.version_notice = version_notice;
	}
}
