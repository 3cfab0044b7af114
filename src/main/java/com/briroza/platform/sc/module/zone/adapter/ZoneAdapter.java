/*
 * Binds a feed of Zone posts into a ListView, optionally preceded by a header row that shows the
 * zone owner's avatar, name, background picture and an unread-message strip. getView chooses the
 * header or a post row from adapterType and position, builds that row's ViewHolder once per
 * position, and then fills it. A post row draws the author, text with a six-line fold, likes,
 * comments, a single picture or a grid, video, a link card and a delete control. Most user actions
 * do not act directly: they are posted to the shared Handler as numbered messages, or handed to
 * IZoneManager, which receives the same Handler. Per-post state that must outlive row reuse, the
 * fold state and MediaPlayer objects, lives in maps keyed by post id, and stopMediaPlay is what
 * releases those players.
 */
package com.briroza.platform.sc.module.zone.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.api.IZoneManager;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.helper.ViewHelper;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.common.utils.VerticalImageSpan;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.utils.WXShareManager;
import com.briroza.platform.framework.view.viewpager.ImageViewPagerActivity;
import com.briroza.platform.framework.widget.RoundImageView;
import com.briroza.platform.sc.R;
import com.briroza.platform.sc.entities.Comment;
import com.briroza.platform.sc.entities.Zone;
import com.briroza.platform.sc.module.zone.activity.ScManageActivity;
import com.briroza.platform.sc.module.zone.activity.VideoPreviewActivity;
import com.briroza.platform.sc.module.zone.activity.ZonePublishActivity;
import com.briroza.platform.sc.view.clipview.ClickedRelativeLayout;
import com.briroza.platform.sc.view.clipview.ClickedSpanListener;
import com.briroza.platform.sc.view.clipview.ClickedSpanTextView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sinping.iosdialog.dialog.listener.OnOperItemClickL;
import com.sinping.iosdialog.dialog.widget.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In TYPE_MAIN and TYPE_OTHER the header occupies position 0, so the data index there is the
 * position minus one.
 */
public class ZoneAdapter extends BaseAdapter {// 体验圈适配器
    /**
     * The backing list is held by reference, not copied. The share action sets a flag directly on
     * its entries, so the caller's list sees that change.
     */
    private List<Zone> mData;
    private LayoutInflater mInflater;
    /**
     * Receives every numbered message this adapter posts (3, 5, 12 and 14). It is also passed to
     * IZoneManager calls, so their results arrive at the same place.
     */
    private Handler handler;
    private Activity context;
    /**
     * 200dp converted to pixels. It is the base edge for single-picture sizing and for grid width;
     * at a density of 2 it is 400.
     */
    private float width;
    /**
     * One of TYPE_MAIN, TYPE_OTHER or TYPE_DETAIL. It decides whether a header row exists and
     * whether the delete control and the settings icon can appear.
     */
    private int adapterType;// Adapter类型
    /**
     * Owner of the zone shown in the header. It is compared with the logged-in id to detect the
     * user's own zone.
     */
    private String userId;// 体验圈所属用户
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_DETAIL = 1;
    public static final int TYPE_OTHER = 2;
    /**
     * Placeholder drawable chosen by the single-picture sizing in initListData. It is rewritten on
     * every bind of such a row.
     */
    private int picId;
    private DialogUtils proDialogUtil;
    /**
     * Keyed by post id. Entries are added the first time a post with video is bound, and the map
     * is emptied only by stopMediaPlay.
     */
    public Map<String, MediaPlayer> mediaPlayers = new HashMap<>();
    /**
     * 限制内容显示的行数
     */
    private final int MAX_LINE_COUNT = 6;
    /**
     * 无状态，默认
     */
    private final int STATE_UNKNOW = -1;
    /**
     * 不需要进行收起/展开操作
     */
    private final int STATE_NOT_OVERFLOW = 1;
    /**
     * 内容处于收起状态
     */
    private final int STATE_COLLAPSED = 2;
    /**
     * 内容处于展开状态
     */
    private final int STATE_EXPANDED = 3;

    /**
     * Fold state per post id, holding STATE_* values. An id missing from the map counts as
     * STATE_UNKNOW, which triggers a one-off line count on the next bind.
     */
    private Map<String, Integer> mTextStateList;
    private IZoneManager zoneManager;
    private Uri imageUri;
    /**
     * Unread count text for the header. Null, empty or "0" hides the message strip.
     */
    private String messageCount;
    // 弹出popwindow
    private showPopWindowCallBack popWindowCallBack;
    /**
     * The most recently opened operation popup. Each new popup replaces it, so closePopupWindow
     * only reaches the latest one.
     */
    private PopupWindow pop;

    /**
     * Stores its collaborators. As a side effect on the system AudioManager, it routes audio to
     * the speaker unless a wired headset is plugged in.
     */
    public ZoneAdapter(Activity context, List<Zone> data, Handler handler, int adapterType, String userId,
                       DialogUtils proDialogUtil, IZoneManager zoneManager) {
        this.zoneManager = zoneManager;
        this.context = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        this.handler = handler;
        width = ViewHelper.dip2px(context, 200);
        this.adapterType = adapterType;
        this.userId = userId;
        this.proDialogUtil = proDialogUtil;
        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
        }

        mTextStateList = new HashMap<>();

    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int getCount() {
        if (adapterType == TYPE_MAIN) {
            return mData.size() + 1;
        } else if (adapterType == TYPE_DETAIL) {
            return mData.size();
        } else if (adapterType == TYPE_OTHER) {
            return mData.size() + 1;
        }
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the layout and the data binding from adapterType and position. Header modes route
     * position 0 to the header and shift every later position down by one before reading data.
     */
    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        final ViewHolder holder;
        // Tags are keyed by R.id.rl_zone_item plus position, so a recycled view only returns a
        // holder when it was built for this exact position. Any other recycled view is ignored and
        // a fresh row is inflated, which keeps the header and post layouts from ever being mixed.
        if (converView == null || converView.getTag(R.id.rl_zone_item + position) == null) {
            holder = new ViewHolder();
            if (adapterType == TYPE_MAIN || adapterType == TYPE_OTHER) {
                if (position == 0) {
                    converView = initTopView(parent, holder);
                } else {
                    converView = initListView(parent, holder);
                }
            } else if (adapterType == TYPE_DETAIL) {
                converView = initListView(parent, holder);
            }
            converView.setTag(R.id.rl_zone_item + position, holder);
        } else {
            holder = (ViewHolder) converView.getTag(R.id.rl_zone_item + position);
        }
        // Binding runs on every call, including reused rows. Each bind must therefore reset
        // anything an earlier bind of the same row could have changed.
        if (adapterType == TYPE_MAIN || adapterType == TYPE_OTHER) {
            if (position == 0) {
                initTopData(holder);
            } else {
                // Shifts past the header, so position 1 shows mData[0].
                initListData(holder, converView, parent, position - 1);
            }
        } else if (adapterType == TYPE_DETAIL) {
            initListData(holder, converView, parent, position);
        }

        return converView;
    }


