/*
 * Lists the logged-in user's notification settings, one row per app key. Each resume clears the
 * list and fetches all configs from the notice-config endpoint. The adapter holds the same mos
 * list, so refilling it and calling notifyDataSetChanged redraws the rows. Entries for
 * "eoop-email" are dropped, and the IM entry is cached as JSON in preferences.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.mine.adapter.PushSettingAdapter;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingList2Activity extends BaseActivity {

    private ListView lv_module;
    private PushSettingAdapter adapter;
    private TextView common_top_title;
    /**
     * Shared by reference with the adapter; it must be changed in place, never reassigned, or the
     * adapter would keep showing the old list.
     */
    private List<PushSettingMo> mos = new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting_list2);
        iniView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so that returning from a detail screen reloads the server's
        // current values.
        mos.clear();
        getNotifyConfig();
    }

    private void iniView() {
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_title.setText("新消息通知");
        lv_module = findViewById(R.id.lv_module);
        adapter = new PushSettingAdapter(this, mos);
        lv_module.setAdapter(adapter);


        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    private void getNotifyConfig() {
        // The login name is appended to the query unencoded. No onError is overridden, so after a
        // failed request the list cleared in onResume is not refilled.
        HttpManager.getJsonWithToken(CommConstants.URL_EOP_API+"/p/api/message/notice-config/get?loginName="+ CommConstants.loginConfig.getmUserInfo().getEmpAdname(), new StringCallback() {

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("ok")){
                    // Cleared again before filling, so a response arriving after another refill
                    // does not append duplicate rows.
                    mos.clear();
                    List<PushSettingMo> pushSettingMoList = PushSettingMo.arrayPushSettingMoFromData(jsonObject.optString("objValue"));
                    for (PushSettingMo pushSettingMo : pushSettingMoList) {
                        if (!"eoop-email".equals(pushSettingMo.getAppKey())){
                            mos.add(pushSettingMo);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Caches the IM entry so other screens can read it from preferences;
                    // PushSettingActivity updates the same key after each successful save.
                    for (PushSettingMo mo : mos) {
                        if ("eoop-im-appkey".equals(mo.getAppKey())){
                            MFSPHelper.setString("eoop-im-appkey", JSON.toJSONString(mo));
                        }
                    }
                }
            }

        });
    }





}
