package com.briroza.platform.contacts.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.CameraActivity;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.TokenBean;
import com.briroza.platform.common.module.chatpermission.entities.ChatPermissionVO;
import com.briroza.platform.common.module.grade.entities.GradeLevelVO;
import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.organization.adapter.SearchResultAdapter;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.contacts.R;
import com.briroza.platform.contacts.adapter.ContactsAdapter;
import com.briroza.platform.contacts.view.LoadMoreFooterView;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ZipUtils;
import com.briroza.platform.framework.view.tree.Node;
import com.briroza.platform.framework.widget.IconCenterEditText;
import com.briroza.platform.framework.widget.SideBar;
import com.briroza.platform.mail.pulltorefresh.PullToRefreshBase;
import com.briroza.platform.mail.pulltorefresh.PullToRefreshListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate fetches the context, DAO and keyboard service. onCreateView then builds the views, the
 * Handler and the first data load, in that order, and registers the login receiver that onDestroy
 * unregisters.
 */
public class ContactsFragment extends Fragment {

	private IconCenterEditText searchText;
	private ImageView searchClear;
	private ListView contactListView;
	private PullToRefreshListView searchListView;
	/**
	 * Backs the followed-users list; initDatas creates it and each reload hands it tempFriendList.
	 */
	public ContactsAdapter contactAdapter;

	private SearchResultAdapter searchResultAdapter;

	private SideBar sideBar;

