/*
 * Shows an organization tree one level at a time: a breadcrumb strip of ancestor orgs, a list of
 * the users and child orgs under the current pId, a search mode that swaps the list for results,
 * and a strip of chips for the users selected in OrgActivity.orgCheckedMap. Navigation always goes
 * through reSetPid, which rebuilds the breadcrumb (possibly changing pId) and then refills the
 * shared node list from UserDao. On creation it syncs the local org database: a delta download
 * keyed by the stored lastSyncTime, falling back to wiping the database and doing a full download,
 * then the delta again. Network callbacks report back through handler message codes. Selection
 * changes from both adapters arrive through onCheckedChangeListener, which keeps the chips and
 * checkedIds in the same order.
 */
package com.briroza.platform.common.module.organization.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.common.R;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.TokenBean;
import com.briroza.platform.common.listener.OnCheckedChangeListener;
import com.briroza.platform.common.module.chatpermission.entities.ChatPermissionVO;
import com.briroza.platform.common.module.grade.entities.GradeLevelVO;
import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.organization.adapter.Org2Adapter;
import com.briroza.platform.common.module.organization.adapter.SearchResultAdapter;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.utils.ZipUtils;
import com.briroza.platform.framework.view.tree.BdoManage;
import com.briroza.platform.framework.view.tree.Node;
import com.briroza.platform.framework.widget.UserLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Must be hosted by OrgActivity: onCreate and initView cast the activity to it, so any other host
 * throws ClassCastException.
 */
public class Org2Fragment extends Fragment {
    /**
     * Message codes handled by the handler; 6 shows a success toast and re-runs the sync, 7 shows
     * a failure toast.
     */
    public static final int REFRESH_FAILD = 7;
    public static final int REFRESH_SUCCESS = 6;
    private LinearLayout ll_org;
    private HorizontalScrollView scroll_view;
    private ListView listView;
    private OrgActivity parentActivity;
    /**
     * Raw ancestor-id string for the current pId as returned by UserDao; setOrgLayout slices and
     * splits it into crumbs.
     */
    private String parentIdsStr;
    private ImageView iv_search;
    /**
     * Created by iniHandler in onCreate before initData, because the sync callbacks post to it.
     */
    protected Handler handler;

    private String isFromOrg = ""; //是否来自于Org模块的跳转
    private String actionStr = "";//Org模块接收的action
    private LinearLayout checked_layout;
    private HorizontalScrollView checked_scrollView;
    private EditText checked_edittext;
    private LinearLayout ll_checked;
    private ImageView checked_clear;
    private EditText searchText;
    private ImageView searchClear;
    private LinearLayout searchBar;
    private ListView searchOrgList;
    private LinearLayout searchView;
    private List<String> positionNames;
    /**
     * Current search results. The search list's click handler indexes it by position, so it must
     * be the same list given to searchOrgAdapter through setUserInfos.
     */
    private List<Node> tempFriendList = new ArrayList<Node>();
    private InputMethodManager inputmanger;
    private UserDao userDao;
    /**
     * Id of a node to scroll to once a sync finishes (handler cases 2 and 11); read from the
     * intent and may be null.
     */
    private String nodeId = "";
    /**
     * Id of the org whose children are shown. "1" is the root: lastOrg finishes the activity
     * there, and setOrgLayout falls back to it when no ancestors are known.
     */
    private String pId = "";
    private Org2Adapter adapter;
    /**
     * Handed to Org2Adapter by reference; reSetPid clears and refills this same list so the
     * adapter sees the new level after notifyDataSetChanged.
     */
    private List<Node> nodes = new ArrayList<>();

