/*
 * Builds the server addresses the app talks to. API endpoints are the https scheme, the host, then
 * hs, appsv2 and an endpoint name joined with slashes. Image directories use plain http, and their
 * path goes through hs and images instead of appsv2. The host is read from the hoscco.server.host
 * system property when the class is initialised, and falls back to a default host. The policy,
 * FAQ, store, social-page and feedback values are fixed strings returned as they are.
 */
package com.quavilin.apps.hosccoforteacher.model;

public class ServerAPI {
	/**
	 * These are static finals, so ServerIP is read once at class initialisation and later changes
	 * to the property are not seen. Two of them, ServerHomework and ServerHomeworkImageDirectory,
	 * are both "homeworks" but sit under different path prefixes.
	 */
	private static final String 
		ServerIP = System.getProperty("hoscco.server.host", "www.app-server.example"),
		ServerWebDirectory = "hs",
		APIDirectory = "appsv2",
		ServerAlbums = "albums",
		ServerAlbumPhotos = "album_photos",
		ServerTeacherAvatarDirectory = "teachers/avatar",
		teacherInitData = "t_init",
		ServerHomework = "homeworks",
		ServerTTimeline = "ttimeline",
		ServerImageDirectory = "images",
		ServerHomeworkImageDirectory = "homeworks",
		ServerTTimelineImageDirectory = "ttimelines",
		ServerPolicy="http://www.app-server.example/hs/policy",
		ServerFAQ="http://www.app-server.example/hs/faq",
		iTunesLink = "https://itunes.apple.com/us/app/example-app/id000000000?ls=1&mt=8",
		ServerFacebook = "https://www.facebook.com/example.page",
		ServerFeedbackEmail = "feedback@mail.example",
		ServerTTTimeline = "teacher_ttimeline",
		DelAlbum = "del_album",
		DelAlbumPhoto = "del_album_photo",
		DelHomework = "delhomework",
		Delttimeline = "delttimeline",
		AddAlbum = "add_album",
		AddAlbumPhoto = "add_album_photo",
		AddHomework = "addhomework",
		Addttimeline = "addttimeline",
		teacherChangeAvatar = "changeavatar",
		teacherModifyPWD = "teacher_modify_pwd",
		teacherLogout = "teacher_logout";
	
	public String changeTAvatar(){
		// Example: with the default host this joins https, the host, hs, appsv2 and changeavatar
		// with slashes. The endpoint methods below differ only in the final segment.
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + teacherChangeAvatar;
	}
	
	public String teacherModifyPWD(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + teacherModifyPWD;
	}
	
	public String teacherLogout(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + teacherLogout;
	}
	
	public String getAlbums(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + ServerAlbums;
	}
	
	public String getAlbumPhotos(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + ServerAlbumPhotos;
	}
	
	public String getTeacherInfo(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + teacherInitData;
	}
	
	public String getHomeworks(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + ServerHomework;
	}
	
	/**
	 * Ends in ttimeline; getTTTimelines just below ends in teacher_ttimeline. ParseData uses only
	 * the latter.
	 */
	public String getTTimelines(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + ServerTTimeline;
	}
	
	public String getTTTimelines(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + ServerTTTimeline;
	}
	
	public String delHomework(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + DelHomework;
	}
	
	public String delTTimeline(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + Delttimeline;
	}
	
	public String addAlbum(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + AddAlbum;
	}
	
	public String delAlbum(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + DelAlbum;
	}
	
	public String addAlbumPhoto(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + AddAlbumPhoto;
	}
	
	public String delAlbumPhoto(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + DelAlbumPhoto;
	}
	
	public String addHomework(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + AddHomework;
	}
	
	public String addTTimeline(){
		return "https://" + ServerIP + "/" + ServerWebDirectory + "/" + APIDirectory + "/" + Addttimeline;
	}
	
	/**
	 * Goes to the images directory over http, not to the API over https. The result has no
	 * trailing slash.
	 */
	public String getHomeworksImage(){
		return "http://" + ServerIP + "/" + ServerWebDirectory + "/" + ServerImageDirectory + "/" + ServerHomeworkImageDirectory;
	}
	
	public String getTTimelinesImage(){
		return "http://" + ServerIP + "/" + ServerWebDirectory + "/" + ServerImageDirectory + "/" + ServerTTimelineImageDirectory;
	}
	
	/**
	 * FAQ and policy are fixed strings, so overriding the host property does not move them off the
	 * default host.
	 */
	public String getFAQ(){
		return ServerFAQ;
	}
	
	public String getPolicy(){
		return ServerPolicy;
	}
	
	public String getiTunesLink(){
		return iTunesLink;
	}
	
	public String getFacebook(){
		return ServerFacebook;
	}
	
	/**
	 * Nested two levels, teachers then avatar, under the images directory.
	 */
	public String getTeacherAvatarDirectory(){
		return "http://" + ServerIP + "/" + ServerWebDirectory + "/" + ServerImageDirectory + "/" + ServerTeacherAvatarDirectory;
	}
	
	/**
	 * Returns a mail address, not a URL.
	 */
	public String getFeedbackEmail(){
		return ServerFeedbackEmail;
	}
}
