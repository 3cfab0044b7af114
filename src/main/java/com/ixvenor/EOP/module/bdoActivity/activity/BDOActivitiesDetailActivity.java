/*
 * Shows one event's details, fetches the signed-in user's registration state from the server, and
 * turns that state into sign-up, cancel-sign-up and sign-in buttons. getSignStatus is the hub: it
 * replaces the model with the server's copy, sets the three state strings canJoin, canUnJoin and
 * canSignIn, redraws the page through setDate and rebinds the click handlers through setListener.
 * Joining, leaving, cancelling, deleting and signing in by Wi-Fi MAC or by location all call
 * server endpoints, and their replies either refresh the state strings read by setButton or close
 * the screen. A single isLoading flag lets only one user-started request run at a time, and each
 * of those request paths clears it when it ends. The event's creator also gets cancel or delete
 * actions and, for Wi-Fi sign-in events, an editor for the allowed MAC addresses.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.jiuzhou.EOP.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.builder.RequestBuilder;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.LogUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.view.CusDialog;
import com.briroza.platform.framework.view.viewpager.ImageViewPagerActivity;
import com.briroza.platform.framework.widget.ScaleImageView;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivityMo;
import com.ixvenor.EOP.module.bdoActivity.model.ExtraField;
import com.ixvenor.EOP.module.qrcode.BDOSignInActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context field used by the dialogs, toasts and intents is not declared here; it is inherited
 * from the BaseActivity chain.
 */
public class BDOActivitiesDetailActivity extends BaseActivity {
    private final String TAG = BDOActivitiesDetailActivity.class.getSimpleName();
    private TextView tvCommonTopRight;
    private TextView tvEditTopRight;
    private TextView tvPeople;
    private TextView tvName;
    private TextView tvAddress;
    private TextView addressDetail;
    private TextView tvCount;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvLastTime;
    private TextView tvCreator;
    private TextView tvDp;
    private TextView tvMessage;
    private ImageView ivPeople;
    private ScaleImageView ivPic;
    /**
     * Starts as the copy passed in the intent and is replaced by each successful getSignStatus
     * reply. It stays null until that reply when the screen was opened with only an id, so the
     * click handlers are bound only once a model exists.
     */
    private BDOActivityMo bdoActivityMo;
    private LinearLayout ll_qrcode;
    private ImageView iv_qrcode;
    private RelativeLayout rlPeople;
    private LinearLayout llBottomButton;
    /**
     * These three strings, together with canUnJoin and canSignIn, come from the server's
     * registerUser object and stay null until the first reply. setButton compares them against
     * fixed literals such as "true", "false", "joined", "canceled" and "signed", and any other
     * value hides the matching button.
     */
    private String canJoin;
    private String canUnJoin;
    private String canSignIn;
    private LinearLayout ll_custom_title;
    private TextView tvSignUp;
    private TextView tvSignIn;
    private LayoutInflater mInflater;
    /**
     * Request code for the scan sign-in screen; onActivityResult reads the new state strings from
     * that screen's result.
     */
    private final int QUICK_MARK_REQUEST_CODE = 5100;
    /**
     * Request code for the MAC editor; onActivityResult copies the returned macAddress into the
     * model.
     */
    private final int EDIT_MAC_REQUEST_CODE = 5101;
    /**
     * Set at the start of every user-started request and cleared on each of its exit paths. While
     * it is true, the sign-in, delete, cancel and join methods return at once. onResume also reads
     * it to decide whether a location sign-in is still under way.
     */
    private boolean isLoading = false;
    private TextView tvCancelReason;
    private TextView tvCancelReasonTxt;
    /**
     * Null until the first location sign-in; initMapAndLocation builds a new client on each call.
     */
    private LocationClient mLocClient;
    /**
     * One listener instance is registered with every client that initMapAndLocation creates.
     */
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Set to true once a usable fix has arrived and to false when locating fails.
     */
    private boolean isLocationed = false;
    /**
     * Request code that onRequestPermissionsResult matches to resume a sign-in after the
     * permission prompt.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there depends on
        // it.
        setContentView(R.layout.activity_activities_detail);
        // Kept for addCustomTitle, which inflates one row per extra field each time setDate runs.
        mInflater = LayoutInflater.from(this);
        initView();
    }

    /**
     * Binds the views, then draws at once from the intent's model when one is present.
     * getSignStatus runs in both cases and redraws everything from the server reply.
     */
    private void initView() {
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.my_activities_detail);
        tvCommonTopRight = findViewById(R.id.common_top_img_right);
        tvEditTopRight = findViewById(R.id.common_top_tv_right);
        ImageView back = findViewById(R.id.common_top_img_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvPeople = findViewById(R.id.tv_activities_detail_people);
        rlPeople = findViewById(R.id.rl_people);
        ivPeople = findViewById(R.id.iv_detail_people);
        ivPic = findViewById(R.id.iv_activities_pic);
        ivPic.setScale(BDOActivitiesActivity.BDO_SCALE);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        tvName = findViewById(R.id.tv_activities_detail_name);
        tvAddress = findViewById(R.id.tv_activities_detail_address);
        addressDetail = findViewById(R.id.tv_activities_detail_address_detail);
        tvCount = findViewById(R.id.tv_activities_detail_count);
        tvStartTime = findViewById(R.id.tv_activities_detail_start_time);
        tvEndTime = findViewById(R.id.tv_activities_detail_end_time);
        tvLastTime = findViewById(R.id.tv_activities_detail_last_time);
        tvCreator = findViewById(R.id.tv_activities_detail_creator);
        tvDp = findViewById(R.id.tv_activities_detail_dp);
        tvMessage = findViewById(R.id.tv_activities_detail_message);
        llBottomButton = findViewById(R.id.ll_bottom_button);
        tvCancelReason = findViewById(R.id.tv_activities_detail_cancel_reason);
        tvCancelReasonTxt = findViewById(R.id.tv_cancel_reason_txt);
        ll_qrcode = findViewById(R.id.ll_qrcode);
        ll_custom_title = findViewById(R.id.ll_custom_title);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvSignIn = findViewById(R.id.tv_sign_in);
        // getSerializableExtra returns null when the key is absent; getSignStatus then falls back
        // to the plain "id" extra.
        bdoActivityMo = (BDOActivityMo) getIntent().getSerializableExtra("bdoActivityMo");
        if (bdoActivityMo != null) {
            // Each handler reads bdoActivityMo when it is clicked, not when it is attached, so it
            // picks up the model that getSignStatus puts in place later.
            setListener();
            setDate();
        }
        // Runs whether or not a model arrived, because only the server reply supplies the state
        // strings that decide which buttons show.
        getSignStatus();
    }

