/*
 * Holds this package's custom push-message permission name as a constant.
 */
package com.quavilin.apps.hosccoforteacher;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.quavilin.apps.hosccoforteacher.permission.JPUSH_MESSAGE";
    }
}
