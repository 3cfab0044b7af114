/*
 * Runs the app's launch screen. onCreate closes at once if a main activity already exists. It also
 * closes, restarting the app when the process is no longer marked running, if the launcher only
 * brought an existing task forward. Otherwise it publishes launcher shortcuts, decides from stored
 * preferences whether the three-page guide tour is due, and inflates the splash layout.
 * getSplashPic fetches an ad descriptor: a cached local video or image is shown, and a missing
 * file is downloaded for a later launch while the screen moves on. Most exits go through
 * completeVideo, which reschedules completeRunnable on mHandler, and completeRunnable picks
 * handler message 5 or 6 from stored auto-login state. LoginReceiver replaces the splash with
 * LoginActivity when a nonzero login result is broadcast.
 */
package com.ixvenor.EOP.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.view.pageIndicator.MyPageIndicator;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.module.qrcode.InputCodeActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity {

    /**
     * Seconds left on the skip button's countdown; the Timer thread decrements it and the UI
     * thread reads it.
     */
    int countDown;
    private VideoView vv_splash;
    private GifImageView frame;

    private ViewPager viewPager;
    private MyPageIndicator mIndicator;
    /**
     * Parallel to imageIds2: index i holds the two images of guide page i, and this list's size
     * sets how many pages are inflated.
     */
    private List<Integer> imageIds1 = new ArrayList<>();
    private List<Integer> imageIds2 = new ArrayList<>();
    /**
     * One pre-inflated page per guide entry; FrameViewsAdapter keeps this same list instance.
     */
    private List<View> mListViews = new ArrayList<>();

    /**
     * Stays null until the tour is first wired, so later calls to isShowGuidePage do not bind the
     * pager again.
     */
    FrameViewsAdapter guideAdapter = null;
    private Button skip_btn;
    /**
     * Countdown timer, replaced on each countdown started by completeVideo and cancelled in
     * onDestroy.
     */
    private Timer timer;
    private LoginReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the main activity is still alive the app is already open, so the splash leaves before
        // the receiver is registered; onDestroy's null check on loginReceiver covers this path.
        if (EOPApplication.hasActivity(MainActivity.activity)) {
            finish();
            return;
        }

        // goNext can also finish early, but the receiver below is still registered in that case
        // and onDestroy unregisters it.
        goNext();

        // 登录完成之后广播
        IntentFilter filter = new IntentFilter("action.login.done");
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, filter);

    }

    /**
     * 创建快捷方式
     */
    private void createShortcut() {
        // Dynamic shortcuts need API 25 (N_MR1), so older devices get none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return;
            }

            List<ShortcutInfo> infos = new ArrayList<>();

            // These three arrays are indexed together: the intent extra, the visible label and the
            // icon for each shortcut. The string-array resource needs at least four entries, or
            // the loop throws ArrayIndexOutOfBoundsException.
            String[] shortcut_str = {"BPM", "Email", "SAP外勤", "qingjia"};
            String[] shortcut_item = getResources().getStringArray(R.array.shortcut_item);
            int[] shortcut_icon = {R.drawable.icon_shortcut_1, R.drawable.icon_shortcut_2,
                    R.drawable.icon_shortcut_3, R.drawable.icon_shortcut_4};

            for (int i = 0; i < shortcut_str.length; i++) {

                Intent shortcutIntent = new Intent(this, ShortcutActivity.class);
                shortcutIntent.setAction(android.content.Intent.ACTION_VIEW);
                shortcutIntent.putExtra("shortcut", shortcut_str[i]);

                // IDs run from "id0" to "id3" on every launch, and setDynamicShortcuts replaces
                // the whole dynamic set, so relaunching refreshes the same four shortcuts instead
                // of adding more.
                ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "id" + i)
                        .setShortLabel(shortcut_item[i])
                        .setLongLabel(shortcut_item[i])
                        .setIcon(Icon.createWithResource(this, shortcut_icon[i]))
                        .setIntent(shortcutIntent)
                        .build();

                infos.add(shortcut);
            }

            shortcutManager.setDynamicShortcuts(infos);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // TalkingData page timing; onPause ends it under the same simple class name.
        TCAgent.onPageStart(getApplicationContext(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();

        TCAgent.onPageEnd(getApplicationContext(), getClass().getSimpleName());
    }

    /**
     * Returns isShowTour, but the tour is wired only while no ad has set "show_video". On the
     * first such call it binds the adapter, the indicator, the skip button and the page listener.
     * Later calls find guideAdapter non-null and return at once.
     */
    @Override
    protected boolean isShowGuidePage() {

        if (isShowTour && !MFSPHelper.getBoolean("show_video", false)) {
            if (guideAdapter != null) {
                return isShowTour;
            }

            guideAdapter = new FrameViewsAdapter(mListViews);
            viewPager.setAdapter(guideAdapter);
            mIndicator.setViewPager(viewPager);
            // Hidden at first; onPageSelected shows it only on pages before the last. With three
            // pages, selecting index 0 or 1 shows it and index 2 hides it, since the last page has
            // its own enter button.
            skip_btn.setVisibility(View.GONE);
            skip_btn.setText(getString(R.string.splash_skip));
            skip_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipSplash();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == mListViews.size() - 1) {
                        skip_btn.setVisibility(View.GONE);
                    } else {
                        skip_btn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return isShowTour;
    }

    /**
     * Unlike completeVideo, this skips the guide and auto-login checks and routes only on whether
     * "ip" is stored.
     */
    private void skipSplash() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String ip = MFSPHelper.getString("ip");
                if (StringUtils.empty(ip)) { // 如果没输入过激活码,则先跳转到激活码页
                    startActivity(new Intent(SplashActivity.this, InputCodeActivity.class));
                    finish();
                } else {
                    // 跳转到登录页
                    mHandler.sendEmptyMessageDelayed(5, 0);
                }
            }
        }, 50);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null only when onCreate left at the main-activity check, so there is nothing to
        // unregister.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    private void goNext() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was resumed. The splash closes,
        // and if IS_RUNNING is false because the process state was lost, the whole app is
        // restarted.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            if (!CommConstants.IS_RUNNING)
                EOPApplication.restartApp(getApplicationContext());

            return;
        }
        // sendEmptyMessage only queues message 1, so it is handled after onCreate returns and the
        // layout exists.
        mHandler.sendEmptyMessage(1);
        createShortcut();

        // Marks the process as started, so later brought-to-front launches finish without a
        // restart.
        CommConstants.IS_RUNNING = true;

        // The tour shows when "isshowtour" is true (its default on a fresh install) or when the
        // installed versionCode is above the stored "originalversion". For example, a stored 10
        // and an installed 12 show the tour again.
        isShowTour = MFSPHelper.getBoolean("isshowtour", true);
        if (!isShowTour) {
            // 用原始版本号
            try {
                int nowVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
                int originalVersion = MFSPHelper.getInteger("originalversion");
                if (nowVersion > originalVersion) isShowTour = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The layout is set only after the early exits, so an instance that finished never
        // inflates it.
        setContentView(R.layout.activity_splash);
        // 获取手机信息
        ((EOPApplication) BaseApplication.getInstance()).getPhoneInfo();
        // 初始化跳过按钮
        skip_btn = (Button) findViewById(R.id.skip_btn);
        // 闪屏广告界面
        vv_splash = (VideoView) findViewById(R.id.vv_splash);
        // When the ad video finishes, the splash ends with no extra delay.
        vv_splash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                completeVideo(0);
            }
        });
        // 闪屏图片
        frame = (GifImageView) findViewById(R.id.splash_frame);

        // 设置第一图展示第几张
        imageIds1.add(R.drawable.frame_1_1);
        imageIds1.add(R.drawable.frame_2_1);
        imageIds1.add(R.drawable.frame_3_1);
        // 设置第二图展示第几张
        imageIds2.add(R.drawable.frame_1_2);
        imageIds2.add(R.drawable.frame_2_2);
        imageIds2.add(R.drawable.frame_3_2);
        // viewpager组件
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mIndicator = (MyPageIndicator) findViewById(R.id.indicator);
        // 填充viewpager组件的view内容
        for (int i = 0; i < imageIds1.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_welcome_viewpager_item, null);
            mListViews.add(view);
        }
        // 默认皮肤
        if ("".equals(MFSPHelper.getString("skinType"))) {
            MFSPHelper.setString("skinType", "default");
        }

    }

    /**
     * Clears the ad flag, then yields if the tour is showing or an update is pending. Message 6
     * needs both a stored password and isAutoLogin; every other case, including a first start,
     * posts 5. For example, a second launch with a saved password but isAutoLogin false posts 5.
     */
    private Runnable completeRunnable = new Runnable() {
        @Override
        public void run() {
            // This must come first, because isShowGuidePage skips tour setup while "show_video" is
            // true.
            MFSPHelper.setBoolean("show_video", false);
            if (isShowGuidePage() || isNeedUpdate) {
                return;
            }

            boolean isFirstStart = MFSPHelper.getBoolean("isFirstStart", true);
            if (!isFirstStart) {
                // 不是首次启动,检测是否需要自动登录
                boolean isAutoLogin = MFSPHelper.getBoolean("isAutoLogin", false);
                String password = MFSPHelper.getString("password");
                if (StringUtils.notEmpty(password) && isAutoLogin) {
                    // 进入登录接口
                    mHandler.sendEmptyMessageDelayed(6, 0);
                } else {
                    mHandler.sendEmptyMessageDelayed(5, 0);
                }
            } else {
                // 进入登陆界面
                mHandler.sendEmptyMessageDelayed(5, 0);
            }
        }
    };

    /**
     * The pending completeRunnable is removed first, so only the latest delay counts. An image
     * ready with showTime 3 schedules it in 3000 ms, and a later tap on skip calls
     * completeVideo(0), which replaces that with an immediate run.
     */
    private void completeVideo(long delayMillis) {
        mHandler.removeCallbacks(completeRunnable);
        mHandler.postDelayed(completeRunnable, delayMillis);
        // Whole seconds: 3000 ms gives 3, while 500 ms gives 0 and shows no countdown.
        countDown = (int) delayMillis / 1000;
        if (countDown > 0) {
            skip_btn.setVisibility(View.VISIBLE);
            skip_btn.setText(String.format(getString(R.string.count_down), countDown));
            skip_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    completeVideo(0);
                }
            });
            // Any earlier countdown is cancelled, so two timers never decrement countDown
            // together.
            if (timer != null) timer.cancel();
            timer = new Timer();
            // First tick after one second, then every second. Starting from 3, the ticks show 2, 1
            // and 0; the fourth tick reaches -1, restores the skip text and cancels the timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countDown--;
                    // The TimerTask runs on the Timer's own thread, so label changes go through
                    // runOnUiThread.
                    if (countDown >= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skip_btn.setText(String.format(getString(R.string.count_down), countDown));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skip_btn.setText(getString(R.string.splash_skip));
                            }
                        });
                        timer.cancel();
                    }

                }
            }, 1000, 1000);
        }
    }

    @Override
    protected void getSplashPic() {
        // 获取闪屏广告
        MFSPHelper.setBoolean("show_video", false);
        OkHttpUtils.get().url(CommConstants.URL_LOADING_MSG).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String res) throws JSONException {
                // The response can arrive after the activity is destroyed, when its views are no
                // longer usable.
                if (isDestroyed() || frame == null) {
                    return;
                }
                Log.v("getSplashPic", res);
                JSONObject json = JSON.parseObject(res);
                String result = json.getString("result");
                if ("true".equals(result)) {
                    final JSONObject splashAd = json.getJSONObject("data");
                    if (splashAd == null) {
                        return;
                    }
                    if (isDestroyed()) {
                        return;
                    }
                    String url = splashAd.getString("name");
                    if (StringUtils.notEmpty(url)) {
                        final String splashurl;
                        // Relative names get the URL_DOWN prefix; names starting with "http"
                        // (including https) are used as they are.
                        if (!url.startsWith("http")) {
                            splashurl = CommConstants.URL_DOWN + url;
                        } else {
                            splashurl = url;
                        }
                        // Flagging the ad keeps isShowGuidePage from wiring the tour. Dropping
                        // queued messages 5 and 6 keeps a pending navigation from cutting the ad
                        // short.
                        MFSPHelper.setBoolean("show_video", true);
                        // 阻止跳转到登陆页
                        mHandler.removeMessages(5);
                        mHandler.removeMessages(6);
                        String type = splashAd.getString("type");
                        final String linkUrl = splashAd.getString("link");
                        final int showTime = splashAd.getIntValue("showTime");
                        if ("mp4".equals(type)) { // 视频地址
                            // The remote URL is the preference key under which downLoadFile stored
                            // the local path, so the file exists only if an earlier launch
                            // downloaded it.
                            final File file = new File(MFSPHelper.getString(splashurl));
                            if (file.exists()) {
                                //倒计时
                                skip_btn.setVisibility(View.VISIBLE);
                                // No countdown for video: the splash ends on tap or through the
                                // completion listener set in goNext.
                                skip_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        completeVideo(0);
                                    }
                                });

                                vv_splash.setVisibility(View.VISIBLE);

                                //本地有视频
                                vv_splash.setVideoPath(Uri.fromFile(file).toString());
                                vv_splash.start();
                            } else {
                                // 本地没有视频，下载并不展示
                                downLoadFile(splashurl, CommConstants.SD_DATA_VIDEO);
                            }
                        } else { // 图片广告
                            // Same lookup as for video; the image is shown only when an earlier
                            // download saved it.
                            final File file = new File(MFSPHelper.getString(splashurl));
                            if (file.exists()) {
                                // A load failure ends the splash at once, and success keeps the
                                // image for showTime seconds with a countdown. Returning false
                                // leaves Glide's normal delivery to the target in place.
                                Glide.with(SplashActivity.this)
                                        .load(Uri.fromFile(file).toString())
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                completeVideo(0);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                completeVideo(showTime * 1000);
                                                return false;
                                            }
                                        })
                                        .into(frame);
                            } else {
                                // 本地图片不存在,下载并且直接进入登陆页
                                downLoadFile(splashurl, CommConstants.SD_DATA_PIC);
                            }
                        }
                        // A tap on the ad stores the link in webLinkUrl and ends the splash at
                        // once; isFastClick drops repeated taps.
                        if (StringUtils.notEmpty(linkUrl))
                            frame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (ActivityUtils.isFastClick())
                                        return;
                                    webLinkUrl = linkUrl;
                                    completeVideo(0);
                                    return;
                                }
                            });

                    }
                }
            }
        });
    }

    /**
     * Ends the splash immediately, so a freshly found ad is never shown on this launch. On success
     * the URL is mapped to the saved file's absolute path, which the next getSplashPic reads.
     * Errors are only logged, so the next launch tries again.
     */
    private void downLoadFile(final String url, String path) {
        completeVideo(0);
        HttpManager.downloadFile(url, new FileCallBack(path, "") {
            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(File file) throws JSONException {
                MFSPHelper.setString(url, file.getAbsolutePath());
            }

        });
    }

    /**
     * 引导页
     */
    class FrameViewsAdapter extends PagerAdapter {

        private List<View> mListViews;

        FrameViewsAdapter(List<View> mListViews) {
            // The adapter keeps the activity's list itself, so pages are reused views rather than
            // new ones.
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view must leave its container here, because instantiateItem adds the same
            // View object again and addView fails for a view that still has a parent.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key, so an identity check is
            // enough.
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mListViews.get(position);
            ImageView frame_img1 = (ImageView) view.findViewById(R.id.view_pager_img1);
            ImageView frame_img2 = (ImageView) view.findViewById(R.id.view_pager_img2);
            Button view_pager_btn = (Button) view.findViewById(R.id.view_pager_btn);
            // Images are rebound every time a page is instantiated, using the same position as the
            // view list.
            frame_img1.setImageResource(imageIds1.get(position));
            frame_img2.setImageResource(imageIds2.get(position));
            RelativeLayout welcome1_body = (RelativeLayout) view.findViewById(R.id.welcome1_body);
            // Only the last page shows the enter button; tapping the button or the page body calls
            // skipSplash.
            if (position == mListViews.size() - 1) {
                view_pager_btn.setVisibility(View.VISIBLE);
                view_pager_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipSplash();
                    }
                });
                welcome1_body.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        skipSplash();
                    }
                });
            }

            container.addView(view);
            return view;
        }
    }

    // 登录完成广播接收
    private class LoginReceiver extends BroadcastReceiver {
        /**
         * Reacts only to "action.login.done" with a nonzero result; 0, which is also the value
         * when the extra is missing, is ignored. A failure turns off auto-login and opens
         * LoginActivity with the activity's shortcut and pushMessage values, and results 4 and 5
         * also add autoLogin "1".
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("action.login.done".equals(action)) {
                    int result = intent.getIntExtra("result", 0);
                    if (result != 0) {
                        MFSPHelper.setBoolean("isAutoLogin", false);
                        Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                        if (result == 4 || result == 5)
                            loginIntent.putExtra("autoLogin", "1");
                        loginIntent.putExtra("shortcut", shortcut);
                        loginIntent.putExtra("pushMessage", pushMessage);
                        startActivity(loginIntent);
                        finish();
                    }
                }
            }
        }
    }

}
