package com.briroza.platform.framework.utils;

import android.graphics.Bitmap;

import com.briroza.platform.common.application.BaseApplication;
import com.jiuzhou.EOP.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat through its open SDK, under the app id in R.string.wx_app_id.
 */
public class WXShareManager {
    public enum ShareType { FRIENDSCIRCLE, FRIENDS, FAVOURITE }

    private static WXShareManager instance;
    private final IWXAPI api;

    private WXShareManager() {
        String appId = BaseApplication.getInstance().getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), appId, true);
        api.registerApp(appId);
    }

    public static synchronized WXShareManager get() {
        if (instance == null) instance = new WXShareManager();
        return instance;
    }

    public boolean isWeiXinAppInstall() {
        return api.isWXAppInstalled();
    }

    public boolean shareWebPage(String url, String title, String desc, ShareType type, Bitmap thumb) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = desc;
        if (thumb != null) message.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = type == ShareType.FRIENDSCIRCLE ? SendMessageToWX.Req.WXSceneTimeline
                : type == ShareType.FRIENDS ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneFavorite;
        return api.sendReq(req);
    }
}