    /**
     * Parallel to the children of checked_layout: the id at index i belongs to the chip at index
     * i, which is how removeUser finds the chip to remove. Every add or remove must touch both
     * together.
     */
    private List<String> checkedIds = new ArrayList<>();
    /**
     * Kept so a new pre-draw listener can replace the previous one instead of stacking on the
     * observer.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private SearchResultAdapter searchOrgAdapter;

    //构建一个选择监听器
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        // Delegates to addCheckUser, which appends the id and its chip to the strip.
        @Override
        public void addUser(String id) {
            Org2Fragment.this.addCheckUser(id);
        }

        // Callers such as the chip click handler remove the id from orgCheckedMap before calling,
        // so an empty map here means the last selection just went.
        @Override
        public void removeUser(String id) {
            //两种状态：是否清空完成
            if (OrgActivity.orgCheckedMap.size()==0){
                //全部取消   需要刷新页面一次
                if ("Y".equalsIgnoreCase(isFromOrg) || "forward".equalsIgnoreCase(actionStr)) {
                    // In org and forward modes the chip strip hides again once empty, and any
                    // search view collapses back to the tree list so it reflects the cleared
                    // checks.
                    ll_checked.setVisibility(View.GONE);
                    checked_clear.setVisibility(View.GONE);
                    checked_edittext.setText("");
                    searchView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.searchBindCheckData();
                    adapter.notifyDataSetChanged();
                }
                // In every mode the emptied strip drops all chips and ids and brings back the
                // search icon that addCheckUser hid.
                checked_layout.removeAllViews();
                iv_search.setVisibility(View.VISIBLE);
                checkedIds.clear();
            }else{
                //部分取消 (an id with no chip has no index to remove)
                if (checkedIds.contains(id)) {
                    checked_layout.removeViewAt(checkedIds.indexOf(id));
                    checkedIds.remove(id);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras are read once here; getStringExtra gives null for a missing key, and each
        // comparison puts the literal first, so a missing extra simply counts as no match.
        super.onCreate(savedInstanceState);
        parentActivity = (OrgActivity) getActivity();
        userDao = UserDao.getInstance(parentActivity);
        Intent intent = parentActivity.getReceivedIntent();
        isFromOrg = intent.getStringExtra("IS_FROM_ORG");
        actionStr = intent.getStringExtra("ACTION");
        nodeId = intent.getStringExtra("nodeId");
        pId = intent.getStringExtra("pId");
        inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The handler must exist before initData, since the sync posts its results to it.
        iniHandler();
        initData();
        // Org mode and the other modes build the search adapter with a different third argument;
        // sortFreshData repeats the same choice when it rebuilds the adapter.
        if ("Y".equalsIgnoreCase(isFromOrg)) {
            searchOrgAdapter = new SearchResultAdapter(null, getActivity(), false, OrgActivity.orgCheckedMap, onCheckedChangeListener);
        } else {
            searchOrgAdapter = new SearchResultAdapter(null, getActivity(), true, OrgActivity.orgCheckedMap,onCheckedChangeListener);
        }
    }

    /**
     * Re-reads the same extras as onCreate and reloads the level for the new pId. It needs the
     * view, because reSetPid touches the list, breadcrumb and search fields.
     */
    public void refreshDate() {
        Intent intent = parentActivity.getReceivedIntent();
        isFromOrg = intent.getStringExtra("IS_FROM_ORG");
        actionStr = intent.getStringExtra("ACTION");
        nodeId = intent.getStringExtra("nodeId");
        pId = intent.getStringExtra("pId");
        reSetPid();
    }

