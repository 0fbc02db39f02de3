/*
 * Sends each teacher-app request as an HTTP POST to a URL taken from ServerAPI and returns the
 * response body as a string. Every method builds a fresh HttpHelper, posts the caller's parameters
 * unchanged, and returns the result. Any exception is printed and swallowed, so a failed call
 * returns "" rather than throwing. GetInitData is the one method that passes the body through
 * Des3.decode; all the others return it as received.
 */
package com.quavilin.apps.hosccoforteacher.model;

import com.quavilin.apps.utils.encryption.Des3;
import com.quavilin.apps.utils.network.HttpHelper;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ParseData {
	/**
	 * Holds no per-request state; methods only ask it for URL strings, so one instance serves
	 * every call.
	 */
	ServerAPI SAPI = new ServerAPI();
	
	/**
	 * If either the POST or the decode throws, the caller gets "" and cannot tell a network
	 * failure from a decoding failure.
	 */
	public String GetInitData(List<BasicNameValuePair> params){
		String json = "";
		try{
			// A new helper per call means nothing such as a connection or cookies is reused
			// between requests by this class.
			HttpHelper httpPost = new HttpHelper();
			// the init response arrives 3DES-encoded
			json = Des3.decode(httpPost.POST(SAPI.getTeacherInfo(), params));
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	/**
	 * Unlike GetInitData, the body is returned without decoding.
	 */
	public String GetAlbumList(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.getAlbums(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	public String AddAlbum(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.addAlbum(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	public String DelAlbum(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.delAlbum(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	public String GetAlbumPhotos(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.getAlbumPhotos(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	/**
	 * Posts to the del_album_photo endpoint; the add_album_photo URL in ServerAPI is not used
	 * anywhere in this class.
	 */
	public String DelPhoto(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.delAlbumPhoto(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	/**
	 * The "Handbook" methods all target homework endpoints: homeworks here, then delhomework and
	 * addhomework below.
	 */
	public String GetHandbookList(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.getHomeworks(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	public String DelHandbookList(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.delHomework(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	public String AddHandbook(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.addHomework(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	/**
	 * Uses getTTTimelines, which ends in teacher_ttimeline, not getTTimelines, which ends in
	 * ttimeline.
	 */
	public String GetTimelineList(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.getTTTimelines(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	/**
	 * The URL comes from delTTimeline, the delttimeline endpoint.
	 */
	public String DelTimelineList(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.delTTimeline(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	public String AddTimeline(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.addTTimeline(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	public String teacherModifyPWD(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.teacherModifyPWD(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
	
	public String teacherLogout(List<BasicNameValuePair> params){
		String json = "";
		try{
			HttpHelper httpPost = new HttpHelper();
			json = httpPost.POST(SAPI.teacherLogout(), params);
		}catch(Exception e){e.printStackTrace();}
		
		return json;
	}
}
