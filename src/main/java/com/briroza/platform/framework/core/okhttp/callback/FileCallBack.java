/*
 * Streams a successful response body to a file on OkHttp's network thread and posts a progress
 * fraction to the main thread after every chunk; the returned File then reaches onResponse through
 * RequestCall. The target directory is created first when missing.
 */
package com.briroza.platform.framework.core.okhttp.callback;

import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the body as destFileDir/destFileName; an empty name is taken from the URL's last segment.
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        String name = destFileName;
        if (StringUtils.empty(name)) {
            java.util.List<String> segments = response.request().url().pathSegments();
            // For example a URL ending in /files/skin.zip gives the name "skin.zip".
            name = segments.get(segments.size() - 1);
        }
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, name);
        // Is -1 when the server sends no length; progress then stays 0 for every chunk.
        final long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long sum = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sum += n;
                // For example 4096 of 16384 bytes gives 0.25; a fresh final per chunk lets each
                // posted Runnable keep its own value.
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                OkHttpUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total);
                    }
                });
            }
        } finally {
            // The output is closed before the input; the response itself is closed afterwards by
            // RequestCall.
            out.close();
            in.close();
        }
        return file;
    }
}
