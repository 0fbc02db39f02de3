// Stand-in for the android-smart-image-view library's SmartImageView: an ImageView whose
// setImageUrl downloads the picture off the UI thread and shows it on the main thread; a failed
// download leaves the current image.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches each picture anew with no memory or disk cache, unlike the library, whose WebImage
 * caches downloaded bitmaps; a new url does not cancel an older download but only stops its result
 * from being shown.
 */
public class SmartImageView extends ImageView {
    private static final String TAG = "SmartImageView";
    private static final ExecutorService loader = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "smart-image-loader");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile String currentUrl;

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url) {
        currentUrl = url;
        if (url == null) return;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a later setImageUrl wins over a slower earlier download
                        if (url.equals(currentUrl)) setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() >= 400) return null;
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "could not load " + url, e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
