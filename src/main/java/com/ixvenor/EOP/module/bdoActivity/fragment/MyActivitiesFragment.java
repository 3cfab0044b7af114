/*
 * Shows a paged list of activities for the type passed in the fragment arguments, and a second
 * list of search results that takes its place while a keyword is active. The two lists run side by
 * side and never share data. getActivityList fills bdoActivityMoList, adapter and listView.
 * searchData fills searchResultList, searchAdapter and searchList. Both share the empty-state
 * image ivEmpty. Each request sends a cursor made from the order values of the last item already
 * loaded, and an empty cursor asks for the first page. Tapping a row opens a create or detail
 * screen, and an OK result from it reloads the main list.
 */
package com.ixvenor.EOP.module.bdoActivity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.widget.xlistview.XListView;
import com.ixvenor.EOP.base.BaseFragment;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesDetailActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOCreateActivitiesActivity;
import com.ixvenor.EOP.module.bdoActivity.adapter.BDOActivitiesAdapter;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivityMo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

/**
 * 活动列表（含草稿）及搜索结果的 fragment
 */

public class MyActivitiesFragment extends BaseFragment {

    private BDOActivitiesAdapter adapter;
    private XListView listView;
    /**
     * Collects every page loaded so far, appended in order; it is the same instance given to the
     * adapter, so it must be cleared or replaced before a fresh first page is requested.
     */
    private ArrayList<BDOActivityMo> bdoActivityMoList = new ArrayList<BDOActivityMo>();
    /**
     * Read from the arguments in onCreate; sent as the request's type and compared with "draft" to
     * choose which screen a tap opens.
     */
    private String activitiesType;
    /**
     * Cursor for the main list's next page, holding the comma-joined order values of the last item
     * received; it is replaced at the start of every getActivityList call.
     */
    private StringBuilder limitValue;
    private InputMethodManager inputmanger;
    private LinearLayout searchBar;
    private EditText searchText;
    private ImageView searchClear;
    private XListView searchList;
    private ImageView ivEmpty;
    /**
     * Cursor for the search list, kept the same way as limitValue but only by searchData.
     */
    private StringBuilder searchLimitValue;
    private ArrayList<BDOActivityMo> searchResultList = new ArrayList<>();
    /**
     * Kept after Enter so that pull-to-refresh and load-more on the search list repeat the same
     * query.
     */
    private String searchKeyword;
    private BDOActivitiesAdapter searchAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is stored in mRootView before the base class's onCreateView runs.
        mRootView = inflater.inflate(R.layout.fragment_my_activities, null, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are set only by newInstance, so creating the fragment any other way leaves
        // getArguments() null and this line throws.
        activitiesType = getArguments().getString("ActivitiesType");
        inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initViews() {
        listView = (XListView)findViewById(R.id.activities_listView);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchText = (EditText) findViewById(R.id.search_key);
        searchText.setHint(R.string.my_activity_search_hint);
        searchClear = (ImageView) findViewById(R.id.search_clear);
        ivEmpty = (ImageView) findViewById(R.id.iv_activity_empty);
        searchList = (XListView) findViewById(R.id.search_list);
        // Leaving search keeps searchResultList and the search adapter as they are; the main list
        // is shown again without being reloaded.
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                searchClear.setVisibility(View.INVISIBLE);
                inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0); // 收起键盘
                listView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
                ivEmpty.setVisibility(View.GONE);
            }
        });

        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter runs a search, so one press sends one request;
                // returning false lets the EditText handle the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchKeyword = searchText.getText().toString();
                    // A non-empty keyword switches to the search list; otherwise the view falls
                    // back to the main list and hides the empty image.
                    if (StringUtils.notEmpty(searchKeyword)) {
                        searchClear.setVisibility(View.VISIBLE);
                        searchList.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        // A new search starts from empty results with load-more on, and the empty
                        // cursor requests the first page.
                        searchResultList.clear();
                        searchList.setPullLoadEnable(true);
                        searchData("", searchKeyword);
                    } else {
                        searchClear.setVisibility(View.INVISIBLE);
                        searchList.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        ivEmpty.setVisibility(View.GONE);
                    }

                    inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0); // 收起键盘
                }
                return false;
            }
        });
    }

    /**
     * Puts the type under the same "ActivitiesType" key that onCreate reads back.
     */
    public static MyActivitiesFragment newInstance(String activityType){
        MyActivitiesFragment myFragment = new MyActivitiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ActivitiesType",activityType);
        myFragment.setArguments(bundle);
        return  myFragment;
    }

    @Override
    protected void initDatas() {
        // The first page is requested here, and its response arrives asynchronously after the
        // listeners below are installed.
        getActivityList("");
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing first stops the new first page from being appended after old rows;
                // load-more is switched back on because an earlier empty page may have turned it
                // off.
                bdoActivityMoList.clear();
                listView.setPullLoadEnable(true);
                getActivityList("");
            }

            @Override
            public void onLoadMore() {
                // Sends the cursor built from the last non-empty page, for example "15,37", so the
                // server continues after that item.
                getActivityList(limitValue.toString());
            }
        });

        searchList.setPullRefreshEnable(true);
        searchList.setPullLoadEnable(true);
        searchList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Same reset as the main list, but with the remembered searchKeyword.
                searchResultList.clear();
                searchList.setPullLoadEnable(true);
                searchData("", searchKeyword);
            }

            @Override
            public void onLoadMore() {
                searchData(searchLimitValue.toString(),searchKeyword);
            }
        });
    }

    /**
     * Swaps in a new empty list instead of clearing the old one; the next successful response
     * hands the new list to the adapter through setAdapter.
     */
    public void refreshDate() {
        bdoActivityMoList =  new ArrayList<BDOActivityMo>();
        listView.setPullLoadEnable(true);
        getActivityList("");
    }


    @Override
    protected void resumeDatas() {

    }

    private void setAdapter(ArrayList<BDOActivityMo> list) {
        // Skips the update when the fragment is no longer attached, since the adapter and the
        // click handler both need getActivity().
        if (!isAdded() || isDetached()) {
            return;
        }
        // The adapter and its click listener are created once; later pages only pass the grown
        // list to setData.
        if (adapter == null) {
            adapter = new BDOActivitiesAdapter(getActivity());
            adapter.setData(list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    // Draft items reopen the create screen, and the type extra is only added for
                    // the detail screen.
                    if (activitiesType.equals("draft")) {
                        intent = new Intent(getActivity(), BDOCreateActivitiesActivity.class);
                    } else {
                        intent = new Intent(getActivity(), BDOActivitiesDetailActivity.class);
                        intent.putExtra("ActivitiesType",activitiesType);
                    }
                    // The click position is reduced by one before lookup, so the row at position 1
                    // maps to item 0.
                    intent.putExtra("bdoActivityMo", adapter.getItem(position - 1));
                    // The request code that onActivityResult checks before reloading.
                    getActivity().startActivityForResult(intent, BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE);
                }
            });
        } else {
            adapter.setData(list);
        }
    }

    /**
     * Mirrors setAdapter for the search list, with its own adapter created once.
     */
    private void setSearchAdapter(ArrayList<BDOActivityMo> list) {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (searchAdapter == null) {
            searchAdapter = new BDOActivitiesAdapter(getActivity());
            searchAdapter.setData(list);
            searchList.setAdapter(searchAdapter);
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    if (activitiesType.equals("draft")) {
                        intent = new Intent(getActivity(), BDOCreateActivitiesActivity.class);
                    } else {
                        intent = new Intent(getActivity(), BDOActivitiesDetailActivity.class);
                        intent.putExtra("ActivitiesType",activitiesType);
                    }
                    // Same one-row shift as the main list; the result again comes back under
                    // ACTIVITIES_REFRESH_CODE.
                    intent.putExtra("bdoActivityMo", searchAdapter.getItem(position - 1));
                    getActivity().startActivityForResult(intent, BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE);
                }
            });
        } else {
            searchAdapter.setData(list);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the main list reloads on an OK result; search results shown at that time stay as
        // they were. Because the request was started from the host activity, this runs only if
        // that activity passes the result on.
        if (resultCode == Activity.RESULT_OK && requestCode == BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE) {
            refreshDate();
        }
    }

    private void getActivityList(final String limitValues) {
        // The cursor is reset before each request and rebuilt only from the last item of a
        // non-empty page, or put back after a failure. After an empty page it stays empty, and
        // load-more is switched off.
        limitValue = new StringBuilder();

        // GET request with the stored user id, the activity type and the cursor; an empty cursor
        // marks a refresh of the first page.
        OkHttpUtils.getWithToken().url(CommConstants.URL_ACTIVITY_LIST)
                .addParams("userId", MFSPHelper.getString("userId"))
                .addParams("type", activitiesType)
                .addParams("limitValues", limitValues)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // The cursor sent is kept, so that a retried load-more asks for the same page.
                limitValue = new StringBuilder(limitValues);
                // The cursor sent tells which indicator to stop: empty means the pull-to-refresh
                // header, otherwise the load-more footer.
                if (TextUtils.isEmpty(limitValues)) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }
                // The toast is shown only while attached, since getActivity() is needed for it.
                if (isAdded()) ToastUtils.showToast(getActivity(), R.string.load_fail);
            }


            @Override
            public void onResponse(String response) throws JSONException {
                BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
                if (baseModel != null) {
                    if (baseModel.isOk()) {
                        // The data payload is turned back into a string and parsed as a list of
                        // activities.
                        List<BDOActivityMo> list = JSONObject.parseArray(baseModel.getData().toString(), BDOActivityMo.class);
                        if (list.size() > 0){
                            bdoActivityMoList.addAll(list);
                            // Builds the next cursor from the last item: order values ["15","37"]
                            // give "15,37," and removing the final character leaves "15,37".
                            BDOActivityMo bdoActivityMo = list.get(list.size() - 1);
                            String[] orderValues = bdoActivityMo.getOrderValues();
                            for (String values:orderValues){
                                limitValue.append(values);
                                limitValue.append(",");
                            }
                            limitValue = limitValue.delete(limitValue.length() - 1,limitValue.length());
                            ivEmpty.setVisibility(View.GONE);

                        }else{
                            // An empty page means there is nothing further, so load-more is turned
                            // off until a refresh turns it on again.
                            listView.setPullLoadEnable(false);
                        }
                        // The adapter is updated even when the page is empty, so a refresh that
                        // returns nothing still shows an empty list.
                        setAdapter(bdoActivityMoList);
                        // The empty image appears only when the first page itself is empty; an
                        // empty later page keeps the rows already loaded.
                        if (TextUtils.isEmpty(limitValues)) {
                            if (list.size() <= 0){
                                ivEmpty.setVisibility(View.VISIBLE);
                            }
                            listView.stopRefresh();
                            listView.setRefreshTime(DateUtils.date2Str(new Date()));
                        } else {
                            listView.stopLoadMore();
                        }
                    } else {
                        // A response the server marks as not OK shows its message and changes
                        // neither the list nor the cursor.
                        ToastUtils.showToast(getActivity(), baseModel.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same paging as getActivityList, but sent as a POST with the extra searchKey and the user id
     * from the login configuration, and it writes only to the search list's state.
     */
    private void searchData(final String limitValues ,final String searchKey) {
        searchLimitValue = new StringBuilder();

        OkHttpUtils.postWithToken().url(CommConstants.URL_ACTIVITY_LIST)
                .addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
                .addParams("type", activitiesType)
                .addParams("limitValues", limitValues)
                .addParams("searchKey",searchKey)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // Puts back the cursor that was sent, so a retried load-more asks for the same
                // search page.
                searchLimitValue = new StringBuilder(limitValues);
                if (TextUtils.isEmpty(limitValues)) {
                    searchList.stopRefresh();
                } else {
                    searchList.stopLoadMore();
                }
                if (isAdded()) ToastUtils.showToast(getActivity(), R.string.load_fail);
            }


            @Override
            public void onResponse(String response) throws JSONException {
                BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
                if (baseModel != null) {
                    if (baseModel.isOk()) {
                        List<BDOActivityMo> list = JSONObject.parseArray(baseModel.getData().toString(), BDOActivityMo.class);
                        if (list.size() > 0){
                            searchResultList.addAll(list);
                            // Cursor building is the same as for the main list, written into
                            // searchLimitValue.
                            BDOActivityMo bdoActivityMo = list.get(list.size() - 1);
                            String[] orderValues = bdoActivityMo.getOrderValues();
                            for (String values:orderValues){
                                searchLimitValue.append(values);
                                searchLimitValue.append(",");
                            }
                            searchLimitValue = searchLimitValue.delete(searchLimitValue.length() - 1, searchLimitValue.length());
                            ivEmpty.setVisibility(View.GONE);

                        }else{
                            // Turns off load-more on the search list only; the main list's setting
                            // is untouched.
                            searchList.setPullLoadEnable(false);
                        }
                        setSearchAdapter(searchResultList);
                        if (TextUtils.isEmpty(limitValues)) {
                            if (list.size() <= 0){
                                // ivEmpty is shared with the main list, so an empty first search
                                // page shows the same empty image.
                                ivEmpty.setVisibility(View.VISIBLE);
                            }
                            searchList.stopRefresh();
                            searchList.setRefreshTime(DateUtils.date2Str(new Date()));
                        } else {
                            searchList.stopLoadMore();
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), baseModel.getMessage());
                    }
                }
            }
        });
    }

}
