/*
 * The stand-in server's "me" endpoints: password change, profile, avatar upload, alert settings,
 * device, sign-out, feedback and the privacy page. Each signed-in user keeps their own data in
 * the server's users; alert settings start from stubs/server/seed-mine.json.
 */
package eop.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MineApi {
    /** The key that the app's AESUtil shares with the server. */
    static final String AES_KEY = "eoop-aes-key-016";
    private static final String UNAUTHORIZED = "{\"code\":401,\"ok\":false,\"message\":\"not signed in\"}";

    private final EopServer server;
    private final JSONArray pushApps;

    public MineApi(EopServer server) {
        this.server = server;
        try {
            pushApps = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed-mine.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("pushApps");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.data.put("suggestions", new JSONArray());
        server.route("/p/api/user/password", this::password);
        server.route("/p/api/studio/setUserInfo", (ex, path, body) -> withUser(ex, u -> {
            JSONObject req = JSON.parseObject(body);
            for (String key : new String[]{"avatar", "backupMobile", "backupTel", "selfRemark"}) {
                u.put(key, req.getString(key));
            }
            return EopServer.ok(null);
        }));
        server.route("/p/api/file/upload", (ex, path, body) -> withUser(ex, u -> upload(ex)));
        server.route("/p/api/message/notice-config/get", (ex, path, body) -> withUser(ex, u -> {
            JSONArray list = new JSONArray();
            for (Object app : pushApps) {
                list.add(config(u, ((JSONObject) app).getString("appKey")));
            }
            return new JSONObject().fluentPut("ok", true).fluentPut("objValue", list).toJSONString();
        }));
        server.route("/p/api/message/notice-config/save", (ex, path, body) -> withUser(ex, u -> {
            JSONObject req = JSON.parseObject(body);
            JSONObject config = config(u, req.getString("appKey"));
            if (config == null) {
                return "{\"ok\":false,\"message\":\"no such app\"}";
            }
            for (String key : new String[]{"enableAlert", "doNotice", "doTone", "doVibration"}) {
                if (req.containsKey(key)) config.put(key, req.getBooleanValue(key));
            }
            u.getJSONObject("noticeConfigs").put(config.getString("appKey"), config);
            return new JSONObject().fluentPut("ok", true).fluentPut("objValue", config).toJSONString();
        }));
        server.route("/p/api/user/device", (ex, path, body) -> withUser(ex, u -> {
            JSONObject req = JSON.parseObject(body);
            u.put("deviceType", req.getString("deviceType"));
            u.put("device", req.getString("device"));
            return EopServer.ok(null);
        }));
        server.route("/auth/token/logout", (ex, path, body) -> withUser(ex, u -> {
            server.forgetToken(ex);
            return EopServer.ok(null);
        }));
        server.route("/p/api/suggestion/save", (ex, path, body) -> withUser(ex, u -> {
            String content = JSON.parseObject(body).getString("content");
            if (content == null || content.trim().isEmpty()) {
                return "{\"ok\":false,\"message\":\"empty\"}";
            }
            server.data.getJSONArray("suggestions").add(new JSONObject()
                    .fluentPut("loginName", u.getString("empAdname")).fluentPut("content", content));
            return EopServer.ok(null);
        }));
        server.route("/eophr/privacy", (ex, path, body) -> EopServer.send(ex, 200,
                "<html><body><h1>隐私政策</h1></body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    interface UserAnswer {
        String answer(JSONObject user) throws Exception;
    }

    private void withUser(HttpExchange ex, UserAnswer answer) throws Exception {
        JSONObject user = server.user(ex);
        if (user == null) {
            EopServer.send(ex, 401, UNAUTHORIZED);
        } else {
            EopServer.send(ex, 200, answer.answer(user));
        }
    }

    /** The user's settings for the app: their own once saved, else the app's defaults. */
    private JSONObject config(JSONObject user, String appKey) {
        if (!user.containsKey("noticeConfigs")) {
            user.put("noticeConfigs", new JSONObject());
        }
        JSONObject own = user.getJSONObject("noticeConfigs").getJSONObject(appKey);
        if (own != null) {
            return own;
        }
        for (Object app : pushApps) {
            if (((JSONObject) app).getString("appKey").equals(appKey)) {
                return (JSONObject) ((JSONObject) app).clone();
            }
        }
        return null;
    }

    private void password(HttpExchange ex, String path, String body) throws Exception {
        JSONObject user = server.user(ex);
        if (user == null) {
            EopServer.send(ex, 401, UNAUTHORIZED);
            return;
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], decrypt(URLDecoder.decode(kv[1], "UTF-8")));
        }
        String answer;
        if (!user.getString("password").equals(query.get("oldPassword"))) {
            answer = "{\"code\":1,\"message\":\"原密码错误\"}";
        } else if (query.get("newPassword").isEmpty() || !query.get("newPassword").equals(query.get("confirmPassword"))) {
            answer = "{\"code\":2,\"message\":\"新密码有误\"}";
        } else {
            user.put("password", query.get("newPassword"));
            user.remove("initPassword");
            answer = EopServer.ok(null);
        }
        EopServer.send(ex, 200, answer);
    }

    static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Keeps the multipart "file" part under /download/avatar/ and names it. */
    private String upload(HttpExchange ex) throws Exception {
        byte[] raw = (byte[]) ex.getAttribute("raw");
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            return "{\"code\":1,\"ok\":false,\"message\":\"no file\"}";
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        String name = "avatar/" + UUID.randomUUID() + ".jpg";
        server.writeFile(name, Arrays.copyOfRange(raw, start, end));
        return EopServer.ok(new JSONObject().fluentPut("fileUrl", name).fluentPut("fileName", name.substring(7))
                .fluentPut("fileSize", end - start));
    }
}