    /**
     * 列表头视图
     *
     * @param parent 父容器
     * @param holder ViewHolder
     * @return View
     */
    public View initTopView(ViewGroup parent, ViewHolder holder) {
        View converView;
        // Inflates the header and caches its widgets in the holder. The background-picture request
        // is fired here, once per inflated header, rather than on every bind.
        converView = mInflater.inflate(R.layout.sc_item_zone_0, parent, false);
        holder.avatar = (RoundImageView) converView.findViewById(R.id.zone_avatar);
        holder.zone_message_avatar = (ImageView) converView.findViewById(R.id.zone_message_avatar);
        holder.tv_zone_message_count = (TextView) converView.findViewById(R.id.tv_zone_message_count);
        holder.ll_message = (LinearLayout) converView.findViewById(R.id.ll_message);
        holder.v_line = converView.findViewById(R.id.v_line);
        holder.name = (TextView) converView.findViewById(R.id.zone_name);
        holder.zone_bg = (ImageView) converView.findViewById(R.id.zone_bg);
        holder.iv_zone_set = (ImageView) converView.findViewById(R.id.iv_zone_set);

        // The background gets a click listener only on the user's own zone.
        String myUserId = MFSPHelper.getString("userId");
        if (myUserId.equalsIgnoreCase(userId)) {
            holder.zone_bg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        setZoneBackgroudPic(holder);
        return converView;
    }

    public void setPopWindowCallBack(showPopWindowCallBack popWindow) {
        this.popWindowCallBack = popWindow;
    }

    public void setMessageCount(ListView mPullToRefreshListView, String messageCount) {
        // Stores the count and requests a full rebind, so initTopData redraws the header strip
        // with the new value.
        this.messageCount = messageCount;
        this.notifyDataSetChanged();
    }

    /**
     * 列表视图
     *
     * @param parent 父容器
     * @param holder ViewHolder
     * @return View
     */
    public View initListView(ViewGroup parent, ViewHolder holder) {
        View converView;
        // Inflates a post row and caches every widget that initListData fills later.
        converView = mInflater.inflate(R.layout.sc_item_zone, parent, false);
        holder.videoLayout = (RelativeLayout) converView.findViewById(R.id.zone_list_item_video);
        holder.llItemLink = (LinearLayout) converView.findViewById(R.id.ll_item_link);
        holder.iv_url_icon = (ImageView) converView.findViewById(R.id.iv_url_icon);
        holder.zone_list_item_link = (TextView) converView.findViewById(R.id.zone_list_item_link);
        holder.loadingPic = (ImageView) converView.findViewById(R.id.loading_img);
        holder.videoPic = (RoundImageView) converView.findViewById(R.id.zone_list_item_video_pic);
        holder.videoPlay = (ImageView) converView.findViewById(R.id.zone_list_item_video_play);
        holder.video = (TextureView) converView.findViewById(R.id.preview_video);
        holder.avatar = (ImageView) converView.findViewById(R.id.zone_list_item_avatar);
        holder.name = (TextView) converView.findViewById(R.id.zone_list_item_name);
        holder.comment = (TextView) converView.findViewById(R.id.zone_list_item_comment);
        holder.more = (TextView) converView.findViewById(R.id.zone_list_item_comment_more);
        holder.zone_list_item_operation_img = (ImageView) converView.findViewById(R.id.zone_list_item_operation_img);
        holder.time = (TextView) converView.findViewById(R.id.zone_list_item_time);
        holder.delTextView = (TextView) converView.findViewById(R.id.zone_list_item_del_img);
        holder.gridView = (GridView) converView.findViewById(R.id.zone_list_item_gridview);
        holder.ll_zone_comment = (LinearLayout) converView.findViewById(R.id.ll_zone_comment);
        holder.rl_zone_time = (RelativeLayout) converView.findViewById(R.id.rl_zone_time);
        holder.commentLinear = (LinearLayout) converView.findViewById(R.id.zone_list_item_comment_linear);
        holder.likersLine = converView.findViewById(R.id.zone_list_item_likers_line);
        holder.pic = (ImageView) converView.findViewById(R.id.zone_list_item_pic);
        holder.top = (ImageView) converView.findViewById(R.id.zone_list_item_top);
        holder.top_share = (ImageView) converView.findViewById(R.id.zone_list_item_share);
        holder.ll_zone_item_divide = (LinearLayout) converView.findViewById(R.id.ll_zone_item_divide);

        return converView;
    }

    private void initTopData(final ViewHolder holder) {
        // A count of "5" renders as "5条新消息" and shows the strip with its divider. Clicking it
        // hands an empty Intent and the code 2 to the application's UI controller.
        if (!StringUtils.empty(messageCount) && !"0".equals(messageCount)) {
            holder.tv_zone_message_count.setText(messageCount + "条新消息");

            holder.v_line.setVisibility(View.VISIBLE);
            holder.ll_message.setVisibility(View.VISIBLE);
            holder.ll_message.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ((BaseApplication) context.getApplicationContext()).getUIController()
                            .onZoneMsgClickListener(context, intent, 2);

                }
            });
        } else {
            holder.ll_message.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }
        // Marks the holder as the header row; post rows store their post id here instead.
        holder.flag = "0";
        UserDao dao = UserDao.getInstance(context);
        final UserInfo userInfo = dao.getUserInfoById(userId);
        // If the owner is not in the local user table, the avatar, name, click handler and
        // settings icon keep their inflated state.
        if (userInfo == null) {
            return;
        }
        String savedAvatar = MFSPHelper.getString("avatar");
        String myUserId = MFSPHelper.getString("userId");
        String avatarName = userInfo.getAvatar();
        String avatarUrl = "";
        // Default avatar by gender. It stays male when the gender matches neither constant.
        int picId = R.drawable.avatar_male;
        if (CommConstants.MAN.equals(userInfo.getGender())) {
            picId = R.drawable.avatar_male;
        } else if (CommConstants.FEMALE.equals(userInfo.getGender())) {
            picId = R.drawable.avatar_female;
        }

        if (StringUtils.notEmpty(avatarName)) {
            avatarUrl = avatarName;
        }
        // On the user's own zone, the avatar saved in preferences overrides the one from the user
        // table.
        if (myUserId.equalsIgnoreCase(userId) && StringUtils.notEmpty(savedAvatar)) {
            avatarUrl = savedAvatar;
        }
        if (StringUtils.notEmpty(avatarUrl)) {
            // Relative names get URL_DOWN prefixed. Values that already start with http are used
            // as they are.
            if (!avatarUrl.startsWith("http")) {
                avatarUrl = CommConstants.URL_DOWN + avatarUrl;
            }
            // The large avatar falls back to the gender default if its download fails.
            MFImageHelper.setImageView(avatarUrl, holder.avatar, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    int picId = R.drawable.avatar_male;
                    if (CommConstants.MAN.equals(userInfo.getGender())) {
                        picId = R.drawable.avatar_male;
                    } else if (CommConstants.FEMALE.equals(userInfo.getGender())) {
                        picId = R.drawable.avatar_female;
                    }
                    holder.avatar.setImageResource(picId);
                }

            });
            // The same image is drawn in the message strip with corner radius 10. On failure a
            // rounded gender default is used instead.
            MFImageHelper.setImageView(avatarUrl, holder.zone_message_avatar, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), loadedImage);
                    circularBitmapDrawable.setCornerRadius(10);
                    holder.zone_message_avatar.setImageDrawable(circularBitmapDrawable);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    int picId = R.drawable.avatar_male;
                    if (CommConstants.MAN.equals(userInfo.getGender())) {
                        picId = R.drawable.avatar_male;
                    } else if (CommConstants.FEMALE.equals(userInfo.getGender())) {
                        picId = R.drawable.avatar_female;
                    }
                    holder.zone_message_avatar
                            .setImageBitmap(PicUtils.getRoundedCornerBitmap(context, picId, 10));
                }

            });

        } else {
            holder.avatar.setImageResource(picId);
            holder.zone_message_avatar.setImageResource(picId);
        }
        // The name is set only when both the display name and the account name are present.
        if (userInfo.getEmpCname() != null && userInfo.getEmpAdname() != null) {
            holder.name.setText(userInfo.getEmpCname());
        }
        holder.avatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message 3 carries adapterType in arg1 and the owner id as obj. Post authors and
                // name spans send the same message.
                handler.obtainMessage(3, adapterType, 0, userId).sendToTarget();
            }
        });
        // The settings icon shows only outside TYPE_OTHER, and only when the ISPERMISSION
        // preference is true. It opens ScManageActivity.
        if (adapterType != TYPE_OTHER) {
            // 判断有无权限
            if (MFSPHelper.getBoolean("ISPERMISSION", false)) {
                holder.iv_zone_set.setVisibility(View.VISIBLE);
                holder.iv_zone_set.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ScManageActivity.class));
                    }
                });
            } else {
                holder.iv_zone_set.setVisibility(View.GONE);
            }
        } else {
            holder.iv_zone_set.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the owner's background picture asynchronously and writes it into the header's
     * zone_bg once it has loaded.
     */
    private void setZoneBackgroudPic(final ViewHolder holder) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Screen width in pixels, used for a square target size. This local hides the 200dp width
        // field.
        int width = wm.getDefaultDisplay().getWidth();
        HttpManager.getJsonWithToken(CommConstants.URL_USER_BG_IMAGE + userId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // A load starts only when the response has ok true and a non-empty
                // objValue.backgroundImage. Any other response leaves the inflated background in
                // place, and a failed load sets zone_banner_bg.
                if (StringUtils.notEmpty(response)) {
                    JSONObject resObj = new JSONObject(response);
                    boolean ok = resObj.getBoolean("ok");
                    if (ok && StringUtils.notEmpty(resObj.getJSONObject("objValue"))
                            && StringUtils.notEmpty(
                            resObj.getJSONObject("objValue").getString("backgroundImage"))) {
                        ImageSize imageSize = new ImageSize(width, width);
                        MFImageHelper.loadImage(CommConstants.URL_DOWN + resObj.getJSONObject("objValue").getString("backgroundImage"), imageSize, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                holder.zone_bg.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                holder.zone_bg.setImageResource(R.drawable.zone_banner_bg);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Fills a post row for mData[pos]. Rows are reused per position, so each section below first
     * hides or clears its widgets and then shows only what this post has; nothing leaks from an
     * older bind. pos is the data index, and it is the value that handler messages and
     * IZoneManager calls carry.
     */
    private void initListData(final ViewHolder holder, View converView, final ViewGroup parent,
                              final int pos) {
        final Zone zone = (Zone) getItem(pos);
        // The holder remembers which post it currently shows.
        holder.flag = zone.getcId();
        String userid = zone.getcUserId();
        UserDao dao = UserDao.getInstance(context);
        UserInfo userInfo = dao.getUserInfoById(userid);
        // The author's name, avatar and their click handlers are set only when the author exists
        // in the local user table.
        if (userInfo != null) {
            holder.name.setText(userInfo.getEmpCname());

            int picId = R.drawable.avatar_male;
            if (CommConstants.MAN.equals(userInfo.getGender())) {
                picId = R.drawable.avatar_male;
            } else if (CommConstants.FEMALE.equals(userInfo.getGender())) {
                picId = R.drawable.avatar_female;
            }
            String savedAvatar = MFSPHelper.getString("avatar");
            String adname = MFSPHelper.getString("empAdname");
            String avatarName = userInfo.getAvatar();
            String avatarUrl = "";

            if (StringUtils.notEmpty(avatarName)) {
                avatarUrl = avatarName;
            }
            // Own posts are recognised here by account name (empAdname), not by id. They then use
            // the avatar saved in preferences.
            if (adname.equalsIgnoreCase(userInfo.getEmpAdname()) && StringUtils.notEmpty(savedAvatar)) {
                avatarUrl = savedAvatar;
            }
            // A rounded gender default is built up front, so the failure callback and the
            // no-avatar case share it.
            final Bitmap bitmap = PicUtils.getRoundedCornerBitmap(context, picId, 10);
            if (StringUtils.notEmpty(avatarUrl)) {
                if (!avatarUrl.startsWith("http")) {
                    avatarUrl = CommConstants.URL_DOWN + avatarUrl;
                }
                MFImageHelper.setImageView(avatarUrl, holder.avatar, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        holder.avatar.setImageBitmap(bitmap);
                    }
                });
            } else {
                holder.avatar.setImageBitmap(bitmap);
            }

            holder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(3, adapterType, 0, zone.getcUserId()).sendToTarget();
                }
            });
            holder.name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(3, adapterType, 0, zone.getcUserId()).sendToTarget();
                }
            });
        }
        // The pinned marker shows only when iTop equals "1".
        if (zone.getiTop() != null && zone.getiTop().equals("1")) {
            holder.top.setVisibility(View.VISIBLE);
        } else {
            holder.top.setVisibility(View.GONE);
        }

        // 判断是否分享
        if (zone.isShare()) {
            holder.top_share.setVisibility(View.VISIBLE);
        } else {
            holder.top_share.setVisibility(View.GONE);
        }
        // 修改展开则全文的状态（通过参考holder.comment.getLineCount()是否大于MAX_LINE_COUNT
        final int state = mTextStateList.get(zone.getcId()) == null ? STATE_UNKNOW : mTextStateList.get(zone.getcId());
        switch (state) {
            // 收起状态，将显示全文；展开状态，将显示收起
            case STATE_COLLAPSED:
                holder.comment.setMaxLines(MAX_LINE_COUNT);
                holder.more.setVisibility(View.VISIBLE);
                holder.more.setText("全文");
                break;
            case STATE_EXPANDED:
                holder.comment.setMaxLines(Integer.MAX_VALUE);
                holder.more.setVisibility(View.VISIBLE);
                holder.more.setText("收起");
                break;
            case STATE_NOT_OVERFLOW:
                holder.more.setVisibility(View.GONE);
                break;
            default:
                holder.comment.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself first, so the measurement runs once
                                // per bind. Returning true lets that frame draw.
                                holder.comment.getViewTreeObserver().removeOnPreDrawListener(this);

                                // A 9-line post gives 9 > 6, so it is cut to six lines and
                                // recorded as COLLAPSED. A 4-line post hides the toggle and is
                                // recorded as NOT_OVERFLOW.
                                if (holder.comment.getLineCount() > MAX_LINE_COUNT) {
                                    holder.comment.setMaxLines(MAX_LINE_COUNT);
                                    holder.more.setVisibility(View.VISIBLE);
                                    holder.more.setText("全文");
                                    mTextStateList.put(zone.getcId(), STATE_COLLAPSED);
                                } else {
                                    holder.more.setVisibility(View.GONE);
                                    mTextStateList.put(zone.getcId(), STATE_NOT_OVERFLOW);
                                }
                                return true;
                            }
                        });
                // Lines are unlimited while measuring, so getLineCount reports the full text
                // height.
                holder.comment.setMaxLines(Integer.MAX_VALUE);
                break;
        }
        // The toggle reads the stored state at click time, not the state captured at bind time.
        // Clicks in the NOT_OVERFLOW or unknown state do nothing.
        holder.more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = mTextStateList.get(zone.getcId()) == null ? STATE_UNKNOW : mTextStateList.get(zone
                        .getcId());
                if (state == STATE_COLLAPSED) {
                    holder.comment.setMaxLines(Integer.MAX_VALUE);
                    holder.more.setText("收起");
                    mTextStateList.put(zone.getcId(), STATE_EXPANDED);
                } else if (state == STATE_EXPANDED) {
                    holder.comment.setMaxLines(MAX_LINE_COUNT);
                    holder.more.setText("全文");
                    mTextStateList.put(zone.getcId(), STATE_COLLAPSED);
                    // After collapsing, message 14 carries pos + 2 as obj, so the list owner can
                    // reposition to the shortened post.
                    handler.obtainMessage(14, pos + 2).sendToTarget();
                }
            }
        });
        // 文字图片
        if (StringUtils.notEmpty(zone.getContent())) {
            // Content is converted to a spannable string with an icon size equal to the text size
            // plus 10 pixels.
            holder.comment.setText(StringUtils.convertNormalStringToSpannableString(context, zone.getContent(), true, (int) holder.comment.getTextSize() + 10));
            // A long press copies the raw post text, not the converted spans, to the clipboard.
            holder.comment.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData mClipData = ClipData.newPlainText("Label", zone.getContent());
                    cm.setPrimaryClip(mClipData);

                    ToastUtils.showToast(context, "复制成功");
                    return true;
                }
            });
            // Taps on link spans are resolved by hand. On a release within 300 ms of the press,
            // the touch point is moved into text coordinates and the span under it is fired.
            // Longer presses and taps that miss a span return false, so the long-press copy still
            // reaches the view.
            holder.comment.setOnTouchListener(new OnTouchListener() {


                long startTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // startTime lives in this listener instance, a new one per bind, so the
                        // press and the release must reach the same listener.
                        startTime = System.currentTimeMillis();
                    }

                    TextView tv = (TextView) v;
                    CharSequence text = tv.getText();
                    // Only SpannedString text is inspected; any other CharSequence falls through
                    // to false.
                    if (text instanceof SpannedString) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (System.currentTimeMillis() - startTime > 300) {
                                return false;
                            }
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            // Removing the padding and adding the scroll makes x and y relative to
                            // the laid-out text before the Layout is asked for the line and the
                            // offset.
                            x -= tv.getTotalPaddingLeft();
                            y -= tv.getTotalPaddingTop();
                            x += tv.getScrollX();
                            y += tv.getScrollY();
                            Layout layout = tv.getLayout();
                            int line = layout.getLineForVertical(y);
                            int off = layout.getOffsetForHorizontal(line, x);
                            // A zero-length range at the offset finds any span that covers that
                            // character; the first one returned wins.
                            ClickableSpan[] link = ((SpannedString) text).getSpans(off, off, ClickableSpan.class);
                            if (link.length != 0) {
                                link[0].onClick(tv);
                                return true;
                            }
                        }
                    }

                    return false;
                }
            });
            holder.comment.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, ViewHelper.dip2px(context, 21));
            layout.setMargins(0, 0, 0, ViewHelper.dip2px(context, 2.5f));

        } else {
            // Without text, the name receives RelativeLayout params of full width and 21dp height
            // with no margins.
            holder.comment.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, ViewHelper.dip2px(context, 21));
            layout.setMargins(0, 0, 0, 0);
            holder.name.setLayoutParams(layout);
        }
        // Dashes in the server time become slashes; nothing else is reformatted.
        holder.time.setText(zone.getdCreateTime().replace("-", "/"));

        // 评论及赞
        List<Comment> comments = zone.getComments();
        final ArrayList<String> likers = zone.getLikers();

        // A new likers view is inflated on every bind, because commentLinear is emptied below.
        holder.likers = (ClickedSpanTextView) mInflater.inflate(R.layout.sc_item_zone_clickspan_text, null);

        // The timestamp margins default to 4.5dp top and bottom. The bottom margin drops to 0 when
        // a likes or comments block follows.
        final LinearLayout.LayoutParams rl_time_params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl_time_params.setMargins(0, ViewHelper.dip2px(context, 4.5f), 0, ViewHelper.dip2px(context, 4.5f));
        holder.rl_zone_time.setLayoutParams(rl_time_params);
        holder.ll_zone_comment.setVisibility(View.GONE);
        // Cleared before refilling, so comment rows from an earlier bind are not appended a second
        // time.
        holder.commentLinear.removeAllViews();
        holder.commentLinear.setGravity(Gravity.CENTER_VERTICAL);
        if (likers != null && !likers.isEmpty()) {
            holder.ll_zone_comment.setVisibility(View.VISIBLE);
            rl_time_params.setMargins(0, ViewHelper.dip2px(context, 4.5f), 0, 0);
            holder.rl_zone_time.setLayoutParams(rl_time_params);
            holder.likers.setText(getClickableSpan(likers));
            holder.likers.setTextColor(0xff4a4c5b);
            holder.likers.setMovementMethod(LinkMovementMethod.getInstance());
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not converted from dp.
            layout.setMargins(20, 9, 20, 9);
            holder.likers.setLayoutParams(layout);
            holder.commentLinear.addView(holder.likers);
        }
        // The divider line goes between the likes and the comments, and only when both exist.
        if (comments != null && !comments.isEmpty() && likers != null && !likers.isEmpty()) {
            holder.likersLine.setVisibility(View.VISIBLE);
            holder.commentLinear.addView(holder.likersLine);
        }
        if (comments != null && !comments.isEmpty()) {
            holder.ll_zone_comment.setVisibility(View.VISIBLE);
            rl_time_params.setMargins(0, ViewHelper.dip2px(context, 4.5f), 0, 0);
            holder.rl_zone_time.setLayoutParams(rl_time_params);
            // One inflated rich-text row is added per comment. The last row gets a 9-pixel bottom
            // margin and the others get none.
            for (int i = 0; i < comments.size(); i++) {
                final ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater.inflate(
                        R.layout.sc_item_zone_rich_text, null);
                ClickedSpanTextView textView = (ClickedSpanTextView) rLayout.findViewById(R.id.rich_text);
                final Comment comment = comments.get(i);
                textView.setText(getCommentSpan(comment, textView));
                textView.setTextColor(0xff4a4c5b);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (i == comments.size() - 1) {
                    layout.setMargins(20, 5, 20, 9);
                } else {
                    layout.setMargins(20, 5, 20, 0);
                }
                rLayout.setLayoutParams(layout);
                final int commentIndex = i;
                // Clicking the user's own comment sends message 12, with the comment index in arg1
                // and pos in arg2. Any other comment sends message 5, with the comment index in
                // arg1, 1 in arg2 and pos as obj.
                rLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment.getUserId().equals(MFSPHelper.getString("userId"))) {
                            handler.obtainMessage(12, commentIndex, pos).sendToTarget();
                        } else {
                            handler.obtainMessage(5, commentIndex, 1, pos).sendToTarget();
                        }
                    }
                });
                holder.commentLinear.addView(rLayout);
            }
        }
        // Opens the like, comment and share popup for this post.
        holder.zone_list_item_operation_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                getPopupWindow(holder, pos, likers, zone);

            }
        });

        // 单张图片、多张图片
        holder.pic.setVisibility(View.GONE);
        holder.gridView.setVisibility(View.GONE);
        final ArrayList<String> imageNames = zone.getImageNames();
        ArrayList<String> imageSizes = zone.getImageSizes();
        if (imageNames != null && imageNames.size() > 0) {
            if (imageNames.size() == 1) {
                holder.pic.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams para = holder.pic.getLayoutParams();

                // imageSizes[0] must be JSON with width and height. A missing list, entry or field
                // throws, and the catch then draws a square at the base width.
                try {
                    String size = imageSizes.get(0);
                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(size);
                    float w = object.getFloat("width");
                    float h = object.getFloat("height");
                    // ratio is height over width. Landscape 400x300 gives 0.75, so the view is
                    // width wide and width*0.75 high. Portrait 300x600 gives 2, so it is width/2
                    // wide and width high. Square images use width on both sides.
                    float ratio = h / w;
                    if (w > h) {
                        para.width = (int) width;
                        para.height = (int) (width * ratio);
                        ImageSize imageSize = new ImageSize(para.width, para.height);
                        picId = R.drawable.zone_pic_default_2;
                    } else if (w < h) {
                        para.width = (int) (width / ratio);
                        para.height = (int) width;
                        ImageSize imageSize = new ImageSize(para.width, para.height);
                        picId = R.drawable.zone_pic_default_1;
                    } else {
                        para.width = (int) width;
                        para.height = (int) width;
                        ImageSize imageSize = new ImageSize(para.width, para.height);
                        picId = R.drawable.zone_pic_default;
                    }


                    Log.v("pic", para.width + "--" + para.height);

                    holder.pic.setLayoutParams(para);

                    final String midName = imageNames.get(0);
                    // The placeholder follows the orientation: default_2 for landscape, default_1
                    // for portrait and the plain default for square.
                    MFImageHelper.setImageView(CommConstants.URL_DOWN + midName, holder.pic, picId);

                    // The viewer receives the one image through ZonePublishActivity's static
                    // selectImagesList, which is cleared first, together with the on-screen
                    // location and size of the tapped view. overridePendingTransition(0, 0)
                    // suppresses the system animation.
                    holder.pic.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ZonePublishActivity.selectImagesList.clear();
                            ZonePublishActivity.selectImagesList.add(imageNames.get(0));
                            ArrayList<String> preset = new ArrayList<String>();
                            preset.add(midName);
                            Intent intent = new Intent(context, ImageViewPagerActivity.class);
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            intent.putExtra("locationX", location[0]);
                            intent.putExtra("locationY", location[1]);
                            intent.putExtra("width", v.getWidth());
                            intent.putExtra("height", v.getHeight());
                            intent.putStringArrayListExtra("selectedImgs", ZonePublishActivity.selectImagesList);
                            intent.putStringArrayListExtra("presetImgs", preset);
                            intent.putExtra("postion", 0);
                            context.startActivity(intent);
                            context.overridePendingTransition(0, 0);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    para.width = (int) width;
                    para.height = (int) width;
                    picId = R.drawable.zone_pic_default;

                    holder.pic.setLayoutParams(para);

                    final String midName = imageNames.get(0);
                    MFImageHelper.setImageView(CommConstants.URL_DOWN + midName, holder.pic, picId);
                }

            } else {
                holder.gridView.setVisibility(View.VISIBLE);
                int w;
                // Four pictures use a 2x2 grid; any other count of two or more uses 3 columns.
                // With width 400 and 5dp as 10 pixels, a 2-column grid is 133*2+10 = 276 pixels
                // square and a 3-column grid is 133*3+20 = 419, because width/3 is truncated
                // before it is multiplied.
                if (imageNames.size() == 4) {
                    holder.gridView.setNumColumns(2);
                    w = (int) (width / 3) * 2 + ViewHelper.dip2px(context, 5);
                } else {
                    holder.gridView.setNumColumns(3);
                    w = (int) (width / 3) * 3 + ViewHelper.dip2px(context, 5) * 2;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
                params.setMargins(0, ViewHelper.dip2px(context, 7.5f), 0, 0);
                holder.gridView.setLayoutParams(params);
                // The grid gets its own adapter holding the names and size strings.
                holder.gridView.setAdapter(new ZoneItemGridAdapter(imageNames, imageSizes, context));
            }
        }
        // 删除
        holder.delTextView.setVisibility(View.GONE);
        holder.ll_zone_item_divide.setVisibility(View.GONE);
        if (StringUtils.notEmpty(userid) && adapterType == TYPE_OTHER
                && userid.equals(MFSPHelper.getString("userId"))) {
            holder.delTextView.setVisibility(View.VISIBLE);
            holder.delTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A one-entry action sheet; choosing entry 0 starts the deletion and closes
                    // the sheet.
                    final ActionSheetDialog dialog = new ActionSheetDialog(context, new String[]{"删除"}, null);
                    dialog.isTitleShow(false).titleTextSize_SP(14.5f).layoutAnimation(null).show();

                    dialog.setOnOperItemClickL(new OnOperItemClickL() {
                        @Override
                        public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                deleteItem(zone, pos);
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });

            // The divide banner appears when isolationState holds anything other than empty or
            // "0".
            if (!StringUtils.empty(zone.getIsolationState()) && !"0".equals(zone.getIsolationState())) {
                holder.ll_zone_item_divide.setVisibility(View.VISIBLE);
            } else {
                holder.ll_zone_item_divide.setVisibility(View.GONE);
            }
        }
        // 视频
        holder.video.setVisibility(View.GONE);
        // The video block needs both a video path and a cover picture path.
        if (StringUtils.notEmpty(zone.getVideoPath()) && StringUtils.notEmpty(zone.getVideoPicPath())) {
            ViewGroup.LayoutParams para = holder.videoLayout.getLayoutParams();

            // A local 320dp in pixels, so the video area is a 160dp square.
            int width = ViewHelper.dip2px(context, 320);
            para.width = width / 2;
            para.height = para.width;

            holder.videoLayout.setVisibility(View.VISIBLE);
            MFImageHelper.setImageView(CommConstants.URL_DOWN + zone.getVideoPicPath(), holder.videoPic,
                    R.drawable.zone_pic_default);
            holder.video.requestLayout();
            holder.video.invalidate();
            // One player per post, kept across binds and released with the list's view.
            if (!mediaPlayers.containsKey(zone.getcId())) {
                mediaPlayers.put(zone.getcId(), new MediaPlayer());
            }
            // The same player object is captured by the click handler and passed on to playVideo
            // or downloadFile.
            final MediaPlayer mediaPlayer = mediaPlayers.get(zone.getcId());
            holder.videoPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name is the part after the last slash. A copy already in
                    // SD_DATA_VIDEO is played directly; otherwise the file is downloaded there
                    // first.
                    String fileName = zone.getVideoPath()
                            .substring(zone.getVideoPath().lastIndexOf("/") + 1);
                    if (new File(CommConstants.SD_DATA_VIDEO + fileName).exists()) {
                        playVideo(CommConstants.SD_DATA_VIDEO + fileName, mediaPlayer, holder);
                    } else {
                        downloadFile(CommConstants.URL_DOWN + zone.getVideoPath(), fileName, mediaPlayer,
                                holder);
                    }
                }
            });
        } else {
            holder.videoLayout.setVisibility(View.GONE);
        }

        // 链接
        holder.llItemLink.setVisibility(View.GONE);
        if (StringUtils.notEmpty(zone.getIconUrl()) || StringUtils.notEmpty(zone.getUrlTitle())) {
            holder.llItemLink.setVisibility(View.VISIBLE);
            MFImageHelper.setImageView(CommConstants.URL_DOWN + zone.getIconUrl(), holder.iv_url_icon,
                    R.drawable.icon);
            holder.zone_list_item_link.setText(zone.getUrlTitle());
            final String link = zone.getLink();
            if (StringUtils.notEmpty(link)) {
                holder.llItemLink.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With sso "1", the link is requested with the token, and the objValue of
                        // an ok response is opened as the page address. Otherwise the link itself
                        // is opened in the web view.
                        if ("1".equals(zone.getSso())) {
                            HttpManager.getJsonWithToken(link, new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {
                                    super.onError(call, e);
                                }

                                @Override
                                public void onResponse(String response) throws JSONException {
                                    JSONObject resObj = new JSONObject(response);
                                    if (resObj.optBoolean("ok")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("URL", resObj.getString("objValue"));
                                        ((BaseApplication) context.getApplication()).getUIController()
                                                .startWebViewActivity(context, intent);
                                    }
                                }
                            });

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("URL", link);
                            ((BaseApplication) context.getApplication()).getUIController()
                                    .startWebViewActivity(context, intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Dismisses only the latest popup; earlier ones have already been replaced in pop.
     */
    public void closePopupWindow() {
        if (pop != null) {
            pop.dismiss();
        }

    }

    /**
     * Builds a new operation popup on each call, wires like, comment and share, and shows it
     * beside the tapped operation icon. position is the data index used for handler messages and
     * for mData.
     */
    private void getPopupWindow(final ViewHolder holder, final int position,
                                final ArrayList<String> likers, final Zone zone) {
        View popupView = mInflater.inflate(R.layout.pop_window_operation, null);
        pop = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                ViewHelper.dip2px(context, 50), false);

        LinearLayout ll_like = (LinearLayout) popupView.findViewById(R.id.ll_like);
        LinearLayout ll_comment = (LinearLayout) popupView.findViewById(R.id.ll_comment);
        LinearLayout ll_share = (LinearLayout) popupView.findViewById(R.id.ll_share);
        TextView tv_like = (TextView) popupView.findViewById(R.id.tv_like);
        ll_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // Passes "1" to nice when the logged-in id is already among the likers, and an
                // empty string otherwise. The label set below uses the same test.
                if (likers != null && !likers.isEmpty() && likers.contains(MFSPHelper.getString("userId"))) {
                    zoneManager.nice(zone.getcId(), zone.getcUserId(), "1", position, handler);
                } else {
                    zoneManager.nice(zone.getcId(), zone.getcUserId(), "", position, handler);
                }

            }
        });
        ll_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // Message 5 carries -1 in arg1 where a comment index would go, and the position as
                // obj. This keeps it distinct from the per-comment message sent in initListData.
                handler.obtainMessage(5, -1, 0, position).sendToTarget();
            }
        });

        // 条目的内容(赞还是取消)
        if (likers != null && !likers.isEmpty() && likers.contains(
                MFSPHelper.getString("userId"))) {
            tv_like.setText("取消");
        } else {
            tv_like.setText("赞");
        }

        // 分享
        ll_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();

                // Nothing happens unless isWeiXinAppInstall returns true. Any text is copied to
                // the clipboard first. Then one branch is taken in priority order: images, video,
                // link card, plain text.
                if (WXShareManager.get().isWeiXinAppInstall()) {
                    String content = zone.getContent();
                    if (StringUtils.notEmpty(content)) {
                        ClipboardManager cm = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        ClipData mClipData = ClipData.newPlainText("Label", zone.getContent());
                        cm.setPrimaryClip(mClipData);
                    }

                    ArrayList<String> imageNames = zone.getImageNames();
                    String videoPath = zone.getVideoPath();
                    if (imageNames != null && imageNames.size() > 0) {
                        // Only a single picture can be shared. With several, a toast is shown and
                        // the popup is closed.
                        if (imageNames.size() == 1) {
                            // Each sharing branch flags the in-memory post as shared and reports
                            // it through zoneManager.share right away, without waiting for the
                            // file download.
                            mData.get(position).setShare(true);
                            shareUrlImage(imageNames.get(0), zone.getContent());
                            zoneManager.share(zone.getcId());
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.share_pic_tip));
                            closePopupWindow();
                        }
                    } else if (StringUtils.notEmpty(videoPath)) {
                        mData.get(position).setShare(true);
                        String video_content = "我的视频分享";
                        shareVideo(CommConstants.URL_DOWN + videoPath, zone.getVideoPicPath(), video_content);
                        zoneManager.share(zone.getcId());
                    } else if (StringUtils.notEmpty(zone.getIconUrl()) || StringUtils.notEmpty(zone.getUrlTitle())) {
                        mData.get(position).setShare(true);
                        shareWeb(zone.getLink(), zone.getIconUrl(), zone.getUrlTitle(), zone.getContent());
                        zoneManager.share(zone.getcId());
                    } else {// 纯文字分享
                        mData.get(position).setShare(true);
                        WXShareManager.get().shareText(zone.getContent(), "", zone.getContent(),
                                WXShareManager.ShareType.FRIENDSCIRCLE, null);
                        zoneManager.share(zone.getcId());
                    }
                }
            }
        });

        // Being focusable and outside-touchable, with a background drawable, lets an outside touch
        // or the back key dismiss the popup.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);

        // measure(0, 0) passes UNSPECIFIED specs, so the wrap-content width is known before the
        // popup is shown.
        popupView.measure(0, 0);

        // A negative x offset equal to the popup width places it to the left of the icon. The y
        // offset moves it up by half of 50dp plus 22dp; at density 2 that is -(100 + 44) / 2 = -72
        // pixels.
        int mShowMorePopupWindowWidth =
                -popupView.getMeasuredWidth();

        int mShowMorePopupWindowHeight =
                -(ViewHelper.dip2px(context, 50) + ViewHelper.dip2px(context, 22)) / 2;

        pop.showAsDropDown(holder.zone_list_item_operation_img, mShowMorePopupWindowWidth,
                mShowMorePopupWindowHeight);
    }

    /**
     * Downloads the picture into SD_DATA_FILE as shareImage.jpg and shares that file, using the
     * post text as both title and description. A failed download shows a toast. Every share
     * overwrites the same file name.
     */
    private void shareUrlImage(String url, final String title) {
        String url_image = CommConstants.URL_DOWN + url;
        HttpManager.downloadFile(url_image, new FileCallBack(CommConstants.SD_DATA_FILE, "shareImage.jpg") {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(context, "分享失败！");
            }

            @Override
            public void onResponse(File response) throws JSONException {
                WXShareManager.get().shareImage(response.getAbsolutePath(), null, title, title, WXShareManager.ShareType.FRIENDSCIRCLE, null);
            }

            @Override
            public void inProgress(float progress, long total) {

            }
        });
    }

    /**
     * Downloads the cover as firstFrame.jpg to use as the thumbnail, while the video itself is
     * shared by its URL.
     */
    private void shareVideo(final String videoPath, String videoPicPath, final String title) {
        String url_image = CommConstants.URL_DOWN + videoPicPath;
        HttpManager.downloadFile(url_image, new FileCallBack(CommConstants.SD_DATA_FILE, "firstFrame.jpg") {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(context, "分享失败！");
            }

            @Override
            public void onResponse(File response) throws JSONException {
                WXShareManager.get().shareVideo(videoPath, title, title, response.getAbsolutePath(), WXShareManager.ShareType.FRIENDSCIRCLE, null);
            }

            @Override
            public void inProgress(float progress, long total) {

            }
        });
    }

    /**
     * If the icon download fails, the page is still shared, just without a thumbnail.
     */
    private void shareWeb(final String shareUrl, final String iconUrl, final String urlTitle, final String description) {
        String url_icon = CommConstants.URL_DOWN + iconUrl;
        HttpManager.downloadFile(url_icon, new FileCallBack(CommConstants.SD_DATA_FILE, "web_share.jpg") {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                WXShareManager.get().shareWebPage(shareUrl, urlTitle, description, WXShareManager.ShareType.FRIENDSCIRCLE, null);
            }

            @Override
            public void onResponse(File response) throws JSONException {
                WXShareManager.get().shareWebPage(shareUrl, urlTitle, description, response.getAbsolutePath(), WXShareManager.ShareType.FRIENDSCIRCLE, null);
            }

            @Override
            public void inProgress(float progress, long total) {

            }
        });
    }

    /**
     * Shows the loading dialog, then hands the post id and index to zoneManager.saydel along with
     * the shared handler.
     */
    private void deleteItem(Zone zone, int position) {
        proDialogUtil.showLoadingDialog(context, context.getString(R.string.waiting), false);
        zoneManager.saydel(zone.getcId(), position, handler);
    }

    /**
     * Playback happens in VideoPreviewActivity using the local path. The row only resets its
     * indicators: the play button returns and the loading spinner stops.
     */
    private void playVideo(String mediaPath, final MediaPlayer mediaPlayer, final ViewHolder holder) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("path", mediaPath);
        context.startActivity(intent);
        holder.video.setVisibility(View.VISIBLE);
        holder.videoPlay.setVisibility(View.VISIBLE);
        holder.loadingPic.clearAnimation();
        holder.loadingPic.setVisibility(View.GONE);
    }

    /**
     * Releases every stored player and empties the map. The next bind of a video post then creates
     * a fresh player.
     */
    public void stopMediaPlay() {
        if (mediaPlayers.size() > 0) {
            for (MediaPlayer mediaPlayer : mediaPlayers.values()) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            mediaPlayers.clear();
        }
    }

    /**
     * Downloads into SD_DATA_VIDEO under fileName, with the token. While the download runs, a
     * spinning loading image shows and the play button is hidden. On success the saved file is
     * played; on error the button returns and a toast appears. Exceptions thrown while building
     * the request are printed.
     */
    private void downloadFile(String url, final String fileName, final MediaPlayer mediaPlayer, final ViewHolder holder) {
        try {
            OkHttpUtils.getWithToken().url(url).build().execute(new FileCallBack(CommConstants.SD_DATA_VIDEO, fileName) {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.m_loading);
                    holder.loadingPic.startAnimation(hyperspaceJumpAnimation);
                    holder.loadingPic.setVisibility(View.VISIBLE);
                    holder.videoPlay.setVisibility(View.GONE);
                }

                @Override
                public void inProgress(float progress, long total) {
                    if (100 == (int) progress * 100) {
                        holder.loadingPic.clearAnimation();
                        holder.loadingPic.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    holder.loadingPic.clearAnimation();
                    holder.loadingPic.setVisibility(View.GONE);
                    holder.videoPlay.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(context, "视频下载失败！");
                }

                @Override
                public void onResponse(File file) {
                    playVideo(CommConstants.SD_DATA_VIDEO + fileName, mediaPlayer, holder);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Prepares muted, non-looping playback of a file in SD_DATA_VIDEO onto the given surface. Any
     * exception raised along the way is swallowed.
     */
    private void prepare(MediaPlayer mediaPlayer, Surface surface, String videoPath) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(CommConstants.SD_DATA_VIDEO + videoPath);
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e1) {

        }
    }

    /**
     * Builds the likes line: a like icon over the first two characters, then the names in reverse
     * list order separated by "，", then the count and the like_over_people text. Each name gets a
     * span that opens that user's profile.
     */
    private SpannableString getClickableSpan(ArrayList<String> userIds) { // 可点击跳转

        // The "[] " prefix reserves three characters. The icon span covers the two brackets, and
        // names start at index 3.
        String name = "[] ";// 用来计算初始去掉的字数
        int start = 3;
        ArrayList<String> names = new ArrayList<>();
        UserDao dao = UserDao.getInstance(context);
        for (int i = userIds.size() - 1; i >= 0; i--) {
            UserInfo userInfo = dao.getUserInfoById(userIds.get(i));
            if (userInfo != null) {
                names.add(userInfo.getEmpCname());
                name += userInfo.getEmpCname() + "，";
            }
        }
        // Drops the last character, normally the trailing separator. With no known user it drops
        // the space of the prefix instead.
        name = name.substring(0, name.length() - 1);
        // names.size() counts only the users found locally, which can be fewer than the entries in
        // the likers list.
        String content = name + " " + names.size() + context.getString(R.string.like_over_people);
        SpannableString spanableInfo = new SpannableString(content);
        VerticalImageSpan imgSpan = new VerticalImageSpan(context, R.drawable.zone_ico_like_small);
        spanableInfo.setSpan(imgSpan, 0, 2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This second pass must skip exactly the users the first pass skipped, or the offsets
        // drift. For example, names XY then ABCD give "[] XY，ABCD 2…": XY spans 3..5, start
        // becomes 6, and ABCD spans 6..10.
        for (int i = userIds.size() - 1; i >= 0; i--) {
            UserInfo likerInfo = dao.getUserInfoById(userIds.get(i));
            // 未在本地找到的用户没有写入文本，跳过
            if (likerInfo == null) {
                continue;
            }
            int end = start + likerInfo.getEmpCname().length();
            spanableInfo.setSpan(new MyClickedSpanListener(likerInfo.getEmpCname(), userIds.get(i), context),
                    start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }
        return spanableInfo;
    }

    /**
     * Formats "name：content" or "name reply toName：content", with each name clickable. An unknown
     * author or an unknown reply target yields the commented_is_del text instead.
     */
    private SpannableString getCommentSpan(Comment comment, TextView textView) {
        UserDao dao = UserDao.getInstance(context);
        UserInfo user = dao.getUserInfoById(comment.getUserId());
        UserInfo toUser = null;
        if (user == null) {
            return new SpannableString(context.getString(R.string.commented_is_del));
        }
        StringBuffer text = new StringBuffer();
        text.append(user.getEmpCname());
        // A target id that is empty or "0" gives a plain comment with no reply part.
        if (StringUtils.notEmpty(comment.getTouserId()) && !"0".equals(comment.getTouserId())) {
            toUser = dao.getUserInfoById(comment.getTouserId());
            if (toUser == null) {
                return new SpannableString(context.getString(R.string.commented_is_del));
            }
            text.append(" " + context.getString(R.string.reply) + " " + toUser.getEmpCname());
        }
        text.append("：" + comment.getContent());
        // The whole line is converted with an icon size equal to the text size plus 8. The span
        // offsets below are counted on the names at the start of the original text.
        CharSequence charSeq = StringUtils.convertNormalStringToSpannableString(context, text.toString(), true, (int) textView.getTextSize() + 8);
        SpannableString spanableInfo = new SpannableString(charSeq);
        int start = 0;
        int end = user.getEmpCname().length();
        spanableInfo.setSpan(new MyClickedSpanListener(user.getEmpCname(), user.getId(), context), start, end,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (toUser != null) {
            // end + 4 skips a space, the reply string and another space. That fits a two-character
            // reply text; a reply text of another length shifts this second span.
            start = end + 4;
            end = start + toUser.getEmpCname().length();
            spanableInfo.setSpan(new MyClickedSpanListener(toUser.getEmpCname(), toUser.getId(), context),
                    start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }

    /**
     * A name span whose click posts message 3 with the stored user id, the same message an avatar
     * click sends.
     */
    class MyClickedSpanListener extends ClickedSpanListener {
        String userId;

        public MyClickedSpanListener(String nameString, String usrId, Context context) {
            super(nameString, context);
            this.userId = usrId;
        }

        @Override
        public void onClick(View v) {
            handler.obtainMessage(3, adapterType, 0, userId).sendToTarget();
        }

        @Override
        public void onLongClick(View view) {
            super.onLongClick(view);
        }
    }

    /**
     * Shared by header rows and post rows. Each layout fills only its own fields, and the others
     * stay null.
     */
    public final class ViewHolder {
        public RoundImageView videoPic;
        public ImageView loadingPic;
        public TextureView video;
        public ImageView avatar;
        public TextView name;
        public TextView comment;
        public TextView more;
        public TextView time;
        /**
         * 点赞的集合
         */
        public ClickedSpanTextView likers;
        /**
         * 评论集合包裹
         */
        public LinearLayout commentLinear;
        /**
         * 单张图片
         */
        public ImageView pic;
        /**
         * 置顶
         */
        public ImageView top;
        public TextView delTextView;
        /**
         * Holds "0" on the header row and the post id on post rows.
         */
        public String flag;
        public ImageView videoPlay;
        public GridView gridView;
        /**
         * 整个评论集合
         */
        public LinearLayout ll_zone_comment;

        public RelativeLayout rl_zone_time;
        public ImageView iv_zone_set;
        public ImageView zone_bg;
        public LinearLayout ll_message;
        public View v_line;
        public TextView tv_zone_message_count;
        public ImageView zone_message_avatar;
        public RelativeLayout videoLayout;
        public ImageView top_share;
        public LinearLayout ll_zone_item_divide;
        public LinearLayout llItemLink;
        public TextView zone_list_item_link;
        public ImageView iv_url_icon;
        public View likersLine;
        public ImageView zone_list_item_operation_img;
    }

    /**
     * Callback stored by setPopWindowCallBack; it receives a window token and an anchor view.
     */
    public interface showPopWindowCallBack {
        void showPopWindow(IBinder token, View view);
    }
}
