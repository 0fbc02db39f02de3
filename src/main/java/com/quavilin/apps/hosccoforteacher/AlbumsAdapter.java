/*
 * Binds album maps to grid cells that show a rounded cover, a name, a count and a selection check
 * mark. getView builds or reuses a cell through ViewHolder, reads the check state from
 * isSelectList at the same position, loads the cover URL through the shared ImageLoader and sizes
 * the cell to about half the parent's width and height. The hosting fragment sets delete mode and
 * flips isSelectList entries, and the adapter reads them whenever a cell is bound.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumsAdapter extends SimpleAdapter {

    private Context mContext;
    /**
     * This is the same list object the superclass holds, since a cast copies nothing, so cells
     * read the caller's maps directly.
     */
    private List<Map<String, Object>> itemList;
    /**
     * Read only when a cell is first inflated, so a mode change reaches cells built after it.
     */
    public boolean isDeleteMode = false;

    /**
     * Holds one map per data item, each keyed "isSelected". getView indexes it by position, so the
     * data must not grow past the size it had at construction.
     */
    public ArrayList<Map<String, Boolean>> isSelectList;

    public AlbumsAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        itemList = (List<Map<String, Object>>) data;
        this.mContext = context;

        isSelectList= new ArrayList<Map<String, Boolean>>();
        // Every item starts unselected.
        for (int i = 0; i < data.size(); i++) {
            HashMap<String, Boolean> map= new HashMap<String, Boolean>();
            map.put("isSelected", false);
            isSelectList.add(map);
        }
    }

    public void setItemSelected(){
        
    }

    public void setEnterDeleteMode(boolean status){
        isDeleteMode= status;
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
            viewHolder.itemSelection = convertView.findViewById(R.id.selectionIcon);

            // Raises the check mark above its sibling views in the cell.
            viewHolder.itemSelection.bringToFront();

            if (isDeleteMode) {
                viewHolder.itemSelection.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemSelection.setVisibility(View.INVISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This runs for new and reused cells alike, so a reused cell shows the mark for its new
        // position rather than its old one.
        boolean isItemSelected = isSelectList.get(position).get("isSelected");

        if(!isItemSelected){
            viewHolder.itemSelection.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_normal));
        } else {
            viewHolder.itemSelection.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked));
        }

        int rounded_value= 10;
        // Covers are cached in memory and on disk. They show the round placeholder while loading,
        // for an empty URI and on failure, and get corners of radius 10.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.album_placeholder_round)
                .showImageForEmptyUri(R.drawable.album_placeholder_round)
                .showImageOnFail(R.drawable.album_placeholder_round)
                .displayer(new RoundedBitmapDisplayer(rounded_value))
                .build();

        // The first bound cell initializes the process-wide loader with these options as its
        // defaults, and later calls skip this step.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                    .defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }

        // Each item map must hold non-null "cover", "name" and "count" values, since each is
        // turned into text with toString.
        ImageLoader.getInstance().displayImage(itemList.get(position).get("cover").toString(), viewHolder.itemCover, options);
        viewHolder.itemName.setText(itemList.get(position).get("name").toString());
        viewHolder.itemCount.setText(itemList.get(position).get("count").toString());
        // Uses integer division. For example, a 1080 by 1600 parent gives cells 1080/2-16 = 524
        // wide and 1600/2-8 = 792 high.
        convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth()
                / 2 - 16, parent.getHeight() / 2 -8));
        // The cover is square, 524-8 = 516 on each side, with margins of 4 on the left, right and
        // bottom and none on top.
        int imgWidth = convertView.getLayoutParams().width - 8;
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(imgWidth, imgWidth);
        layoutParams.setMargins(4,0,4,4);
        viewHolder.itemCover.setLayoutParams(layoutParams);
        return convertView;
    }

    /**
     * Kept in the cell's tag so that reuse skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView itemCover;
        TextView itemName;
        TextView itemCount;
        ImageView itemSelection;
    }

}
