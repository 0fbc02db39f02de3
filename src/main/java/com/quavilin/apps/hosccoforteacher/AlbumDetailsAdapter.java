/*
 * Binds album photos to grid cells, each a square thumbnail with a check icon overlaid. Besides
 * the photo maps it keeps isSelectList, one "isSelected" flag per item at the same position. The
 * fragment's click listener reads and flips those flags, and getView draws the matching icon.
 * Delete mode only decides whether the icon is visible in newly inflated cells.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumDetailsAdapter extends SimpleAdapter {
    private Context mContext;
    private List<Map<String, Object>> itemList;
    public boolean isDeleteMode=false;
    /**
     * Built once in the constructor with one false flag per item, so its positions match the data
     * only while the data list keeps its size.
     */
    public ArrayList<Map<String, Boolean>> isSelectList=null;
    public AlbumDetailsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
    {
        super(context,data,resource,from,to);
        //noinspection unchecked,unchecked
        itemList = (List<Map<String, Object>>) data;
        mContext = context;
        isSelectList=new ArrayList<>();
        for(int i=0;i<data.size();i++)
        {
            HashMap<String, Boolean> map=new HashMap<>();
            map.put("isSelected",false);
            isSelectList.add(map);
        }
    }
    /**
     * Affects only cells inflated afterwards, since icon visibility is set when a cell is created;
     * the fragment therefore installs a fresh adapter on every mode change.
     */
    public void setEnterDeleteMode(boolean status)
    {
        //删除模式切换
        isDeleteMode=status;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.album_photo_grid_view_item, null);
            holder = new ViewHolder();
            holder.itemThumb = convertView.findViewById(R.id.itemThumb);
            holder.itemSelection = convertView.findViewById(R.id.selectionIcon);

            holder.itemSelection.bringToFront();
            if(isDeleteMode) holder.itemSelection.setVisibility(View.VISIBLE);
            else holder.itemSelection.setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        //以下是具体数据填充框部分
        /** Here is data filling part, if it's successfully selected, then set the check icon's drawable. */
        boolean isItemSelected=isSelectList.get(position).get("isSelected");
        //noinspection ConstantConditions
        if (!isItemSelected){
            holder.itemSelection.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_normal));
        }else{
            holder.itemSelection.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked));
        }
        //图片加载
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .showImageOnLoading(R.drawable.album_placeholder_round) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.album_placeholder_round) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.album_placeholder_round) // 设置图片加载或解码过程中发生错误显示的图片
                .build();
        // The image loader is global; whichever getView call runs first configures it once, with
        // these options as defaults.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }

        ImageLoader.getInstance().displayImage(itemList.get(position).get("thumb_url").toString(), holder.itemThumb, options);
        // Cells are square at a quarter of the grid width; a 1080-pixel grid gives 270-pixel cells
        // and, after the 3-pixel gap below, 267-pixel thumbnails.
        convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 4, parent.getWidth() / 4));

        int imgWidth = convertView.getLayoutParams().width -3; //这里减去一个空格的宽
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgWidth);

        holder.itemThumb.setLayoutParams(layoutParams);
        //以上是具体数据填充框部分
        return convertView;
    }

    /**
     * Caches a cell's two image views in its tag so they are not looked up again when the cell is
     * reused.
     */
    class ViewHolder
    {
        ImageView itemThumb,itemSelection;
    }

}
