/*
 * Shows announcements in three tabbed, paged lists for request types 0, 1 and 2, each with its own
 * XListView, backing list and adapter. The radio group switches which list is visible, and it
 * loads a tab's first page only while that tab's adapter is still null. Scrolling to the end of a
 * list requests the next page, keyed by the last item's creation date and top flag. Network
 * callbacks only post messages to the shared handler, which appends pages, creates adapters, shows
 * errors and opens a tapped item's subject and content in WebViewActivity.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.widget.xlistview.XListView;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.adapter.BDONewsAdapter;
import com.ixvenor.EOP.module.bdoActivity.model.BDONews;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BDONewsActivity extends  BaseActivity {
	TextView title;
	ImageView topLeft,topRight;
	TextView topClose;
	/**
	 * Each list pairs by position with mList/mList2/mList3, adapter/adapter2/adapter3 and request
	 * type 0/1/2.
	 */
	XListView listView,listView2,listView3;
	RadioGroup radioGroup;
	String moduleId;
	/**
	 * An adapter stays null until its tab's first response arrives, and the tab-switch code treats
	 * null as "not loaded yet".
	 */
	BDONewsAdapter adapter,adapter2,adapter3;
	List<BDONews> mList =new ArrayList<BDONews>();
	List<BDONews> mList2 =new ArrayList<BDONews>();
	List<BDONews> mList3 =new ArrayList<BDONews>();
	/**
	 * Set when a detail request starts and cleared by handler messages 99 and 3, so it blocks
	 * detail requests across all three lists.
	 */
	boolean isLoading=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bdo_activity_news);
		moduleId= getIntent().getStringExtra("moduleId");

		// Must run after setContentView, because it looks up views from that layout and starts the
		// first load.
		iniView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private void iniView(){
		title=(TextView)findViewById(R.id.common_top_title);
		topLeft=(ImageView)findViewById(R.id.common_top_img_left);
		topRight=(ImageView)findViewById(R.id.common_top_img_right);
		topRight.setImageResource(R.drawable.bdo_cloud_takephoto);
		topClose=(TextView)findViewById(R.id.common_top_close);
		topClose.setVisibility(View.VISIBLE);
		topClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		listView=(XListView)findViewById(R.id.news_listView);
		listView2=(XListView)findViewById(R.id.news_listView2);
		listView3=(XListView)findViewById(R.id.news_listView3);
		title.setText("公告动态");
		topRight.setVisibility(View.GONE);
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Pull-to-refresh is off, which is why every onRefresh body is empty; lists only grow
		// through load-more.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);// 启用加载更多
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The first page comes from the radio listener or iniView, so load-more does
				// nothing until the list has items; an empty list would otherwise index -1.
				if(!mList.isEmpty()) {
					// The last item is the paging cursor: if its date is D and its top flag is
					// "1", the request becomes datetime=D&istop=1&type=0.
					loadNews(mList.get(mList.size() - 1).getDoccreatedate(),mList.get(mList.size() - 1).getIstop(),0 );
				}
			}
		});
		// Only the first list starts visible, matching the initial type-0 load at the end of
		// iniView.
		listView2.setVisibility(View.GONE);
		listView2.setPullRefreshEnable(false);
		listView2.setPullLoadEnable(true);// 启用加载更多
		listView2.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
				if(!mList2.isEmpty()) {
					loadNews(mList2.get(mList2.size() - 1).getDoccreatedate(), mList2.get(mList2.size() - 1).getIstop(), 1);
				}
			}
		});

		listView3.setVisibility(View.GONE);
		listView3.setPullRefreshEnable(false);
		listView3.setPullLoadEnable(true);// 启用加载更多
		listView3.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				if(!mList3.isEmpty()) {
					loadNews(mList3.get(mList3.size() - 1).getDoccreatedate(),mList3.get(mList3.size() - 1).getIstop(),2 );
				}
			}
		});

		radioGroup=(RadioGroup)findViewById(R.id.radiogroup_news);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab loads only once; after that, switching tabs only changes which list is
				// visible and keeps the loaded items.
				switch (checkedId) {
					case R.id.radio_new1:
						if(adapter==null){
							progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
							loadNews("","1",0);
						}
						listView.setVisibility(View.VISIBLE);
						listView2.setVisibility(View.GONE);
						listView3.setVisibility(View.GONE);
						break;
					case R.id.radio_new2:
						if(adapter2==null){
							progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
							loadNews("","1",1);
						}
						listView2.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						listView3.setVisibility(View.GONE);
						break;
					case R.id.radio_new3:
						if(adapter3==null){
							progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
							loadNews("","1",2);
						}
						listView3.setVisibility(View.VISIBLE);
						listView2.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);

						break;
				}
			}
		});
		// The first tab's page is requested here without waiting for a radio check event.
		progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
		loadNews("","1",0);
	}

	/**
	 * An empty datetime with istop "1" asks for a first page; type chooses both the server
	 * category and the handler message code.
	 */
	private void loadNews(String datetime,String istop,final int type){
		String url="";
		try {
			// Only datetime is URL-encoded; istop and type are appended as they are.
			url = CommConstants.URL_EOP_API + "r/oa/list?datetime=" + URLEncoder.encode(datetime, "UTF-8") + "&istop=" + istop + "&type=" + type;
		}catch (Exception e){
			e.printStackTrace();
		}
		OkHttpUtils.getWithToken().
				url(url)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						// arg1 carries the type so the handler stops the load-more footer of the
						// list that failed.
						handler.obtainMessage(99, type, 0).sendToTarget();
					}

					@Override
					public void onResponse(String response) throws JSONException {
						// The body is parsed as a JSON array of BDONews. Type 2 maps to message 4
						// because code 3 is used for detail results.
						List<BDONews> bdoNews= JSON.parseArray(response,BDONews.class);
						if(type==0) {
							handler.obtainMessage(1, bdoNews).sendToTarget();
						}else if(type==1){
							handler.obtainMessage(2, bdoNews).sendToTarget();
						}else if(type==2){
							handler.obtainMessage(4,bdoNews).sendToTarget();
						}
					}
				});
	}

	/**
	 * Created with the activity on the main thread, so messages run where view updates are
	 * allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the loading dialog, whichever request sent it.
			progressDialogUtil.dismiss();
			switch (msg.what) {
				case 99://错误消息
					isLoading=false;
					// arg1 is the tab whose request failed
					(msg.arg1 == 1 ? listView2 : msg.arg1 == 2 ? listView3 : listView).stopLoadMore();
					ToastUtils.showToast(context,"获取信息失败");
					break;
				case 1:
					List<BDONews> items=(List<BDONews>)msg.obj;
					// An empty page turns off load-more for that list. The code still falls
					// through to create the adapter, so an empty first page still marks the tab as
					// loaded.
					if (items.isEmpty()){
						ToastUtils.showToast(context,"没有数据了");
						listView.setPullLoadEnable(false);
					}
					mList.addAll(items);
					// The first page creates the adapter. Later pages stop the footer spinner and
					// refresh the list that is already bound.
					if (adapter==null){
						setAdapter();
					}else{
						listView.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					List<BDONews> items2=(List<BDONews>)msg.obj;
					if (items2.isEmpty()){
						ToastUtils.showToast(context,"没有数据了");
						listView2.setPullLoadEnable(false);
					}
					mList2.addAll(items2);
					if (adapter2==null){
						setAdapter2();
					}else{
						listView2.stopLoadMore();
						adapter2.notifyDataSetChanged();
					}
					break;
				// Same handling as case 1, for the third list.
				case 4:
					List<BDONews> items3=(List<BDONews>)msg.obj;
					if (items3.isEmpty()){
						ToastUtils.showToast(context,"没有数据了");
						listView3.setPullLoadEnable(false);
					}
					mList3.addAll(items3);
					if (adapter3==null){
						setAdapter3();
					}else{
						listView3.stopLoadMore();
						adapter3.notifyDataSetChanged();
					}
					break;
				// A detail result arrives as a two-element array: subject at index 0, content at
				// index 1.
				case 3:
					isLoading=false;
					String[] subjectAndContent=(String[])msg.obj;
					String docSubject=subjectAndContent[0];
					String content= subjectAndContent[1];

					Intent intent = new Intent(context, WebViewActivity.class);
					// The "URL" extra carries HTML, not an address: the subject is HTML-escaped
					// inside a centred h2, and the content is appended as it arrived.
					intent.putExtra("URL", "<h2 align=\"center\">" + TextUtils.htmlEncode(docSubject == null ? "" : docSubject) + "</h2>" + content);
					intent.putExtra("TITLE", docSubject);
					intent.putExtra("oa", true);
					startActivity(intent);
					break;
			}
		}
	};
	private void setAdapter(){

		// The adapter is given mList itself, so addAll followed by notifyDataSetChanged is enough
		// to show new pages.
		adapter=new BDONewsAdapter(context, mList, listView,handler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The dialog is shown before the isLoading check, so a tap during a pending
				// request still shows it until the next handler message.
				progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
				// Only one detail request can be in flight at a time; a second tap while isLoading
				// is set sends nothing.
				if(!isLoading) {
					isLoading=true;
					// Click positions count the list's header row at 0, so position - 1 indexes mList.
					BDONews news = mList.get(position - 1);
					String url = CommConstants.URL_EOP_API + "r/oa/getById?id=" + news.getId();
					OkHttpUtils.getWithToken().
							url(url)
							.build()
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e) {
									super.onError(call, e);
									// Failures here arrive with arg1 0, so the handler stops
									// listView's footer and clears isLoading.
									handler.sendEmptyMessage(99);
								}

								@Override
								public void onResponse(String response) throws JSONException {
									// getString throws JSONException when docsubject or doccontent
									// is missing, and in that case no message is sent.
									JSONObject object = new JSONObject(response);
									String docSubject=object.getString("docsubject");
									String content = object.getString("doccontent");
									handler.obtainMessage(3, new String[]{docSubject, content}).sendToTarget();
								}
							});
				}
			}
		});

	}
	/**
	 * Same flow as setAdapter, but for mList2; the header-row offset applies here as well.
	 */
	private void setAdapter2() {
		adapter2 = new BDONewsAdapter(context, mList2, listView2, handler);
		listView2.setAdapter(adapter2);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
				if(!isLoading) {
					isLoading=true;
					BDONews news = mList2.get(position - 1);
					String url = CommConstants.URL_EOP_API + "r/oa/getById?id=" + news.getId();
					OkHttpUtils.getWithToken().
							url(url)
							.build()
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e) {
									super.onError(call, e);
									handler.sendEmptyMessage(99);
								}

								@Override
								public void onResponse(String response) throws JSONException {
									JSONObject object = new JSONObject(response);
									String docSubject = object.getString("docsubject");
									String content = object.getString("doccontent");
									handler.obtainMessage(3, new String[]{docSubject, content}).sendToTarget();
								}
							});
				}
			}
		});

	}
	/**
	 * Same flow as setAdapter, but for mList3; the header-row offset applies here as well.
	 */
	private void setAdapter3(){
		// Bound to the same handler as the other lists, so this list's detail results and errors
		// use codes 3 and 99.
		adapter3=new BDONewsAdapter(context, mList3, listView3,handler);
		listView3.setAdapter(adapter3);
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
				if(!isLoading) {
					isLoading=true;
					BDONews news =mList3.get(position-1);
					String url= CommConstants.URL_EOP_API+"r/oa/getById?id="+news.getId();
					OkHttpUtils.getWithToken().
							url(url)
							.build()
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e) {
									super.onError(call, e);
									// An empty message has arg1 0, so case 99 stops the first
									// list's footer even for a tap on this list.
									handler.sendEmptyMessage(99);
								}

								@Override
								public void onResponse(String response) throws JSONException {
									JSONObject object = new JSONObject(response);
									String docSubject=object.getString("docsubject");
									String content = object.getString("doccontent");
									handler.obtainMessage(3, new String[]{docSubject, content}).sendToTarget();
								}
							});
				}

			}
		});

	}


}