    /**
     * Steps back one level. At the root "1" the activity finishes; otherwise pId moves to the
     * current org's parent, e.g. an org "12" whose parentId is "5" shows org 5. An org not found
     * in the database also finishes the activity.
     */
    public void lastOrg() {
        if ("1".equals(pId)) {
            parentActivity.finish();
        } else {
            OrganizationTree org = userDao.getOrganizationByOrgId(this.pId);
            if (org != null) {
                this.pId = org.getParentId();
                reSetPid();
            } else {
                parentActivity.finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout's root params are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.comm_fragment_organization, null);

        // initView ends with reSetPid, so the list is filled before the chips are rebuilt below.
        initView(rootView);
        // The selection lives in OrgActivity.orgCheckedMap and outlives this view. A recreated
        // view rebuilds its chips, and the ids that index them, from the map.
        checkedIds.clear();
        for (String userId : OrgActivity.orgCheckedMap.keySet()) {
            addCheckUser(userId);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after clearing, so search results must not be used after the fragment is
        // destroyed.
        tempFriendList.clear();
        tempFriendList = null;
    }

    //添加一个用户到视图当中
    public void addCheckUser(String id) {
        // Appends the id before the chip is built; addUserLayout drops the id again if the user is
        // unknown, keeping ids and chips aligned.
        ll_checked.setVisibility(View.VISIBLE);
        iv_search.setVisibility(View.GONE);
        checkedIds.add(id);
        // The first chip also carries any text typed into searchText over to the edit box beside
        // the chips, and installs the listener that sizes the strip.
        if (checkedIds.size() == 1) {
            ll_checked.setVisibility(View.VISIBLE);
            if (StringUtils.notEmpty(searchText.getText())) {
                checked_edittext.setText(searchText.getText());
                checked_clear.setVisibility(View.GONE);
            }
            addUserLayout(id, checked_layout);
            ViewTreeObserver viewTreeObserver = checked_layout.getViewTreeObserver(); // 取得视图树观察者
            // A strip emptied and filled again replaces its listener rather than adding another.
            viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            viewTreeObserver.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Caps the strip at five sixths of the screen, with integer division first: a
                    // 1080 px screen gives 1080 / 6 * 5 = 900, so a 1200 px row of chips scrolls
                    // inside 900 px while a 600 px row gets 600.
                    int maxlength = getScreenWidth() / 6 * 5;
                    ViewGroup.LayoutParams layoutParams = checked_scrollView.getLayoutParams();
                    int width = checked_layout.getMeasuredWidth() > maxlength ? maxlength : checked_layout.getMeasuredWidth();
                    // Only a changed width is laid out again; setting it on every draw would ask
                    // for another layout, and so another draw, without end.
                    if (layoutParams.width != width) {
                        layoutParams.width = width;
                        checked_scrollView.setLayoutParams(layoutParams);
                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
        } else {
            addUserLayout(id, checked_layout);
            // Later chips only scroll the strip to its right end; the 100 ms delay lets the new
            // chip be laid out before the scroll so it ends up visible.
            checked_scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checked_scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100);
        }
    }

    /**
     * Builds one chip: a vertical UserLayout that carries the user id, with a 120 x 120 avatar
     * above the user's name. Sizes and margins are raw pixels, as LayoutParams takes them.
     */
    private boolean addUserLayout(String id, LinearLayout scrollLinearLayout) {
        UserInfo userInfo = userDao.getUserInfoById(id);
        if (userInfo == null) {
            // Ids index the chips, so an id without a chip is not kept.
            checkedIds.remove(id);
            return false;
        }
        UserLayout userLayout = new UserLayout(getActivity(), id);
        // Tapping a chip deselects its user. The map is updated first so removeUser sees the new
        // size, and then both lists redraw so their checkboxes clear.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrgActivity.orgCheckedMap.remove(((UserLayout) view).getUserId());
                onCheckedChangeListener.removeUser(((UserLayout) view).getUserId());
                adapter.notifyDataSetChanged();
                searchOrgAdapter.notifyDataSetChanged();
            }
        });
        LinearLayout.LayoutParams linearlayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearlayoutParam.setMargins(16, 16, 16, 16);
        userLayout.setLayoutParams(linearlayoutParam);
        userLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams imageviewLayoutParam = new LinearLayout.LayoutParams(120, 120);
        imageView.setLayoutParams(imageviewLayoutParam);
        // A user whose gender equals CommConstants.FEMALE gets the female default avatar; everyone
        // else gets the male one, passed to MFImageHelper as the default image.
        int defaultAvatar = R.drawable.avatar_male;
        if (CommConstants.FEMALE.equals(userInfo.getGender())) {
            defaultAvatar = R.drawable.avatar_female;
        }
        MFImageHelper.loadImage(userInfo.getAvatar(), imageView, defaultAvatar);
        userLayout.addView(imageView);
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams textviewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textviewLayoutParam.setMargins(0, 10, 0, 0);
        textviewLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setTextSize(10);
        textView.setLayoutParams(textviewLayoutParam);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setText(userInfo.getEmpCname());
        userLayout.addView(textView);
        scrollLinearLayout.addView(userLayout);
        return false;
    }

