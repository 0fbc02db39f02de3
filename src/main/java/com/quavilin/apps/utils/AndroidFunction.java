/*
 * Groups static helpers for an Android app: opening the dialer or an email chooser, reading the
 * app version, resolving the UI language to a code for a server API, and capturing the screen to a
 * PNG on external storage. The screenshot path runs through takeScreenShotToCache, which first
 * checks with getAvailableSDcard that storage is mounted and has room. It then crops the decor
 * view's drawing cache in takeScreenShot and writes the result with savePic to filePath/fileName.
 * getSystemLanguage works through the shared static mContext, which must be assigned before it is
 * called.
 */
package com.quavilin.apps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import noman.weekcalendar.R;

public class AndroidFunction {
	/**
	 * Shared context that only getSystemLanguage reads; it is null until something assigns it.
	 */
	public static Context mContext;
	/**
	 * Free-space threshold in kilobytes for getAvailableSDcard, which compares available bytes
	 * divided by 1024 against it, so 50 means 50 KB.
	 */
	public static long minSizeSDcard=50;
	/**
	 * Folder for screenshots, resolved once from the external storage root when the class loads.
	 */
	public static String filePath = android.os.Environment.getExternalStorageDirectory()+"/HosccoForTeacher";
	public static String fileName = "screenshot.png";
	/**
	 * Full path of the file that takeScreenShotToCache writes; each new shot replaces the last
	 * one.
	 */
	public static String detailPath = filePath+ File.separator+fileName;
	
	  /**
	   * Opens the dialer prefilled with the number rather than placing the call; any exception
	   * from starting it, such as no app handling the intent, is swallowed.
	   */
	  public void MakeAPhoneCall(Context ctx, String telno){
		  try{  
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel://" + telno));
			ctx.startActivity(intent);
		   }catch(Exception e){   
		}
	  }
	  
  /**
   * Resolves the API language code from the lang_setting_key preference, stored here as a string.
   * "0" follows the device default locale, "1" forces Traditional Chinese, "2" Simplified Chinese,
   * and any other value English. It may rewrite the app's resource configuration to match before
   * mapping the result through APILang.
   */
  public static String getSystemLanguage(){
	  
	  /*私有單選方式，用這個抓*/
	  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	  String LangSettingFlag = sp.getString("lang_setting_key", "0");
	    
	  Resources res = mContext.getResources();
	  Configuration conf = res.getConfiguration();
	  String Lang;
	  String LangString;
	  
	  if (LangSettingFlag.equals("0")){ //優先選用預設語系
		  Lang 				= Locale.getDefault().getLanguage();
		  LangString 		= Locale.getDefault().toString();
			
		  if (!Lang.equals(conf.locale.getLanguage()) || !LangString.equals(conf.locale)) {
			  conf.locale = Locale.getDefault();
			  DisplayMetrics dm = res.getDisplayMetrics();
			  res.updateConfiguration(conf, dm); 
		  }  
	  }else{
		  Lang 				= conf.locale.getLanguage();
		  LangString 		= conf.locale.toString();
		  if (!Lang.equals(conf.locale.getLanguage()) || !LangString.equals(conf.locale)) {
			  
			if(LangSettingFlag.equals("1")){
				conf.locale = Locale.TRADITIONAL_CHINESE; 
			}else if(LangSettingFlag.equals("2")){
				conf.locale = Locale.SIMPLIFIED_CHINESE;	  
			}else{
				conf.locale = Locale.ENGLISH;	  
			}
					  
			DisplayMetrics dm = res.getDisplayMetrics();
			res.updateConfiguration(conf, dm); 
			// The API language follows the chosen locale.
			Lang 			= conf.locale.getLanguage();
			LangString 		= conf.locale.toString();
		  }  
	  }
	  return APILang(Lang,LangString);
  }
  
  /**
   * Maps language and locale text to an API code: zh with exactly zh_CN gives zh-Hans, any other
   * zh such as zh_TW gives zh-Hant, and every other language gives en.
   */
  private static String APILang(String Lang,String LangString){
	  String APILanguage="";
	  if(Lang.equals("zh")){
		  if(LangString.equals("zh_CN")){
			  APILanguage = "zh-Hans";
		  }else{
			  APILanguage = "zh-Hant";  
		  }

	  }else if(Lang.equals("en")){
		  APILanguage = "en";	 
	  }else{
		  APILanguage = "en";	 
	  }
		  
	  return APILanguage;
  }
	  
  /**
   * Reads versionName for this app's own package; returns an empty string when it is null or
   * empty, or when the lookup throws.
   */
  public static String getAppVersionName(Context context) {
	    String versionName = "";
	    
	    try {
	        // ---get the package info---
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        versionName = pi.versionName;
	        
	        if (versionName == null || versionName.length() <= 0) {
	            return "";
	        }
	    } catch (Exception e) {
	        
	    }
	    return versionName;
  }
	  	  
