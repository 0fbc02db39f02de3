/*
 * Applies the in-app language stored as an integer under lang_setting_key in shared preferences: 0
 * means Traditional Chinese, 1 Simplified Chinese, 2 English, and any other value Traditional
 * Chinese. setLocale changes the process default locale and the app's resource configuration.
 * getSystemLanguage also returns a short code for server calls. attachBaseContext gives Android N
 * and later a context built with the chosen locale. Each method reads the preference afresh, so a
 * changed setting takes effect on its next call.
 */
package com.quavilin.apps.utils.language;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class InAPPLanguage extends Application{

/**
 * Pass the preferences that hold lang_setting_key; the default locale is set both inside
 * getLocaleFromPref and again here.
 */
public static void setLocale(Context mContext,SharedPreferences mPrefs) {
        
        Locale myLocale = getLocaleFromPref(mPrefs);
        System.out.println("Locate:"+ myLocale);

        Locale.setDefault(myLocale);
        Configuration config = mContext.getResources().getConfiguration();
        overwriteConfigurationLocale(config, myLocale,mContext);
    }

    /**
     * On API 17 and later setLocale also updates the layout direction; the context's resources are
     * then updated in place.
     */
    private static void overwriteConfigurationLocale(Configuration config, Locale locale, Context ctx) {
        config.locale = locale;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Turns the stored integer into a locale; for example, 2 gives Locale("en", "EN"), whose text
     * form is en_EN.
     */
    private static Locale getLocaleFromPref(SharedPreferences mPrefs) {

    	
        Locale mLocale = Locale.getDefault();
        int lang = mPrefs.getInt("lang_setting_key", 0);

        switch(lang){
			case 0:
				mLocale = new Locale("zh", "TW");
				Locale.setDefault(mLocale);
			  break;    
			case 1:
				mLocale = new Locale("zh", "CN");
				Locale.setDefault(mLocale);
				break;
			case 2:
				mLocale = new Locale("en", "EN");	
				Locale.setDefault(mLocale);
			   break;
			default:
				mLocale = new Locale("zh", "TW");
				Locale.setDefault(mLocale);
			   break;
        }
        
        return mLocale;
    }
    
    /**
     * Returns ct, cn or en from the stored flag alone, after syncing the resource configuration:
     * flag 0 copies the default locale into it, and other flags set the locale they name.
     */
    public static String getSystemLanguage(Context context){
    	int LangSettingFlag=0;
		  /*私有單選方式，用這個抓*/
		  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		  LangSettingFlag = sp.getInt("lang_setting_key", 0);
		    
		  Resources res = context.getResources();
		  Configuration conf = res.getConfiguration();
		  String Lang;
		  String LangString;
		  
		  if (LangSettingFlag==0){ //優先選用預設語系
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
				 
			   switch(LangSettingFlag){
				case 0:
					conf.locale = Locale.TRADITIONAL_CHINESE; 
				  break;    
				case 1:
					conf.locale = Locale.SIMPLIFIED_CHINESE;
					break;
				case 2:
					conf.locale = Locale.ENGLISH;	  
				   break;
				default:
					conf.locale = Locale.TRADITIONAL_CHINESE; 
				   break;
				}
					  
				DisplayMetrics dm = res.getDisplayMetrics();
				res.updateConfiguration(conf, dm); 
			  }  
		  }
		  return APILang(LangSettingFlag);
  }
  
	private static String APILang(int LangSettingFlag){
		
		switch(LangSettingFlag){
			case 0:
				return "ct";  
			case 1:
				return "cn"; 
			case 2:
				return "en"; 
			default:
				return "ct";
		}
  }
	
	/**
	 * Below Android N the context is returned unchanged; from N on, the returned context carries
	 * the locale chosen in preferences.
	 */
	public static Context attachBaseContext(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }

        return context;
    }
	
	
	@TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {

		  Locale locale;
		  Resources resources = context.getResources();
		  Configuration configuration = resources.getConfiguration();
		  locale = Locale.TRADITIONAL_CHINESE;

		  int LangSettingFlag = PreferenceManager.getDefaultSharedPreferences(context).getInt("lang_setting_key", 0);
		  switch(LangSettingFlag){
		  case 0:
		    locale = Locale.TRADITIONAL_CHINESE;
		    break;    
		  case 1:
		    locale = Locale.SIMPLIFIED_CHINESE;
		    break;
		  case 2: 
		    locale = Locale.ENGLISH;   
		    break;
		  default:
		    locale = Locale.TRADITIONAL_CHINESE;
		    break;
		  }
		      
		  configuration.setLocale(locale);
		  // createConfigurationContext returns a separate context, so only resources loaded
		  // through the returned one use this locale.
		  return context.createConfigurationContext(configuration);
		 }
}
