/*
 * Asks the server which skin to use, downloads its zip only when the matching folder does not
 * exist yet, and unpacks it into a private "theme" directory under a folder named by the skin
 * type. The type is saved as "skinType" after a successful unpack, or right away when no download
 * is made, and toLoadSkin tells the caller to apply it; each failing stage has its own callback.
 */
package com.briroza.platform.framework.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;

import okhttp3.Call;

/**
 * Fetches the server's skin: a zip of images unpacked into getDir("theme")/<skinType>.
 */
public class SkinManager {

    /**
     * One method for each way loadSkin can end; a single loadSkin run calls one of them.
     */
    public interface Callback {
        void onError();

        void onDownloadError();

        void onUpzipError();

        void toLoadSkin();
    }

    public static void loadSkin(final Context context, final Callback callback) {
        HttpManager.getJsonWithToken(CommConstants.URL_SKIN, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                callback.onError();
            }

            @Override
            public void onResponse(String response) {
                JSONObject data;
                try {
                    data = JSON.parseObject(response).getJSONObject("data");
                } catch (Exception e) {
                    callback.onError();
                    return;
                }
                final String skinType = data == null ? null : data.getString("skinType");
                String url = data == null ? null : data.getString("url");
                // String.valueOf turns a null type into "null", so the File can be built before
                // the type is checked.
                final File skinDir = new File(context.getDir("theme", Context.MODE_PRIVATE), String.valueOf(skinType));
                // No download when the type or URL is missing or the skin's folder already exists;
                // an existing folder is reused without checking its contents.
                if (StringUtils.empty(skinType) || StringUtils.empty(url)
                        || skinDir.isDirectory()) {
                    if (StringUtils.notEmpty(skinType)) {
                        MFSPHelper.setString("skinType", skinType);
                    }
                    callback.toLoadSkin();
                    return;
                }
                // A relative path such as "skin/blue.zip" is prefixed with the download server's
                // base URL.
                if (!url.startsWith("http")) {
                    url = CommConstants.URL_DOWN + url;
                }
                // The zip always goes to the same cache file, so each download overwrites the
                // previous one.
                HttpManager.downloadFile(url, new FileCallBack(context.getCacheDir().getPath(), "skin.zip") {
                    @Override
                    public void onError(Call call, Exception e) {
                        callback.onDownloadError();
                    }

                    @Override
                    public void onResponse(File zip) {
                        try {
                            new ZipFile(zip).extractAll(skinDir.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onUpzipError();
                            return;
                        }
                        // Saved only after extraction succeeds, so a failed unpack leaves the
                        // earlier type in place.
                        MFSPHelper.setString("skinType", skinType);
                        callback.toLoadSkin();
                    }
                });
            }
        });
    }
}