    /**
     * Binds the views and listeners. The adapter is created over the empty nodes list, and the
     * closing reSetPid fills it for the current pId.
     */
    private void initView(View rootView) {
        checked_layout = (LinearLayout) rootView.findViewById(R.id.checked_layout);
        checked_edittext = (EditText) rootView.findViewById(R.id.checked_edittext);
        // Enter in the box beside the chips runs the same search as searchText: non-empty text
        // swaps the tree for the results, while empty text hides the results and the clear icon.
        checked_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = checked_edittext.getText().toString().trim();
                    if (StringUtils.notEmpty(content)) {
                        checked_clear.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        sortFreshData("" + content);
                    } else {
                        checked_clear.setVisibility(View.GONE);
                        searchView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    }
                    inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
                return false;
            }
        });
        iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
        checked_scrollView = (HorizontalScrollView) rootView.findViewById(R.id.checked_scrollView);
        ll_checked = (LinearLayout) rootView.findViewById(R.id.ll_checked);
        // Outside org and forward modes the chip strip is shown from the start; in those modes it
        // appears only with the first chip.
        if (!"Y".equalsIgnoreCase(isFromOrg) && !"forward".equalsIgnoreCase(actionStr)) {
            ll_checked.setVisibility(View.VISIBLE);
        }

        scroll_view = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view);
        listView = (ListView) rootView.findViewById(R.id.orgunition_list);
        adapter = new Org2Adapter(getActivity(), nodes, isFromOrg, (OrgActivity) getActivity(), actionStr,onCheckedChangeListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a row depends on the node's type.
                Node node = (Node) adapterView.getAdapter().getItem(position);
                // A node without a user id is an org, as in Org2Adapter, and tapping it drills into
                // it. Any other node is a user and opens that user's profile.
                if (node.getUserId() == null) {
                    // Drilling in only moves pId; reSetPid rebuilds the breadcrumb and reapplies
                    // any search text to the new org.
                    pId = node.getId();
                    reSetPid();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("userId", node.getUserId());
                    intent.putExtra("pId", node.getpId());
                    ((BaseApplication) getActivity().getApplication()).getUIController().onOwnHeadClickListener(getActivity(), intent, 0);
                }

            }
        });

        searchBar = (LinearLayout) rootView.findViewById(R.id.search_bar);
        searchClear = (ImageView) rootView.findViewById(R.id.search_clear);
        checked_clear = (ImageView) rootView.findViewById(R.id.checked_clear);
        searchText = (EditText) rootView.findViewById(R.id.search_key);
        searchView = (LinearLayout) rootView.findViewById(R.id.search_view);
        searchOrgList = (ListView) rootView.findViewById(R.id.search_list);
        searchBar.setVisibility(View.VISIBLE);
        // Search results toggle selection directly in orgCheckedMap; the position indexes
        // tempFriendList, the same list the adapter shows.
        searchOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_item_checkbox);

                // 原本已有的不能去掉
                Node userInfo = tempFriendList.get(position);
                // Except for the two email actions, users already in originalUserInfos cannot be
                // toggled at all; the click returns before anything changes.
                if (!"NativeEmailAction".equals(actionStr) && !"EMAIL".equals(actionStr)) {
                    if (OrgActivity.originalUserInfos != null && OrgActivity.originalUserInfos.contains(userInfo.getUserId())) {
                        return;
                    }
                }
                // 不能再选择的不能去掉
                if (!checkBox.isEnabled()) {
                    return;
                }

                // The checkbox and the map move together; the map is keyed by user id and holds
                // the result Node itself.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    OrgActivity.orgCheckedMap.remove(userInfo.getUserId());
                } else {
                    checkBox.setChecked(true);
                    OrgActivity.orgCheckedMap.put(userInfo.getUserId(), userInfo);
                }
            }
        });
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
        // Clears both search boxes and returns to the tree, running the same steps as clearSearch.
        checked_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked_edittext.setText("");
                searchText.setText("");
                checked_clear.setVisibility(View.GONE);
                searchClear.setVisibility(View.INVISIBLE);
                inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                searchView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.searchBindCheckData();
                adapter.notifyDataSetChanged();

            }
        });
        // Enter in the main search box: non-empty text searches within the current pId and shows
        // results; empty text returns to the tree.
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = searchText.getText().toString().trim();
                    if (StringUtils.notEmpty(content)) {
                        searchClear.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        sortFreshData("" + content);
                    } else {
                        searchClear.setVisibility(View.INVISIBLE);
                        searchView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    }
                    inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
                return false;
            }
        });
        ll_org = (LinearLayout) rootView.findViewById(R.id.ll_org);
        // First load of the level named by the intent's pId.
        reSetPid();
    }

    /**
     * Leaves search mode. Breadcrumb taps call it before reSetPid; otherwise reSetPid would see
     * the old text and run that search again for the new org.
     */
    private void clearSearch() {
        searchText.setText("");
        checked_edittext.setText("");
        searchClear.setVisibility(View.INVISIBLE);
        checked_clear.setVisibility(View.GONE);
        inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        searchView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.searchBindCheckData();
        adapter.notifyDataSetChanged();
    }


    private void setOrgLayout() {
        // Builds the breadcrumb. An empty ancestor string or one shorter than three characters
        // shows only the blue root label and resets pId to "1", so the following node load uses
        // the root.
        parentIdsStr = userDao.getParentIdsByOrgId(this.pId);
        if (StringUtils.empty(parentIdsStr) ||  parentIdsStr.length() < 3) {
            ll_org.removeAllViews();
            final TextView textView = new TextView(getActivity());
            textView.setBackgroundResource(R.drawable.icon_org_white_bg);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            textView.setText("示例集团");
            textView.setBackgroundResource(R.drawable.icon_org_blue_bg);
            textView.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            ll_org.addView(textView);
            this.pId = "1";
            return;
        }
        // Drops the first two characters and the last one, then splits on commas: a stored value
        // such as "0,1,5," gives the slice "1,5" and the crumbs 1 and 5.
        String parentIdsStr = this.parentIdsStr.substring(2, this.parentIdsStr.length() - 1);
        String[] parentIds = parentIdsStr.split(",");
        ll_org.removeAllViews();
        for (int i = 0; i < parentIds.length; i++) {
            final OrganizationTree org = userDao.getOrganizationByOrgId(parentIds[i]);

            TextView textView = new TextView(getActivity());
            textView.setBackgroundResource(R.drawable.icon_org_white_bg);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            textView.setBackgroundResource(R.drawable.icon_org_white_bg);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 20, 0);
            textView.setLayoutParams(layoutParams);
            // Id "1" uses the fixed root label instead of a database lookup.
            if (parentIds[i].equalsIgnoreCase("1")) {
                textView.setText("示例集团");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Org2Fragment.this.pId = "1";
                        clearSearch();
                        reSetPid();
                    }
                });
                ll_org.addView(textView);
            } else {
                // An ancestor missing from the database sends the view to the previous crumb's id
                // and rebuilds from there, then abandons this pass. If the first id is missing,
                // the strip is left empty. The outer reSetPid carries on with whatever pId now
                // holds.
                if(org==null){
                    if(i-1>=0){
                        pId = parentIds[i-1];
                        reSetPid();
                    }
                    return;
                }
                // Each crumb captures its org, clears any search, and then navigates to it.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Org2Fragment.this.pId = org.getId();
                        clearSearch();
                        reSetPid();
                    }
                });
                textView.setText(org.getObjname());
                ll_org.addView(textView);
            }
        }
        // The current org always closes the strip as a blue crumb: the root label for "1",
        // otherwise its name from the database.
        TextView textView = new TextView(getActivity());
        textView.setBackgroundResource(R.drawable.icon_org_white_bg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        if (pId.equals("1")) {
            textView.setText("示例集团");
        } else {
            textView.setText(userDao.getOrganizationByOrgId(pId).getObjname());
        }
        textView.setBackgroundResource(R.drawable.icon_org_blue_bg);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        ll_org.addView(textView);

    }

    private void reSetPid() {
        // The default call also resets the list's stacking; the post-sync refresh passes false to
        // skip that.
        reSetPid(true);
    }


    private void reSetPid(boolean isReset) {
        // setOrgLayout runs first because it may change pId (root fallback or missing ancestor);
        // nodes are then loaded for the final pId, users first and then child orgs.
        setOrgLayout();
        nodes.clear();
        nodes.addAll(userDao.getAllUserNodeByOrgId(this.pId, actionStr));
        nodes.addAll(userDao.getAllOrgNodeByParentId(this.pId));
        adapter.notifyDataSetChanged();
        // Toggling stackFromBottom on and back off makes the list lay itself out again; with
        // isReset false it is only set off.
        if (isReset && !listView.isStackFromBottom()) {
            listView.setStackFromBottom(true);
        }
        listView.setStackFromBottom(false);
        // Reapplies an active search to the new org. If both boxes hold text, the second search
        // wins, since each call rebuilds the result adapter.
        if (StringUtils.notEmpty(searchText.getText().toString())) {
            sortFreshData(searchText.getText().toString().trim());
        }
        if (StringUtils.notEmpty(checked_edittext.getText().toString())) {
            sortFreshData(checked_edittext.getText().toString().trim());
        }
        // Scrolls the breadcrumb to its right end after 100 ms, once the new crumbs are laid out,
        // so the current org is visible.
        scroll_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll_view.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    protected void sortFreshData(String content) {
        // Empty content skips the query and leaves tempFriendList as it was, so the rebuilt
        // adapter shows the previous results.
        if (!TextUtils.isEmpty(content)) {
            tempFriendList.clear();
            List<Node> searchList = null;
            UserDao dao = UserDao.getInstance(getActivity());
            // The BDO actions and "IM" use the query that takes positionNames and the action.
            // Otherwise org mode or the "@" action pass true and every other case passes false,
            // e.g. action "@" with no IS_FROM_ORG extra calls getAllNodesBySearch(content, true,
            // pId).
            if (BdoManage.BDO_ACTIVITY.equals(actionStr)
                    || BdoManage.BDO_QUESTION.equals(actionStr)
                    || BdoManage.BDO_VOTE.equals(actionStr)
                    || "IM".equals(actionStr)
                    // 交流模块的权限判断
                    ) {
                searchList = dao.getAllNodesBySearch(content, positionNames, actionStr, pId);
            } else {
                if ("Y".equalsIgnoreCase(isFromOrg) || "@".equals(actionStr)) {
                    searchList = dao.getAllNodesBySearch(content, true, pId);
                } else {
                    searchList = dao.getAllNodesBySearch(content, false, pId);
                }
            }
            tempFriendList.addAll(searchList);

        }
        // A fresh adapter is built on every search with the same mode rule as onCreate, and it is
        // bound to tempFriendList so click positions match the rows.
        if ("Y".equalsIgnoreCase(isFromOrg)) {
            searchOrgAdapter = new SearchResultAdapter(null, getActivity(), false, OrgActivity.orgCheckedMap, onCheckedChangeListener);
        } else {
            searchOrgAdapter = new SearchResultAdapter(null, getActivity(), true, OrgActivity.orgCheckedMap,onCheckedChangeListener);
        }
        searchOrgList.setAdapter(searchOrgAdapter);
        searchOrgAdapter.setUserInfos(tempFriendList);
        searchOrgAdapter.setAction(actionStr, parentActivity);

        searchOrgAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // Every sync starts with the delta; the full download only happens when the delta's error
        // branch asks for it.
        updateEoopDB();
    }

    /**
     * 全量更新
     */
    private void downEoopDB(final Callback callback) {
        // A full download runs only when lastSyncTime is -1, which updateEoopDB stores right
        // before posting 8; any other value posts 9 and goes straight to the delta.
        long lastSyncTime = MFSPHelper.getLong("lastSyncTime");
        if (lastSyncTime == -1) {
            DialogUtils.getInstants().dismiss();
            DialogUtils.getInstants().showLoadingDialog(getActivity(), "", false);
            DialogUtils.getInstants().getLoadingDialog().setCancelable(true);
            // The list call returns the sync time and the archive path inside the response data. A
            // failed request posts 99 with no text, so the default load_fail message is shown; a
            // response missing those fields reports through callback.onDownloadError.
            OkHttpUtils.getWithToken().url(CommConstants.URL_FULL_ORG_LIST).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(99);
                }

                @Override
                public void onResponse(String response) throws JSONException {
                    try {
                        TokenBean tokenBean = JSON.parseObject(response, TokenBean.class);
                        JSONObject jsonResult = (JSONObject) tokenBean.getData();
                        long orgTime = jsonResult.getLong("lastSyncTime");
                        String downloadUrl = jsonResult.getString("fullOrgFilePath");
                        toDownloadEopDB(downloadUrl, orgTime, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onDownloadError();
                    }

                }
            });

        } else {
            handler.sendEmptyMessage(9);
        }

    }

    private void toDownloadEopDB(final String downloadUrl, final long orgTime, final Callback callback) {
        // Saves the archive as eoop.db.zip in CommConstants.SD_DOWNLOAD and unzips it with its
        // password into the same folder.
        HttpManager.downloadFile(downloadUrl, new FileCallBack(CommConstants.SD_DOWNLOAD, "eoop.db.zip") {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                DialogUtils.getInstants().dismiss();
                // getString needs the fragment to be attached; a failure after leaving only closes
                // the dialog.
                if (!isAdded()) {
                    return;
                }
                // The failure text travels in msg.obj, which case 99 shows in place of its default
                // message.
                String failReason = Org2Fragment.this.getString(R.string.downloading_file_fail);
                handler.obtainMessage(99, failReason).sendToTarget();
            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onResponse(File response) throws JSONException {
                try {
                    ZipUtils.upZipFileWithPass(response, CommConstants.SD_DOWNLOAD);
                    // The new sync time is stored only after a successful unzip, so a failed unzip
                    // keeps -1 and the next visit tries the full download again.
                    MFSPHelper.setLong("lastSyncTime", orgTime);
                    callback.onAfterUpzip();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onDownloadError();
                } catch (ZipException e) {
                    e.printStackTrace();
                    callback.onDownloadError();
                }
            }

        });
    }

    /**
     * 增量更新组织架构
     */
    private void updateEoopDB() {
        // Asks for the changes since the stored lastSyncTime, formatted in GMT+8 as
        // yyyy-MM-dd_HH:mm:ss and appended to the delta URL.
        final UserDao dao = UserDao.getInstance(getActivity());
        long lastSyncTime = MFSPHelper.getLong("lastSyncTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        Date date = new Date(lastSyncTime);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        final String timeString = sdf.format(date);

        HttpManager.downloadFile(CommConstants.URL_DELTA_ORG_LIST + timeString, new FileCallBack(CommConstants.SD_DOWNLOAD, "UpdateOrgList.zip") {

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                try {
                    // The exception message is parsed as JSON. Only an org.outOfDeltaRange message
                    // triggers a full reload; anything else, including a message that is not JSON,
                    // clears CommConstants.IS_LOGIN_EOP_SERVER and posts 2, which just redraws the
                    // existing data.
                    org.json.JSONObject jsonResult = new org.json.JSONObject(e.getMessage());
                    // {"message":"org.outOfDeltaRange"}
                    if (jsonResult.has("message") && jsonResult.getString("message").contains("org.outOfDeltaRange")) {
                        // Order matters: -1 makes downEoopDB go ahead, and the wiped database is
                        // refilled by the full download posted through 8.
                        MFSPHelper.setLong("lastSyncTime", -1);// 没有更新过，设为-1
                        dao.deleteDb();
                        handler.sendEmptyMessage(8);// 从服务器下载并解压zip包
                    } else {
                        CommConstants.IS_LOGIN_EOP_SERVER = false;
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    CommConstants.IS_LOGIN_EOP_SERVER = false;
                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onResponse(File response) {

                try {

                    // The delta archive unzips to a single text file whose first line is the new
                    // sync time.
                    String filePath = CommConstants.SD_DOWNLOAD + "updateOrgList.txt";
                    ZipUtils.upZipFile(response, filePath);
                    MFSPHelper.getLong("lastSyncTime");
                    ArrayList<OrganizationTree> orgList = new ArrayList<>();
                    ArrayList<UserInfo> userList = new ArrayList<>();
                    ArrayList<ChatPermissionVO> chatPermissionVOS = new ArrayList<>();
                    ArrayList<GradeLevelVO> gradeLevelVOS = new ArrayList<>();
                    try (BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath))) {
                        String data = bufferedReader.readLine();
                        // The loop begins with the time line again; its first field matches no
                        // tag, so it is skipped.
                        long time = Long.parseLong(data);
                        while (data != null) {
                            // Fields are positional and split on '%'. OFFICE needs 9 fields, USER
                            // 17, ChatPermission 5 and GradeLevel 5; a short line throws before
                            // the transaction starts, so nothing from the file is applied.
                            // Trailing empty fields are kept. Unknown tags are ignored.
                            String[] datas = data.split("%", -1);
                            if (datas[0].equals("OFFICE")) {
                                OrganizationTree organizationTree = new OrganizationTree();
                                organizationTree.setDeltaFlag(datas[1]);
                                organizationTree.setId(datas[2]);
                                organizationTree.setParentId(datas[3]);
                                organizationTree.setObjname(datas[4]);
                                organizationTree.setSort(datas[5]);
                                organizationTree.setParentIds(datas[6]);
                                organizationTree.setLeader(datas[7]);
                                organizationTree.setViewCode(datas[8]);
                                orgList.add(organizationTree);
                            } else if (datas[0].equals("USER")) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.setDeltaFlag(datas[1]);
                                userInfo.setId(datas[2]);
                                userInfo.setOrgId(datas[3]);
                                userInfo.setEmpAdname(datas[4]);
                                userInfo.setEmpCname(datas[5]);
                                userInfo.setMail(datas[6]);
                                userInfo.setPhone(datas[7]);
                                userInfo.setMphone(datas[8]);
                                userInfo.setAvatar(datas[9]);
                                userInfo.setGender(datas[10]);
                                // A non-numeric sort or grade level throws here as well and is
                                // caught below, so the whole file is dropped and the stored time
                                // stays put.
                                userInfo.setSort(Integer.parseInt(datas[11]));
                                userInfo.setPositionName(datas[12]);
                                userInfo.setOtherOfficeIds(datas[13]);
                                userInfo.setOtherPositionNames(datas[14]);
                                userInfo.setEmpId(datas[15]);
                                userInfo.setOptions(datas[16]);
                                userList.add(userInfo);
                            } else if (datas[0].equals("ChatPermission")) {
                                ChatPermissionVO chatPermissionVO = new ChatPermissionVO();
                                chatPermissionVO.setDeltaFlag(datas[1]);
                                chatPermissionVO.setLoginName(datas[2]);
                                chatPermissionVO.setApprovedLoginNames(datas[3]);
                                chatPermissionVO.setType(datas[4]);
                                chatPermissionVOS.add(chatPermissionVO);
                            } else if (datas[0].equals("GradeLevel")) {
                                //deltaFlag, grade, gradeLevel, module
                                GradeLevelVO gradeLevelVO = new GradeLevelVO();
                                gradeLevelVO.setDeltaFlag(datas[1]);
                                gradeLevelVO.setGrade(datas[2]);
                                gradeLevelVO.setGradeLevel(Integer.parseInt(datas[3]));
                                gradeLevelVO.setModule(datas[4]);
                                gradeLevelVOS.add(gradeLevelVO);
                            }

                            data = bufferedReader.readLine();
                        }
                        // All four kinds of record are applied in one transaction; the stored time
                        // moves forward only after every update has succeeded, so a failed pass is
                        // retried from the same time next visit.
                        dao.beginTransaction();
                        try {
                            for (final OrganizationTree organizationTree : orgList) {
                                dao.updateOrgByFlags(organizationTree);

                            }
                            for (final UserInfo userInfo : userList) {
                                dao.updateUserByFlags(userInfo);
                            }
                            for (ChatPermissionVO chatPermissionVO : chatPermissionVOS) {
                                dao.updateChatPermissionByFlags(chatPermissionVO);
                            }
                            for (GradeLevelVO gradeLevelVO : gradeLevelVOS) {
                                dao.updateGradeLevels(gradeLevelVO);
                            }
                            dao.setTransactionSuccessful();
                            MFSPHelper.setLong("lastSyncTime", time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dao.endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted even when reading or applying failed, so the list and dialog are
                    // still refreshed.
                    handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unzip failure shows the default load error instead of refreshing.
                    handler.sendEmptyMessage(99);
                }


            }


        });

    }

    /**
     * This handler is created in onCreate on the main thread, so every case runs there. 1 forwards
     * to 11; 2 refreshes after a failed delta; 6 and 7 show refresh toasts; 8 starts the full
     * download; 9 runs the delta; 11 refreshes after a sync; 99 closes the loading dialog and shows
     * an error toast.
     */
    public void iniHandler() {
        // Uses the default Handler constructor, which binds to the calling thread's looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Case 1 hops through a short-lived thread that posts 11 back, so the
                        // refresh runs on a later pass of the main loop.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(11);
                            }
                        }).start();
                        break;
                    case 2:
                        try {
                            adapter.notifyDataSetChanged();
                            if (StringUtils.notEmpty(nodeId)) {
                                // Scrolls to the row whose id equals nodeId, offset by any header
                                // views; the 500 ms delay lets the list lay out first. Each
                                // matching row posts its own scroll.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if (adapter.getItem(i).getId().equals(nodeId)) {
                                        final int finalI = i;
                                        listView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView.requestFocusFromTouch();
                                                listView.setSelection(listView.getHeaderViewsCount() + finalI);
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case REFRESH_SUCCESS:
                        ToastUtils.showToast(getActivity(), getString(R.string.refresh_success));
                        // A successful refresh starts the delta sync again.
                        initData();
                        break;
                    case REFRESH_FAILD:
                        ToastUtils.showToast(getActivity(), getString(R.string.refresh_fail));
                        break;
                    case 8:
                        // A fragment that has left its activity has no screen for the download's
                        // dialog; the wiped database is downloaded on the next visit.
                        if (isAdded()) downEoopDB(new DownloadCallbackForFull());
                        break;
                    case 9:
                        updateEoopDB();
                        break;
                    case 11:

                        try {
                            adapter.notifyDataSetChanged();
                            if (StringUtils.notEmpty(nodeId)) {
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if (adapter.getItem(i).getId().equals(nodeId)) {
                                        final int finalI = i;
                                        listView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView.requestFocusFromTouch();
                                                listView.setSelection(listView.getHeaderViewsCount() + finalI);
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After a sync the loading dialog closes, and the current level is
                        // reloaded only while visible, without the stacking reset.
                        DialogUtils.getInstants().dismiss();
                        if (isVisible()) {
                            reSetPid(false);
                        }
                        break;
                    case 99:
                        // A fragment that has left its activity has no text or screen for the error.
                        if (!isAdded()) {
                            DialogUtils.getInstants().dismiss();
                            break;
                        }
                        // msg.obj may carry a String reason; a null, empty or non-String obj falls
                        // back to load_fail, the failed cast being caught.
                        String errMsg = getString(R.string.load_fail);
                        try {
                            String err = (String) msg.obj;
                            if (StringUtils.notEmpty(err)) {
                                errMsg = err;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogUtils.getInstants().dismiss();
                        ToastUtils.showToast(getActivity(), errMsg);
                        break;
                    default:
                        break;
                }
            }
        };
    }


    //获取姓名拼音的首字母
    private String getFirstUpper(String userId) {
        // Returns the uppercased first letter of the user's firstNameSpell, e.g. "zhang" gives
        // "Z". An unknown user or an empty spelling throws.
        UserInfo userInfo = userDao.getUserInfoById(userId);
        return userInfo.getFirstNameSpell().substring(0, 1).toUpperCase();
    }

    /**
     * Lets the full download report its outcome to the step that follows it.
     */
    private interface Callback {
        void onAfterUpzip();

        void onDownloadError();
    }

    /**
     * Success posts 9, so the delta runs from the sync time just stored. Errors post 99 with the
     * unzip failure text, but only while attached, since getString needs the fragment's context.
     */
    private class DownloadCallbackForFull implements Callback {
        @Override
        public void onAfterUpzip() {
            handler.sendEmptyMessage(9);
        }

        @Override
        public void onDownloadError() {
            if (!isAdded() || isDetached()) {
                return;
            }
            try {
                String failReason = Org2Fragment.this.getString(R.string.unzip_file_fail);
                handler.obtainMessage(99, failReason).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取屏幕宽度
    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

}
