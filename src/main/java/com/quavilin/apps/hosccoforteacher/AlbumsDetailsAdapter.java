/*
 * Binds album item maps to grid cells showing a rounded thumbnail, a name and a count, reusing the
 * album_grid_view_item layout but never touching its selection icon. getView reuses cells through
 * ViewHolder, loads the "thumb" URL through the shared ImageLoader and sizes each cell to about
 * half its parent, the same way AlbumsAdapter does.
 */
package com.quavilin.apps.hosccoforteacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class AlbumsDetailsAdapter extends SimpleAdapter {

    private Context mContext;
    private List<Map<String, Object>> itemList;

    public AlbumsDetailsAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // This is the same list object the superclass holds, so rows read the caller's maps by
        // position.
        itemList = (List<Map<String, Object>>) data;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_grid_view_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemCover = convertView.findViewById(R.id.itemCover);
            viewHolder.itemName = convertView.findViewById(R.id.itemName);
            viewHolder.itemCount = convertView.findViewById(R.id.itemCount);
            // The tag keeps the holder so that a reused cell skips the view lookups.
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int rounded_value= 10;
        // Caches in memory and on disk, uses the round placeholder while loading, for an empty URI
        // and on failure, and rounds corners with radius 10.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.album_placeholder_round)
                .showImageForEmptyUri(R.drawable.album_placeholder_round)
                .showImageOnFail(R.drawable.album_placeholder_round)
                .displayer(new RoundedBitmapDisplayer(rounded_value))
                .build();

        // Initializes the process-wide loader on the first bind if nothing has done so yet, with
        // these options as its defaults.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                    .defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }

        // Items need non-null "thumb", "name" and "count" values, each of which is turned into
        // text with toString.
        ImageLoader.getInstance().displayImage(itemList.get(position).get("thumb").toString(), viewHolder.itemCover, options);

        viewHolder.itemName.setText(itemList.get(position).get("name").toString());
        viewHolder.itemCount.setText(itemList.get(position).get("count").toString());

        // Uses integer math. For example, a 720 by 1200 parent yields cells of 720/2-16 = 344 by
        // 1200/2-8 = 592.
        convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth()
                / 2 - 16, parent.getHeight() / 2 -8));

        // The cover is square, 344-8 = 336 per side, with margins of 4 on the left, right and
        // bottom and none on top.
        int imgWidth = convertView.getLayoutParams().width - 8;
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(imgWidth, imgWidth);
        layoutParams.setMargins(4,0,4,4);
        viewHolder.itemCover.setLayoutParams(layoutParams);
        return convertView;
    }

    class ViewHolder {
        public ImageView itemCover;
        public TextView itemName;
        public TextView itemCount;
    }

}
