// Stand-in for the ImagePicker library's ImageGridActivity: a grid (built in code) of the
// device's pictures, newest first; tapping ticks up to ImagePicker's select limit, the "done"
// menu item returns the ticked pictures as ImageItems, back returns RESULT_CANCELED.
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers no camera cell, folder list, preview or crop step, whatever ImagePicker is set to, unlike
 * the library's ImageGridActivity; ticked pictures stay in this activity rather than in
 * ImagePicker's selection.
 */
public class ImageGridActivity extends AppCompatActivity {
    private static final int MENU_DONE = 1;
    private static final int REQUEST_PERMISSION = 1;
    private static final int COLUMNS = 3;

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private BaseAdapter adapter;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int spacing = (int) (2 * getResources().getDisplayMetrics().density);
        cellSize = (getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS - 1)) / COLUMNS;

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setBackgroundColor(Color.BLACK);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });
        setContentView(grid);

        loadImages();
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    /** The paths of the device's pictures, newest first; none when there is no cursor. */
    private void loadImages() {
        paths.clear();
        Cursor cursor = null;
        try {
            // Queries the media store on the main thread at creation and again once permission is
            // granted, unlike the library, which loads pictures through a loader off the UI
            // thread.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    if (path != null) paths.add(path);
                }
            }
        } catch (SecurityException e) {
            // no permission yet: an empty grid until it is granted
        } finally {
            if (cursor != null) cursor.close();
        }
        selected.retainAll(paths);
        adapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    private void toggle(String path) {
        int limit = ImagePicker.getInstance().getSelectLimit();
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= limit) {
            Toast.makeText(this, "最多選擇 " + limit + " 張圖片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem done = menu.add(Menu.NONE, MENU_DONE, Menu.NONE,
                "完成 (" + selected.size() + "/" + ImagePicker.getInstance().getSelectLimit() + ")");
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        done.setEnabled(!selected.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            ArrayList<ImageItem> items = new ArrayList<>();
            // Each returned ImageItem carries only its path, whereas the library's items also hold
            // name, size, dimensions, type and date.
            for (String path : selected) {
                ImageItem image = new ImageItem();
                image.path = path;
                items.add(image);
            }
            Intent data = new Intent();
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ImageGridActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                ImageView image = new ImageView(ImageGridActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView tick = new ImageView(ImageGridActivity.this);
                cell.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            ImageView image = (ImageView) cell.getChildAt(0);
            ImageView tick = (ImageView) cell.getChildAt(1);
            String path = paths.get(position);
            ImageLoader loader = ImagePicker.getInstance().getImageLoader();
            if (loader != null) loader.displayImage(ImageGridActivity.this, path, image, cellSize, cellSize);
            boolean ticked = selected.contains(path);
            tick.setImageResource(ticked ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
            cell.setSelected(ticked);
            return cell;
        }
    }
}
