/*
 * Shows one fixed-size square image cell per picture name, loading each picture from the download
 * URL with a default picture until it arrives. A tap opens the full-screen pager with the same
 * name list, so the pager shows the pictures in the grid's order. The list given to the
 * constructor is used both to draw the grid and to fill the pager.
 */
package com.briroza.platform.sc.module.zone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.helper.ViewHelper;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.view.viewpager.ImageViewPagerActivity;
import com.briroza.platform.sc.R;

import java.util.ArrayList;

/**
 * A post's pictures in its grid; a tap opens them all at the tapped one.
 */
public class ZoneItemGridAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy: getCount, getView and the pager all read it directly,
     * so a change to it needs notifyDataSetChanged before the grid shows it.
     */
    private final ArrayList<String> imageNames;
    private final Activity context;

    public ZoneItemGridAdapter(ArrayList<String> imageNames, ArrayList<String> imageSizes, Activity context) {
        this.imageNames = imageNames;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageNames.size();
    }

    @Override
    public Object getItem(int position) {
        return imageNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id belongs to a slot in the grid and not to a
        // picture.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a new cell gets the crop and the 64 dp square
        // size, which recycling keeps, so every cell ends up the same size.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = ViewHelper.dip2px(context, 64);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // This runs on every bind, for new and recycled cells alike, so a reused cell is always
        // given the picture for its new position.
        MFImageHelper.setImageView(CommConstants.URL_DOWN + imageNames.get(position), image, R.drawable.zone_pic_default);
        // The listener is replaced on every bind so that it holds this cell's current position,
        // e.g. a tap on the third cell opens the pager at index 2 of the full list.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageViewPagerActivity.class);
                intent.putStringArrayListExtra("selectedImgs", imageNames);
                intent.putExtra("postion", position);
                context.startActivity(intent);
            }
        });
        return image;
    }
}
