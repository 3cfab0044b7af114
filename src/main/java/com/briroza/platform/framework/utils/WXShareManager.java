/*
 * Builds WeChat share requests for a web page, text, an image or a video, and sends them through
 * one lazily created API client that is registered with the app id on first use. Each share fills
 * a media object and may attach a thumbnail. It then goes through send, which sets the title and
 * description, picks the target scene, and calls the listener, if any, with the result of handing
 * the request to WeChat.
 */
package com.briroza.platform.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briroza.platform.common.application.BaseApplication;
import com.jiuzhou.EOP.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat through its open SDK, under the app id in R.string.wx_app_id.
 */
public class WXShareManager {
    public enum ShareType { FRIENDSCIRCLE, FRIENDS, FAVOURITE }

    /**
     * Created on the first get call; get is synchronized, so two threads cannot build two clients.
     */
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
        if (thumb != null) message.setThumbImage(thumb);
        // This overload passes no listener, so only the return value reports the result.
        return send("webpage", message, title, desc, type, null);
    }

    /** The page with the picture at thumbPath as its thumb. */
    public boolean shareWebPage(String url, String title, String desc, String thumbPath, ShareType type, OnShareListener listener) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        return send("webpage", thumbed(new WXMediaMessage(page), thumbPath), title, desc, type, listener);
    }

    public boolean shareText(String text, String title, String desc, ShareType type, OnShareListener listener) {
        WXTextObject object = new WXTextObject();
        object.text = text;
        return send("text", new WXMediaMessage(object), title, desc, type, listener);
    }

    /** The picture at imagePath, with the given thumb or else a thumb made from it. */
    public boolean shareImage(String imagePath, Bitmap thumb, String title, String desc, ShareType type, OnShareListener listener) {
        WXImageObject object = new WXImageObject();
        object.imagePath = imagePath;
        WXMediaMessage message = new WXMediaMessage(object);
        if (thumb != null) message.setThumbImage(thumb);
        // A given thumb is used as it is; without one, the thumb is scaled down from the shared
        // picture itself.
        return send("img", thumb != null ? message : thumbed(message, imagePath), title, desc, type, listener);
    }

    public boolean shareVideo(String videoUrl, String title, String desc, String thumbPath, ShareType type, OnShareListener listener) {
        WXVideoObject object = new WXVideoObject();
        object.videoUrl = videoUrl;
        return send("video", thumbed(new WXMediaMessage(object), thumbPath), title, desc, type, listener);
    }

    private static WXMediaMessage thumbed(WXMediaMessage message, String path) {
        // A null path or an undecodable file leaves the message without a thumb instead of
        // failing.
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        // Scaled to exactly 120 by 120 pixels, so a non-square picture is stretched; the full
        // image is decoded first.
        if (picture != null) message.setThumbImage(Bitmap.createScaledBitmap(picture, 120, 120, true));
        return message;
    }

    private boolean send(String kind, WXMediaMessage message, String title, String desc, ShareType type, OnShareListener listener) {
        message.title = title;
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The kind followed by the millisecond clock, e.g. "text" plus the current time in
        // milliseconds, gives each request its own transaction id.
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        // FRIENDSCIRCLE goes to the timeline, FRIENDS to a chat, and FAVOURITE or a null type to
        // favourites.
        req.scene = type == ShareType.FRIENDSCIRCLE ? SendMessageToWX.Req.WXSceneTimeline
                : type == ShareType.FRIENDS ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneFavorite;
        boolean sent = api.sendReq(req);
        // The listener hears, synchronously, only whether sendReq accepted the request, not
        // whether the user finished the share.
        if (listener != null) listener.onShared(sent);
        return sent;
    }

    /** Told whether the request reached WeChat. */
    public interface OnShareListener {
        void onShared(boolean sent);
    }
}
