/*
 * Shows one type of the user's activities in a pull-to-refresh list, and lets the user search them
 * in a second list for the results. The type comes from the fragment arguments and is sent with
 * every request to the activity-list endpoint. The main list pages by a cutTime cursor taken from
 * the last item of each page. Search pages by a comma-joined cursor built from that item's order
 * values. Each response is appended to its own backing list and handed to an adapter created on
 * first use. Tapping a row opens the create or the detail screen, and a successful result reloads
 * the main list.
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
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.widget.xlistview.XListView;
import com.ixvenor.EOP.base.BaseFragment;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesDetailActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOCreateActivitiesActivity;
import com.ixvenor.EOP.module.bdoActivity.adapter.BDOActivitiesAdapter2;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivityMo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Both XListViews share one layout and only one is visible at a time; the search box and its clear
 * button switch between them.
 */
public class MyActivitiesFragment2 extends BaseFragment {
    private XListView listView;
    private BDOActivitiesAdapter2 adapter;
    private XListView searchList;
    private BDOActivitiesAdapter2 searchAdapter;
    /**
     * Backing list for search results; responses are appended, and it is cleared only when a new
     * keyword is entered or the search list is refreshed.
     */
    private  ArrayList<BDOActivityMo> searchResultList = new ArrayList<>();
    private String activitiesType;
    private LinearLayout searchBar;
    private EditText searchText;
    private ImageView searchClear;
    /**
     * Backing list for the main list; refresh clears it, refreshDate replaces it with a new list,
     * and each page response appends to it.
     */
    private ArrayList<BDOActivityMo> bdoActivityMoList = new ArrayList<>();