  /**
   * Opens an email chooser with one recipient, one CC address and the subject, and appends a
   * signature to the body. For example, body Hi becomes Hi, five newlines, the app name, " Android
   * v" and the version name.
   */
  public static void SendMail(Context ctx, String ReciverEMail, String Subject,String cc, String Content){
	  String[] reciver = { ReciverEMail }; 
	  String mySubject =Subject;   
	  String[] myCc = { cc };  
	  
	  Content += "\n\n\n\n\n";
	  Content += ctx.getResources().getString(R.string.app_name);
	  Content += " Android v";
	  Content += getAppVersionName(ctx);
	 
      String mybody =Content;
      Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
      myIntent.setType("message/rfc822");
      myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
      myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
      myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
      myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);
      // message/rfc822 narrows the chooser to apps that handle email.
      ctx.startActivity(Intent.createChooser(myIntent, ctx.getString(com.quavilin.apps.hosccoforteacher.R.string.choose_email)));
  }	 
  
  /**
   * Writes the bitmap as PNG to strFileName/fileName, overwriting any existing file. mkdir creates
   * only the last folder level, so its parent must already exist. Errors are printed and not
   * thrown.
   */
  public static void savePic(Bitmap b,String strFileName,String fileName) {
	  File f = new File(strFileName);
	  if (!f.exists()) {
		  f.mkdir();
	  }
	  FileOutputStream fos = null;
	  try {
	      fos = new FileOutputStream(strFileName + File.separator + fileName);
	      if (null != fos){
	          // PNG is lossless, so the quality value 90 has no effect.
	          b.compress(Bitmap.CompressFormat.PNG, 90, fos);
	          fos.flush();
	     }
	  } catch (FileNotFoundException e) {
	      e.printStackTrace();
	  } catch (IOException e) {
	      e.printStackTrace();
	  } finally {
	      // Closed whether or not writing failed.
	      if (null != fos) {
	          try {
	              fos.close();
	          } catch (IOException e) {
	              e.printStackTrace();
	          }
	      }
	  }
  }
  
  /** 
   * 截屏 
   *  
   * @param activity 
   *            当前activity Activity 
   * @return Bitmap 
   */  
  public static Bitmap takeScreenShot(Activity activity) {  
      // Reads the decor view's drawing cache, so the bitmap covers the whole window as currently
      // drawn.
      View view = activity.getWindow().getDecorView();  
      view.setDrawingCacheEnabled(true);  
      view.buildDrawingCache();  
      Bitmap b1 = view.getDrawingCache();  
      
      Rect frame = new Rect();  
      activity.getWindow().getDecorView()  
              .getWindowVisibleDisplayFrame(frame);  
      // The top of the visible frame equals the status bar height, which is cropped off below.
      int statusBarHeight = frame.top;  
          
      @SuppressWarnings("deprecation")
      int width = activity.getWindowManager().getDefaultDisplay().getWidth();  
      @SuppressWarnings("deprecation")
      int height = activity.getWindowManager().getDefaultDisplay()  
              .getHeight();  
      
      // Crops from row statusBarHeight down to the display height; with a 1080 by 1920 display and
      // a 72 pixel status bar, the result is 1080 by 1848 starting at row 72.
      Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height  
              - statusBarHeight);  
      // The cache is released only after the crop has been taken from it.
      view.destroyDrawingCache();  
      return b;  
  }  
  
  /**
   * Returns true only when external storage is mounted and its free space exceeds minSizeSDcard;
   * otherwise it shows a toast naming the reason and returns false.
   */
  public static boolean getAvailableSDcard(Context context){
	  boolean bvalid = true;

	  boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	  //判斷sd卡是否存在  
      if   (sdCardExist){
    	  File  path = Environment.getExternalStorageDirectory();
    	  @SuppressWarnings("deprecation")
    	  StatFs stat = new StatFs(path.getPath()); 
    	  long blockSize = stat.getBlockSize();
    	  @SuppressWarnings("deprecation")
		  long availableBlocks = stat.getAvailableBlocks();
    	  
    	  // Converts to kilobytes. For example, 10 free blocks of 4096 bytes give 40960 / 1024 =
    	  // 40 KB, which is not above 50, so the low-space toast is shown.
    	  long iAvailableSize = availableBlocks * blockSize/1024;
    	  
    	  if(iAvailableSize>minSizeSDcard){
    		  bvalid = true;

    	  }else{
    		  Toast.makeText(context, context.getString(com.quavilin.apps.hosccoforteacher.R.string.sd_space_is_not_enough), Toast.LENGTH_SHORT).show();
			  bvalid=false;
			  return bvalid;
    	  }
      }else{
    	  Toast.makeText(context, context.getString(com.quavilin.apps.hosccoforteacher.R.string.please_insert_sd_card_before_forward), Toast.LENGTH_SHORT).show();
		   bvalid=false;
		   return bvalid;
      }

      return bvalid;
  }
  
  /**
   * Saves only if the storage check passes; that check already shows any toast, so the caller gets
   * no return value to report.
   */
  public static void takeScreenShotToCache(Context context, Activity activity) {
	    if (getAvailableSDcard(context)) {
	    	savePic(takeScreenShot(activity),filePath, fileName);    //将当前环境截屏并保存
	    }
  }
}
