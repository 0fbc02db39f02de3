// Stand-in for the FrescoImageViewer library's ImageViewer: a full-screen black dialog with a
// ViewPager of the images (Fresco SimpleDraweeViews), an optional overlay view above it, opened
// at the start position, and a listener told of every page change.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Pages are plain Fresco SimpleDraweeViews fitted to the screen, with no pinch zoom or swipe to
 * dismiss, unlike the library's viewer, which uses zoomable drawee views.
 */
public class ImageViewer {

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private int startPosition;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;

        public Builder(Context context, T[] images) {
            this(context, Arrays.asList(images));
        }

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = new ArrayList<>(images);
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        /** Opens the viewer and returns it. */
        public ImageViewer show() {
            List<String> urls = new ArrayList<>();
            // Each image becomes its String.valueOf text; the library's builder also takes a
            // formatter for this step, which this stub has no way to set.
            for (T image : images) urls.add(String.valueOf(image));
            ImageViewer viewer = new ImageViewer(context, urls, startPosition, overlayView, imageChangeListener);
            viewer.dialog.show();
            return viewer;
        }
    }

    private final Dialog dialog;
    private final ViewPager pager;
    private final List<String> urls;

    private ImageViewer(Context context, final List<String> urls, int startPosition, View overlayView,
                        final OnImageChangeListener listener) {
        this.urls = urls;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                image.setImageURI(urls.get(position));
                container.addView(image, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (startPosition >= 0 && startPosition < urls.size()) pager.setCurrentItem(startPosition, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) listener.onImageChange(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (overlayView != null) {
            if (overlayView.getParent() instanceof ViewGroup) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
            root.addView(overlayView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Index of the picture shown. */
    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    /** The pictures' addresses, in pager order. */
    public List<String> getUrls() {
        return Collections.unmodifiableList(urls);
    }
}