    /**
     * Attaches the click handlers for the bottom buttons and the two top-right actions. It runs
     * again after every status reply, and because setOnClickListener replaces the previous
     * handler, the listeners are not stacked.
     */
    private void setListener() {
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinOrUnJoin();
            }
        });
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "M" selects the Wi-Fi MAC check. Every other type first goes through startScan's
                // permission check, which then picks location sign-in for "N" and the scan screen
                // otherwise.
                if ("M".equals(bdoActivityMo.getSignInType())) {
                    signInWifi();
                } else {
                    startScan();
                }
            }
        });

        tvCommonTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so its listeners belong to that tap only.
                CusDialog dialogUtil = new CusDialog(BDOActivitiesDetailActivity.this);
                // These codes match the labels chosen in setDate: "1" asks for a reason and
                // cancels, and "0" confirms and deletes. For any other code the tap does nothing,
                // and setDate hides the button in that case anyway.
                if ("1".equals(bdoActivityMo.getActivityOperate())) {
                    //可取消=取消
                    dialogUtil.initActivityCancelDialog();
                    dialogUtil.setActivityCancelListener(new CusDialog.ActivityCancelListener() {
                        @Override
                        public void onReason(String reason) {
                            cancelActivity(reason);
                        }
                    });
                } else if ("0".equals(bdoActivityMo.getActivityOperate())) {
                    //可删除=删除
                    dialogUtil.showCustomDialog();
                    dialogUtil.setWebDialog(getString(R.string.my_activity_del_tip));
                    dialogUtil.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete request starts before the dialog closes; its own loading
                            // dialog and isLoading guard take over from here.
                            delActivity();
                            dialogUtil.dismiss();
                        }
                    });
                    dialogUtil.setCancleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUtil.dismiss();
                        }
                    });
                }

            }
        });

        tvEditTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets the current model. The edited MAC string comes back through
                // onActivityResult under EDIT_MAC_REQUEST_CODE.
                Intent intent = new Intent(BDOActivitiesDetailActivity.this, BDOEditWifiMacActivity.class);
                intent.putExtra("bdoActivityMo", bdoActivityMo);
                startActivityForResult(intent, EDIT_MAC_REQUEST_CODE);
            }
        });
    }

    /**
     * Fills every view from bdoActivityMo. It runs from initView and again after each status
     * reply, so each step must give the same result when repeated, which is why the extra-field
     * rows are cleared before they are rebuilt.
     */
    private void setDate() {
        if (!TextUtils.isEmpty(bdoActivityMo.getPicture())) {
            // A value that starts with "http" is used as is, with the event avatar as placeholder.
            // Any other value is treated as a relative path and prefixed with
            // CommConstants.URL_DOWN, with the default picture as placeholder, so "img/a.png"
            // loads from URL_DOWN + "img/a.png".
            if (bdoActivityMo.getPicture().startsWith("http")) {
                MFImageHelper.setImageView(bdoActivityMo.getPicture(), ivPic, R.drawable.icon_bdo_activity_avatar);
            } else {
                MFImageHelper.setImageView(CommConstants.URL_DOWN + bdoActivityMo.getPicture(), ivPic, R.drawable.default_pic);
            }
        } else {
            ivPic.setImageResource(R.drawable.icon_bdo_activity_avatar);
        }
        // The QR code follows the same full-URL-or-relative-path rule as the picture, and its row
        // is hidden when there is no URL.
        if (!TextUtils.isEmpty(bdoActivityMo.getQrCodeUrl())) {
            // imageUrl is assigned exactly once on each branch, so the click listener below can
            // capture it.
            String imageUrl;
            if (bdoActivityMo.getQrCodeUrl().startsWith("http")) {
                imageUrl = bdoActivityMo.getQrCodeUrl();
            } else {
                imageUrl = CommConstants.URL_DOWN + bdoActivityMo.getQrCodeUrl();
            }
            MFImageHelper.setImageView(imageUrl, iv_qrcode, R.drawable.default_pic);
            ll_qrcode.setVisibility(View.VISIBLE);
            iv_qrcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives a one-item list, so the loop below runs exactly once.
                    ArrayList<String> imageNames = new ArrayList<>();
                    imageNames.add(imageUrl);
                    ArrayList<String> preset = new ArrayList<>();
                    for (int i = 0; i < imageNames.size(); i++) {
                        // The preview name inserts "_s" before the file name's last '.', so
                        // "http://a.b/x.y.jpg" becomes "http://a.b/x.y_s.jpg".
                        String smallName = imageNames.get(i).replaceFirst("\\.([^./]*)$", "_s.$1");
                        preset.add(smallName);
                    }
                    // The viewer gets the tapped view's on-screen position and size along with
                    // both image lists. The extra keys, including "postion" as spelled, must match
                    // what the viewer reads.
                    Intent intent = new Intent(context, ImageViewPagerActivity.class);
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);

                    intent.putExtra("width", v.getWidth());
                    intent.putExtra("height", v.getHeight());
                    intent.putStringArrayListExtra("selectedImgs", imageNames);
                    intent.putStringArrayListExtra("presetImgs", preset);
                    // Index 0 opens the only image in the list.
                    intent.putExtra("postion", 0);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);

                }
            });
        } else {
            ll_qrcode.setVisibility(View.GONE);
        }
        tvName.setText(bdoActivityMo.getTitle());
        tvAddress.setText(bdoActivityMo.getAddressDesc());
        addressDetail.setText(bdoActivityMo.getAddressDetail());
        // The registered count is passed straight into the my_people format, while the maximum
        // count goes through String.valueOf first.
        tvPeople.setText(String.format(getString(R.string.my_people), bdoActivityMo.getRegisterUserCount()));
        tvCount.setText(String.format(getString(R.string.my_people), String.valueOf(bdoActivityMo.getMaxUserCount())));
        // Each '-' in the start and end dates becomes '/', so "x-y-z" is shown as "x/y/z". Both
        // values must be non-null, because replace is called on them directly.
        tvStartTime.setText(bdoActivityMo.getActiveDateStart().replace("-", "/"));
        tvEndTime.setText(bdoActivityMo.getActiveDateEnd().replace("-", "/"));
        // The registration cut-off is shown unchanged, without the '-' to '/' swap.
        tvLastTime.setText(bdoActivityMo.getRegisterCutDate());
        tvMessage.setText(bdoActivityMo.getContent());
        tvCreator.setText(bdoActivityMo.getCreatorDesc());
        tvDp.setText(bdoActivityMo.getPublishOfficeFullDesc());
        // Status "R" shows the cancel reason: the label text with the server's remark appended.
        // Every other status hides both reason views.
        if ("R".equals(bdoActivityMo.getStatus())) {
            tvCancelReasonTxt.setVisibility(View.VISIBLE);
            tvCancelReasonTxt.setText(getString(R.string.my_activities_cancel_reason) + bdoActivityMo.getCancelRemark());

        } else {
            tvCancelReason.setVisibility(View.GONE);
            tvCancelReasonTxt.setVisibility(View.GONE);
        }


        // Only the event's creator gets the top-right actions. The logged-in user's id must be
        // non-null here, because equals is called on it.
        String userId = CommConstants.loginConfig.getmUserInfo().getId();
        if (userId.equals(bdoActivityMo.getCreatorUserId())) {
            //创建者是自己
            if ("1".equals(bdoActivityMo.getActivityOperate())) {
                //可取消=取消
                tvCommonTopRight.setText(R.string.cancel);
                tvCommonTopRight.setVisibility(View.VISIBLE);
            } else if ("0".equals(bdoActivityMo.getActivityOperate())) {
                //可删除=删除
                tvCommonTopRight.setText(R.string.delete);
                tvCommonTopRight.setVisibility(View.VISIBLE);
            } else {
                //不可操作=不显示
                tvCommonTopRight.setVisibility(View.GONE);
            }
            // The MAC editor is offered only for Wi-Fi ("M") sign-in events.
            tvEditTopRight.setText(R.string.my_activity_detail_edit);
            if ("M".equals(bdoActivityMo.getSignInType())) {
                tvEditTopRight.setVisibility(View.VISIBLE);
            } else {
                tvEditTopRight.setVisibility(View.GONE);
            }
        } else {
            //创建者不是自己
            tvCommonTopRight.setVisibility(View.GONE);
            tvEditTopRight.setVisibility(View.GONE);
        }

        // The people row opens the sign-up list for this event, whoever the viewer is.
        rlPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BDOActivitiesDetailActivity.this, BDOActivitiesSignUpActivity.class);
                intent.putExtra("bdoActivityMo", bdoActivityMo);
                startActivity(intent);
            }
        });

        // Without this clear, each call to setDate after a status reply would add a second set of
        // field rows.
        ll_custom_title.removeAllViews();
        // Rows are added in list order. joinOrUnJoin maps row i back to
        // getExtraFieldList().get(i), so this order must match the list.
        for (ExtraField extraField : bdoActivityMo.getExtraFieldList()) {
            // getExtraFieldList must not be null here, because the for-each loop would throw on
            // it.
            addCustomTitle(extraField);
        }
    }

    /**
     * Adds one input row for an extra field. A required value of 1 shows the marker, and
     * joinOrUnJoin reads that marker's visibility to enforce the field. The input is editable
     * only while canJoin is "true". On the first draw, canJoin has not been fetched yet, so the
     * rows stay read-only until the server reply redraws them.
     */
    public void addCustomTitle(ExtraField extraField) {
        // Inflating with the parent but not attaching it lets the row take its layout params from
        // ll_custom_title; the row is added explicitly at the end.
        View view = mInflater.inflate(R.layout.layout_custom_title, ll_custom_title, false);
        TextView tv_custom_title = (TextView) view.findViewById(R.id.tv_custom_title);
        ImageView iv_must_file = (ImageView) view.findViewById(R.id.iv_must_file);
        EditText et_custom_title_field_name = (EditText) view.findViewById(R.id.et_custom_title_field_name);
        tv_custom_title.setText(extraField.getFieldName());
        // Only a value of exactly 1 counts as required; any other number hides the marker.
        if (extraField.getRequired() == 1) {
            iv_must_file.setVisibility(View.VISIBLE);
        } else {
            iv_must_file.setVisibility(View.GONE);
        }
        et_custom_title_field_name.setHint(getString(R.string.my_activity_input) +extraField.getFieldName());
        if (!"true".equals(canJoin)) {
            // Turning off both kinds of focus keeps the text visible but stops the user from
            // typing into it.
            et_custom_title_field_name.setFocusable(false);
            et_custom_title_field_name.setFocusableInTouchMode(false);
        }
        // A stored answer from the server is filled in; otherwise the hint "input" plus the field
        // name stays visible.
        if (StringUtils.notEmpty(extraField.getFieldValue())) {
            et_custom_title_field_name.setText(extraField.getFieldValue());
        }
        ll_custom_title.addView(view);
    }


    /**
     * Location sign-in. It sets isLoading and shows the loading dialog, then only starts locating.
     * MyLocationListener posts the result through getSignInNormal, and the flag is cleared either
     * in the listener's failure paths or in that request's callbacks, so the guard covers the
     * whole locate-then-post chain.
     */
    private void signInNormal() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
        initMapAndLocation();
    }

    private void signInQuickMark() {
        // Scan sign-in happens on its own screen and does not set isLoading; its outcome returns
        // through onActivityResult.
        Intent intent = new Intent(this, BDOSignInActivity.class);
        intent.putExtra("bdoActivityMo", bdoActivityMo);
        startActivityForResult(intent, QUICK_MARK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful scan marks this screen's own result as OK for its caller, and when extras
        // are present the three state strings from the scan screen redraw the buttons.
        if (resultCode == Activity.RESULT_OK && requestCode == QUICK_MARK_REQUEST_CODE) {
            setResult(RESULT_OK);
            if (data != null) {
                canJoin = data.getStringExtra("canJoin");
                canUnJoin = data.getStringExtra("canUnJoin");
                canSignIn = data.getStringExtra("canSignIn");
                setButton();
            }
        }
        // Only the local model is updated, so the next signInWifi checks against the edited
        // string; the next status reply replaces the model with the server's copy.
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_MAC_REQUEST_CODE && data != null) {
            bdoActivityMo.setMacAddress(data.getStringExtra("macAddress"));
        }
    }

    //*****************************Android 6.0 运行时权限begin***********************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Both permissions default to granted, and then the results actually returned
                // overwrite them. A permission that was not requested because it was already
                // granted therefore counts as granted. For example, if only CAMERA was asked for
                // and then denied, location stays granted and only the camera toast appears.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // With both granted, the same choice as in startScan applies: "N" starts location
                // sign-in, and any other type opens the scan screen.
                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    //权限同意后，开始签到
                    if (bdoActivityMo.getSignInType().equals("N")) {
                        signInNormal();
                    } else {
                        signInQuickMark();
                    }
                } else {
                    // Permission Denied
                    if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getString(R.string.location_permission_tip), Toast.LENGTH_SHORT)
                                .show();
                    } else if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getString(R.string.camera_permission_tip), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            default:
                // Results for other request codes go to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts both location and scan sign-in, and needs location and camera permission for either.
     * If nothing is missing it starts the sign-in at once; otherwise it asks for the missing
     * permissions, and onRequestPermissionsResult continues the flow.
     */
    private void startScan() {

        List<String> permissionsList = new ArrayList<String>();
        addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
        addPermission(permissionsList, Manifest.permission.CAMERA);

        if (permissionsList.size() > 0) {
            //版本大于6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //请求危险权限
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            //权限已经同意：开始签到
            if (bdoActivityMo.getSignInType().equals("N")) {
                signInNormal();
            } else {
                signInQuickMark();
            }
        }

    }

    /**
     * Adds the permission to the list only on API level M or later, and only when it is not yet
     * granted. It returns false when it added the permission and the platform says no rationale
     * should be shown, and true in every other case.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }
        return true;
    }
    //*****************************Android 6.0 运行时权限end***********************************************************

    private void signInWifi() {
        // Guarded by isLoading like the other requests; repeated taps during a sign-in are
        // dropped.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Both MAC strings are normalised the same way, with ':' and '-' removed and letters
        // lowercased, so "AA:BB-CC" and "aa-bb:cc" both become "aabbcc" and compare equal.
        String wifiMac = ActivityUtils.getWifiMac(context).replace(":", "").replace("-", "").toLowerCase();
        LogUtils.writeLogtoFile("d", TAG, "wifiMac =  " + wifiMac);
        // getMacAddress must be non-null here. The stored value may hold several addresses, which
        // the contains test below searches as one string.
        String macAddress = bdoActivityMo.getMacAddress().replace(":", "").replace("-", "").toLowerCase();
        LogUtils.writeLogtoFile("d", TAG, "macAddress =  " + bdoActivityMo.getMacAddress());
        // This is a substring test. The current MAC passes if it appears anywhere in the stored
        // string; without a Wi-Fi connection there is no MAC, and no pass.
        if (wifiMac.isEmpty() || !macAddress.contains(wifiMac)) {
            ToastUtils.showToast(context, getString(R.string.my_activity_error_wifi_mac));
            // The loading dialog has not been shown yet, so clearing the flag is all that is
            // needed to undo this attempt.
            isLoading = false;
            return;
        }
        DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
        // A GET request with the user's token; attendAddressDesc is sent empty because no location
        // is used for this type.
        OkHttpUtils.getWithToken()
                .url(CommConstants.URL_ACTIVITY_SIGN_IN_WIFI)
                .addParams("activityId", bdoActivityMo.getId())
                .addParams("attendAddressDesc", "")
                .addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The exception message is tried as JSON and its "message" field shown. A
                        // null or non-JSON message ends in the catch, which shows the generic
                        // sign-in error.
                        isLoading = false;
                        e.printStackTrace();
                        DialogUtils.getInstants().dismiss();
                        String message = e.getMessage();
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(message);
                            if (jsonObject.getString("message") != null) {
                                ToastUtils.showToast(context, jsonObject.getString("message"));
                            } else {
                                ToastUtils.showToast(context, getString(R.string.sign_error));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            ToastUtils.showToast(context, getString(R.string.sign_error));
                        }
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                        // On success, the registerUser object inside objValue refreshes the three
                        // state strings. A missing registerUser hides the whole button bar, and a
                        // missing objValue leaves the buttons as they were. org.json getString
                        // throws when one of the three keys is absent.
                        BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
                        if (baseModel.isOk()) {
                            ToastUtils.showToast(context, getString(R.string.my_activities_sign_in_success));
                            setResult(RESULT_OK);
                            //registerUser获取后变更按钮状态
                            JSONObject objValue = new JSONObject(response).optJSONObject("objValue");
                            if (objValue != null) {
                                JSONObject registerUser = objValue.optJSONObject("registerUser");
                                if (registerUser != null) {
                                    canJoin = registerUser.getString("canJoin");
                                    canUnJoin = registerUser.getString("canUnJoin");
                                    canSignIn = registerUser.getString("canSignIn");
                                    setButton();
                                } else {
                                    llBottomButton.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, getString(R.string.sign_error));
                        }
                        // The dialog and isLoading are released only after the buttons have been
                        // updated.
                        DialogUtils.getInstants().dismiss();
                        isLoading = false;
                    }
                });
    }

    /**
     * Deletes the event through a POST request with the user's token. On success it closes the
     * screen with RESULT_OK; on failure it prefers the server's message over the default failure
     * text.
     */
    private void delActivity() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
        OkHttpUtils.postWithToken()
                .url(CommConstants.URL_ACTIVITY_DELETE_DRAFT)
                .addParams("activityId", bdoActivityMo.getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        isLoading = false;
                        e.printStackTrace();
                        DialogUtils.getInstants().dismiss();
                        String message = e.getMessage();
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(message);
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
                            setResult(RESULT_OK);
                            // Nothing else needs redrawing, because the screen closes.
                            finish();
                        } else {
                            if (TextUtils.isEmpty(baseModel.getMessage())) {
                                ToastUtils.showToast(context, getString(R.string.my_activity_del_fail));
                            } else {
                                ToastUtils.showToast(context, baseModel.getMessage());
                            }
                        }
                        DialogUtils.getInstants().dismiss();
                        isLoading = false;
                    }
                });
    }

    /**
     * Cancels the event with the reason from the dialog, sent as a JSON body through HttpManager.
     * org.json put throws only for a null key or a non-finite number, and neither can occur with
     * these string keys, so the catch only satisfies the checked exception.
     */
    private void cancelActivity(String reason) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
        JSONObject param = new JSONObject();
        try {
            param.put("activityId", bdoActivityMo.getId());
            param.put("cancelRemark", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other calls, this one posts a JSON string rather than query parameters.
        HttpManager.postJsonWithToken(CommConstants.URL_ACTIVITY_CANCEL, param.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                isLoading = false;
                e.printStackTrace();
                DialogUtils.getInstants().dismiss();
                String message = e.getMessage();
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(message);
                    if (jsonObject.getString("message") != null) {
                        ToastUtils.showToast(context, jsonObject.getString("message"));
                    } else {
                        ToastUtils.showToast(context, getString(R.string.my_activity_cancel_fail));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    ToastUtils.showToast(context, getString(R.string.my_activity_cancel_fail));
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {
                BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
                if (baseModel.isOk()) {
                    ToastUtils.showToast(context, getString(R.string.my_activity_cancel_success));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (TextUtils.isEmpty(baseModel.getMessage())) {
                        ToastUtils.showToast(context, getString(R.string.my_activity_cancel_fail));
                    } else {
                        ToastUtils.showToast(context, baseModel.getMessage());
                    }
                    // A "FAIL_DELETE" message, shown as a toast just above, also reloads the
                    // status, so the page and buttons reflect the server's current view of the
                    // event.
                    if (!TextUtils.isEmpty(baseModel.getMessage())) {
                        if ("FAIL_DELETE".equals(baseModel.getMessage())) {
                            getSignStatus();
                        }
                    }
                }
                DialogUtils.getInstants().dismiss();
                isLoading = false;
            }
        });
    }

    /**
     * Works out which event to load: the model's id when a model exists, otherwise the "id" extra.
     * With neither, it shows a toast and sends nothing, so no buttons are ever set. It is not
     * guarded by isLoading, and a failed load only shows a toast.
     */
    private void getSignStatus() {
        String id;
        if (bdoActivityMo != null) {
            id = bdoActivityMo.getId();
        } else {
            if (StringUtils.notEmpty(getIntent().getStringExtra("id"))) {
                id = getIntent().getStringExtra("id");
            } else {
                ToastUtils.showToast(this, "ID is null");
                return;
            }
        }
        OkHttpUtils.getWithToken()
                .url(CommConstants.URL_ACTIVITY_RETRIVE_ACTIVITY)
                .addParams("activityId", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, getString(R.string.load_fail));
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                        BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
                        // The reply must carry objValue with an "activity" object; registerUser is
                        // optional and describes the current user's relation to the event.
                        if (baseModel != null) {
                            if (baseModel.isOk()) {
                                JSONObject objValue = new JSONObject(response).optJSONObject("objValue");
                                if (objValue != null) {
                                    JSONObject registerUser = objValue.optJSONObject("registerUser");
                                    // Built from extraFieldRecordList, the user's recorded
                                    // answers, each with its name, value, required flag and id.
                                    List<ExtraField> extraFieldList = new ArrayList<>();
                                    if (registerUser != null) {
                                        canJoin = registerUser.getString("canJoin");
                                        canUnJoin = registerUser.getString("canUnJoin");
                                        canSignIn = registerUser.getString("canSignIn");
                                        // When registerUser is present it must contain
                                        // extraFieldRecordList, because getJSONArray throws on a
                                        // missing key.
                                        JSONArray extraFieldArray = registerUser.getJSONArray("extraFieldRecordList");
                                        for (int i = 0; i < extraFieldArray.length(); i++) {
                                            JSONObject extraFieldJsonObject = extraFieldArray.getJSONObject(i);
                                            ExtraField extraField = new ExtraField();
                                            extraField.setFieldName(extraFieldJsonObject.optString("fieldName"));
                                            extraField.setFieldValue(extraFieldJsonObject.optString("fieldValue"));
                                            extraField.setRequired(extraFieldJsonObject.optInt("required"));
                                            // The id is read from "filedId" here, while
                                            // joinOrUnJoin sends it back as "fieldId".
                                            extraField.setId(extraFieldJsonObject.optString("filedId"));
                                            extraFieldList.add(extraField);
                                        }
                                        // setButton runs before the model is replaced and before
                                        // setDate, because it reads only the state strings.
                                        setButton();
                                    } else {
                                        // Without registerUser the bar is hidden and the state
                                        // strings keep their earlier values.
                                        llBottomButton.setVisibility(View.GONE);
                                    }
                                    JSONObject activity = objValue.getJSONObject("activity");
                                    // The whole model is replaced by the server's copy, so the
                                    // intent's version and any MAC edit made in this session are
                                    // overwritten. getJSONObject throws if "activity" is missing.
                                    bdoActivityMo = JSON.parseObject(activity.toString(), BDOActivityMo.class);
                                    // When the user can newly join, the field definitions from the
                                    // activity stay in place so they can be filled in. In every
                                    // other state the rows show the user's recorded answers
                                    // instead; for example, with canJoin "joined" the rows show
                                    // the saved values, read-only.
                                    if (!"true".equals(canJoin)) {
                                        bdoActivityMo.setExtraFieldList(extraFieldList);
                                    }
                                    if (bdoActivityMo != null) {
                                        // setDate runs after canJoin is updated, so addCustomTitle
                                        // makes the rows editable exactly when canJoin is "true".
                                        setDate();
                                        setListener();
                                    }
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Joins or leaves the event, choosing by the current label of the sign-up button, which
     * setButton sets. For a join it first validates and collects the field inputs, and on success
     * it reloads the status so the label and rows change.
     */
    private void joinOrUnJoin() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
        final JSONArray extraFieldValues = new JSONArray();
        String url;
        // The choice depends on label text, so changing the strings used in setButton changes
        // which endpoint is called. Every state that shows the sign-up label takes the join path;
        // a disabled button cannot be clicked, though.
        if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
            url = CommConstants.URL_ACTIVITY_JOIN;
            //报名情况下获取自定义数据
            for (int i = 0; i < ll_custom_title.getChildCount(); i++) {
                View view = ll_custom_title.getChildAt(i);
                TextView tv_custom_title = view.findViewById(R.id.tv_custom_title);
                EditText et_custom_title_field_name = view.findViewById(R.id.et_custom_title_field_name);
                ImageView iv_must_file = view.findViewById(R.id.iv_must_file);
                String fieldValue = et_custom_title_field_name.getText().toString().trim();
                String fieldName = tv_custom_title.getText().toString();
                // The marker's visibility stands for "required". A required field holding only
                // spaces trims to empty, so it stops the request and shows "input" plus the
                // field's name.
                if (iv_must_file.getVisibility() == View.VISIBLE && StringUtils.empty(fieldValue)) {
                    DialogUtils.getInstants().dismiss();
                    isLoading = false;
                    ToastUtils.showToast(this, getString(R.string.my_activity_input) +fieldName);
                    return;
                } else if (!StringUtils.empty(fieldValue)) {
                    try {
                        JSONObject extraFieldJson = new JSONObject();
                        extraFieldJson.put("fieldId", bdoActivityMo.getExtraFieldList().get(i).getId());
                        extraFieldJson.put("fieldValue", fieldValue);
                        extraFieldValues.put(extraFieldJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            url = CommConstants.URL_ACTIVITY_UN_JOIN;
        }
        // Both join and leave are GET requests carrying the activity id; only a join can add field
        // values.
        RequestBuilder getBuilder = OkHttpUtils.getWithToken()
                .url(url)
                .addParams("activityId", bdoActivityMo.getId());
        if (StringUtils.notEmpty(extraFieldValues)) {
            try {
                // The array is sent as one URL-encoded JSON string in UTF-8, so, for example, a
                // space inside a value becomes "+".
                getBuilder.addParams("extraFieldValues", URLEncoder.encode(extraFieldValues.toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                isLoading = false;
                e.printStackTrace();
                DialogUtils.getInstants().dismiss();
                String message = e.getMessage();
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(message);
                    if (jsonObject.getString("message") != null) {
                        ToastUtils.showToast(context, jsonObject.getString("message"));
                    } else {
                        if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                            ToastUtils.showToast(context, getString(R.string.my_activities_sign_up_error));
                        } else {
                            ToastUtils.showToast(context, getString(R.string.my_activities_un_sign_up_error));
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                        ToastUtils.showToast(context, getString(R.string.my_activities_sign_up_error));
                    } else {
                        ToastUtils.showToast(context, getString(R.string.my_activities_un_sign_up_error));
                    }
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // The label has not changed yet, because the getSignStatus reload runs after the
                // toast, so the toast names the action that just completed.
                BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
                if (baseModel != null) {
                    if (baseModel.isOk()) {
                        setResult(RESULT_OK);
                        if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                            ToastUtils.showToast(context, getString(R.string.my_activities_sign_up_success));
                        } else {
                            ToastUtils.showToast(context, getString(R.string.my_activities_un_sign_up_success));
                        }
                        // The reload relabels the button and rebuilds the field rows for the new
                        // state.
                        getSignStatus();
                    } else {
                        if (TextUtils.isEmpty(baseModel.getMessage())) {
                            if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                                ToastUtils.showToast(context, getString(R.string.my_activities_sign_up_error));
                            } else {
                                ToastUtils.showToast(context, getString(R.string.my_activities_un_sign_up_error));
                            }
                        } else {
                            ToastUtils.showToast(context, baseModel.getMessage());
                        }
                    }
                }
                DialogUtils.getInstants().dismiss();
                isLoading = false;
            }
        });
    }

    /**
     * Maps the state strings to the two buttons. canJoin is checked first, and canUnJoin is used
     * only when canJoin matches none of its three values. For example, canJoin "joined" with
     * canUnJoin "true" shows a disabled "joined" button, never the cancel one. canSignIn is then
     * checked separately.
     */
    private void setButton() {
        if ("true".equals(canJoin)) {
            //未报名，可报名
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up);
            tvSignUp.setEnabled(true);
        } else if ("false".equals(canJoin)) {
            //未报名，不可报名
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up);
            tvSignUp.setEnabled(false);
        } else if ("joined".equals(canJoin)) {
            //已经报名
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up_joined);
            tvSignUp.setEnabled(false);
        } else if ("true".equals(canUnJoin)) {
            //可以取消报名
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up_cancel);
            tvSignUp.setEnabled(true);
        } else if ("false".equals(canUnJoin)) {
            //不可取消报名
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up_cancel);
            tvSignUp.setEnabled(false);
        } else if ("canceled".equals(canUnJoin)) {
            //之前已经取消报名
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up_canceled);
            tvSignUp.setEnabled(false);
        } else {
            //隐藏按钮
            tvSignUp.setVisibility(View.GONE);
        }

        // The sign-in button shows while the activity can be signed in, disabled when it cannot,
        // and as "signed" once done; "signed" also hides the sign-up button.
        if ("true".equals(canSignIn)) {
            //可签到
            tvSignIn.setVisibility(View.VISIBLE);
            tvSignIn.setText(R.string.my_activities_sign_in);
            tvSignIn.setEnabled(true);
        } else if ("false".equals(canSignIn)) {
            //不可签到
            tvSignIn.setVisibility(View.VISIBLE);
            tvSignIn.setText(R.string.my_activities_sign_in);
            tvSignIn.setEnabled(false);
        } else if ("signed".equals(canSignIn)) {
            //已经签到
            tvSignIn.setVisibility(View.VISIBLE);
            tvSignIn.setText(R.string.my_activities_sign_in_signed);
            tvSignIn.setEnabled(false);
            //隐藏报名按钮
            tvSignUp.setVisibility(View.GONE);
        } else {
            //消失签到按钮
            tvSignIn.setVisibility(View.GONE);
        }

        // The bar is only ever hidden in this class; nothing here makes it visible again, so once
        // both buttons are gone it stays hidden for the rest of the screen's life.
        if (tvSignUp.getVisibility() == View.GONE && tvSignIn.getVisibility() == View.GONE) {
            //隐藏操作按钮
            llBottomButton.setVisibility(View.GONE);
        }
    }

    // 百度定位
