/*
 * Runs the startup sequence shared by the launch screens and the login screen: handler message 1
 * requests storage permission, and either result leads to checkAPKVersion. That method compares
 * the installed version code and the bundled database version with the stored ones, starts a
 * one-second timer that sets loadFinish, then calls loadDb and the upgrade check. loadDb seeds or
 * refreshes the local organization and user database through a delta download. If the server
 * answers that the delta is out of range, it triggers a full download through message 7. Both
 * paths end in goToLogin, which waits for loadFinish and then queues message 5 (open the login
 * screen) or 6 (auto-login); the skin check posts gotoLoginAct, which routes the same way without
 * that wait. A broadcast receiver registered in onCreate takes over once organization setup
 * reports completion, opening the main screen.
 */
package com.ixvenor.EOP.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.broadcast.DownloadOrgReceiver;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.TokenBean;
import com.briroza.platform.common.module.chatpermission.entities.ChatPermissionVO;
import com.briroza.platform.common.module.grade.entities.GradeLevelVO;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.common.task.LoginTask;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.manager.SkinManager;
import com.briroza.platform.framework.manager.UpgradeManager;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.utils.ZipUtils;
import com.ixvenor.EOP.manager.EOPManager;
import com.ixvenor.EOP.module.qrcode.InputCodeActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {
	private static final int DELAYED_TIME = 0;
	/**
	 * shortcut and pushMessage come from the launching intent and are forwarded to the main and
	 * login screens; webLinkUrl is forwarded too, but this class never assigns it.
	 */
	public String shortcut, pushMessage,webLinkUrl;
	public boolean isShowTour = false;
	private DownloadOrgReceiver receiver;
	private Timer timer;
	/**
	 * Written by the Timer thread one second after checkAPKVersion schedules it; the polling
	 * runnable in goToLogin reads it on the main thread every 50 ms.
	 */
	private boolean loadFinish = false;
	/**
	 * Set while the upgrade prompt is showing and reset in loadSkin once the upgrade step has
	 * ended.
	 */
	public boolean isNeedUpdate = false;
	public int delayTime = 50;
	protected TelephonyManager mTelephonyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before anything else, because the download paths, goToLogin and
		// onDestroy all call dismiss on it.
		progressDownLoading = DialogUtils.getInstants();
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		shortcut = getIntent().getStringExtra("shortcut");
		pushMessage = getIntent().getStringExtra("pushMessage");

		IntentFilter filter = new IntentFilter("action.orgunition.done");
		// Fires on the "action.orgunition.done" broadcast. It opens MainActivity with the
		// forwarded extras, stacks a WebViewActivity on top when webLinkUrl is set, starts the
		// asynchronous init-config request and closes this screen.
		receiver = new DownloadOrgReceiver(this, new DownloadOrgReceiver.DownloadOrgCallBack() {
			@Override
			public void afterInitCommon() {
				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
				intent.putExtra("shortcut", shortcut);
				intent.putExtra("pushMessage", pushMessage);
				startActivity(intent);
				if(StringUtils.notEmpty(webLinkUrl)) {
					Intent webIntent = new Intent(BaseActivity.this, WebViewActivity.class);
					webIntent.putExtra("URL", webLinkUrl);
					startActivity(webIntent);
				}
				getInitConfig();
				finish();
			}
		});
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);
		BaseApplication.initImageLoader(getApplicationContext());
	}



	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private long lastSyncTime;

	/**
	 * A lastSyncTime of zero or less means no sync baseline exists, either on first run or after
	 * checkAPKVersion reset it to -1. In that case the bundled asset database is copied to the
	 * download folder on a background thread in 8 KB chunks, and updateEoopDB runs on that same
	 * thread. Otherwise updateEoopDB runs directly on the caller's thread.
	 */
	public void loadDb(){
		lastSyncTime = MFSPHelper.getLong("lastSyncTime");
		if(lastSyncTime<=0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try (InputStream is = getAssets().open("eoop.db");
						 FileOutputStream fos = new FileOutputStream(CommConstants.SD_DOWNLOAD+"eoop.db")) {
						byte[] buffer = new byte[1024*8];
						int count = 0;
						while((count = is.read(buffer))>0){
							fos.write(buffer, 0, count);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when the copy threw, because the exception is only logged.
					updateEoopDB();
				}
			}).start();
		}else{
			updateEoopDB();
		}
	}

	/**
	 * With no stored baseline, the first %-separated field of the bundled update_time.txt is used
	 * as the sync time. That value is stored, and only changes after that time are requested from
	 * the server.
	 */
	private void updateEoopDB(){
		final UserDao dao = UserDao.getInstance(BaseActivity.this);
		// 本地没有同步时间时，从assets中的update_time.txt读取
		if (lastSyncTime <= 0) {
			try {
				InputStream is = getAssets().open("update_time.txt");
				// available() is taken as the whole asset length, and the file is read in a single
				// call.
				int length = is.available();
				byte[] buffer = new byte[length];
				is.read(buffer);
				is.close();
				String content = new String(buffer, "utf8");
				// If reading or parsing fails, lastSyncTime keeps its non-positive value, and that
				// value is stored on the next line.
				lastSyncTime = Long.parseLong(content.split("%")[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Storing the baseline before the request means the next launch skips the asset copy in
		// loadDb, even if this delta download fails.
		MFSPHelper.setLong("lastSyncTime", lastSyncTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
		// The timestamp is rendered as wall-clock time at UTC+8 in the yyyy-MM-dd_HH:mm:ss pattern
		// and appended to the delta URL.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		java.sql.Date date = new java.sql.Date(lastSyncTime);
		OkHttpUtils.get()
				.addHeader("token", BaseApplication.defaultToken)
				.url(CommConstants.URL_DELTA_ORG_LIST + sdf.format(date))
				.build()
				.readTimeOut(300000)
				.writeTimeOut(300000)
				.execute(new com.briroza.platform.framework.core.okhttp.callback.FileCallBack(CommConstants.SD_DOWNLOAD,
						"UpdateOrgList.zip") {
					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();
						JSONObject jsonResult;
						try {
							jsonResult = new JSONObject(e.getMessage());
							if (jsonResult.has("message") &&
									jsonResult.getString("message").contains("org.outOfDeltaRange")) {
								MFSPHelper.setLong("lastSyncTime", -1);
								mHandler.sendEmptyMessage(7);
								// During the tour, pending login messages are dropped so
								// navigation cannot race the full database download.
								if (isShowTour) {
									// 取消待处理的登录跳转
									mHandler.removeMessages(5);
									mHandler.removeMessages(6);
								}
							}
						} catch (Exception e1) {
							e1.getMessage();
						}
					}


					@Override
					public void onResponse(File response) {
						try {
							String filePath = CommConstants.SD_DOWNLOAD
									+ "updateOrgList.txt";
							ZipUtils.upZipFile(response, filePath);
							BufferedReader bufferedReader = null;
							ArrayList<OrganizationTree> orgList = new ArrayList<OrganizationTree>();
							ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
							ArrayList<ChatPermissionVO> chatPermissionVOS = new ArrayList<>();
							ArrayList<GradeLevelVO> gradeLevelVOS = new ArrayList<>();
							try {
								bufferedReader = new BufferedReader(new FileReader(
										filePath));
								String data = bufferedReader.readLine();
								// A non-numeric first line throws here, so nothing is applied, but
								// goToLogin still runs after the finally.
								long time = Long.parseLong(data);
								while (data != null) {
									Log.e("getDeltaOrgUserData", "data:" + data);
									// The -1 limit keeps trailing empty fields. For example,
									// "USER%a%%" splits into four fields, "USER", "a", "", "",
									// instead of two, so fixed indexes stay aligned when the last
									// columns are blank.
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
										// A non-numeric sort value throws and aborts the whole
										// parse, discarding every record already collected.
										userInfo.setSort(Integer
												.parseInt(datas[11]));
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
										gradeLevelVO.setGradeLevel(Integer.parseInt(datas[3]));
										gradeLevelVO.setModule(datas[4]);
										gradeLevelVOS.add(gradeLevelVO);
									}
									data = bufferedReader.readLine();
								}
								// All four record kinds are applied in one transaction. The new
								// sync time is stored only after setTransactionSuccessful, so a
								// failed apply keeps the old baseline, and the next launch
								// requests the same delta again.
								dao.beginTransaction();
								try {
									for (OrganizationTree organizationTree : orgList) {
										dao.updateOrgByFlags(organizationTree);
									}
									for (UserInfo userInfo : userList) {
										dao.updateUserByFlags(userInfo);
									}
									for(ChatPermissionVO chatPermissionVO : chatPermissionVOS){
										dao.updateChatPermissionByFlags(chatPermissionVO);
									}

									for(GradeLevelVO gradeLevelVO : gradeLevelVOS)
										dao.updateGradeLevels(gradeLevelVO);
									dao.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
									MFSPHelper.setLong("lastSyncTime", time);// 设置最后一次同步时间
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// endTransaction commits only when the transaction was marked
									// successful; otherwise every update above is rolled back.
									dao.endTransaction();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (bufferedReader != null) bufferedReader.close();
							}
							// Routing continues whether or not the delta was applied.
							goToLogin();
						} catch (Exception e) {
							e.printStackTrace();
							goToLogin();
						}
					}

					@Override
					public void inProgress(float progress, long total) {

					}

					@Override
					public void onAfter() {
					}
				});
	}


	/**
	 * 非引导页和视频页的处理
	 */
	private void goToLogin() {
		// When a guide page or the intro video is showing, only the dialog is dismissed. Otherwise
		// a runnable polls every 50 ms until loadFinish is set. It then sends 6 (auto-login) only
		// when this is not the first start, no tour is active, auto-login is enabled and a
		// password is saved; in every other case it sends 5. removeMessages before each send
		// leaves at most one pending message of that kind.
		if (isShowGuidePage() || MFSPHelper.getBoolean("show_video", false)) {
			progressDownLoading.dismiss();
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(loadFinish){
						progressDownLoading.dismiss();
						if (!MFSPHelper.getBoolean("isFirstStart", true) && !isShowTour) {
							boolean isAutoLogin = MFSPHelper.getBoolean("isAutoLogin", false);
							String password = MFSPHelper.getString("password");
							if (isAutoLogin && StringUtils.notEmpty(password)) {
								mHandler.removeMessages(6);
								mHandler.sendEmptyMessageDelayed(6, 0);// 登陆操作
							} else {
								mHandler.removeMessages(5);
								mHandler.sendEmptyMessageDelayed(5, DELAYED_TIME);// 去登陆界面
							}
						} else {
							mHandler.removeMessages(5);
							mHandler.sendEmptyMessageDelayed(5, DELAYED_TIME);// 去登陆界面
						}
					}else{
						// Re-posts this same runnable, so polling continues until the one-second
						// timer has fired.
						mHandler.postDelayed(this, 50);
					}
				}
			}, 50);
		}
	}

	/**
	 * 检查APK安装版本
	 */
	private void checkAPKVersion() {
		try {
			// Subclass hook, called before any version checks.
			getSplashPic();
			InputStream is = getAssets().open("update_time.txt");
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			is.close();
			String content = new String(buffer, "utf8");
			// The second %-separated field is the bundled database version. A file without %
			// throws here, and the catch goes straight to loadSkin, which skips loadDb and the
			// upgrade check.
			String dbVersion = content.split("%")[1];
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String versionname = pi.versionName;
			CommConstants.APPVERSION = versionname;
			// A new version code or a new bundled database version resets the baseline to -1.
			// loadDb then recopies the asset database, and the boot page and mail-database
			// deletion flags are raised.
			if (MFSPHelper.getInteger("versionCode") != pi.versionCode
					|| !dbVersion.equals(MFSPHelper.getString("dbVersion"))) {
				// 需要覆盖欢迎界面并且需要删除已下载的邮件数据库
				MFSPHelper.setLong("lastSyncTime", -1);
				MFSPHelper.setBoolean("is_show_boot_page", true);
				CommConstants.IS_DELETE_MAIL_DB = true;
			}

			// 初始化文件工具类
			new FileUtils();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {// 1秒后标记启动页加载完成
					loadFinish = true;
					timer.cancel();
				}
			};
			timer = new Timer();
			// The task first runs after 1000 ms on the timer thread and cancels the timer, so it
			// runs once and keeps the splash screen up for at least about a second.
			timer.schedule(task, 1000, 50);

			// 加载数据库
			loadDb();

			// Stored after loadDb has started, so the comparison above only sees these values on
			// the next launch.
			MFSPHelper.setInteger("versionCode", pi.versionCode);
			MFSPHelper.setString("dbVersion", dbVersion);

			/**
			 * 检测更新
			 */
			UpgradeManager.checkAPKVersion(this, versionname, new UpgradeManager.Callback() {
				@Override
				public void onError() {
					loadSkin();
				}

				@Override
				public void onAfter() {
					loadSkin();
				}

				@Override
				public void showUpgrade() {
					isNeedUpdate = true;
				}

				@Override
				public void onCancel(String versionName) {
					//用户取消升级，保存下版本号，用以启动不再次升级
					Set<String> versions = MFSPHelper.getStringSet("version_cancel_upgrade");
					versions.add(versionName);
					MFSPHelper.setStringSet("version_cancel_upgrade",versions);
					loadSkin();
				}

				@Override
				public void doUpgrade(Context context, String downloadUrl, String isForced, UpgradeManager.Callback callback, String versionName) {
					EOPManager.downloadAPP(context, downloadUrl, isForced, callback, versionName);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			loadSkin();
		}
	}


	/**
	 * 加载皮肤
	 */
	private void loadSkin() {
		isNeedUpdate = false;// 升级提示已结束，闪屏广告结束后可继续
		// Every callback posts gotoLoginAct. The three error callbacks first fall back to
		// "default" when no skin type has ever been stored.
		SkinManager.loadSkin(this,new SkinManager.Callback() {
			@Override
			public void onError() {
				if(MFSPHelper.getString("skinType").isEmpty()){
					//如果本地也没有皮肤信息，则最后使用default
					MFSPHelper.setString("skinType","default");
				}
				mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);// 跳登陆界面
			}

			@Override
			public void onDownloadError() {
				if(MFSPHelper.getString("skinType").isEmpty()){
					//如果本地也没有皮肤信息，则最后使用default
					MFSPHelper.setString("skinType","default");
				}
				mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);// 跳登陆界面
			}

			@Override
			public void onUpzipError() {
				if(MFSPHelper.getString("skinType").isEmpty()){
					//如果本地也没有皮肤信息，则最后使用default
					MFSPHelper.setString("skinType","default");
				}
				mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);// 跳登陆界面
			}

			@Override
			public void toLoadSkin() {
				mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);// 跳登陆界面
			}
		});
	}

	/**
	 * Message 1 requests permissions, 5 opens the login screen and closes this one, 6 runs
	 * auto-login with the saved credentials, and 7 starts the full database download.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getDeviceMessage();
				break;
			case 5:
				// Before leaving, the tour flag is cleared and the current version code is
				// recorded as originalversion.
				MFSPHelper.setBoolean("isshowtour", false);
				try {
					MFSPHelper.setInteger("originalversion", getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_META_DATA).versionCode);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// When this instance is already LoginActivity, messages 5 and 6 do nothing, so the
				// login screen never relaunches itself.
				if("LoginActivity".equalsIgnoreCase(BaseActivity.this.getClass().getSimpleName()))
					return;
				// CLEAR_TASK together with NEW_TASK clears the existing task, so Back from the
				// login screen cannot return to this screen.
				startActivity(new Intent(BaseActivity.this,LoginActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra("shortcut", shortcut)
						.putExtra("pushMessage", pushMessage)
						.putExtra("webLinkUrl", webLinkUrl)
						);
				finish();

				break;
			case 6:
				// 连续登录
				if("LoginActivity".equalsIgnoreCase(BaseActivity.this.getClass().getSimpleName()))
					return;
				loginEOPServer(CommConstants.URL_LOGIN_VERIFY,
						MFSPHelper.getString("username"),
						MFSPHelper.getString("password"));
				break;
			case 7:
				getEopDbDownloadURL(new DownloadCallback());
				break;
			default:
				break;
			}

		}
	};

	private DialogUtils progressDownLoading;

	/**
	 * Routes like goToLogin, but without waiting for loadFinish, and it first checks for a stored
	 * server ip. With no ip it opens InputCodeActivity and closes this screen. It does nothing
	 * when a guide page or the intro video is showing.
	 */
	private Runnable gotoLoginAct = new Runnable() {
		@Override
		public void run() {
			if(isShowGuidePage() || MFSPHelper.getBoolean("show_video", false))
				return;
			String ip = MFSPHelper.getString("ip");
			if (StringUtils.empty(ip)) {
				startActivity(new Intent(BaseActivity.this,InputCodeActivity.class));
				finish();
			} else {
				boolean isFirstStart = MFSPHelper.getBoolean("isFirstStart",true);
				if (!isFirstStart) {
					boolean isAutoLogin = MFSPHelper.getBoolean("isAutoLogin",false);
					String password = MFSPHelper.getString("password");
					if (StringUtils.notEmpty(password) && isAutoLogin) {
						// 连续登陆
						mHandler.sendEmptyMessageDelayed(6, DELAYED_TIME);// 登陆操作
					} else {
						mHandler.sendEmptyMessageDelayed(5, DELAYED_TIME);// 去登陆界面
					}
				} else {
					mHandler.sendEmptyMessageDelayed(5, DELAYED_TIME);// 去登陆界面
				}
			}
		}
	};

	/**
	 * Subclass hook that suppresses all automatic routing in goToLogin and gotoLoginAct while it
	 * returns true.
	 */
	protected abstract boolean isShowGuidePage();
	protected abstract void getSplashPic();

	/**
	 * CommConstants.isLogin is a global flag, so calls made while a login is already running are
	 * ignored. The empty-credential check applies only to the verify URL. It shows a toast, clears
	 * the flag, and broadcasts "action.login.done" with result -1 so listeners can end their
	 * waiting state.
	 */
	protected void loginEOPServer(String loginStatus,String userName,String password){
		if(!CommConstants.isLogin){
			CommConstants.isLogin = true;
			if(CommConstants.URL_LOGIN_VERIFY.equalsIgnoreCase(loginStatus) && (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))){
				ToastUtils.showToast(BaseActivity.this, getResources().getString(R.string.username_and_password_can_not_null));
				CommConstants.isLogin = false;
				Intent intent = new Intent("action.login.done");
                intent.putExtra("result",-1);
                // setPackage limits delivery of the broadcast to receivers in this app.
                intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}else{
				LoginTask loginTask = new LoginTask(this,userName,password);
				loginTask.loginEOPServer(loginStatus,userName,password);
			}
		}
	}

	@Override
	public void onDestroy() {
		if(receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
		progressDownLoading.dismiss();
        // Cancelling the timer and clearing the handler stops the loadFinish task, the polling
        // runnable and any queued 5, 6 or 7 messages, so nothing navigates after this screen is
        // destroyed.
        if(timer !=null){
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Both a grant and a denial continue to checkAPKVersion. allowPhoneInfo records which one
	 * happened.
	 */
	PermissionListener permissionlistener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			BaseApplication.allowPhoneInfo = true;
			checkAPKVersion();
			BaseApplication.initImageLoader(getApplicationContext());
		}

		@Override
		public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			Toast.makeText(BaseActivity.this, "手机存储权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
			BaseApplication.allowPhoneInfo = false;
			checkAPKVersion();
		}
	};

	/**
	 * 获取手机的应用权限
	 */
	public void getDeviceMessage() {
		// Asks for external storage read and write access; the result arrives in
		// permissionlistener.
		new TedPermission(BaseActivity.this)
				.setPermissionListener(permissionlistener)
				.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
				.check();
	}

	/**
	 * Used by the full-download path; DownloadCallback sends both the success and the failure
	 * result back into goToLogin.
	 */
	private interface Callback {
		void onAfterUpzip();

		void onDownloadError();
	}

	private class DownloadCallback implements Callback{
		@Override
		public void onAfterUpzip() {
			goToLogin();
		}
		@Override
		public void onDownloadError() {
			goToLogin();
		}
	}

	private void getEopDbDownloadURL(final Callback callback) {
		progressDownLoading.showLoadingDialog(this, "", false);
		progressDownLoading.getLoadingDialog().setCancelable(false);
		OkHttpUtils.getWithToken()
				.url(CommConstants.URL_FULL_ORG_LIST)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						progressDownLoading.dismiss();
						ToastUtils.showToast(BaseActivity.this, getString(R.string.downloading_file_fail));
						callback.onDownloadError();
					}

					@Override
					public void onResponse(String response) throws JSONException {
						try {
							TokenBean tokenBean = JSON.parseObject(response,TokenBean.class);
							// If data is missing or is not a JSON object, the cast or the reads
							// throw, and the catch reports a download error.
							com.alibaba.fastjson.JSONObject jsonResult = (com.alibaba.fastjson.JSONObject)tokenBean.getData();
							long orgTime = jsonResult.getLong("lastSyncTime");
							String downloadUrl = jsonResult.getString("fullOrgFilePath");
							toDownloadEopDB(downloadUrl,orgTime,callback);
						} catch (Exception e) {
							e.printStackTrace();
							callback.onDownloadError();
						}
					}
				});
	}

	/**
	 * Saves the archive as eoop.db.zip and unzips it, with a password, into the download folder.
	 * It then deletes the database through UserDao and fetches the instance again. Only after that
	 * succeeds is the server's orgTime stored as the new baseline, so the next launch requests
	 * deltas from that time.
	 */
	private void toDownloadEopDB(String downloadUrl,final long orgTime,final Callback callback) {
		HttpManager.downloadFile(downloadUrl, new FileCallBack(CommConstants.SD_DOWNLOAD, "eoop.db.zip") {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				progressDownLoading.dismiss();
				ToastUtils.showToast(BaseActivity.this, getString(R.string.downloading_file_fail));
				callback.onDownloadError();
			}

			@Override
			public void onResponse(File zipFile) throws JSONException {
				try {
					ZipUtils.upZipFileWithPass(zipFile, CommConstants.SD_DOWNLOAD);
					UserDao.getInstance(BaseActivity.this).deleteDb();
					UserDao.getInstance(BaseActivity.this);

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
			@Override
			public void inProgress(float progress, long total) {

			}

			@Override
			public void onAfter() {

			}
        });
	}

	/**
	 * 获取init/config
	 */
	private void getInitConfig() {
		// Failures are only logged. getIntValue yields 0 when imGroupUserMax is absent, and that 0
		// is stored; isBindDevice is kept in a global constant.
		HttpManager.getJsonWithToken(CommConstants.URL_INIT_CONFIG, new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) throws JSONException {
				try {
					com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(response);
					com.alibaba.fastjson.JSONObject data = resultJson.getJSONObject("data");
					if (data != null) {
						int imGroupUserMax = data.getIntValue("imGroupUserMax");
						MFSPHelper.setInteger("imGroupUserMax", imGroupUserMax);
						CommConstants.isBindDeivce = data.getString("isBindDevice");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
