/*
 * Posts the credentials as JSON. On an accepted answer it stores the user, token, ticket and
 * credentials in shared state and preferences before broadcasting, so receivers find them in
 * place. Every ending of the request calls done, which clears CommConstants.isLogin and broadcasts
 * the result. Only success goes on to the org broadcast and the follow request. Both broadcasts
 * reach only receivers in the app's own package.
 */
package com.briroza.platform.common.task;

import android.content.Context;
import android.content.Intent;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.LoginInfo;
import com.briroza.platform.common.helper.CommonHelper;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.common.utils.Json2ObjUtils;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFHelper;
import com.briroza.platform.framework.helper.MFSPHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Signs in to the EOP server. It broadcasts "action.login.done" with "result" (0 signed in,
 * 4 refused by the server, 5 no answer), "message" and "initPassword" (the user must change the
 * password that was given), then, once signed in,
 * "action.orgunition.done", and fetches the user's followed contacts.
 */
public class LoginTask {
    /**
     * These are the values of the "result" extra.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_REFUSED = 4;
    public static final int RESULT_FAILED = 5;

    private final Context context;
    private final String userName;
    private final String password;
    /**
     * Set only from an accepted answer and read by done. On refusal or failure it keeps its
     * earlier value, which is false for a new task.
     */
    private boolean initPassword;

    public LoginTask(Context context, String userName, String password) {
        this.context = context;
        this.userName = userName;
        this.password = password;
    }

    /**
     * The arguments, not the fields with the same names, are what gets posted and saved.
     */
    public void loginEOPServer(String loginUrl, final String userName, final String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", userName);
            params.put("password", password);
            params.put("deviceType", "2");
            params.put("device", MFHelper.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString()
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url(loginUrl)
                .content(params.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        // When no answer arrives at all, the result is RESULT_FAILED with the
                        // exception's message.
                        done(RESULT_FAILED, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing "ok" reads as false, so any answer without it counts as
                            // refused, carrying the server's message.
                            if (!json.optBoolean("ok")) {
                                done(RESULT_REFUSED, json.optString("message"));
                                return;
                            }
                            // objValue is read twice: as text for the user bean, and as an object
                            // for the two flags. A missing objValue throws, which ends as
                            // RESULT_FAILED.
                            UserInfo userInfo = Json2ObjUtils.getUserInfoFromJson(json.getString("objValue"));
                            initPassword = json.getJSONObject("objValue").optBoolean("initPassword");
                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.setmUserInfo(userInfo);
                            loginInfo.setPassword(password);
                            CommConstants.loginConfig = loginInfo;
                            new CommonHelper(context).saveLoginConfig(loginInfo);
                            BaseApplication.Token = userInfo.getOpenFireToken();
                            // The ticket is the answer's top-level "value", stored as empty when
                            // absent.
                            MFSPHelper.setString("ticket", json.optString("value"));
                            MFSPHelper.setString("username", userName);
                            MFSPHelper.setString("password", password);
                            // Auto-login stays off while the given password still has to be
                            // changed.
                            MFSPHelper.setBoolean("isAutoLogin", !initPassword);
                            MFSPHelper.setBoolean("isFirstStart", false);
                            MFSPHelper.setBoolean("ISPERMISSION", json.getJSONObject("objValue").optBoolean("isPermission"));
                            CommConstants.IS_LOGIN_EOP_SERVER = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            done(RESULT_FAILED, e.getMessage());
                            return;
                        }
                        // Runs only after every value above is stored, so receivers of the
                        // broadcast see the new state.
                        done(RESULT_OK, "");
                        send(new Intent("action.orgunition.done"));
                        getAttention();
                    }
                });
    }

    /** Keeps the ids of the users that the signed-in user follows as "attentionPO". */
    private void getAttention() {
        // Cleared before the request and set again on every ending, so code that watches it can
        // tell when the fetch is over.
        CommConstants.GET_ATTENTION_FINISH = false;
        OkHttpUtils.getWithToken().url(CommConstants.URL_ATTENTION).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                CommConstants.GET_ATTENTION_FINISH = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray ids = new JSONObject(response).getJSONArray("data");
                    Set<String> attention = new HashSet<>();
                    for (int i = 0; i < ids.length(); i++) {
                        attention.add(ids.getString(i));
                    }
                    // Replaces the whole set. A malformed answer leaves the old set in place but
                    // still sets the flag.
                    MFSPHelper.setStringSet("attentionPO", attention);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommConstants.GET_ATTENTION_FINISH = true;
            }
        });
    }

    private void done(int result, String message) {
        // Every result clears isLogin, success included.
        CommConstants.isLogin = false;
        send(new Intent("action.login.done").putExtra("result", result).putExtra("message", message)
                .putExtra("initPassword", initPassword));
    }

    private void send(Intent intent) {
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
