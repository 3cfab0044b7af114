/*
 * Builds or edits an activity record (title, cover image, QR code image, times, participant limit,
 * invitees, sign-in method, notification channels and custom extra fields) and sends it to the
 * server either as a save or as a submission. onCreate binds the views in initView and then wires
 * their clicks in setListener. When the intent carries a BDOActivityMo, getUserIds fetches the
 * full record and initDate fills the form from it. Image, map and participant pickers report back
 * through onActivityResult, where images are clipped, uploaded and handed to mHandler, which
 * stores the returned file path. saveOrSubmitOnclick reads every field into one JSON body,
 * validates it and passes it to saveOrSubmitActivity, while isLoading blocks a second request
 * until the first one answers.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.manager.UploadCallback;
import com.briroza.platform.framework.manager.UploadMode;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.view.CusDialog;
import com.briroza.platform.framework.view.tree.BdoManage;
import com.briroza.platform.framework.view.viewpager.ImageViewPagerActivity;
import com.briroza.platform.framework.widget.SelectPicPopup;
import com.ixvenor.EOP.module.mine.activity.ClipImageActivity;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivityMo;
import com.ixvenor.EOP.module.bdoActivity.model.ExtraField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;

import org.json.JSONException;

/**
 * Form state lives partly in the bound views and partly in the fields below. Values a view can't
 * hold, such as uploaded file paths, invitee ids, coordinates and the sign-in code, stay in fields
 * until saveOrSubmitOnclick reads them back.
 */
public class BDOCreateActivitiesActivity extends BaseActivity {

    /**
     * Opens the delete dialog. It is made invisible for a new record and hidden for the "create"
     * intent type, so deleteDraft is only reachable when a record and its activityId exist.
     */
    private TextView tvCommonTopRight;

    private RadioGroup rg;
    private ScrollView slMessage;
    private LinearLayout llMessageDetail;
    private ImageView ivPic;
    private TextView tvMacAdd;
    private EditText etActivityTitle;
    private TextView etActivityAddress;
    private EditText etActivityAddressDetail;
    private TextView tvActivityTime;
    private TextView tvActivityEndTime;
    private TextView tvActivityLastTime;
    private EditText etActivityCount;
    private TextView tvActivityDp;
    private CheckBox cbRandomCount;
    private EditText etActivityRandomCount;
    private EditText etActivityDetail;
    private RelativeLayout rlRandomCount;
    private LinearLayout llMac;
    private LinearLayout ll_custom_title;
    private TextView tv_activity_dp_num;
    private ImageView iv_delete;
    private RadioGroup rgActivityMac;
    private RadioButton rbActivityNormal;
    private RadioButton rbActivityQuickMark;
    private RadioButton rbActivityWifi;
    private ImageView iv_qrcode;
    private View tv_qrcode;
    private LatLng curLatLng;//经纬度位置
    protected LayoutInflater mInflater;

    /**
     * Number of MAC input rows prepared for a new record, and the count initDate pads a stored
     * list up to. More rows can exist when a stored list is longer or the user adds rows.
     */
    private final int MAC_ADDRESS_SIZE = 3;
    /**
     * These request codes are routed in onActivityResult next to the literal codes 1 (album pick),
     * 2 (camera), 3 (image clipper) and 33 (cover viewer).
     */
    private final int GET_ADDRESS_REQUEST_CODE = 5200;
    private final int GET_DP_REQUEST_CODE = 5201;
    /**
     * Invitee ids, sent as "userCodes". They come from the fetched record or from the participant
     * picker result, and stay null when neither has happened.
     */
    private String[] userIds;
    /**
     * Sent as "officeIds" and "selectLevels". selectOfficeIds is only filled from the fetched
     * record, while selectLevels is also replaced by the participant picker result.
     */
    private String[] selectOfficeIds;
    private String selectLevels;
    /**
     * Set at the start of saveOrSubmitOnclick and cleared on every early return and in both
     * network callbacks, so taps on save or submit are ignored while a request is pending.
     */
    private boolean isLoading = false;
    /**
     * Server file path of the uploaded cover. Empty means no cover: the camera icon is shown, a
     * tap opens the picker, and submit is refused while save is still allowed.
     */
    private String avatarUname = "";//图片地址;
    /**
     * QR code image path, either relative to CommConstants.URL_DOWN or a full URL starting with
     * "http". It is sent as "qrCodeUrl" and cleared by the delete icon.
     */
    private String qrcodeUname = "";
    /**
     * Semicolon-joined MAC list, as loaded in initDate or as rebuilt from the rows by
     * saveOrSubmitOnclick. It is empty for any sign-in type other than Wi-Fi.
     */
    private String macAddress;
    /**
     * Comma-joined 1-based positions of the checked notification boxes in ll_notify_type, for
     * example "1,3".
     */
    private String nodifyType = "";
    /**
     * Participant count shown by setDpNum, from the fetched record or the picker's "userNum"
     * extra.
     */
    private int userNum;

    /**
     * Id of the record being edited. It is null for a new record, and in that case no "id" key is
     * sent.
     */
    private String activityId;
    private BDOActivityMo bdoActivityMo;

    private InputMethodManager mInputMethodManager;

    private View tv_activity_submit;

    /**
     * "N" for normal, "Q" for quick scan and "M" for Wi-Fi sign-in. It is kept in step with
     * rgActivityMac by its listener and sent as "signInType".
     */
    private String signInType;
    private LinearLayout ll_notify_type;
    /**
     * Aspect value passed to ClipImageActivity as "scale". It is BDOActivitiesActivity.BDO_SCALE
     * for the cover and 1.0 for the QR code.
     */
    private float imageScale = 1.0f;
    private String dpName;
    /**
     * Which image is being picked: 1 for the cover, 2 for the QR code. It becomes Message.what in
     * toUploadFile and so selects the branch in mHandler.
     */
    private int type;

