/*
 * Storage helpers: creating an instance makes the app's fixed folders, and the static methods
 * resolve a picked Uri to a path, copy a file, delete or measure a folder tree recursively, and
 * format bytes as megabytes. The static methods share no state.
 */
package com.briroza.platform.framework.utils;

import com.briroza.platform.common.constants.CommConstants;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Creating it makes the app's folders on the storage.
 */
public class FileUtils {
    public FileUtils() {
        for (String dir : new String[]{CommConstants.SD_CARD, CommConstants.SD_DOWNLOAD,
                CommConstants.SD_DATA_PIC, CommConstants.SD_DATA_VIDEO, CommConstants.SD_DATA_FILE,
                CommConstants.SD_CARD_IMPICTURES}) {
            new File(dir).mkdirs();
        }
    }

    /** The file path of a picked content or file Uri. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Null when there is no cursor or no row; the try block closes the cursor either way.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static boolean copyFile(String from, String to) {
        try {
            // FileOutputStream fails if the parent folder is missing, so the folder is made first.
            new File(to).getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes what the folder holds, and the folder too when deleteThisPath. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getPath(), true);
            }
        }
        // Children always go; the path itself goes when deleteThisPath is set or it is not a
        // folder, so a file path is deleted even with false.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles is null for a file or an unreadable folder: a file counts its length,
            // anything else counts 0.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** Megabytes with one decimal, as "0.0M". */
    public static String getFormatSize(double size) {
        // E.g. 1572864 bytes / 1024 / 1024 = 1.5, giving "1.5M"; Locale.US keeps the decimal point
        // a dot.
        return String.format(Locale.US, "%.1fM", size / 1024 / 1024);
    }
}
