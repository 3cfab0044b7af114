/*
 * Shows a picture file and, on confirm, cuts the largest centred region of the requested
 * width-to-height ratio, saves it as a new JPEG and hands its path back. The path and ratio come
 * from intent extras in onCreate, the confirm button passes them to clip, and a failure in clip
 * leaves the screen open with a toast and no result.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.jiuzhou.EOP.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops the picture at "takePicturePath" to the middle part of width/height "scale" (1 unless
 * given) and returns the new file under "takePicturePath".
 */
public class ClipImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        final String path = getIntent().getStringExtra("takePicturePath");
        // Defaults to 1f, a square crop, when the caller passes no ratio.
        final float scale = getIntent().getFloatExtra("scale", 1f);
        ((ImageView) findViewById(R.id.iv_clip)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView done = (TextView) findViewById(R.id.tv_common_top_right);
        done.setText(R.string.confirm);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setResult(RESULT_OK, new Intent().putExtra("takePicturePath", clip(path, scale)));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ClipImageActivity.this, R.string.upload_avatar_error);
                }
            }
        });
    }

    private static String clip(String path, float scale) throws Exception {
        Bitmap source = BitmapFactory.decodeFile(path);
        // Worked example for a 4000x3000 picture and scale 1.5: the height allows
        // round(3000*1.5)=4500, so width is 4000; height is min(3000, round(4000/1.5)=2667) =
        // 2667, and the crop starts at x 0, y (3000-2667)/2 = 166.
        int width = Math.min(source.getWidth(), Math.round(source.getHeight() * scale));
        int height = Math.min(source.getHeight(), Math.round(width / scale));
        Bitmap clipped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        // The current time in the name gives each confirm its own file instead of overwriting the
        // last one; mkdirs creates the folder if it does not exist yet.
        File out = new File(CommConstants.SD_CARD_IMPICTURES, "clip_" + System.currentTimeMillis() + ".jpg");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out.getPath();
    }
}
