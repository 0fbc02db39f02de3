/*
 * Initialises Fresco, the upload service namespace, push and analytics once per process, then
 * applies the in-app language read from default shared preferences. The instance is kept in a
 * static field so that getAppContext can serve code that holds no Context.
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavilin.apps.utils.language.InAPPLanguage;

import net.gotev.uploadservice.UploadService;

public class MyApplication extends Application {
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        //   Init Fresco Library
        Fresco.initialize(this);

        //   Init application instance
        instance = this;

        //   Init Upload library name space
        UploadService.NAMESPACE = "com.quavilin.apps.hosccoforteacher";

        //   JPush / JAnalytics debug mode
        JPushInterface.setDebugMode(true);
        JAnalyticsInterface.setDebugMode(false);

        //   JPush / JAnalytics setup
        JPushInterface.init(this);
        JAnalyticsInterface.init(this);
        
        //   Load Preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        //   Switching Language
        InAPPLanguage.setLocale(this, settings);
    }

    //   Application-wide context
    public static Context getAppContext() {
        // Returns null until onCreate has assigned instance, so callers must run after the
        // application is created.
        return instance;
    }

}
