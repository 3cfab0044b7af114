/*
 * Lets the user choose and order up to twelve apps for a common list, using two lists passed in
 * the launching intent. onCreate wires the views, then initData strips from the full list every
 * app already in the common list and hands both lists to setAdapter. Tapping a grid cell moves
 * that app between the two lists and refreshes both grids. Tapping the top-right text posts the
 * common list's current order to the server, and the screen closes only if the server accepts it.
 */
package com.ixvenor.EOP.module.workbench.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.widget.CusGridView;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.workbench.adapter.GridViewAdapter;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.ixvenor.EOP.view.DragGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

public class WokTableDragListActivity extends BaseActivity {
    DragGridView dragGridView;
    CusGridView allDragGridView;
    GridViewAdapter dragAdapter;
    ImageView mTopLeftImage;
    TextView mTopTitle;
    ImageView topRight;
    GridViewAdapter allDragAdapter;
    /**
     * The tap handlers change these two lists in place and then notify both adapters. initData
     * replaces them with the lists from the intent extras.
     */
    List<WorkTable> everydayWorkTables = new ArrayList<WorkTable>();
    List<WorkTable> allWorkTables = new ArrayList<WorkTable>();

    boolean isAdd = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktable_list);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mTopTitle = (TextView) findViewById(R.id.common_top_title);
        // The top-right text label is the save trigger. The image button in the same corner is
        // hidden below.
        TextView tvTopRight = (TextView) findViewById(R.id.tv_common_top_right);
        mTopLeftImage = (ImageView) findViewById(R.id.common_top_left);
        topRight = (ImageView) findViewById(R.id.common_top_right);
        dragGridView = ((DragGridView) findViewById(R.id.dragGridView));
        allDragGridView = (CusGridView) findViewById(R.id.all_dragGridView);
        topRight.setVisibility(View.GONE);
        mTopTitle.setText(getString(R.string.everyday_work_setting));
        mTopLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvTopRight.setText(getString(R.string.complete));
        tvTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCommonApps();
            }
        });
    }

    /**
     * Builds {"commonAppList":[{"appId":..,"sort":n},...]}, where sort is the one-based position
     * in the common grid. For example, three apps send sort values 1, 2 and 3. An empty list sends
     * an empty array.
     */
    private void saveCommonApps() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < everydayWorkTables.size(); i++) {
            WorkTable table = everydayWorkTables.get(i);
            JSONObject object = new JSONObject();
            object.put("appId", table.getId());
            object.put("sort", i + 1);
            array.add(object);
        }
        json.put("commonAppList", array);
        HttpManager.postJsonWithToken(CommConstants.URL_SAVE_COMMON_APPS, json.toJSONString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network error is logged and toasted like a refused save; the screen stays open.
                e.printStackTrace();
                ToastUtils.showToast(context, getString(R.string.work_drag_save_failed));
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject resultJson = JSON.parseObject(response);
                // Only a parsed reply whose integer "code" is 0 counts as success. A null parse or
                // any other code shows the failure toast and keeps the screen open.
                if (null != resultJson && resultJson.getIntValue("code") == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.jiuzhou.platform.table.everyday");
                    // The application-wide broadcast goes out before the screen closes, so
                    // listeners hear of the save even though this activity is finishing.
                    BaseApplication.getInstance().sendBroadcast(intent);
                    onBackPressed();
                } else {
                    ToastUtils.showToast(context, getString(R.string.work_drag_save_failed));
                }
            }
        });
    }

    private void initData() {
        // Both lists come from serializable extras. Only the common list falls back to an empty
        // list when its extra is missing.
        allWorkTables = (List<WorkTable>) getIntent().getSerializableExtra("allWorkTable");

        everydayWorkTables = (List<WorkTable>) getIntent().getSerializableExtra("common");
        if (everydayWorkTables == null)
            everydayWorkTables = new ArrayList<WorkTable>();
        // drop apps that are already in the common list from the full list
        for (WorkTable commonApp : everydayWorkTables) {
            // For each common app, only the first entry with the same id is removed. The break
            // also leaves the inner loop right after the list changes, so iteration never
            // continues over the modified list.
            for (WorkTable app : allWorkTables) {
                if (commonApp.getId().equals(app.getId())) {
                    allWorkTables.remove(app);
                    break;
                }
            }
        }
        setAdapter();
    }

    private void setAdapter() {
        dragAdapter = new GridViewAdapter(context, everydayWorkTables, "del");
        dragGridView.setAdapter(dragAdapter);
        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                WorkTable item;
                // Tapping an app in the common grid moves it to the end of the full list. The apps
                // after it shift up one place, which changes their sort values on the next save.
                item = (WorkTable) dragAdapter.getItem(position);
                if (position == -1)
                    return;
                allWorkTables.add(item);
                everydayWorkTables.remove(item);
                dragAdapter.notifyDataSetChanged();
                allDragAdapter.notifyDataSetChanged();
            }
        });

        allDragAdapter = new GridViewAdapter(context, allWorkTables, "add");
        allDragGridView.setAdapter(allDragAdapter);
        allDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                if (position == -1)
                    return;
                // The common list is capped at twelve. Once it holds twelve apps, further
                // additions are refused with a toast.
                if (everydayWorkTables.size() >= 12) {
                    ToastUtils.showToast(context, getString(R.string.work_drag_count));
                    return;
                }
                // The picked app goes to the end of the common list, so it gets the highest sort
                // value on save.
                everydayWorkTables.add((WorkTable) allDragAdapter.getItem(position));
                // getItem is read again before either adapter is notified, so it returns the same
                // object that was just added, and that object is removed from the full list.
                allWorkTables.remove(allDragAdapter.getItem(position));
                dragAdapter.notifyDataSetChanged();
                allDragAdapter.notifyDataSetChanged();
            }
        });
    }
}