	private UserDao dao;
	private Context context;
	/**
	 * Rows per search page; a first page shorter than this means there are no more pages, so
	 * paging is turned off.
	 */
	private int pageSize = 500;
	private Handler handler;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Shared by both adapters. sortFreshData clears and refills it in place, and onDestroy nulls
	 * it, after which sortFreshData makes a new one.
	 */
	private List<Node> tempFriendList = new ArrayList<Node>();
	/**
	 * Set only when the send-mail click had to start a mail login first; the login receiver reads
	 * it to open the composer afterwards.
	 */
	private boolean isSendEmail = false;
	private LinearLayout searchView;
	private InputMethodManager inputmanger;
	/**
	 * 1-based page number of the current search; each sortFreshData call resets it and each
	 * pull-up advances it.
	 */
	private int searchIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		dao = UserDao.getInstance(getActivity());
		inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_user, null);
		initViews(v);
		// The Handler must exist before initDatas, because the first sortFreshData may post its
		// polling task on it.
		iniHandler();
		initDatas();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("check_login");
		//设置广播优先级
		iFilter.setPriority(2);
		// check_login is received as an ordered broadcast here, so the receiver can abort it.
		getActivity().registerReceiver(emailloginReceiver, iFilter);
		return v;
	}

	/**
	 * Completes a mail send started before mail login. On a Success login with a pending send it
	 * opens the composer and aborts the broadcast, so lower-priority receivers don't get it;
	 * otherwise it does nothing.
	 */
	private BroadcastReceiver emailloginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String loginState = intent.getStringExtra("loginState");
			if ("Success".equals(loginState)) {
				if (isSendEmail) {
					Intent toIntent = new Intent();
					toIntent.putExtra("TITLE", getString(R.string.start_a_email)).putExtra("ACTION",
							"EMAIL");
					((BaseApplication) getActivity().getApplication()).getUIController().onIMOrgClickListener(getActivity(), toIntent, 0);
					abortBroadcast();
				}
			}

		}
	};


	/**
	 * Binds the header, search box, lists, side bar and pull frame, and wires their listeners;
	 * initDatas sets the contact adapter afterwards.
	 */
	protected void initViews(View v) {
		ImageView back = (ImageView) v.findViewById(R.id.common_top_left);
		back.setVisibility(View.GONE);
		v.findViewById(R.id.common_top_text_left).setVisibility(View.GONE);
		TextView title = (TextView) v.findViewById(R.id.common_top_title);
		title.setText(R.string.tab_contacts);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is started from the host activity, so its result goes to the
				// activity's onActivityResult, not to this fragment.
				Intent intent = new Intent(getActivity(), CameraActivity.class);
				intent.putExtra("delayTime", 5);
				getActivity().startActivityForResult(intent, 0);
			}
		});
		RelativeLayout topLayout = (RelativeLayout) v.findViewById(R.id.common_top_layout);
		File skinPathDir = null;
		// Any skin type other than default replaces the top bar background with top_bg.png from
		// that skin's folder in the app-private theme directory.
		if (!"default".equals(MFSPHelper.getString("skinType")) && topLayout != null) {
			String skinType = MFSPHelper.getString("skinType");
			final File dir = context.getDir("theme", Context.MODE_PRIVATE);
			skinPathDir = new File(dir, skinType);
			BitmapDrawable top_bg = new BitmapDrawable(getResources(), skinPathDir + "/"+ "top_bg.png");
			topLayout.setBackground(top_bg);
		}
		TextView groupAdd = (TextView) v.findViewById(R.id.tv_common_top_right);
		// The send-mail button is kept hidden, though its click handler is still set up.
		groupAdd.setVisibility(View.GONE);
		groupAdd.setText(R.string.send_mail);
		groupAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cleared first so the empty-address and already-checked paths leave no pending
				// send behind.
				isSendEmail = false;
				Intent intent = new Intent();
				String emailAddress = MFSPHelper.getString("email_address");
				if (TextUtils.isEmpty(emailAddress)) {
					Toast.makeText(getActivity(), "后台尚未配置个人邮箱", Toast.LENGTH_SHORT).show();
				} else {
					// Without a checked mailbox, the login screen opens first and the check_login
					// receiver finishes the send.
					if (!CommConstants.isMailChecked) {
						isSendEmail = true;
						((BaseApplication)getActivity().getApplication()).getUIController().onloginEmailClickListener(getActivity(), intent);
					} else {
						intent.putExtra("TITLE", getString(R.string.start_a_email)).putExtra("ACTION", "EMAIL");
						((BaseApplication)getActivity().getApplication()).getUIController().onIMOrgClickListener(getActivity(), intent, 0);
					}
				}
			}
		});
		searchText = (IconCenterEditText) v.findViewById(R.id.search_key);
		searchClear = (ImageView) v.findViewById(R.id.search_clear);
		searchView = (LinearLayout) v.findViewById(R.id.search_view);
		contactListView = (ListView) v.findViewById(R.id.contact_list);
		searchListView = (PullToRefreshListView) v.findViewById(R.id.search_list);
		sideBar = (SideBar) v.findViewById(R.id.sidrbar);
		ptrFrame = (PtrClassicFrameLayout) v.findViewById(R.id.ptrFrame);
		final LoadMoreFooterView footerView = new LoadMoreFooterView(getActivity());
		// The footer view serves as the pull header and also receives the frame's UI state
		// callbacks.
		ptrFrame.setHeaderView(footerView);
		ptrFrame.addPtrUIHandler(footerView);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The pull stays open until a completion message or an error path calls
				// refreshComplete.
				updateEoopDB();
			}
		});

		searchClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				searchText.reset();
				searchClear.setVisibility(View.INVISIBLE);
				inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(),0);
				// An empty key reloads the followed list and hides the search panel.
				sortFreshData("");
			}
		});

		searchText.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
			@Override
			public void onSearchClick(View view) {
				String content = searchText.getText().toString().trim();
				// Blank input only hides the results panel and doesn't reload.
				if(!"".equals(content)){
					searchView.setVisibility(View.VISIBLE);
					searchClear.setVisibility(View.VISIBLE);
					sortFreshData(""+content);
				}else{
					searchView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initDatas() {
		// The adapter holds tempFriendList itself, so later in-place changes show after
		// notifyDataSetChanged.
		contactAdapter = new ContactsAdapter(tempFriendList, getActivity(), "");
		contactListView.setAdapter(contactAdapter);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection gives -1 for a letter with no row. Otherwise the header
				// view count is added to turn the adapter row into a list position, e.g. row 4
				// with one header selects position 5.
				int position = contactAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					contactListView.setSelection(contactListView.getHeaderViewsCount()
							+ position);
				}
			}
		});

		sortFreshData(searchText.getText().toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an empty search box reloads on return, so a shown search result set stays as it
		// was.
		if(StringUtils.empty(searchText.getText().toString())){
			sortFreshData("");
		}
	}
	
	/**
	 * Rebuilds tempFriendList for the given key. A non-empty key fills the search list page by
	 * page from the DAO. An empty key builds placeholders plus followed users, sorts them and
	 * passes them to the side bar. Both paths then hand the list to contactAdapter.
	 */
	private void sortFreshData(final String content) {
		searchIndex = 1;
		// A detached fragment skips the reload, but searchIndex has already been reset.
		if(isDetached()){
			return;
		}
		if (tempFriendList != null) {
			tempFriendList.clear();
		} else {
			tempFriendList = new ArrayList<Node>();
		}

		if(StringUtils.notEmpty(content)){

			//查询数据库
			List<Node> queryResult = dao.getAllNodesBySearch(content, true, "1", searchIndex, pageSize);

			tempFriendList.addAll(queryResult);

			// Each search makes a fresh adapter, sharing the org screen's checked map, and it
			// replaces the previous one.
			searchResultAdapter = new SearchResultAdapter(null, getActivity(), false, OrgActivity.orgCheckedMap, null);
			searchListView.setAdapter(searchResultAdapter);
			searchResultAdapter.setUserInfos(tempFriendList);
			searchResultAdapter.notifyDataSetChanged();
			searchView.setVisibility(View.VISIBLE);

			// Example: 320 hits on page 1 turns paging off; exactly 500 enables pull-up, which
			// appends page 2, then page 3 on the next pull.
			if(tempFriendList.size() < pageSize){
				searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}else{
				searchListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
						searchIndex++;
						// Pages are appended to the same list the adapter holds, so one notify
						// shows them.
						tempFriendList.addAll(dao.getAllNodesBySearch(content, true, "1", searchIndex, pageSize));
						searchResultAdapter.notifyDataSetChanged();
						searchListView.onRefreshComplete();
					}
				});
			}
		}else{
			searchView.setVisibility(View.GONE);
			// 列表开头的三个空节点占位
			tempFriendList.add(0, new Node());
			tempFriendList.add(1, new Node());
			tempFriendList.add(2, new Node());

			// Followed users come from the attentionPO id set; ids with no stored user are
			// skipped.
			List<String> idsList = new ArrayList<String>(MFSPHelper.getStringSet("attentionPO"));
			UserDao dao = UserDao.getInstance(getActivity());
			for (int i = 0; i < idsList.size(); i++) {
				Node node = dao.getUserNodeById(idsList.get(i));
				if (node != null) {
					tempFriendList.add(node);
				}
			}
			contactAdapter.setTitle(getString(R.string.my_attentioned));
			// This sorts by the upper-cased first letter of each user's EmpAdname. Nodes with an
			// empty id, such as the three placeholders, come before every user.
			Collections.sort(tempFriendList, new Comparator<Node>() {
				@Override
				public int compare(Node left, Node right) {
					if (StringUtils.notEmpty(left.getId()) && StringUtils.notEmpty(right.getId())) {
						String leftHead = getFirstUpper(left.getId());
						String rightHead = getFirstUpper(right.getId());
						return leftHead.compareTo(rightHead);
					} else {
						return Boolean.compare(StringUtils.notEmpty(left.getId()), StringUtils.notEmpty(right.getId()));
					}
				}
			});
			// The side bar gets the sorted list, placeholders included, to build its letters.
			sideBar.setArray(tempFriendList);
		}
		// Both paths feed contactAdapter, so in search mode it also holds the search hits behind
		// the results panel.
		contactAdapter.setUserInfos(tempFriendList);
		contactAdapter.notifyDataSetChanged();
		// Until the followed-user list has finished loading, this polls every 1500 ms. It then
		// reloads once with whatever is in the search box at that moment. One poll runs at a time,
		// and onDestroy ends it.
		if (!CommConstants.GET_ATTENTION_FINISH) {
			handler.removeCallbacksAndMessages(this);
			handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					if (CommConstants.GET_ATTENTION_FINISH) {
						sortFreshData(searchText.getText().toString());
					} else {
						handler.postAtTime(this, ContactsFragment.this, SystemClock.uptimeMillis() + 1500);
					}

				}
			}, this, SystemClock.uptimeMillis() + 1500);
		}
	}

	/**
	 * Looks up the stored user for id and upper-cases the first character of its EmpAdname, e.g.
	 * "liwei" gives "L". It expects a stored user with a non-empty EmpAdname.
	 */
	private String getFirstUpper(String id) {
		UserInfo info = dao.getUserInfoById(id);
		String headChar = info.getEmpAdname().substring(0, 1);

		return headChar.toUpperCase();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the list nulled, any later sortFreshData allocates a fresh one.
		if (tempFriendList != null) {
			tempFriendList.clear();
			tempFriendList = null;
		}
		// Removes pending work posted with this fragment as token, which includes the polling
		// task.
		handler.removeCallbacksAndMessages(this);
		getActivity().unregisterReceiver(emailloginReceiver);

	}


	/**
	 * Downloads the delta since lastSyncTime as UpdateOrgList.zip. Its records are applied to the
	 * database in one transaction, and the server time from the file is stored as the new
	 * lastSyncTime. The time is appended to the delta URL in yyyy-MM-dd_HH:mm:ss form, in GMT+8.
	 */
	private void updateEoopDB() {
		final UserDao dao = UserDao.getInstance(getActivity());
		long lastSyncTime = MFSPHelper.getLong("lastSyncTime");
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
		Date lastUpdateDate = new Date(lastSyncTime);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		sdf.format(lastUpdateDate);
		HttpManager.downloadFile(CommConstants.URL_DELTA_ORG_LIST + sdf.format(lastUpdateDate),
			new FileCallBack(CommConstants.SD_DOWNLOAD, "UpdateOrgList.zip") {
				@Override
				public void inProgress(float progress, long total) {
				}

				@Override
				public void onAfter() {
				}

				@Override
				public void onError(Call call, Exception e) {
					e.printStackTrace();
					try{
						JSONObject jsonResult = new JSONObject(e.getMessage());
						// A JSON error message containing org.outOfDeltaRange means the delta
						// can't be served, so a full download follows. Any other error, or a
						// message that isn't JSON, sets the EOP login flag false and ends the
						// refresh with code 2.
						if(jsonResult.has("message") &&
							jsonResult.getString("message").contains("org.outOfDeltaRange")){
							//如果是全量更新，需要重置最后更新时间;重新拉取全量更新
							MFSPHelper.setLong("lastSyncTime", -1);
							//清除数据库
							dao.deleteDb();
							handler.sendEmptyMessage(8);
						}else{
							CommConstants.IS_LOGIN_EOP_SERVER = false;
							handler.sendEmptyMessage(2);
						}
					}catch (Exception ex){
						ex.getMessage();
						CommConstants.IS_LOGIN_EOP_SERVER = false;
						handler.sendEmptyMessage(2);
					}
				}

				@Override
				public void onResponse(File response) {
					try {
						String filePath =  CommConstants.SD_DOWNLOAD + "updateOrgList.txt";
						ZipUtils.upZipFile(response, filePath);
						MFSPHelper.getLong("lastSyncTime");
						//全量、增量的列表
						ArrayList<OrganizationTree> orgList = new ArrayList<>();
						ArrayList<UserInfo> userList = new ArrayList<>();
						ArrayList<ChatPermissionVO> chatPermissionVOS = new ArrayList<>();
						ArrayList<GradeLevelVO> gradeLevelVOS = new ArrayList<>();
						// The first line is the server timestamp. The loop also passes it through,
						// but as a single field matching no tag it is skipped. Each later line is
						// a record whose first field picks its type.
						try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
							// 获得服务器当前时间戳,【重要】
							String data = reader.readLine();
							long time = Long.parseLong(data);
							while (data != null) {
								// Limit -1 keeps trailing empty fields, so a USER line ending in %
								// still reaches its last index; USER needs 17 fields, indices 0 to
								// 16.
								String datas[] = data.split("%", -1);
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
									// A non-numeric sort or grade level throws before the
									// transaction. The outer catch logs it, so the database and
									// lastSyncTime stay unchanged.
									userInfo.setSort(Integer.parseInt(datas[11]));
									userInfo.setPositionName(datas[12]);
									userInfo.setOtherOfficeIds(datas[13]);
									userInfo.setOtherPositionNames(datas[14]);
									userInfo.setEmpId(datas[15]);
									userInfo.setOptions(datas[16]);
									userList.add(userInfo);
								}else if(datas[0].equals("ChatPermission")){
									ChatPermissionVO chatPermissionVO = new ChatPermissionVO();
									chatPermissionVO.setDeltaFlag(datas[1]);
									chatPermissionVO.setLoginName(datas[2]);
									chatPermissionVO.setApprovedLoginNames(datas[3]);
									chatPermissionVO.setType(datas[4]);
									chatPermissionVOS.add(chatPermissionVO);
								}else if(datas[0].equals("GradeLevel")){
									GradeLevelVO gradeLevelVO = new GradeLevelVO();
									gradeLevelVO.setDeltaFlag(datas[1]);
									gradeLevelVO.setGrade(datas[2]);
									gradeLevelVO.setGradeLevel(Integer.valueOf(datas[3]));
									gradeLevelVO.setModule(datas[4]);
									gradeLevelVOS.add(gradeLevelVO);
								}
								data = reader.readLine();
							}
							// Orgs, then users, then chat permissions, then grade levels are
							// applied in one transaction. lastSyncTime advances only if all of
							// them succeed, so a failed run is retried from the same time.
							dao.beginTransaction();
							try{
								for (OrganizationTree organizationTree : orgList) {
									dao.updateOrgByFlags(organizationTree);
								}
								for (UserInfo userInfo : userList) {
									dao.updateUserByFlags(userInfo);
								}
								for (ChatPermissionVO chatPermissionVO : chatPermissionVOS){
									dao.updateChatPermissionByFlags(chatPermissionVO);
								}
								for (GradeLevelVO gradeLevelVO : gradeLevelVOS){
									dao.updateGradeLevels(gradeLevelVO);
								}
								dao.setTransactionSuccessful();
								MFSPHelper.setLong("lastSyncTime", time);
							}catch (Exception ex){
								ex.printStackTrace();
							}finally {
								dao.endTransaction();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Code 1 is sent even after a parse or apply failure, so the list reloads
						// and the pull ends either way.
						handler.sendEmptyMessage(1);
					} catch (IOException e) {
						e.printStackTrace();
						// Code 99 ends the refresh here without a toast, since the message carries
						// no text.
						handler.sendEmptyMessage(99);
					}
			}
		});
	}

	/**
	 * The Handler is created on the main thread in onCreateView, so it binds to that thread's
	 * looper and every message code is handled there.
	 */
	public void iniHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 1 means a delta was applied, and 11 follows it. 2 and 99 end a refresh after an
				// error, 99 showing the error text it carries. 8 starts a full download and 9 starts
				// a delta update.
				switch (msg.what) {
					case 1:
						// The delta changed the database, so the shown list is read from it again.
						if (isAdded()) sortFreshData(searchText.getText().toString());
						// Message 11 is posted from a separate thread, so refresh completion is
						// handled in a later pass of the message loop, after this reload.
						new Thread(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(11);
							}
						}).start();
						break;

					case 2:
						ptrFrame.refreshComplete();
						// lastUpdateTime records when the refresh ended, whether or not the sync
						// succeeded.
						MFSPHelper.setLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis());
						break;

					case 8:
						downEoopDB(new DownloadCallbackForFull());
						break;

					case 9:
						updateEoopDB();
						break;

					case 11:
						ptrFrame.refreshComplete();
						MFSPHelper.setLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis());
						break;

					case 99:
						//刷新结束
						ptrFrame.refreshComplete();
						MFSPHelper.setLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis());
						if (msg.obj != null) {
							Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
						}
						break;

				}
			}
		};
	}

	/**
	 * When lastSyncTime is -1, as set by the out-of-range path, this asks the server for the full
	 * file's URL and sync time, then downloads it. Any other value skips straight to a delta
	 * through code 9.
	 */
	private void downEoopDB(final Callback callback) {
		long lastSyncTime = MFSPHelper.getLong("lastSyncTime");
		if (lastSyncTime == -1) {
			OkHttpUtils.getWithToken().url(CommConstants.URL_FULL_ORG_LIST).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					e.printStackTrace();
					// A failed request ends the refresh and shows the load-fail text.
					handler.obtainMessage(99, context.getString(com.briroza.platform.common.R.string.load_fail)).sendToTarget();
				}

				@Override
				public void onResponse(String response) throws JSONException {
					try {
						TokenBean tokenBean = JSON.parseObject(response, TokenBean.class);
						com.alibaba.fastjson.JSONObject jsonResult = (com.alibaba.fastjson.JSONObject) tokenBean.getData();
						long orgTime = jsonResult.getLong("lastSyncTime");
						String downloadUrl = jsonResult.getString("fullOrgFilePath");
						toDownloadEopDB(downloadUrl, orgTime, callback);
					} catch (Exception e) {
						e.printStackTrace();
						// A malformed reply or missing field is reported as a download error,
						// which shows the unzip-fail text.
						callback.onDownloadError();
					}
				}
			});
		} else {
			handler.sendEmptyMessage(9);
		}
	}
	

	/**
	 * Downloads eoop.db.zip and unpacks it with a password into the download folder. It records
	 * orgTime as lastSyncTime before the callback runs, so the next delta starts from the full
	 * file's time.
	 */
	private void toDownloadEopDB(String downloadUrl, final long orgTime, final Callback callback) {
		HttpManager.downloadFile(downloadUrl, new FileCallBack(CommConstants.SD_DOWNLOAD, "eoop.db.zip") {
			@Override
			public void inProgress(float progress, long total) {
			}

			@Override
			public void onAfter() {
			}

			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				//刷新结束
				ptrFrame.refreshComplete();
				MFSPHelper.setLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis());
				String errorInfo = context.getString(com.briroza.platform.common.R.string.downloading_file_fail);
				handler.obtainMessage(99, errorInfo).sendToTarget();
			}

			@Override
			public void onResponse(File response) throws JSONException {
				/// On complete call.还原数据库
				try {
					ZipUtils.upZipFileWithPass(response, CommConstants.SD_DOWNLOAD);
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
	 * After the full database is unpacked, code 9 runs a delta so that changes since orgTime are
	 * applied. A failure ends the refresh with the unzip-fail text.
	 */
	private class DownloadCallbackForFull implements Callback{

		@Override
		public void onAfterUpzip() {
			//执行增量更新
			handler.sendEmptyMessage(9);
		}

		@Override
		public void onDownloadError() {
			//刷新结束
			String errorInfo = context.getString(com.briroza.platform.common.R.string.unzip_file_fail);
			handler.obtainMessage(99, errorInfo).sendToTarget();
		}
	}
	
	/**
	 * The two outcomes of a full download: unpacked, or failed while reading the server reply or
	 * unzipping.
	 */
	private interface Callback{
		void onAfterUpzip();
		void onDownloadError();
	}
}
