package com.quavilin.apps.hosccoforteacher;

import com.facebook.soloader.SoLoader;

/**
 * The manifest's MyApplication under Robolectric, which has no native library folder: SoLoader's
 * test mode lets Fresco.initialize run; everything else is MyApplication's own start.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
