/*
 * Bitmap helpers: one decodes a drawable and returns a copy with rounded corners, and the other
 * asks the system media scanner to index a file so that galleries list it.
 */
package com.briroza.platform.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;

public class PicUtils {
    /** The drawable resource as a bitmap with rounded corners of the given radius. */
    public static Bitmap getRoundedCornerBitmap(Context context, int resId, int radius) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
        // only where the mask is opaque, so the corners stay transparent in the ARGB_8888 output.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Tells the media scanner about a new picture, so that the gallery shows it. */
    public static void scanImages(Context context, String path) {
        // Broadcasts a scan request for the file's Uri and returns at once.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
