/*
 * Builds the about screen entirely in code as a single centred TextView. The view shows the app
 * name, then "Android v" and the version name on the next line. The up arrow closes the screen.
 */
package com.quavilin.apps.hosccoforteacher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import com.quavilin.apps.utils.AndroidFunction;

/**
 * Shows the app's name and version under a back arrow.
 */
public class AboutUsFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView aboutTV = new TextView(this);
        aboutTV.setGravity(Gravity.CENTER);
        aboutTV.setTextSize(20);
        aboutTV.setText(getString(R.string.app_name) + "\nAndroid v" + AndroidFunction.getAppVersionName(this));
        setContentView(aboutTV);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        setTitle(getString(R.string.about_us));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home, and finishing returns to whatever screen lies
        // below in the back stack instead of starting a new one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
