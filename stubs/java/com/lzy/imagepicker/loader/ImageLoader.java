// Stand-in for the ImagePicker library's ImageLoader: how the picker fills a cell's ImageView
// (the app implements it with Picasso).
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
