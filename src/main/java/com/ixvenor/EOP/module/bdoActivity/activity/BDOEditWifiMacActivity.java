/*
 * Lets the user edit the list of MAC addresses stored on an activity record and send the new list
 * to the server. setDate reads the serialized BDOActivityMo extra and splits its address string on
 * ";", inflating one editable row per entry into llMac, or three blank rows when there is none.
 * The add button appends blank rows, and each row's delete button removes only that row. On
 * commit, updateMacAddress reads the rows in order, checks each non-blank entry, joins them with
 * ";" and sends them with the activity id. On success it returns the joined string to the caller
 * and finishes.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiuzhou.EOP.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivityMo;

import okhttp3.Call;

import org.json.JSONException;

public class BDOEditWifiMacActivity extends BaseActivity {
    protected LayoutInflater mInflater;
    private LinearLayout llMac;
    private TextView tvCommitTopRight;
    private TextView tvAddTopRight;
    /**
     * Starts as the model's stored string and is overwritten with the newly joined list on commit,
     * which is the value the success callback returns.
     */
    private String macAddress;
    private BDOActivityMo bdoActivityMo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdo_edit_wifi_mac);
        // initView must run first because setDate inflates rows into llMac, and setDate sets
        // mInflater before any add click can use it.
        initView();
        setDate();
        setListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.my_activity_detail_edit);
        // The view with id common_top_img_right is cast to TextView and serves as the commit
        // button.
        tvCommitTopRight = (TextView) findViewById(R.id.common_top_img_right);
        tvCommitTopRight.setText(R.string.commit);
        tvAddTopRight = (TextView) findViewById(R.id.common_top_tv_right);
        tvAddTopRight.setVisibility(View.VISIBLE);
        tvAddTopRight.setText(R.string.my_activity_add);
        tvAddTopRight.setTextColor(getResources().getColor(R.color.white));
        ImageView back = (ImageView) findViewById(R.id.common_top_img_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        llMac = (LinearLayout) findViewById(R.id.ll_mac);
    }

    private void setDate() {
        mInflater = LayoutInflater.from(context);
        Intent intent = getIntent();
        // The caller must pass the "bdoActivityMo" extra; the next line reads from it without a
        // null check.
        bdoActivityMo = (BDOActivityMo) intent.getSerializableExtra("bdoActivityMo");
        macAddress = bdoActivityMo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)){
            // Each segment becomes one row, e.g. "AA:BB:CC:DD:EE:FF;11:22:33:44:55:66" gives two
            // rows; String.split drops trailing empty segments, so a trailing ";" adds no blank
            // row.
            String[] macs = macAddress.split(";");
            for (String mac : macs) {
                // Inflating against llMac with attachToRoot false gives the row llMac's layout
                // params while leaving the explicit addView below to attach it.
                View view = mInflater.inflate(R.layout.layout_add_mac_address, llMac, false);
                EditText etActivityMac = (EditText) view.findViewById(R.id.et_activity_mac);
                etActivityMac.setText(mac);
                TextView tvMacDel = (TextView)view.findViewById(R.id.tv_mac_del);
                tvMacDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures its own row, so a delete removes only the row it
                        // sits in.
                        llMac.removeView(view);
                    }
                });
                llMac.addView(view);
            }
        }else {
            // With no saved addresses the screen starts with three empty rows to fill in.
            for (int i=0;i<3;i++){
                addMacAddress();
            }
        }
    }

    private void setListener() {
        tvAddTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMacAddress();
            }
        });
        tvCommitTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMacAddress();
            }
        });
    }

    /**
     * Builds the same row layout as setDate but leaves it empty; both the add button and the
     * empty-model default use it.
     */
    private void addMacAddress() {
        final View view = mInflater.inflate(R.layout.layout_add_mac_address, llMac, false);
        TextView tvMacDel = (TextView)view.findViewById(R.id.tv_mac_del);
        tvMacDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMac.removeView(view);
            }
        });
        llMac.addView(view);
    }

    public void updateMacAddress() {
        StringBuilder sb = new StringBuilder();
        // Rows are read in display order, so the saved list keeps the user's order; blank rows are
        // skipped rather than rejected.
        for (int i = 0; i < llMac.getChildCount(); i++) {
            View view = llMac.getChildAt(i);
            EditText etActivityMac = (EditText) view.findViewById(R.id.et_activity_mac);
            String mac = etActivityMac.getText().toString();
            if (!TextUtils.isEmpty(mac)) {
                if (ActivityUtils.isValidMacAddress(mac)) {
                    sb.append(mac);
                    sb.append(";");
                }else {
                    // A single invalid entry aborts the whole commit, so no request is sent.
                    ToastUtils.showToast(context,getString(R.string.my_activity_error_mac));
                    return;
                }
            }
        }
        if (!TextUtils.isEmpty(sb)) {
            // Drops the trailing separator, e.g. "A;B;" becomes "A;B"; this branch runs only when
            // sb is non-empty, so length - 1 is never negative.
            macAddress = sb.delete(sb.length() - 1, sb.length()).toString();
        }else {
            // All rows blank or removed: nothing is sent.
            ToastUtils.showToast(context, getString(R.string.my_activity_empty_mac));
            return;
        }
        // Sends the activity id and the joined list, not the individual rows.
        OkHttpUtils.getWithToken().url(CommConstants.UPDATE_MAC_ADDRESS)
                .addParams("activityId", bdoActivityMo.getId())
                .addParams("macAddress", macAddress)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                DialogUtils.getInstants().dismiss();
                String message = e.getMessage();
                try {
                    // The exception message is read as a JSON body and its "message" field shown;
                    // if it cannot be read that way, the catch shows the generic update-failed
                    // toast instead.
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(message);
                    if (jsonObject.getString("message") != null) {
                        ToastUtils.showToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    ToastUtils.showToast(context, getString(R.string.my_activity_update_failed));
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {
                DialogUtils.getInstants().dismiss();
                // The reply is mapped onto BaseModel and isOk decides success; a null model shows
                // nothing and leaves the screen open.
                BaseModel baseModel = com.alibaba.fastjson.JSONObject.parseObject(response, BaseModel.class);
                if (baseModel != null) {
                    if (baseModel.isOk()) {
                        ToastUtils.showToast(context, getString(R.string.save_succeed));
                        Intent intent = new Intent();
                        // The caller receives the joined ";"-separated list under "macAddress".
                        intent.putExtra("macAddress", macAddress);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseModel.getMessage());
                    }
                }

            }
        });
    }

}
