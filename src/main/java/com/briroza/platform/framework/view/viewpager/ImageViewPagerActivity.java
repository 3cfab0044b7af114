/*
 * Reads the name list from the intent and pages through it with an adapter that builds a fresh
 * ImageView for each page, while the top title shows the position out of the total. Deleting
 * removes the current name from that same list, so the adapter, the title and the result all see
 * the change at once.
 */
package com.briroza.platform.framework.view.viewpager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.ixvenor.EOP.base.BaseActivity;
import com.jiuzhou.EOP.R;

import java.util.ArrayList;

/**
 * Pictures full screen, one a page, from "selectedImgs" (bare file names on the server or full
 * URLs), starting at "postion". With "CanDelete" the shown picture can be deleted; the screen then
 * closes with result 33 and the deleted names in "IMAGEVIEWPAGE_DELETE".
 */
public class ImageViewPagerActivity extends BaseActivity {
    public static final int RESULT_DELETE = 33;
    private ArrayList<String> images;
    private final ArrayList<String> deleted = new ArrayList<>();
    private ViewPager pager;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_pager);
        images = getIntent().getStringArrayListExtra("selectedImgs");
        // A missing extra becomes an empty list, so the adapter and the title never see null.
        if (images == null) images = new ArrayList<>();
        title = (TextView) findViewById(R.id.common_top_title);
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView delete = (TextView) findViewById(R.id.tv_common_top_right);
        delete.setVisibility(getIntent().getBooleanExtra("CanDelete", false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the shown page's name from the list that the adapter reads.
                deleted.add(images.remove(pager.getCurrentItem()));
                // The result is reset after each deletion with the whole deleted list, so leaving
                // by back after deleting still reports every name.
                setResult(RESULT_DELETE, new Intent().putStringArrayListExtra("IMAGEVIEWPAGE_DELETE", deleted));
                if (images.isEmpty()) {
                    finish();
                } else {
                    // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so
                    // the removed picture's view does not stay on screen.
                    pager.getAdapter().notifyDataSetChanged();
                    showTitle();
                }
            }
        });
        pager = (ViewPager) findViewById(R.id.vp_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                String name = images.get(position);
                // Names that already start with http are loaded as given; others get the download
                // URL prefix.
                MFImageHelper.setImageView(name.startsWith("http") ? name : CommConstants.URL_DOWN + name, image, R.drawable.default_pic);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Forces each page to be recreated on every data change, as a deletion shifts
                // positions.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        // ViewPager clamps an out-of-range start index to the last page.
        pager.setCurrentItem(getIntent().getIntExtra("postion", 0));
        // Set directly because no page-selected callback fires when the start is page 0; e.g.
        // index 1 of 3 pages shows "2/3".
        showTitle();
    }

    private void showTitle() {
        title.setText((pager.getCurrentItem() + 1) + "/" + images.size());
    }
}
