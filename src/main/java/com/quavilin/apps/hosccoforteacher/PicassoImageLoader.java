/*
 * Loads picker thumbnails from local file paths through Picasso, resized to the requested width
 * and height with centerInside. The placeholder drawable shows while the file loads and stays when
 * it cannot be decoded.
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The picker's thumbnails, loaded from the device's files with Picasso.
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.with(activity)
                .load(new File(path))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .resize(width, height)
                .centerInside()
                .into(imageView);
    }
}
