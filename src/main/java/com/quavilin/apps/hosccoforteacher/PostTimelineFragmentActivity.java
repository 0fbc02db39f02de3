/*
 * Empty activity with only AppCompatActivity's own behaviour.
 */
package com.quavilin.apps.hosccoforteacher;

import android.support.v7.app.AppCompatActivity;

public class PostTimelineFragmentActivity extends AppCompatActivity {
}
