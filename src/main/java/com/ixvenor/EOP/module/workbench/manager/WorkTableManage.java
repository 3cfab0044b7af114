package com.ixvenor.EOP.module.workbench.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;

import okhttp3.Call;

/**
 * Fetches the signed-in user's apps by group. The handler gets 12 with the answer's JSON, or 13
 * (Home2Fragment.MODULE_ERROR) when it fails.
 */
public class WorkTableManage {
    public static final int MODULES = 12;
    public static final int MODULE_ERROR = 13;

    public WorkTableManage(Context context) {
    }

    /** defaultCode names the group of default apps, which the server sends first. */
    public void getPersonalModules(final Handler handler, String defaultCode) {
        HttpManager.getJsonWithToken(CommConstants.URL_PERSONAL_MODULES + "?defaultCode=" + defaultCode, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                handler.sendEmptyMessage(MODULE_ERROR);
            }

            @Override
            public void onResponse(String response) {
                if (JSON.parseObject(response).getIntValue("code") == 0) {
                    Message.obtain(handler, MODULES, response).sendToTarget();
                } else {
                    handler.sendEmptyMessage(MODULE_ERROR);
                }
            }
        });
    }
}
