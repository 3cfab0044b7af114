package com.briroza.platform.sc.module.zone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.helper.ViewHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.manager.UploadCallback;
import com.briroza.platform.framework.manager.UploadMode;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.sc.manager.ZoneManager;
import com.jiuzhou.EOP.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Publishing to the zone: the text ("content") and the pictures ("selectImagesList", local paths)
 * that the caller hands in, more pictures picked from the gallery. Sending uploads each picture,
 * then sends the post; a post with neither text nor pictures is refused.
 */
public class ZonePublishActivity extends Activity {
    private static final int PICK_IMAGE = 1;
    /** The pictures on the publish screen, or those that the picture viewer shows. */
    public static ArrayList<String> selectImagesList = new ArrayList<>();

    private EditText content;
    private final ArrayList<String> imageNames = new ArrayList<>();
    private final ArrayList<String> imageSizes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_publish);
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.zone_publish);
        findViewById(R.id.common_top_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView send = (TextView) findViewById(R.id.common_top_img_right);
        send.setText(R.string.zone_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        content = (EditText) findViewById(R.id.et_content);
        content.setText(getIntent().getStringExtra("content"));
        selectImagesList.clear();
        ArrayList<String> images = getIntent().getStringArrayListExtra("selectImagesList");
        if (images != null) {
            for (String image : images) addImage(image);
        }
        findViewById(R.id.btn_add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });
    }

    private void addImage(String path) {
        selectImagesList.add(path);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        int size = ViewHelper.dip2px(this, 72);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = ViewHelper.dip2px(this, 6);
        ((LinearLayout) findViewById(R.id.ll_images)).addView(image, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        String path = FileUtils.getPath(this, data.getData());
        if (path != null) addImage(path);
    }

    private void publish() {
        if (content.getText().toString().trim().isEmpty() && selectImagesList.isEmpty()) {
            ToastUtils.showToast(this, R.string.zone_empty_post);
            return;
        }
        DialogUtils.getInstants().showLoadingDialog(this, getString(R.string.waiting), false);
        imageNames.clear();
        imageSizes.clear();
        uploadNext();
    }

    /** Uploads the pictures one after another, then sends the post with their names and sizes. */
    private void uploadNext() {
        if (imageNames.size() == selectImagesList.size()) {
            ((BaseApplication) getApplication()).getManagerFactory().getZoneManager()
                    .publish(content.getText().toString().trim(), imageNames, imageSizes, handler);
            return;
        }
        final File file = new File(selectImagesList.get(imageNames.size()));
        HttpManager.uploadFile(null, file, new UploadCallback<UploadMode>() {
            @Override
            public void onResponse(UploadMode mode) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                imageNames.add(mode.getFileUrl());
                imageSizes.add("{\"width\":" + bounds.outWidth + ",\"height\":" + bounds.outHeight + "}");
                uploadNext();
            }

            @Override
            public void onError(Exception error) {
                handler.obtainMessage(ZoneManager.MSG_ERROR, error.getMessage()).sendToTarget();
            }
        });
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.getInstants().dismiss();
            if (msg.what == ZoneManager.MSG_DONE) {
                ToastUtils.showToast(ZonePublishActivity.this, R.string.send_success);
                sendBroadcast(new Intent("PUBLIC_ZONE_RESULT"));
                finish();
            } else {
                ToastUtils.showToast(ZonePublishActivity.this, (String) msg.obj);
            }
        }
    };
}
