package com.briroza.platform.framework.view.viewpager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.jiuzhou.EOP.R;

import java.util.ArrayList;

/**
 * Shows the pictures "selectedImgs" one a page, from the one at "postion"; a picture is a full URL
 * or a name on the file server. A tap closes it.
 */
public class ImageViewPagerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_pager);
        final ArrayList<String> images = getIntent().getStringArrayListExtra("selectedImgs");
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageViewPagerActivity.this);
                String name = images.get(position);
                MFImageHelper.setImageView(name.startsWith("http") ? name : CommConstants.URL_DOWN + name, image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("postion", 0));
    }
}