    /**
     * Holds the cutTime of the last item of the latest non-empty page, sent as the cutTime
     * parameter on load-more.
     */
    private String limitValue;   //我发起/我改进/我发表的 listView 数据偏移值
    private StringBuilder searchLimitValue;   //search分页
    private String searchKeyword;    //搜索关键字
    private InputMethodManager inputmanger;
    private ImageView ivEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is stored in mRootView before the base call, so it is already set
        // when super.onCreateView runs.
        mRootView = inflater.inflate(R.layout.fragment_my_activities, null, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type stored by newInstance; it is sent as the type parameter on every request
        // and decides which screen a tapped row opens.
        activitiesType = getArguments().getString("ActivitiesType");
        // Fetched once and used to hide the soft keyboard after a search or a clear.
        inputmanger = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initViews() {
        listView = (XListView) findViewById(R.id.activities_listView);
        searchBar= (LinearLayout) findViewById(R.id.search_bar);
        searchText= (EditText) findViewById(R.id.search_key);
        searchText.setHint(R.string.my_activity_search_hint);

        searchClear= (ImageView) findViewById(R.id.search_clear);
        ivEmpty= (ImageView) findViewById(R.id.iv_activity_empty);
        searchList= (XListView) findViewById(R.id.search_list);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search switches back to the main list. The old search results stay
                // in searchResultList until the next search.
                searchText.setText("");
                searchClear.setVisibility(View.INVISIBLE);
                inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                listView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
                ivEmpty.setVisibility(View.GONE);
            }
        });
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one Enter press starts exactly one search. Returning
                // false lets the key event continue.
                if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){    //修改回车键功能; 搜索搜索
                    searchKeyword=searchText.getText().toString();
                    if(StringUtils.notEmpty(searchKeyword)){
                        searchClear.setVisibility(View.VISIBLE);
                        searchList.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        // A new keyword starts a fresh result list with load-more on, because
                        // search responses are appended to searchResultList.
                        searchResultList.clear();
                        searchList.setPullLoadEnable(true);
                        searchData("",searchKeyword);
                    }else{
                        // An empty keyword only restores the main list and sends no request.
                        searchClear.setVisibility(View.INVISIBLE);
                        searchList.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        ivEmpty.setVisibility(View.GONE);
                    }
                    // The keyboard is hidden on every Enter press, whether or not a search was
                    // started.
                    inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
                return false;
            }
        });
    }
    /**
     * Stores the type under the ActivitiesType key that onCreate reads; the same key is reused as
     * the Intent extra when a row is opened.
     */
    public static MyActivitiesFragment2 newInstance(String activityType){
        MyActivitiesFragment2 myFragment = new MyActivitiesFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("ActivitiesType",activityType);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    protected void initDatas() {
        // The first page is requested with an empty cursor, which getActivityList turns into the
        // current time.
        getActivityList("");
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the backing list first because responses are appended, and
                // re-enables load-more since an earlier empty page may have switched it off.
                bdoActivityMoList.clear();
                listView.setPullLoadEnable(true);
                getActivityList("");
            }

            @Override
            public void onLoadMore() {
                // Continues from the cutTime saved from the last loaded page.
                getActivityList(limitValue.toString());
            }
        });
        searchList.setPullRefreshEnable(true);
        searchList.setPullLoadEnable(true);
        searchList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                searchResultList.clear();
                searchList.setPullLoadEnable(true);
                // Re-runs the keyword saved when Enter was last pressed, starting from the first
                // page.
                searchData("",searchKeyword);
            }

            @Override
            public void onLoadMore() {
                // Sends the comma-joined order values kept from the last search page.
                searchData(searchLimitValue.toString(),searchKeyword);
            }
        });
    }

    /**
     * Reloads the main list from the first page; the fresh list reaches the existing adapter
     * through setData once the response arrives.
     */
    public void refreshDate() {
        bdoActivityMoList = new ArrayList<>();
        listView.setPullLoadEnable(true);
        getActivityList("");
    }

    /**
     * Nothing is reloaded on resume; reloads come from pull gestures and from onActivityResult.
     */
    @Override
    protected void resumeDatas() {

    }
    /**
     * Builds the adapter and its click handler on the first call and afterwards only passes new
     * data. A response that arrives while the fragment is not added is dropped before any view
     * work, since the adapter and the click handler both need getActivity().
     */
    private void setAdapter(ArrayList<BDOActivityMo> bdoActivityMoList) {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (adapter == null) {
            adapter = new BDOActivitiesAdapter2(getActivity(),activitiesType);
            adapter.setData(bdoActivityMoList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BDOActivityMo item = (BDOActivityMo) parent.getAdapter().getItem(position);
                    Intent intent;
                    // Rows open the editor when the list is drafts, or when it is the create list
                    // and the item has expire "0" and a status other than "R"; every other row
                    // opens the detail screen. Example: a create item with expire "0" and status
                    // "R" goes to the detail screen.
                    if((activitiesType.equals("create") && item.getExpire().equals("0") && !item.getStatus().equals("R")) || activitiesType.equals("draft") ){
                        intent= new Intent(getActivity(),BDOCreateActivitiesActivity.class);
                        intent.putExtra("ActivitiesType",activitiesType);
                    }else{
                        intent= new Intent(getActivity(),BDOActivitiesDetailActivity.class);
                        intent.putExtra("ActivitiesType",activitiesType);
                    }
                    // Position counts the pull-to-refresh header row, so the raw adapter is
                    // indexed at position-1; the item read above comes from the
                    // wrapping list adapter, which still includes the header.
                    intent.putExtra("bdoActivityMo",adapter.getItem(position-1));
                    // The request is started through the host activity with
                    // ACTIVITIES_REFRESH_CODE, the code that onActivityResult below checks before
                    // reloading.
                    getActivity().startActivityForResult(intent,BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE);
                }
            });
      } else {
            adapter.setData(bdoActivityMoList);
        }
    }
    /**
     * Same setup on first use as setAdapter, for the search list and its own adapter.
     */
    private void setSearchAdapter(ArrayList<BDOActivityMo> data) {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (searchAdapter == null) {
            searchAdapter = new BDOActivitiesAdapter2(getActivity(),activitiesType);
            searchAdapter.setData(data);
            searchList.setAdapter(searchAdapter);
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Both the item and the extra are read from the search adapter at position-1,
                    // skipping the header row that position counts.
                    BDOActivityMo item = searchAdapter.getItem(position-1);
                    Intent intent;
                    if((activitiesType.equals("create") && item.getExpire().equals("0") && !item.getStatus().equals("R")) || activitiesType.equals("draft") ){
                        intent= new Intent(getActivity(),BDOCreateActivitiesActivity.class);
                        intent.putExtra("ActivitiesType",activitiesType);
                    }else{
                        intent= new Intent(getActivity(),BDOActivitiesDetailActivity.class);
                        intent.putExtra("ActivitiesType",activitiesType);
                    }
                    intent.putExtra("bdoActivityMo",searchAdapter.getItem(position-1));
                    getActivity().startActivityForResult(intent,BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE);
                }
            });
        } else {
            searchAdapter.setData(data);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the refresh request code reloads, and only the main list; the search
        // list keeps its results.
        if(resultCode==Activity.RESULT_OK && requestCode==BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE){
            refreshDate();
        }
    }

    /**
     * 获取活动列表
     * @param limitValues  分页偏移量
     */
    private void getActivityList(final String limitValues){
        String cutTime;
        // An empty cursor marks a first page, and the current time in milliseconds is sent as
        // cutTime; otherwise the caller's cursor is sent as it is.
        if(StringUtils.empty(limitValues)){
            cutTime=String.valueOf(Calendar.getInstance().getTimeInMillis()); //获取从刷新开始往后取数据
        }else
            cutTime=limitValues;
        // The main list is fetched with GET, while searchData posts to the same URL and adds
        // searchKey.
        OkHttpUtils.getWithToken()
                .url(CommConstants.URL_ACTIVITY_LIST)
                .addParams("type",activitiesType)
                .addParams("cutTime",cutTime)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // Which indicator to stop depends on whether this was a first page, with
                        // an empty cursor, or a load-more.
                        if(StringUtils.empty(limitValues)) {
                            listView.stopRefresh();
                        }else{
                            listView.stopLoadMore();
                        }
                        // The toast needs an attached fragment; the list calls above run
                        // regardless.
                        if(isAdded()) ToastUtils.showToast(getActivity(), R.string.load_fail);
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                         BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
                        if(baseModel!=null){
                            if (baseModel.isOk()){
                                // The data field is turned back into text and parsed as an array
                                // of activity items.
                                List<BDOActivityMo> list = JSONObject.parseArray(baseModel.getData().toString(), BDOActivityMo.class);
                                if(list.size()>0){
                                    bdoActivityMoList.addAll(list);
                                    BDOActivityMo bdoActivityMo = list.get(list.size() - 1);
                                    // The cursor for the next load-more is the cutTime of the last
                                    // item on this page.
                                    limitValue = bdoActivityMo.getCutTime();
                                    ivEmpty.setVisibility(View.GONE);
                                }else
                                listView.setPullLoadEnable(false);
                                // The whole accumulated list is passed each time, not just the new
                                // page.
                                setAdapter(bdoActivityMoList);
                                if(StringUtils.empty(limitValues)) {
                                    listView.stopRefresh();
                                }else{
                                    listView.stopLoadMore();
                                }
                            }else
                                ToastUtils.showToast(getActivity(), baseModel.getMessage());
                        }
                    }
                });
    }
    /**
     * 搜索
     * @param limitValues    分页偏移量
     * @param searchKey      搜索关键字
     */
    private void searchData(final String limitValues,String searchKey){
        // The search cursor is rebuilt on every call. Load-more therefore always sends the cursor
        // from the latest non-empty response, or the one put back after a failure; after an empty
        // page it stays empty, but load-more is switched off by then.
        searchLimitValue=new StringBuilder();
        OkHttpUtils.postWithToken()
                .url(CommConstants.URL_ACTIVITY_LIST)
                .addParams("type",activitiesType)
                .addParams("cutTime",limitValues)
                .addParams("searchKey",searchKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // The cursor sent is kept, so that a retried load-more asks for the same page.
                        searchLimitValue=new StringBuilder(limitValues);
                        if(TextUtils.isEmpty(limitValues)) {
                            searchList.stopRefresh();
                        }else{
                            searchList.stopLoadMore();
                        }
                        if(isAdded()) ToastUtils.showToast(getActivity(), R.string.load_fail);
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                        BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
                        if(baseModel!=null){
                            if (baseModel.isOk()){
                                List<BDOActivityMo> list = JSONObject.parseArray(baseModel.getData().toString(), BDOActivityMo.class);
                                if(list.size()>0){
                                    searchResultList.addAll(list);
                                    BDOActivityMo bdoActivityMo = list.get(list.size() - 1);
                                    // Joins the last item's order values into the next cursor.
                                    // Values {"5","12"} are appended as "5,12,", and the trailing
                                    // comma is then deleted, giving "5,12".
                                    String[] orderValues = bdoActivityMo.getOrderValues();
                                    for(String values:orderValues){
                                        searchLimitValue.append(values);
                                        searchLimitValue.append(",");
                                    }
                                    searchLimitValue.delete(searchLimitValue.length()-1,searchLimitValue.length());
                                    ivEmpty.setVisibility(View.GONE);
                                }else
                                 searchList.setPullLoadEnable(false);
                                setSearchAdapter(searchResultList);
                                if(TextUtils.isEmpty(limitValues)) { //刷新操作
                                    if(list.size()<=0){// 搜索结果为空则显示"ivEmpty"提示
                                        ivEmpty.setVisibility(View.VISIBLE);
                                    }
                                    searchList.stopRefresh();
                                    // Records the current date and time as the search list's last
                                    // refresh time.
                                    searchList.setRefreshTime(DateUtils.date2Str(new Date()));
                                }else{
                                    searchList.stopLoadMore();
                                }
                            }else
                                 ToastUtils.showToast(getActivity(), baseModel.getMessage());
                            }
                    }
                });

    }
}