//#######################################定位请求######################################
    public void initMapAndLocation() {
        // Each call builds a new client and registers the shared listener. The address option is
        // needed because the listener sends getAddrStr to the server. The listener stops the
        // client after the first fix or failure, so each start leads to at most one sign-in
        // request.
        mLocClient = new LocationClient(context);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(3000);//设置发起定位请求的间隔时间为3000ms
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //设置定位模式

        // The options must be set before start, which begins the periodic requests whose results
        // reach MyLocationListener.
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Note the parameter order, longitude first. positionX is sent as the latitude and positionY
     * as the longitude; the address is the one located.
     */
    private void getSignInNormal(double longitude, double latitude, String address) {
        // A GET request with the event id, the located address, both coordinates and the user id.
        // On success the state strings refresh as in the Wi-Fi path; on failure the server's
        // message is preferred over the generic error. Both callbacks clear isLoading, ending the
        // chain that signInNormal started.
        OkHttpUtils
                .getWithToken()
                .url(CommConstants.URL_ACTIVITY_SIGN_IN_NORMAL)
                .addParams("activityId", bdoActivityMo.getId())
                .addParams("attendAddressDesc", address)
                .addParams("positionX", String.valueOf(latitude))
                .addParams("positionY", String.valueOf(longitude))
                .addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        DialogUtils.getInstants().dismiss();
                        isLoading = false;
                        String message = e.getMessage();
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(message);
                            if (jsonObject.getString("message") != null) {
                                ToastUtils.showToast(context, jsonObject.getString("message"));
                            } else {
                                ToastUtils.showToast(context, getString(R.string.sign_error));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            ToastUtils.showToast(context, getString(R.string.sign_error));
                        }
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                        BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
                        if (baseModel.isOk()) {
                            setResult(RESULT_OK);
                            //registerUser获取后变更按钮状态
                            JSONObject objValue = new JSONObject(response).optJSONObject("objValue");
                            if (objValue != null) {
                                JSONObject registerUser = objValue.optJSONObject("registerUser");
                                if (registerUser != null) {
                                    canJoin = registerUser.getString("canJoin");
                                    canUnJoin = registerUser.getString("canUnJoin");
                                    canSignIn = registerUser.getString("canSignIn");
                                    setButton();
                                } else {
                                    llBottomButton.setVisibility(View.GONE);
                                }
                            }
                            // Here the success toast comes after the buttons are redrawn;
                            // signInWifi shows it before.
                            ToastUtils.showToast(context, getString(R.string.my_activities_sign_in_success));
                        } else {
                            String value = baseModel.getMessage();
                            if (!TextUtils.isEmpty(value)) {
                                ToastUtils.showToast(context, value);
                            } else {
                                ToastUtils.showToast(context, getString(R.string.sign_error));
                            }
                        }
                        DialogUtils.getInstants().dismiss();
                        isLoading = false;
                    }
                });

    }

    /**
     * An inner class, so it can reach the client, the flags and the sign-in call of the enclosing
     * activity. Each accepted fix ends the locating by stopping the client.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override

        public void onReceiveLocation(BDLocation location) {
            // A null result fails the attempt: the client stops, the loading dialog closes and
            // isLoading is released so the user can try again.
            if (location == null) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.chat_location_fail));
                mLocClient.stop();
                isLocationed = false;
                DialogUtils.getInstants().dismiss();
                isLoading = false;
                return;
            }
            Log.d("MapViewActivity", "onReceiveLocation: " + location.getLocType());

            // 只接受网络、GPS、缓存和离线定位结果
            if (location.getLocType() != BDLocation.TypeNetWorkLocation && location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeCacheLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation) {
                // Any other location type, such as an error code, fails the attempt in the same
                // way as a null result.
                ToastUtils.showToast(getApplicationContext(), getString(R.string.chat_location_fail));
                mLocClient.stop();
                isLocationed = false;
                isLoading = false;
                DialogUtils.getInstants().dismiss();
                return;
            }

            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Log.v("onReceiveLocation", latitude + ":" + longitude);
            isLocationed = true;
            // The client is stopped before the request is sent, so the 3000 ms scan interval
            // cannot fire a second sign-in.
            mLocClient.stop();
            // The arguments go in longitude-then-latitude order to match getSignInNormal's
            // parameter list.
            getSignInNormal(location.getLongitude(), location.getLatitude(), location.getAddrStr());

            System.out.println("AddrStr: " + location.getAddrStr() + ",LocType: " + location.getLocType() + ",Radius:" + location.getRadius());
        }
    }

    /**
     * This restarts the client of a location sign-in that is still under way. A finished sign-in
     * has cleared isLoading, so its client stays stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mLocClient != null && isLoading) {
            mLocClient.start();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the client here means no location callback reaches this screen after it is
        // destroyed.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing stops a running client; onResume restarts it only while isLoading shows a
        // location sign-in still under way. The loading dialog is left open meanwhile.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        super.onPause();
    }
}
