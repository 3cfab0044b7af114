package com.briroza.platform.sc.module.zone.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.jiuzhou.EOP.R;

import java.util.ArrayList;

/**
 * Publishing to the zone: the text ("content") and pictures ("selectImagesList", local paths) that
 * the caller hands in; the zone issue sends them.
 */
public class ZonePublishActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_publish);
        ((EditText) findViewById(R.id.et_content)).setText(getIntent().getStringExtra("content"));
        ArrayList<String> images = getIntent().getStringArrayListExtra("selectImagesList");
        if (images != null && !images.isEmpty()) {
            ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(BitmapFactory.decodeFile(images.get(0)));
        }
    }
}
