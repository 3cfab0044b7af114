/*
 * Edits the notification settings for one app key, received as a PushSettingMo intent extra.
 * setCheck copies the model onto five checkboxes and then attaches listeners that keep them
 * consistent. Unchecking master clears every other box, checking any detail box turns master on,
 * and unchecking "open" clears sound and vibration. Every change calls saveConfig, which posts the
 * current state. On success the server's copy replaces the model; on error, or a response without
 * "ok", setCheck restores the boxes from the model. Only the IM app key shows the detail section
 * and sends per-box flags; any other key sends the master state for all four flags.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingActivity extends BaseActivity {
    private TextView tv_tip;
    private LinearLayout ll_more_setting;
    private CheckBox cb_notify_master,cb_notify_open,cb_notify_voice,cb_notify_shake,cb_notify_not_open;
    private PushSettingMo mo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        // setCheck dereferences mo without a null check, so the caller must supply this extra.
        mo = (PushSettingMo) getIntent().getSerializableExtra("PushSettingMo");
        iniview();
    }

    private void iniview() {
        ((TextView)findViewById(R.id.common_top_title)).setText("消息通知");



        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_tip = (TextView) findViewById(R.id.tv_tip);
        ll_more_setting = (LinearLayout) findViewById(R.id.ll_more_setting);
        cb_notify_master = (CheckBox) findViewById(R.id.cb_notify_master);
        cb_notify_open = (CheckBox) findViewById(R.id.cb_notify_open);
        cb_notify_voice = (CheckBox) findViewById(R.id.cb_notify_voice);
        cb_notify_shake = (CheckBox) findViewById(R.id.cb_notify_shake);
        cb_notify_not_open = (CheckBox) findViewById(R.id.cb_notify_not_open);

        setCheck();

    }



    /**
     * On the first call every box is set before any listener is attached, so filling the form
     * sends nothing. When saveConfig calls this again, the previous listeners are still attached.
     * Any box whose state actually changes here fires them, and saves again, before they are
     * replaced.
     */
    private void setCheck(){
        if ("eoop-im-appkey".equals(mo.getAppKey())){
            tv_tip.setVisibility(View.GONE);
            ll_more_setting.setVisibility(View.VISIBLE);
        }else {
            tv_tip.setVisibility(View.VISIBLE);
            ll_more_setting.setVisibility(View.GONE);
        }

        if (mo.isDoVibration()){
            cb_notify_shake.setChecked(true);
        }else {
            cb_notify_shake.setChecked(false);
        }

        if (mo.isDoTone()){
            cb_notify_voice.setChecked(true);
        }else {
            cb_notify_voice.setChecked(false);
        }

        // Master ends up checked when either enableAlert or doNotice is true.
        if (mo.isEnableAlert()){
            cb_notify_master.setChecked(true);
            cb_notify_open.setChecked(true);
        }else {
            cb_notify_open.setChecked(false);
        }



        if (mo.isDoNotice()){
            cb_notify_master.setChecked(true);
            cb_notify_not_open.setChecked(true);
        }else {
            cb_notify_not_open.setChecked(false);
            // The enableAlert branch leaves master untouched when enableAlert is false, so master
            // is reset here. With enableAlert false and doNotice false, master becomes false even
            // if a previous call had checked it.
            cb_notify_master.setChecked(mo.isEnableAlert());
        }


        cb_notify_master.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking master unchecks each other box, and each of those fires its own
                // listener and saveConfig. One tap can therefore send several save requests before
                // this listener's own save.
                if (!isChecked){
                    cb_notify_open.setChecked(isChecked);
                    cb_notify_not_open.setChecked(isChecked);

                    cb_notify_shake.setChecked(isChecked);
                    cb_notify_voice.setChecked(isChecked);
                }
                saveConfig();
                // For non-IM keys, the master state is also stored locally under the app key
                // followed by the login name.
                if (!"eoop-im-appkey".equals(mo.getAppKey())){
                    MFSPHelper.setBoolean(mo.getAppKey()+ CommConstants.loginConfig.getmUserInfo().getEmpAdname(),isChecked);


                }
            }
        });

        cb_notify_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // "Open" off clears shake and voice; "open" on forces master on. For the IM key it
                // also sets whether the home unread count includes IM.
                if (!isChecked){
                    cb_notify_shake.setChecked(isChecked);
                    cb_notify_voice.setChecked(isChecked);
                }else {
                    cb_notify_master.setChecked(isChecked);
                }
                saveConfig();
                if ("eoop-im-appkey".equals(mo.getAppKey())) CommConstants.IS_HOMEUNREAD_CONTAIN_IM = isChecked;
            }
        });

        cb_notify_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning vibration on forces master and "open" on, since vibration alone has no
                // effect otherwise.
                if (isChecked){
                    cb_notify_master.setChecked(isChecked);
                    cb_notify_open.setChecked(isChecked);
                }
                saveConfig();
            }
        });

        cb_notify_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    cb_notify_master.setChecked(isChecked);
                    cb_notify_open.setChecked(isChecked);
                }
                saveConfig();
            }
        });

        cb_notify_not_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this box forces master on; unchecking it changes no other box.
                if (isChecked){
                    cb_notify_master.setChecked(isChecked);
                }
                saveConfig();
            }
        });
    }



    /**
     * Builds the save body from the boxes. For the IM key each flag comes from its own box; for
     * any other key all four flags copy master. For example, a non-IM key with master checked
     * sends true for every flag.
     */
    private void saveConfig(){
        JSONObject param  = new JSONObject();
        try {
            param.put("appKey",mo.getAppKey());
            param.put("loginName",CommConstants.loginConfig.getmUserInfo().getEmpAdname());
            param.put("enableAlert","eoop-im-appkey".equals(mo.getAppKey())?cb_notify_open.isChecked():cb_notify_master.isChecked());
            param.put("doNotice","eoop-im-appkey".equals(mo.getAppKey())?cb_notify_not_open.isChecked():cb_notify_master.isChecked());
            param.put("doTone","eoop-im-appkey".equals(mo.getAppKey())?cb_notify_voice.isChecked():cb_notify_master.isChecked());
            param.put("doVibration","eoop-im-appkey".equals(mo.getAppKey())?cb_notify_shake.isChecked():cb_notify_master.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpManager.postJsonWithToken(CommConstants.URL_EOP_API+"/p/api/message/notice-config/save", param.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Restores the boxes from mo, which still holds the last server-confirmed or
                // intent-supplied values.
                setCheck();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject  = new JSONObject(response);
                // On "ok", the server's objValue becomes the new model. For the IM key it is also
                // cached as JSON under "eoop-im-appkey", the same preference the list screen
                // writes.
                if (jsonObject.optBoolean("ok")){
                   mo =  PushSettingMo.objectFromData(jsonObject.optString("objValue"));
                    if ("eoop-im-appkey".equals(mo.getAppKey())){
                        MFSPHelper.setString("eoop-im-appkey", JSON.toJSONString(mo));
                    }
                }else{
                    setCheck();
                }
            }
        });
    }
}
