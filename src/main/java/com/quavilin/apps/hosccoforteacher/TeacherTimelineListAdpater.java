/*
 * Binds timeline rows through SimpleAdapter and wires each row's picture and delete text to the
 * owning TeachersFragment, passing the row position. The first "from" key names the picture
 * column. A String there is a URL, fetched by SmartImageView and tappable for the viewer. Any
 * other value falls back to SimpleAdapter's own image binding.
 */
package com.quavilin.apps.hosccoforteacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.loopj.android.image.SmartImageView;

import java.util.List;
import java.util.Map;

/**
 * Timeline rows. The picture key holds a URL, or the placeholder resource for a text post; only a
 * URL picture opens the viewer. The delete text asks the fragment to confirm the delete.
 */
public class TeacherTimelineListAdpater extends SimpleAdapter {
    private List<? extends Map<String, ?>> data;
    private String picKey;
    private TeachersFragment fragment;

    public TeacherTimelineListAdpater(Context context, List<? extends Map<String, ?>> data, int resource,
                                      String[] from, int[] to, TeachersFragment fragment) {
        super(context, data, resource, from, to);
        this.data = data;
        // The picture key is taken from from[0], so callers must list it first.
        this.picKey = from[0];
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        View picIV = row.findViewById(R.id.timeline_picIV);
        if (data.get(position).get(picKey) instanceof String) {
            picIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.viewPic(position);
                }
            });
        } else {
            // Rows are recycled, so a text-post row must clear a listener left by an earlier
            // picture row, or tapping its placeholder would open the viewer.
            picIV.setOnClickListener(null);
        }
        row.findViewById(R.id.timeline_delTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.deleteTimelinePromptDialog(position);
            }
        });
        return row;
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        // A SmartImageView fetches the URL itself, while other ImageViews keep SimpleAdapter's
        // handling of resource ids and URIs.
        if (v instanceof SmartImageView) {
            ((SmartImageView) v).setImageUrl(value);
        } else {
            super.setViewImage(v, value);
        }
    }
}
