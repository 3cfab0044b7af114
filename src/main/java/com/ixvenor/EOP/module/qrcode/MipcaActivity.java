/*
 * Scans codes from the camera preview. The camera is opened, and this class set as its preview
 * callback, in onResume; it is released in onPause, so frames arrive only while the screen is in
 * front. Each frame goes to onPreviewFrame, which decodes it with zxing and on success calls
 * handleDecode; this version beeps, vibrates, returns the text as "result" and finishes. The
 * inactivity timer started in onCreate closes the screen after a quiet spell and is stopped in
 * onDestroy.
 */
package com.ixvenor.EOP.module.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixvenor.EOP.base.BaseActivity;
import com.jiuzhou.EOP.R;

/**
 * The QR scanner: the camera's preview frames are decoded with zxing; a code found goes to
 * handleDecode, which here returns its text as the result "result". Subclasses handle it their
 * own way, and the scanning goes on.
 */
public class MipcaActivity extends BaseActivity implements Camera.PreviewCallback {
    protected InactivityTimer inactivityTimer;
    /**
     * One reader serves every frame; it is reset after each frame so no state from one frame
     * carries into the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * Cached in onResume from the camera parameters, because the byte array given to the callback
     * carries no dimensions.
     */
    private int previewWidth, previewHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca);
        inactivityTimer = new InactivityTimer(this);
        View back = findViewById(R.id.common_top_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        findViewById(R.id.common_top_img_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MipcaActivity.this, ManualActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any failure here, such as no camera being available, is only printed; the screen
            // stays open without a preview.
            camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
            if (preview != null) camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping, so no frame is delivered to this class
            // after the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /** One preview frame (NV21, the camera's preview size): a code found in it is handled. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // Uses the whole frame as the scan area; with NV21 the luminance bytes come first, and
            // those are what this source reads.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                    0, 0, previewWidth, previewHeight, false);
            // decodeWithState throws when it finds no code, so only a successful decode reaches
            // handleDecode.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            handleDecode(result, null);
        } catch (Exception e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
    }

    void playBeepSoundAndVibrate() {
        try {
            // A new tone generator is made on each call; a RuntimeException from it is printed and
            // the vibration still runs.
            new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(200L);
    }

    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
    }
}