    /**
     * initView must run before setListener, because the listeners attach to views bound there.
     * setListener in turn assigns tv_qrcode, which the delete icon's click and initDate both use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_activities);
        initView();
        setListener();
    }

    private void initView() {
        // Set first because addCustomTitle and addMacAddress, called further down, inflate their
        // rows with it.
        mInflater = LayoutInflater.from(context);
        tv_activity_submit = findViewById(R.id.tv_activity_submit);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView title = (TextView) this.findViewById(R.id.common_top_title);
        ImageView back = (ImageView) this.findViewById(R.id.common_top_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BDOCreateActivitiesActivity.this.onBackPressed();
            }
        });

        tvCommonTopRight = (TextView) findViewById(R.id.tv_common_top_right);
        tvCommonTopRight.setText(R.string.list_back_del);
        // With "ActivitiesType" equal to "create", the delete and submit buttons are hidden and
        // the edit title is shown, so only save remains. Any other value, or none, gets the create
        // title.
        String activitiesType = getIntent().getStringExtra("ActivitiesType");
        if (StringUtils.notEmpty(activitiesType) && activitiesType.equals("create")) {//新建活动不显示删除草稿按钮
            tvCommonTopRight.setVisibility(View.GONE);
            title.setText(R.string.my_activity_edit);
            tv_activity_submit.setVisibility(View.GONE);

        } else {
            title.setText(R.string.my_activity_create);
        }

        rg = (RadioGroup) this.findViewById(R.id.rg_activity);
        slMessage = (ScrollView) findViewById(R.id.sl_message);
        llMessageDetail = (LinearLayout) findViewById(R.id.ll_activity_message_detail);
        ivPic = (ImageView) findViewById(R.id.iv_activity_pic);
        etActivityTitle = (EditText) findViewById(R.id.et_activity_title);
        etActivityAddress = (TextView) findViewById(R.id.et_activity_address);
        etActivityAddressDetail = (EditText) findViewById(R.id.et_activity_address_detail);
        tvActivityTime = (TextView) findViewById(R.id.tv_activity_time);
        tvActivityEndTime = (TextView) findViewById(R.id.tv_activity_end_time);
        tvActivityLastTime = (TextView) findViewById(R.id.tv_activity_last_time);
        etActivityCount = (EditText) findViewById(R.id.et_activity_count);
        tvActivityDp = (TextView) findViewById(R.id.tv_activity_dp);
        cbRandomCount = (CheckBox) findViewById(R.id.cb_random_count);
        etActivityRandomCount = (EditText) findViewById(R.id.et_activity_random_count);
        etActivityDetail = (EditText) findViewById(R.id.et_activity_detail);
        rlRandomCount = (RelativeLayout) findViewById(R.id.rl_random_count);
        llMac = (LinearLayout) findViewById(R.id.ll_mac);
        ll_custom_title = (LinearLayout) findViewById(R.id.ll_custom_title);
        // The form starts with one blank custom field row. initDate later replaces it when a
        // record is loaded.
        addCustomTitle(ll_custom_title);

        tvMacAdd = (TextView) findViewById(R.id.tv_mac_add_more);
        rgActivityMac = (RadioGroup) findViewById(R.id.rg_activity_mac);
        rbActivityNormal = (RadioButton) findViewById(R.id.rb_activity_normal);
        rbActivityQuickMark = (RadioButton) findViewById(R.id.rb_activity_quick_mark);
        rbActivityWifi = (RadioButton) findViewById(R.id.rb_activity_wifi);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        iv_delete = findViewById(R.id.iv_delete);
        // For an existing record only its id is used here. getUserIds loads the full record from
        // the server and then calls initDate, so until that answer arrives the form stays blank.
        bdoActivityMo = (BDOActivityMo) getIntent().getSerializableExtra("bdoActivityMo");
        if (bdoActivityMo != null) {
            activityId = bdoActivityMo.getId();
            getUserIds();
        } else {
            // New record: there is nothing to delete, and three blank MAC rows are created up
            // front. The add-more link stays hidden until Wi-Fi sign-in is chosen.
            tvCommonTopRight.setVisibility(View.INVISIBLE);
            tvMacAdd.setVisibility(View.GONE);
            for (int i = 0; i < MAC_ADDRESS_SIZE; i++) {
                addMacAddress();

            }
        }
        // rgActivityMac's listener only fires on later changes, so the starting sign-in code is
        // read here from whichever radio the layout checks.
        if (rbActivityNormal.isChecked()) {
            signInType = "N";
        }
        if (rbActivityWifi.isChecked()) {
            signInType = "M";
        }
        if (rbActivityQuickMark.isChecked()) {
            signInType = "Q";
        }
        ll_notify_type = findViewById(R.id.ll_notify_type);
        tv_activity_dp_num = findViewById(R.id.tv_activity_dp_num);
        iv_delete = findViewById(R.id.iv_delete);
        // Clears the stored QR path, so the next save sends an empty "qrCodeUrl", and brings the
        // upload prompt back.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrcodeUname = "";
                iv_delete.setVisibility(View.GONE);
                iv_qrcode.setVisibility(View.GONE);
                tv_qrcode.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Copies the fetched bdoActivityMo into the form. It is called from getUserIds' success
     * callback and touches tv_qrcode, so it must not run before setListener has assigned that
     * view.
     */
    private void initDate() {
        avatarUname = bdoActivityMo.getPicture();
        // The cover itself is not loaded here. The view only shows an icon telling whether a cover
        // exists, and tapping it opens the viewer when one does.
        if (TextUtils.isEmpty(avatarUname)) {
            ivPic.setImageResource(R.drawable.icon_activity_camera);
        } else {
            ivPic.setImageResource(R.drawable.icon_activity_pic);
        }

        qrcodeUname = bdoActivityMo.getQrCodeUrl();
        if (StringUtils.notEmpty(qrcodeUname)) {
            // A path that already starts with "http" is loaded as it is. Any other path is treated
            // as relative and prefixed with CommConstants.URL_DOWN.
            if (qrcodeUname.startsWith("http")) {
                MFImageHelper.setImageView(qrcodeUname, iv_qrcode, R.drawable.default_pic);
            } else {
                MFImageHelper.setImageView(CommConstants.URL_DOWN + qrcodeUname, iv_qrcode, R.drawable.default_pic);
            }

            iv_qrcode.setVisibility(View.VISIBLE);
            iv_delete.setVisibility(View.VISIBLE);
            tv_qrcode.setVisibility(View.GONE);
        } else {
            tv_qrcode.setVisibility(View.VISIBLE);
            iv_qrcode.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
        }

        dpName = bdoActivityMo.getDpName();
        userNum = bdoActivityMo.getUserCount();
        setDpNum();
        selectOfficeIds = bdoActivityMo.getSelectOfficeIds();
        selectLevels = bdoActivityMo.getSelectLevels();
        etActivityTitle.setText(bdoActivityMo.getTitle());
        etActivityAddress.setText(bdoActivityMo.getAddressDesc());
        // Coordinates are restored only when both are positive. Otherwise curLatLng stays null,
        // and saving then sends no position keys unless a place is picked on the map.
        if (bdoActivityMo.getPositionX() > 0 && bdoActivityMo.getPositionY() > 0) {
            curLatLng = new LatLng(bdoActivityMo.getPositionX(), bdoActivityMo.getPositionY());
        }
        etActivityAddressDetail.setText(bdoActivityMo.getAddressDetail());
        tvActivityTime.setText(bdoActivityMo.getActiveDateStart());
        tvActivityEndTime.setText(bdoActivityMo.getActiveDateEnd());
        tvActivityLastTime.setText(bdoActivityMo.getRegisterCutDate());
        etActivityCount.setText(String.valueOf(bdoActivityMo.getMaxUserCount()));
        tvActivityDp.setText(dpName);
        int randomCount = bdoActivityMo.getRandomUserCount();
        // A positive random count ticks the checkbox and shows its row. The number is written
        // either way, so a record without one shows "0" in the hidden field.
        if (randomCount > 0) {
            cbRandomCount.setChecked(true);
            rlRandomCount.setVisibility(View.VISIBLE);
        }
        etActivityRandomCount.setText(String.valueOf(randomCount));
        etActivityDetail.setText(bdoActivityMo.getContent());
        macAddress = bdoActivityMo.getMacAddress();
        // For Wi-Fi records the stored MACs are split on ";" and padded with blanks up to
        // MAC_ADDRESS_SIZE rows, so "A;B" becomes the rows "A", "B" and "". A longer list keeps
        // all of its entries. Each row's delete link removes only that row.
        if ("M".equals(bdoActivityMo.getSignInType())) {
            if (!TextUtils.isEmpty(macAddress)) {
                String[] macs = macAddress.split(";");
                List<String> list = new ArrayList<String>(Arrays.asList(macs));
                int listSize = list.size();
                if (listSize < MAC_ADDRESS_SIZE) {
                    for (int i = 0; i < MAC_ADDRESS_SIZE - listSize; i++) {
                        list.add("");
                    }
                }
                for (final String mac : list) {
                    final View view = mInflater.inflate(R.layout.layout_add_mac_address, llMac, false);
                    EditText etActivityMac = (EditText) view.findViewById(R.id.et_activity_mac);
                    etActivityMac.setText(mac);
                    TextView tvMacDel = (TextView) view.findViewById(R.id.tv_mac_del);
                    tvMacDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            llMac.removeView(view);
                        }

                    });

                    llMac.addView(view);
                }
            } else {
                for (int i = 0; i < MAC_ADDRESS_SIZE; i++) {
                    addMacAddress();
                }
            }
            // Checking a radio in the group fires rgActivityMac's listener whenever the selection
            // changes, which sets signInType to match the loaded record.
            rbActivityWifi.setChecked(true);
            llMac.setVisibility(View.VISIBLE);
            tvMacAdd.setVisibility(View.VISIBLE);
        } else if ("Q".equals(bdoActivityMo.getSignInType())) {
            rbActivityQuickMark.setChecked(true);
            tvMacAdd.setVisibility(View.GONE);
        } else {
            rbActivityNormal.setChecked(true);
            tvMacAdd.setVisibility(View.GONE);
        }
        // Box i (0-based) is checked when the stored string contains i+1, so "1,3" checks the
        // first and third boxes. An empty value leaves the boxes as the layout set them.
        nodifyType = bdoActivityMo.getNotifyType();
        if (StringUtils.notEmpty(nodifyType)) {
            for (int i = 0; i < ll_notify_type.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) ll_notify_type.getChildAt(i);
                if (nodifyType.contains(String.valueOf(i + 1))) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }
        // Drops the blank row initView added and rebuilds one row per stored extra field, in list
        // order.
        ll_custom_title.removeAllViews();
        for (ExtraField data : bdoActivityMo.getExtraFieldList()) {
            addCustomTitle(data);
        }
    }

    /**
     * Wires every click and check listener of the form. It also binds tv_qrcode, which initView
     * leaves unset.
     */
    private void setListener() {

        tvCommonTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDraftDialog();
            }
        });

        // Switches between two panes: radio_1 shows the form's scroll view and radio_2 shows the
        // detail layout.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_1:
                        slMessage.setVisibility(View.VISIBLE);
                        llMessageDetail.setVisibility(View.GONE);
                        break;
                    case R.id.radio_2:
                        slMessage.setVisibility(View.GONE);
                        llMessageDetail.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Only Wi-Fi sign-in shows the MAC rows and the add-more link. saveOrSubmitOnclick
        // likewise reads the MAC rows only while the Wi-Fi radio is checked.
        rgActivityMac.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_activity_normal://默认
                        signInType = "N";
                        llMac.setVisibility(View.GONE);
                        tvMacAdd.setVisibility(View.GONE);
                        break;
                    case R.id.rb_activity_quick_mark://快速扫码签到
                        signInType = "Q";
                        llMac.setVisibility(View.GONE);
                        tvMacAdd.setVisibility(View.GONE);
                        break;
                    case R.id.rb_activity_wifi://Wi-Fi签到
                        signInType = "M";
                        llMac.setVisibility(View.VISIBLE);
                        tvMacAdd.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        tv_qrcode = findViewById(R.id.tv_update_qrcode);
        tv_qrcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both QR views start a square (1.0) clip with type 2, so the upload result lands
                // in qrcodeUname rather than the cover.
                type = 2;
                imageScale = 1.0f;
                mInputMethodManager.hideSoftInputFromWindow(ivPic.getWindowToken(), 0);
                showPicWindow();
            }
        });

        iv_qrcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                imageScale = 1.0f;
                mInputMethodManager.hideSoftInputFromWindow(ivPic.getWindowToken(), 0);
                showPicWindow();
            }
        });

        // Without a cover, a tap opens the picker with the cover's scale. Otherwise it opens
        // ImageViewPagerActivity on the single cover, passing the view's screen position and size
        // and allowing deletion. A deletion comes back under request code 33.
        ivPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                imageScale = BDOActivitiesActivity.BDO_SCALE;
                mInputMethodManager.hideSoftInputFromWindow(ivPic.getWindowToken(), 0);
                if (TextUtils.isEmpty(avatarUname)) {
                    showPicWindow();
                } else {
                    Intent intent = new Intent(BDOCreateActivitiesActivity.this, ImageViewPagerActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(avatarUname);
                    intent.putStringArrayListExtra("selectedImgs", list);
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width", v.getWidth());
                    intent.putExtra("height", v.getHeight());
                    intent.putExtra("postion", 0);
                    intent.putExtra("CanDelete", true);
                    startActivityForResult(intent, 33);
                    overridePendingTransition(0, 0);
                }
            }
        });

        // Only toggles visibility and keeps the typed number. saveOrSubmitOnclick sends 0 and
        // skips the limit check while the box is unticked.
        cbRandomCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rlRandomCount.setVisibility(View.VISIBLE);
                } else {
                    rlRandomCount.setVisibility(View.GONE);
                }

            }
        });
        // Each of the three time pickers shows year to minute with seconds off, allows choices
        // from now until 20 years ahead, and writes the pick as text through getTime.
        // saveOrSubmitOnclick later parses these texts back.
        tvActivityTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(tvActivityTime.getWindowToken(), 0);
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 20);
                TimePickerView pvTime = new TimePickerBuilder(BDOCreateActivitiesActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        tvActivityTime.setText(getTime(date));
                    }
                }).setType(new boolean[]{true, true, true, true, true, false})
                        .isCenterLabel(true)
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(Calendar.getInstance(), endDate).build();
                pvTime.show();
            }
        });
        tvActivityEndTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(tvActivityTime.getWindowToken(), 0);
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 20);
                TimePickerView pvTime = new TimePickerBuilder(BDOCreateActivitiesActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        tvActivityEndTime.setText(getTime(date));
                    }
                }).setType(new boolean[]{true, true, true, true, true, false}).isCenterLabel(true)
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(Calendar.getInstance(), endDate).build();
                pvTime.show();
            }
        });
        tvActivityLastTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(tvActivityLastTime.getWindowToken(), 0);
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 20);
                TimePickerView pvTime = new TimePickerBuilder(BDOCreateActivitiesActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        tvActivityLastTime.setText(getTime(date));
                    }
                }).setType(new boolean[]{true, true, true, true, true, false}).isCenterLabel(true)
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(Calendar.getInstance(), endDate).build();
                pvTime.show();
            }
        });
        // Opens the organisation picker through the application's UI controller. Its answer
        // arrives under GET_DP_REQUEST_CODE with the display text, user ids, count and levels.
        tvActivityDp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("TITLE", getString(R.string.my_activities_participant));
                intent.putExtra("ACTION", BdoManage.BDO_ACTIVITY);
                BaseApplication baseApplication = (BaseApplication) getApplication();
                baseApplication.getUIController().onIMOrgClickListener(BDOCreateActivitiesActivity.this, intent, GET_DP_REQUEST_CODE);
            }
        });

        tvMacAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addMacAddress();
            }
        });

        // The place is not typed. A tap asks for location permission first, and then the map
        // screen returns a name and coordinates under GET_ADDRESS_REQUEST_CODE.
        etActivityAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // Save and submit share saveOrSubmitOnclick, which tells them apart by the clicked view's
        // id.
        findViewById(R.id.tv_activity_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrSubmitOnclick(v);
            }
        });

        tv_activity_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrSubmitOnclick(v);
            }
        });
    }

    //显示popupWindow
    SelectPicPopup popWindow;

    /**
     * Keeps the popup in popWindow so that itemsOnClick can dismiss it before acting on the chosen
     * item.
     */
    private void showPicWindow() {
        // 实例化SelectPicPopupWindow
        popWindow = new SelectPicPopup(BDOCreateActivitiesActivity.this, itemsOnClick);
        // 显示窗口
        popWindow.showAtLocation(ivPic, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Take photo builds a content Uri for CommConstants.IMAGE_FILE_LOCATION under the
     * "<package>.fileprovider" authority, needs external storage to be mounted, and then asks for
     * camera permission. Pick photo opens the gallery under request code 1. Both paths end in the
     * clipper with the current imageScale.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    imageUri = FileProvider.getUriForFile(BDOCreateActivitiesActivity.this.context, BDOCreateActivitiesActivity.this.context.getApplicationContext().getPackageName() + ".fileprovider", new File(CommConstants.IMAGE_FILE_LOCATION));
                    if (imageUri == null) {
                        return;
                    }
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        startCamera();
                    } else {
                        Toast.makeText(BDOCreateActivitiesActivity.this, getString(R.string.can_not_find_sd), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btn_pick_photo:
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                    albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(albumIntent, 1);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Appends one blank MAC row whose delete link removes only that row. saveOrSubmitOnclick scans
     * whatever rows remain, so their order and count don't matter.
     */
    private void addMacAddress() {
        final View view = mInflater.inflate(R.layout.layout_add_mac_address, llMac, false);
        TextView tvMacDel = (TextView) view.findViewById(R.id.tv_mac_del);
        tvMacDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                llMac.removeView(view);
            }

        });

        llMac.addView(view);
    }

    /**
     * Appends a blank extra field row with the second option preselected, which is the option a
     * loaded field with required other than 1 gets. The scroll to the bottom is posted so that it
     * runs after the new row has been laid out.
     */
    public void addCustomTitle(View v) {
        final View view = mInflater.inflate(R.layout.layout_add_custom_title, ll_custom_title, false);
        TextView tvCustomDel = (TextView) view.findViewById(R.id.tv_custom_title_del);
        tvCustomDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ll_custom_title.removeView(view);
            }

        });
        RadioGroup rg_activity_custom = (RadioGroup) view.findViewById(R.id.rg_activity_custom);
        rg_activity_custom.check(rg_activity_custom.getChildAt(1).getId());

        ll_custom_title.addView(view);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                slMessage.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Builds a row from a stored field. The field's id is kept as the name EditText's tag, so
     * saveOrSubmitOnclick sends it back as "id", while rows made blank send a null tag.
     */
    public void addCustomTitle(ExtraField extraField) {
        final View view = mInflater.inflate(R.layout.layout_add_custom_title, llMac, false);
        TextView tvCustomDel = (TextView) view.findViewById(R.id.tv_custom_title_del);
        tvCustomDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ll_custom_title.removeView(view);
            }

        });
        EditText et_custom_title_field_name = (EditText) view.findViewById(R.id.et_custom_title_field_name);
        et_custom_title_field_name.setText(extraField.getFieldName());
        et_custom_title_field_name.setTag(extraField.getId());
        RadioGroup rg_activity_custom = (RadioGroup) view.findViewById(R.id.rg_activity_custom);
        // required == 1 selects the first option, which saveOrSubmitOnclick reads back as rb_yes.
        // Any other value selects the second option.
        if (extraField.getRequired() == 1) {
            rg_activity_custom.check(rg_activity_custom.getChildAt(0).getId());
        } else {
            rg_activity_custom.check(rg_activity_custom.getChildAt(1).getId());
        }

        ll_custom_title.addView(view);
    }

    /**
     * Confirm runs deleteDraft and then closes the dialog. Cancel only closes it.
     */
    private void showDeleteDraftDialog() {
        final CusDialog dialogUtil = new CusDialog(this);
        dialogUtil.showCustomDialog();
        dialogUtil.setWebDialog(getString(R.string.my_activity_del_draft_tip));
        dialogUtil.setConfirmClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDraft();
                dialogUtil.dismiss();
            }
        });

        dialogUtil.setCancleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.dismiss();
            }
        });
    }

    /**
     * Posts activityId to the delete endpoint. On success it returns RESULT_OK to the caller and
     * closes the screen; otherwise a failure toast is shown and the screen stays open.
     */
    private void deleteDraft() {
        DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
        OkHttpUtils.postWithToken().url(CommConstants.URL_ACTIVITY_DELETE_DRAFT).
                addParams("activityId", activityId).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        super.onError(call, e);
                        DialogUtils.getInstants().dismiss();
                        String message = e.getMessage();
                        // The exception message is tried as JSON carrying a "message" field. When
                        // it isn't JSON, or parsing fails, the generic delete failure toast is
                        // shown instead.
                        try {
                            JSONObject jsonObject = JSON.parseObject(message);
                            if (jsonObject.getString("message") != null) {
                                ToastUtils.showToast(context, jsonObject.getString("message"));
                            } else {
                                ToastUtils.showToast(context, getString(R.string.my_activity_del_fail));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            ToastUtils.showToast(context, getString(R.string.my_activity_del_fail));
                        }
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                        BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
                        if (baseModel.isOk()) {
                            ToastUtils.showToast(context, getString(R.string.my_activity_del_success));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showToast(context, getString(R.string.my_activity_del_fail));
                        }
                        DialogUtils.getInstants().dismiss();
                    }
                });
    }

    /**
     * Reads every field into one JSON body, validates it, and sends it to the save or submit
     * endpoint depending on the clicked view. Save only needs a valid title and address length;
     * submit also requires a cover, the address, all three times in order, a count, participants,
     * a notification channel and a description.
     */
    public void saveOrSubmitOnclick(View v) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String title = etActivityTitle.getText().toString();
        String address = etActivityAddressDetail.getText().toString();
        String startTime = tvActivityTime.getText().toString();
        String endTime = tvActivityEndTime.getText().toString();
        String lastTime = tvActivityLastTime.getText().toString();
        String countText = etActivityCount.getText().toString();
        String randomCountText = etActivityRandomCount.getText().toString();
        String dp = tvActivityDp.getText().toString();
        String content = etActivityDetail.getText().toString();

        // An empty count field means 0. A count is only demanded later on the submit path.
        int count = 0;
        if (!TextUtils.isEmpty(countText)) {
            count = Integer.parseInt(countText);
        }

        int randomCount = 0;
        if (!TextUtils.isEmpty(randomCountText)) {
            randomCount = Integer.parseInt(randomCountText);
        }

        // With the random box ticked, a limit of 10 and a random count of 12 is refused. With the
        // box unticked the random number is ignored.
        if (cbRandomCount.isChecked() && randomCount > count) {
            ToastUtils.showToast(context, getString(R.string.my_activity_error_count));
            isLoading = false;
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Each non-blank row is trimmed and must pass ActivityUtils.isValidMacAddress, or the
        // whole request stops. Blank rows are skipped.
        if (rbActivityWifi.isChecked()) {
            for (int i = 0; i < llMac.getChildCount(); i++) {
                View view = llMac.getChildAt(i);
                EditText etActivityMac = (EditText) view.findViewById(R.id.et_activity_mac);
                String mac = etActivityMac.getText().toString().trim();
                if (!TextUtils.isEmpty(mac)) {
                    if (!ActivityUtils.isValidMacAddress(mac)) {
                        ToastUtils.showToast(context, getString(R.string.my_activity_error_mac));
                        isLoading = false;
                        return;
                    }
                    sb.append(mac);
                    sb.append(";");
                }
            }
            if (!TextUtils.isEmpty(sb)) {
                // Drops the trailing separator, so "AA;BB;" becomes "AA;BB". With no filled rows
                // an empty string is sent.
                macAddress = sb.delete(sb.length() - 1, sb.length()).toString();
            } else macAddress = "";
        } else {
            macAddress = "";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Only an existing record carries "id"; a new one sends none.
            if (!TextUtils.isEmpty(activityId)) {
                jsonObject.put("id", activityId);
            }
            jsonObject.put("title", title);
            jsonObject.put("startDate", startTime);
            jsonObject.put("endDate", endTime);
            jsonObject.put("cover", avatarUname);


            jsonObject.put("qrCodeUrl", qrcodeUname);

            jsonObject.put("description", content);
            jsonObject.put("address", address);
            // Rebuilt from the boxes on every press, so the submit check below sees the current
            // selection, not the loaded one.
            nodifyType = "";
            for (int i = 0; i < ll_notify_type.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) ll_notify_type.getChildAt(i);
                if (checkBox.isChecked()) {
                    nodifyType = nodifyType + String.valueOf(i + 1) + ",";
                }
            }
            // Cuts the trailing comma, so "1,3," becomes "1,3". With no box checked, substring(0,
            // -1) throws, the catch swallows it and no "notifyType" key is sent, and nodifyType
            // stays "", which submit refuses.
            try {
                jsonObject.put("notifyType", nodifyType.substring(0, nodifyType.length() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The place picked on the map (or loaded with the record): its name, and its
            // coordinates with positionX the latitude.
            jsonObject.put("addressDesc", etActivityAddress.getText().toString());
            if (curLatLng != null) {
                jsonObject.put("positionX", curLatLng.latitude);
                jsonObject.put("positionY", curLatLng.longitude);
            }
            jsonObject.put("deadline", lastTime);
            jsonObject.put("limitNum", count);
            // An unticked box always sends 0, whatever the hidden field holds.
            jsonObject.put("randomUserCount", cbRandomCount.isChecked() ? randomCount : 0);
            jsonObject.put("userCodes", userIds);
            jsonObject.put("dpName", dp);
            jsonObject.put("officeIds", selectOfficeIds);
            jsonObject.put("selectLevels", selectLevels);
            jsonObject.put("signInType", signInType);
            jsonObject.put("macAddress", macAddress);

            JSONArray extraFieldList = new JSONArray();
            // Rows with a blank name are skipped. "sort" is the 1-based position among all rows,
            // including skipped ones, so a blank first row followed by a filled second row gives
            // that row sort 2.
            for (int i = 0; i < ll_custom_title.getChildCount(); i++) {
                View view = ll_custom_title.getChildAt(i);
                EditText et_custom_title_field_name = (EditText) view.findViewById(R.id.et_custom_title_field_name);
                RadioGroup rg_activity_custom = (RadioGroup) view.findViewById(R.id.rg_activity_custom);
                String fieldName = et_custom_title_field_name.getText().toString().trim();
                if (StringUtils.notEmpty(fieldName)) {
                    JSONObject extraField = new JSONObject();
                    extraField.put("fieldName", fieldName);
                    extraField.put("id", et_custom_title_field_name.getTag());
                    // When neither option is checked, no "required" key is sent for that row.
                    switch (rg_activity_custom.getCheckedRadioButtonId()) {
                        case R.id.rb_yes:
                            extraField.put("required", 1);
                            break;
                        case R.id.rb_no:
                            extraField.put("required", 0);
                            break;
                    }
                    extraField.put("sort", i + 1);
                    extraFieldList.add(extraField);
                }
            }
            jsonObject.put("extraFieldList", extraFieldList);

        } catch (Exception e) {
            e.printStackTrace();
            isLoading = false;
        }
        // The body is serialised before validation, so the checks below only decide whether it is
        // sent.
        String requestBody = JSON.toJSONString(jsonObject);
        // These three checks apply to both save and submit. The 64-character limit counts the
        // address detail field, not the map place name.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(context, getString(R.string.my_activity_empty_title));
            isLoading = false;
            return;
        }
        if (title.length() > 64) {
            ToastUtils.showToast(context, getString(R.string.my_activity_error_title_length));
            isLoading = false;
            return;
        }
        if (address.length() > 64) {
            ToastUtils.showToast(context, getString(R.string.my_activity_error_address_length));
            isLoading = false;
            return;
        }
        if (v.getId() == R.id.tv_activity_save) {
            saveOrSubmitActivity(requestBody, CommConstants.URL_ACTIVITY_SAVE);
        } else {
            // From here on only submit continues, and it needs every field that save leaves
            // optional.
            if (TextUtils.isEmpty(avatarUname)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_empty_pic));
                isLoading = false;
                return;
            }
            if (TextUtils.isEmpty(address)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_empty_address));
                isLoading = false;
                return;
            }
            if (TextUtils.isEmpty(startTime)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_empty_start_time));
                isLoading = false;
                return;
            }
            if (TextUtils.isEmpty(endTime)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_empty_end_time));
                isLoading = false;
                return;
            }
            if (TextUtils.isEmpty(lastTime)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_empty_last_time));
                isLoading = false;
                return;
            }

            // All three times are parsed with the minute pattern. With a start at 10:00, an end at
            // 12:00 and a deadline at 09:00, the request passes at 08:30. A deadline of 10:30
            // fails because it is after the start, while a deadline equal to the start is
            // accepted.
            long startDate = DateUtils.str2Date(startTime, "yyyy-MM-dd HH:mm").getTime();
            long lastDate = DateUtils.str2Date(lastTime, "yyyy-MM-dd HH:mm").getTime();
            long endDate = DateUtils.str2Date(endTime, "yyyy-MM-dd HH:mm").getTime();
            // The current time is formatted and parsed again, which drops the seconds, so a
            // deadline in the current minute still passes.
            long nowDate = DateUtils.str2Date(DateUtils.getCurDateStr("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm").getTime();
            if (endDate <= startDate) {
                ToastUtils.showToast(context, getString(R.string.my_activity_error_time1));
                isLoading = false;
                return;
            }
            if (startDate < lastDate) {
                ToastUtils.showToast(context, getString(R.string.my_activity_error_time));
                isLoading = false;
                return;
            }
            if (lastDate < nowDate) {
                ToastUtils.showToast(context, getString(R.string.my_activity_error_time2));
                isLoading = false;
                return;
            }
            if (TextUtils.isEmpty(countText)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_empty_count));
                isLoading = false;
                return;
            }
            if (TextUtils.isEmpty(dp)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_empty_dp));
                isLoading = false;
                return;
            }
            if (TextUtils.isEmpty(nodifyType)) {
                ToastUtils.showToast(context, "请选择通知方式");
                isLoading = false;
                return;
            }
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_empty_content));
                isLoading = false;
                return;
            }
            // Only the submit view's id reaches the server here. Any other view id just clears
            // isLoading without sending.
            if (v.getId() == R.id.tv_activity_submit) {
                saveOrSubmitActivity(requestBody, CommConstants.URL_ACTIVITY_SUBMIT);
            } else {
                isLoading = false;
            }
        }
    }

    /**
     * Formats the picker's choice with seconds, in the device locale. The result is shown in the
     * time fields and later parsed back by saveOrSubmitOnclick.
     */
    public String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Posts the JSON body to the given url and reports success or failure according to whether url
     * is the submit endpoint. Both callbacks clear isLoading and close the loading dialog.
     */
    private void saveOrSubmitActivity(String content, final String url) {

        DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        OkHttpUtils.postStringWithToken().mediaType(JSON)
                .url(url).content(content).build()
                .readTimeOut(1000 * 60 * 10)//读取超时 10分钟
                .execute(new StringCallback() {

                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        super.onError(call, e);
                        isLoading = false;
                        DialogUtils.getInstants().dismiss();
                        // A JSON message carrying "message" is shown as it is. A non-JSON message
                        // makes parsing throw, and then a submit- or save-specific failure toast
                        // is shown.
                        String message = e.getMessage();
                        try {
                            JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(message);
                            if (jsonObject.getString("message") != null) {
                                ToastUtils.showToast(context, jsonObject.getString("message"));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (url.equals(CommConstants.URL_ACTIVITY_SUBMIT)) {
                                ToastUtils.showToast(context, getString(R.string.my_activity_create_failed));
                            } else {
                                ToastUtils.showToast(context, getString(R.string.save_failed));
                            }

                        }
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                        isLoading = false;
                        DialogUtils.getInstants().dismiss();
                        // A null model shows nothing. A model that is not ok shows the server's
                        // message and keeps the screen open, so the user can correct the form and
                        // retry.
                        BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
                        if (baseModel != null) {
                            if (baseModel.isOk()) {
                                if (url.equals(CommConstants.URL_ACTIVITY_SUBMIT)) {
                                    ToastUtils.showToast(context, getString(R.string.my_activity_create_success));
                                } else {
                                    ToastUtils.showToast(context, getString(R.string.save_succeed));
                                }
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.showToast(context, baseModel.getMessage());
                            }
                        }
                    }
                });

    }

    /**
     * Loads the full record by appending activityId to CommConstants.URL_ACTIVITY_RETRIVE. A
     * failed request only closes the dialog and leaves the form blank.
     */
    private void getUserIds() {
        DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
        OkHttpUtils.getWithToken().url(CommConstants.URL_ACTIVITY_RETRIVE + activityId).
                build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                super.onError(call, e);
                DialogUtils.getInstants().dismiss();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                DialogUtils.getInstants().dismiss();
                BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
                if (baseModel.isOk()) {
                    Object data = baseModel.getData();
                    // The generic data object is turned back into a JSON string and parsed again,
                    // which is how it becomes a BDOActivityMo. The record passed in through the
                    // intent is then replaced by this copy.
                    bdoActivityMo = JSON.parseObject(JSON.toJSONString(data), BDOActivityMo.class);
                    if (bdoActivityMo != null) {
                        userIds = bdoActivityMo.getUserIds();
                        initDate();
                    }
                }
            }
        });
    }


    /**
     * Shows the formatted participant count when userNum is positive, and clears the label for 0
     * or less.
     */
    private void setDpNum() {
        if (userNum > 0) {
            tv_activity_dp_num.setText(String.format(getString(R.string.my_people), String.valueOf(userNum)));
        } else {
            tv_activity_dp_num.setText("");
        }
    }

    /**
     * These codes match the values of type, 1 for the cover and 2 for the QR code, because
     * toUploadFile sends type as Message.what.
     */
    private static final int UPLOAD_AVATAR_SUCCESS_CODE = 1;
    private static final int UPLOAD_QRCODE_SUCCESS_CODE = 2;
    /**
     * Path of the clipped image returned under request code 3. mHandler deletes that file after
     * handling the upload result.
     */
    String takePicturePath = "";
    /**
     * Camera output Uri, set in itemsOnClick before startCamera runs.
     */
    Uri imageUri;
    /**
     * Timestamp in the "yyyyMMddHHmmss" pattern used to name the copy of a camera picture.
     */
    String currentTime;

    /**
     * Routes each picker's answer: album or camera goes to the clipper, the clipper's result goes
     * to upload, and the map, participant picker and cover viewer update the form directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked Uri is resolved to a file path and sent to the clipper with the current
        // imageScale. The result code is not checked; only missing data stops the flow.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            String picPath = FileUtils.getPath(BDOCreateActivitiesActivity.this, data.getData());
            startActivityForResult(new Intent(this, ClipImageActivity.class).putExtra("takePicturePath", picPath).
                    putExtra("scale", imageScale), 3);
        } else if (requestCode == 2) {
            // The picture is copied from SD_CARD + "/temp.jpg" into SD_CARD_IMPICTURES under a
            // timestamp name, and the temp file is deleted whether or not the copy succeeded. Only
            // a successful copy goes on to the clipper and the media scan.
            currentTime = DateUtils.date2Str(new Date(), "yyyyMMddHHmmss");
            if (StringUtils.empty(currentTime)) {
                return;
            }
            boolean isSuccess = FileUtils.copyFile(CommConstants.SD_CARD + "/temp.jpg", CommConstants.SD_CARD_IMPICTURES + currentTime + ".jpg");
            new File(CommConstants.SD_CARD + "/temp.jpg").delete();
            if (isSuccess) {
                final String path = CommConstants.SD_CARD_IMPICTURES + currentTime + ".jpg";
                startActivityForResult(new Intent(this, ClipImageActivity.class).putExtra("takePicturePath", path).
                        putExtra("scale", imageScale), 3);
                PicUtils.scanImages(BDOCreateActivitiesActivity.this, path);
            }
        } else if (requestCode == GET_ADDRESS_REQUEST_CODE) {
            if (data != null) {
                String address = data.getStringExtra("address");
                // Replaces curLatLng with the map result, which saveOrSubmitOnclick then sends as
                // positionX and positionY.
                curLatLng = data.getParcelableExtra("curLatLng");
                etActivityAddress.setText(address);
            }
        } else if (requestCode == GET_DP_REQUEST_CODE) {
            if (data != null) {
                String dp = data.getStringExtra("activityDp");
                tvActivityDp.setText(dp);
                ArrayList<String> arrayList = data.getStringArrayListExtra("activityUser");
                // Invitees are replaced as a whole by the picker's list, and userNum and
                // selectLevels are replaced along with them.
                userIds = arrayList.toArray(new String[arrayList.size()]);
                userNum = data.getIntExtra("userNum", 0);
                setDpNum();
                selectLevels = data.getStringExtra("selectLevels");
            }
        } else if (requestCode == 3) {
            if (data == null) {
                return;
            }
            // An empty path from the clipper shows the permission toast. Otherwise the clipped
            // file is uploaded as the image that type names.
            takePicturePath = data.getStringExtra("takePicturePath");
            if (StringUtils.notEmpty(takePicturePath)) {
                progressDialogUtil.showLoadingDialog(this, getString(R.string.uploading), false);
                toUploadFile(takePicturePath, type);
            } else {
                ToastUtils.showToast(this, "图片没有权限");
            }
        } else if (requestCode == 33) {
            // A deletion in the cover viewer clears avatarUname and shows the camera icon again,
            // so the next tap opens the picker.
            if (resultCode == ImageViewPagerActivity.RESULT_DELETE) {
                Log.v("result", "IMAGEVIEWPAGE_DELETE");
                ArrayList<String> deleteList = data.getStringArrayListExtra("IMAGEVIEWPAGE_DELETE");
                if (deleteList.size() > 0) {
                    avatarUname = "";
                    ivPic.setImageResource(R.drawable.icon_activity_camera);
                }
            }
        }
    }

    /**
     * description：掉接口上传文件
     *
     * @param path 文件路径
     * @param type 类型 1活动图片，2二维码
     */
    private void toUploadFile(final String path, final int type) {

        // Uploads the file and forwards the server path to mHandler under Message.what = type. A
        // null result sends nothing and only closes the progress dialog.
        final File file = new File(path);
        //调接口上传图片
        HttpManager.uploadFile(null, file, new UploadCallback<UploadMode>() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                progressDialogUtil.dismiss();
                EOPApplication.showToast(BDOCreateActivitiesActivity.this, getString(R.string.picture_upload_failed));

            }

            @Override
            public void onResponse(UploadMode result) throws JSONException {

                if (result != null) {

                    Message msg = Message.obtain();
                    msg.what = type;
                    msg.obj = result.getFileUrl();
                    mHandler.sendMessage(msg);
                }
                progressDialogUtil.dismiss();
            }
        });

    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread. Upload
     * results are therefore applied to views there, and addCustomTitle also uses it to post its
     * scroll.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Stores the cover path and shows the cover icon. The finally block deletes the
                // local clipped file in every case.
                case UPLOAD_AVATAR_SUCCESS_CODE:
                    try {
                        avatarUname = (String) msg.obj;
                        ivPic.setImageResource(R.drawable.icon_activity_pic);

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialogUtil.dismiss();

                        EOPApplication.showToast(BDOCreateActivitiesActivity.this, getString(R.string.picture_upload_failed));
                    } finally {
                        File file = new File(takePicturePath);
                        if (file.exists()) {
                            file.delete();
                        }

                    }
                    break;
                // Stores the QR path and loads it with the URL_DOWN prefix, then swaps the upload
                // prompt for the image and its delete icon. The local clipped file is deleted
                // afterwards.
                case UPLOAD_QRCODE_SUCCESS_CODE:
                    try {
                        qrcodeUname = (String) msg.obj;
                        MFImageHelper.setImageView(CommConstants.URL_DOWN + qrcodeUname, iv_qrcode, R.drawable.default_pic);
                        iv_qrcode.setVisibility(View.VISIBLE);
                        iv_delete.setVisibility(View.VISIBLE);
                        tv_qrcode.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialogUtil.dismiss();

                        EOPApplication.showToast(BDOCreateActivitiesActivity.this, getString(R.string.picture_upload_failed));
                    } finally {
                        File file = new File(takePicturePath);
                        if (file.exists()) {
                            file.delete();
                        }

                    }
                    break;
                // Any other what value is treated as a failed upload.
                default:
                    progressDialogUtil.dismiss();
                    EOPApplication.showToast(BDOCreateActivitiesActivity.this, getString(R.string.picture_upload_failed));
                    break;
            }
        }

    };

    /**
     * 调用系统的拍照
     */
    private PermissionListener cameraPermissionListener = new PermissionListener() {
        // Once camera permission is granted, the capture intent writes the full picture to
        // imageUri and returns under request code 2.
        @Override
        public void onPermissionGranted() {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 指定存储路径，这样就可以保存原图了
            startActivityForResult(openCameraIntent, 2);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(BDOCreateActivitiesActivity.this, getString(R.string.camera_permission_tip), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Asks for camera permission; cameraPermissionListener then either starts the capture or shows
     * a toast.
     */
    public void startCamera() {
        new TedPermission(this)
                .setPermissionListener(cameraPermissionListener)
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    /**
     * Once permission is granted, BDOMapViewActivity opens, and its chosen place returns under
     * GET_ADDRESS_REQUEST_CODE.
     */
    private PermissionListener locationPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent it = new Intent(BDOCreateActivitiesActivity.this, BDOMapViewActivity.class);
            startActivityForResult(it, GET_ADDRESS_REQUEST_CODE);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(BDOCreateActivitiesActivity.this, getString(R.string.location_permission_tip), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Asks for fine and coarse location permission before the map picker opens.
     */
    public void startLocation() {
        new TedPermission(this)
                .setPermissionListener(locationPermissionListener)
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }


}
