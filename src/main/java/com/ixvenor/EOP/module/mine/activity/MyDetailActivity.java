/*
 * Shows the signed-in user's profile, read from the local UserDao using the "userId" preference.
 * The user can edit the avatar, up to two backup mobile numbers, one backup landline and a self
 * remark. The top-right button switches between view and edit mode. Saving posts the fields as
 * JSON to the studio setUserInfo endpoint; only on an "ok" reply are they written back to
 * userInfo, the local database and the "avatar" preference, and view mode restored. An avatar
 * change runs through activity results: camera (request 2) or album (request 1), then
 * ClipImageActivity (request 3), whose cropped file is uploaded and reported to mHandler, which
 * keeps the returned URL in avatar for the next save.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.jiuzhou.EOP.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.helper.ViewHelper;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.manager.UploadCallback;
import com.briroza.platform.framework.manager.UploadMode;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.application.EOPApplication;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sinping.iosdialog.dialog.listener.OnBtnClickL;
import com.sinping.iosdialog.dialog.listener.OnOperItemClickL;
import com.sinping.iosdialog.dialog.widget.ActionSheetDialog;
import com.sinping.iosdialog.dialog.widget.NormalDialog;

import java.io.File;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailActivity extends Activity {

    /**
     * The what-code that the upload callback posts on success; mHandler then re-posts the URL as
     * what 4 before it touches the UI.
     */
    private static final int UPLOAD_SUCCESS_CODE = 1;
    /**
     * Passed to requestPermissions in startCamera and matched in onRequestPermissionsResult to
     * resume the camera launch once access is granted.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 123;
    /**
     * Passed to requestPermissions in openAlbum and matched in onRequestPermissionsResult to
     * resume the gallery pick once access is granted.
     */
    private final int REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 124;
    private View ll_avatar;
    private ImageView iv_avatar;
    private TextView tv_common_top_right;
    private LinearLayout ll_mphone, ll_phone;
    private TextView tv_mphone;
    private TextView tv_phone;
    private ImageView iv_avatar_go, iv_edit, iv_mphone_add, iv_phone_add;
    private String avatar = "";
    /**
     * Loaded once in onCreate. On a successful save its backup numbers, remark and avatar are
     * overwritten in memory before the database row is updated.
     */
    private UserInfo userInfo;
    private TextView tv_remarks;
    private InputMethodManager mInputMethodManager;
    /**
     * Gender-based default picture with rounded corners. Every avatar load that fails falls back
     * to it, both at start-up and after an upload.
     */
    private Bitmap avatarBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);
        // Holds the loading dialog that is shown while a cropped avatar uploads. Every mHandler
        // branch except the first dismisses it.
        progressDialogUtil = DialogUtils.getInstants();
        mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        //initData
        userDao = UserDao.getInstance(this);
        // If no user matches the stored id, iniView is skipped, so no view fields are bound and no
        // click listeners are set.
        userInfo = userDao.getUserInfoById(MFSPHelper.getString("userId"));
        if (userInfo != null) {
            iniView();
        }
    }

    private UserDao userDao;

    private void iniView() {
        // For any skin other than "default", the header background is loaded from top_bg.png
        // inside the skin's folder in the app-private "theme" directory.
        if (!"default".equals(MFSPHelper.getString("skinType"))) {
            RelativeLayout layout = findViewById(R.id.common_top_layout);
            if (layout != null) {
                String skinType = MFSPHelper.getString("skinType");
                File dir = getDir("theme", 0);
                File skinDir = new File(dir, skinType);
                BitmapDrawable top_bg = new BitmapDrawable(getResources(), skinDir + "/top_bg.png");
                layout.setBackground(top_bg);
            }
        }
        TextView tv_common_top_title = findViewById(R.id.common_top_title);
        tv_common_top_title.setText("个人资料");
        tv_common_top_right = findViewById(R.id.tv_common_top_right);
        tv_common_top_right.setVisibility(View.VISIBLE);
        tv_common_top_right.setText("编辑");
        tv_common_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text is only ever "编辑" or "保存", so this test means "currently in view
                // mode". The else branch does not leave edit mode itself: setSaved runs only after
                // the server accepts the save.
                if ("编辑".endsWith(tv_common_top_right.getText().toString())) {
                    tv_common_top_right.setText("保存");
                    ll_avatar.setClickable(true);
                    iv_avatar_go.setVisibility(View.VISIBLE);
                    setPhoneLayoutStatus(true);
                    iv_edit.setVisibility(View.VISIBLE);
                    // In edit mode the remark keeps a 0 right margin so the edit icon fits beside
                    // it. setSaved restores a 17dp right margin. Both use 10dp left and 20dp top
                    // and bottom margins.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(ViewHelper.dip2px(MyDetailActivity.this, 10), ViewHelper.dip2px(MyDetailActivity.this, 20), 0, ViewHelper.dip2px(MyDetailActivity.this, 20));
                    layoutParams.weight = 1;
                    tv_remarks.setLayoutParams(layoutParams);
                } else {
                    mInputMethodManager.hideSoftInputFromWindow(ll_avatar.getWindowToken(), 0);
                    setUserInfo();
                }
            }

        });
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDetailActivity.this.onBackPressed();
            }
        });
        //头像
        String avatarUrl = "";
        String avatarName = userInfo.getAvatar();
        // The "avatar" preference wins over userInfo.getAvatar(). The preference is rewritten on
        // every successful save, so it holds the newest value. avatar also becomes the "avatar"
        // field of the next save.
        avatar = MFSPHelper.getString("avatar");
        // Any gender other than CommConstants.MAN or FEMALE keeps the male default picture.
        int picId = R.drawable.avatar_male;//默认头像
        if (CommConstants.MAN.equals(userInfo.getGender())) {
            picId = R.drawable.avatar_male;
        } else if (CommConstants.FEMALE.equals(userInfo.getGender())) {
            picId = R.drawable.avatar_female;
        }
        if (StringUtils.notEmpty(avatarName)) {
            avatarUrl = avatarName;
        }
        if (StringUtils.notEmpty(avatar)) {
            avatarUrl = avatar;
        }
        iv_avatar = findViewById(R.id.iv_avatar);
        // Built up front so that it is ready for both the no-URL case below and the failure
        // callbacks of the asynchronous loads.
        avatarBitmap = PicUtils.getRoundedCornerBitmap(this, picId, 10);
        if (StringUtils.notEmpty(avatarUrl)) {
            // The stored avatar is a relative value, so CommConstants.URL_DOWN is prefixed. On
            // success the bitmap is rewrapped with a 10px corner radius to match the rounded
            // default.
            MFImageHelper.setImageView(CommConstants.URL_DOWN + avatarUrl, iv_avatar, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), loadedImage);
                    circularBitmapDrawable.setCornerRadius(10);
                    iv_avatar.setImageDrawable(circularBitmapDrawable);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    iv_avatar.setImageBitmap(avatarBitmap);
                }
            });
        } else {
            iv_avatar.setImageBitmap(avatarBitmap);
        }
        iv_avatar_go = findViewById(R.id.iv_avatar_go);
        ll_avatar = findViewById(R.id.ll_avatar);
        ll_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(iv_avatar.getWindowToken(), 0);
                }
                showDialog();
            }
        });
        // The avatar row reacts only in edit mode; the edit toggle and setSaved flip this flag.
        ll_avatar.setClickable(false);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(userInfo.getEmpCname());
        TextView tv_empId = findViewById(R.id.tv_empId);
        tv_empId.setText(userInfo.getEmpId());
        TextView tv_orgName = findViewById(R.id.tv_orgName);
        // Builds the full organisation path by walking parent ids until a lookup returns null,
        // prepending each name. For example, a team whose parent is a division with no parent
        // gives "Division/Team/", shown as "Division/Team". If the user's org id is not found, the
        // text is left unset.
        OrganizationTree tempOrg = userDao.getOrganizationByOrgId(userInfo.getOrgId());
        StringBuffer sb = new StringBuffer();
        while (tempOrg != null) {
            sb.insert(0, tempOrg.getObjname() + "/");
            tempOrg = userDao.getOrganizationByOrgId(tempOrg.getParentId());
        }
        if (sb.toString().endsWith("/")) {
            tv_orgName.setText(sb.toString().substring(0, sb.length() - 1));
        }
        //组织岗位
        TextView tv_obj_name = findViewById(R.id.tv_obj_name);
        if (StringUtils.notEmpty(userInfo.getPositionName())) {
            tv_obj_name.setText(userInfo.getPositionName());
        }
        //备用手机号
        ll_mphone = findViewById(R.id.ll_mphone);
        // Backup mobiles are stored as one comma-joined string. For example, "111,222" gives two
        // read-only rows. setUserInfo rebuilds the string in the same format.
        if (StringUtils.notEmpty(userInfo.getBackupMobile())) {
            String[] backupMobiles = userInfo.getBackupMobile().split(",");
            for (int i = 0; i < backupMobiles.length; i++) {
                String backupMobile = backupMobiles[i];
                ll_mphone.addView(getPhoneLayout("备用手机号", "请输入备用手机号", backupMobile, false));
            }
        }
        ll_phone = findViewById(R.id.ll_phone);
        if (StringUtils.notEmpty(userInfo.getBackupTel())) {
            // The landline value is not split, so the whole stored string fills a single row. That
            // matches the one-row limit of the add button.
            ll_phone.addView(getPhoneLayout("备用座机号", "请输入备用座机号", userInfo.getBackupTel(), false));
        }
        //手机号
        tv_mphone = findViewById(R.id.tv_mphone);
        tv_mphone.setText(userInfo.getMphone());
        tv_phone = findViewById(R.id.tv_phone);
        tv_phone.setText(userInfo.getPhone());
        //邮箱
        TextView tv_mail = findViewById(R.id.tv_mail);
        tv_mail.setText(userInfo.getMail());
        iv_edit = findViewById(R.id.iv_edit);
        tv_remarks = findViewById(R.id.tv_remarks);
        tv_remarks.setText(userInfo.getSelfRemark());
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0. The edited text comes back through the last block of
                // onActivityResult, which reads the "remark" extra from any canceled result that
                // carries data.
                startActivityForResult(new Intent(MyDetailActivity.this, RemarkActivity.class).putExtra("remark", tv_remarks.getText().toString()), 0);
            }
        });
        iv_mphone_add = findViewById(R.id.iv_mphone_add);
        iv_mphone_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count includes rows still left blank. Blank rows are removed whenever
                // setPhoneLayoutStatus runs.
                if (ll_mphone.getChildCount() < 2) {
                    ll_mphone.addView(getPhoneLayout("备用手机号", "请输入备用手机号", "", true));
                } else {
                    ToastUtils.showToast(MyDetailActivity.this, "您最多只能添加两个备用手机号！");
                }
            }
        });
        iv_phone_add = findViewById(R.id.iv_phone_add);
        iv_phone_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one landline row is allowed, whether it is filled or still blank.
                if (ll_phone.getChildCount() < 1) {
                    ll_phone.addView(getPhoneLayout("备用座机号", "请输入备用座机号", "", true));
                } else {
                    ToastUtils.showToast(MyDetailActivity.this, "您最多只能添加一个备用座机号！");
                }
            }
        });
    }

    private String currentTime;

    /**
     * Offers two actions: position 0 takes a photo and position 1 picks from the album. The chosen
     * source later passes through ClipImageActivity before the upload.
     */
    private void showDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(MyDetailActivity.this, new String[]{"拍照", "相册"}, null);
        dialog.isTitleShow(false).titleTextSize_SP(14.5f).layoutAnimation(null).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        dialog.dismiss();
                        // The camera writes to this content URI, built with the
                        // "<package>.fileprovider" authority. The request-2 result handler copies
                        // from CommConstants.SD_CARD + "/temp.jpg", so both constants must name
                        // the same file for the capture to be found.
                        imageUri = FileProvider.getUriForFile(MyDetailActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(CommConstants.IMAGE_FILE_LOCATION));

                        if (imageUri == null) {
                            return;
                        }
                        // Without mounted external storage the camera is not launched, because the
                        // capture and its copy both live there.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(MyDetailActivity.this, getString(R.string.can_not_find_sd), Toast.LENGTH_LONG).show();
                        } else {
                            startCamera();
                        }
                        break;
                    case 1:
                        dialog.dismiss();
                        openAlbum();
                        break;
                }
            }
        });
    }

    /**
     * Reverses what the edit toggle does: hides the edit icons, locks the number rows, disables
     * the avatar row and widens the remark's right margin. It is called only from a successful
     * save.
     */
    private void setSaved() {
        tv_common_top_right.setText("编辑");
        ll_avatar.setClickable(false);
        iv_avatar_go.setVisibility(View.GONE);
        setPhoneLayoutStatus(false);
        iv_edit.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ViewHelper.dip2px(this, 10), ViewHelper.dip2px(this, 20), ViewHelper.dip2px(this, 17), ViewHelper.dip2px(this, 20));
        layoutParams.weight = 1;
        tv_remarks.setLayoutParams(layoutParams);
    }

    /**
     * Builds the save payload from the current rows, so rows deleted in edit mode are dropped from
     * the server value. Any non-blank mobile row that is not exactly 11 characters stops the save
     * with a toast and posts nothing.
     */
    private void setUserInfo() {
        JSONObject param = new JSONObject();
        String backupMobile = "";
        String backupTel = "";
        try {
            param.put("avatar", avatar);
            for (int i = 0; i < ll_mphone.getChildCount(); i++) {
                View view = ll_mphone.getChildAt(i);
                EditText tv_number = view.findViewById(R.id.tv_number);
                if (StringUtils.notEmpty(tv_number.getText().toString())) {
                    if (tv_number.getText().toString().length() != 11) {
                        ToastUtils.showToast(this, "请输入正确的手机号码！");
                        return;
                    }
                    // For example, rows "12345678901" and "10987654321" build
                    // "12345678901,10987654321," and the trailing comma is cut below. Blank rows
                    // add nothing, so no empty entries appear.
                    backupMobile += tv_number.getText().toString() + ",";
                }
            }
            if (backupMobile.endsWith(",")) {
                backupMobile = backupMobile.substring(0, backupMobile.length() - 1);
            }
            param.put("backupMobile", backupMobile);
            for (int i = 0; i < ll_phone.getChildCount(); i++) {
                View view = ll_phone.getChildAt(i);
                EditText tv_number = view.findViewById(R.id.tv_number);
                // Landline rows are joined the same way but have no length check.
                if (StringUtils.notEmpty(tv_number.getText().toString())) {
                    backupTel += tv_number.getText().toString() + ",";
                }
            }
            if (backupTel.endsWith(",")) {
                backupTel = backupTel.substring(0, backupTel.length() - 1);
            }
            param.put("backupTel", backupTel);
            param.put("selfRemark", tv_remarks.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "保存失败！");
        }
        // Copies the built strings into effectively-final locals so that the anonymous callback
        // can capture them.
        String finalBackupMobile = backupMobile;
        String finalBackupTel = backupTel;
        HttpManager.postJsonWithToken(CommConstants.URL_STUDIO + "setUserInfo", param.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                ToastUtils.showToast(MyDetailActivity.this, "保存失败！");
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                // A reply without "ok" true changes nothing and keeps edit mode. The avatar is
                // kept only in userInfo and the "avatar" preference, because updateUser receives
                // only the numbers and the remark.
                if (jsonObject.optBoolean("ok")) {
                    String remark = tv_remarks.getText().toString();
                    userInfo.setBackupMobile(finalBackupMobile);
                    userInfo.setBackupTel(finalBackupTel);
                    userInfo.setSelfRemark(remark);
                    userInfo.setAvatar(avatar);
                    MFSPHelper.setString("avatar", avatar);
                    setSaved();
                    UserDao.getInstance(MyDetailActivity.this).updateUser(userInfo.getId(), finalBackupMobile, finalBackupTel, remark);
                }
            }
        });
    }

    /**
     * Switches the two primary number fields and every backup row between modes. The loops run
     * backwards because blank rows are removed in place, and counting down keeps the unvisited
     * indices valid.
     */
    private void setPhoneLayoutStatus(boolean isEdit) {
        setLayoutParamByStatus(tv_mphone, iv_mphone_add, isEdit);
        setLayoutParamByStatus(tv_phone, iv_phone_add, isEdit);
        for (int i = ll_mphone.getChildCount() - 1; i >= 0; i--) {
            View view = ll_mphone.getChildAt(i);
            ImageView iv_delete = view.findViewById(R.id.iv_delete);
            EditText tv_number = view.findViewById(R.id.tv_number);
            if (StringUtils.empty(tv_number.getText().toString())) {
                ll_mphone.removeViewAt(i);
            } else {
                setLayoutParamByStatus(tv_number, iv_delete, isEdit);
            }
        }
        for (int i = ll_phone.getChildCount() - 1; i >= 0; i--) {
            View view = ll_phone.getChildAt(i);
            ImageView iv_delete = view.findViewById(R.id.iv_delete);
            EditText tv_number = view.findViewById(R.id.tv_number);
            if (StringUtils.empty(tv_number.getText().toString())) {
                ll_phone.removeViewAt(i);
            } else {
                setLayoutParamByStatus(tv_number, iv_delete, isEdit);
            }
        }
    }

    /**
     * Edit mode makes an EditText focusable, left-aligned and weighted so it shares the row with
     * the now-visible icon. View mode makes it unfocusable, right-aligned with a 17dp right
     * margin, and hides the icon. Plain TextViews only get the margins and the icon toggle. The 6
     * left margin is in pixels, not dp.
     */
    private void setLayoutParamByStatus(TextView tv_number, ImageView iv_flag, boolean isEdit) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isEdit) {
            if (tv_number instanceof EditText) {
                tv_number.setFocusable(false);
                tv_number.setFocusableInTouchMode(false);
                tv_number.setGravity(Gravity.RIGHT);
            }
            layoutParams.setMargins(6, 0, ViewHelper.dip2px(this, 17), 0);
            tv_number.setLayoutParams(layoutParams);
            iv_flag.setVisibility(View.GONE);
        } else {
            if (tv_number instanceof EditText) {
                tv_number.setFocusableInTouchMode(true);
                tv_number.setFocusable(true);
                tv_number.requestFocus();
                tv_number.setGravity(Gravity.LEFT);
            }
            layoutParams.setMargins(6, 0, 0, 0);
            layoutParams.weight = 1;
            tv_number.setLayoutParams(layoutParams);
            iv_flag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one backup-number row with no parent; the caller adds it. The label chooses which
     * list the delete action removes it from: labels containing "手机号" go to the mobile list and
     * all others to the landline list.
     */
    private View getPhoneLayout(final String lable, final String hint, String phone, boolean isEdit) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_user_detail_item, null);
        TextView tv_lable = view.findViewById(R.id.tv_lable);
        tv_lable.setText(lable);
        ImageView iv_delete = view.findViewById(R.id.iv_delete);
        EditText tv_number = view.findViewById(R.id.tv_number);
        tv_number.setText(phone);
        tv_number.setHint(hint);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NormalDialog dialog = new NormalDialog(MyDetailActivity.this);
                dialog.contentGravity(Gravity.CENTER).isTitleShow(false).btnTextColor(Color.parseColor("#44A2FF"))
                        .btnText("确定", "取消")
                        .content("确定删除" + lable + "?")
                        .setOnBtnClickL(
                                new OnBtnClickL() {//left btn click listener
                                    @Override
                                    public void onBtnClick() {
                                        if (lable.contains("手机号")) {
                                            // indexOfChild is looked up at click time because
                                            // earlier deletions or blank-row removals may have
                                            // shifted the row's position.
                                            ll_mphone.removeViewAt(ll_mphone.indexOfChild(view));
                                        } else {
                                            ll_phone.removeViewAt(ll_phone.indexOfChild(view));
                                        }
                                        dialog.dismiss();
                                    }
                                },
                                new OnBtnClickL() {//right btn click listener
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                    }
                                });
                dialog.show();
            }
        });
        // This also requests focus for a new editable row. The delete icon is then hidden again
        // below, so a fresh row shows no delete icon until the next mode switch.
        setLayoutParamByStatus(tv_number, iv_delete, isEdit);
        if (isEdit) {
            iv_delete.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Path of the cropped image returned by ClipImageActivity. It is deleted after the upload
     * succeeds or fails.
     */
    private String takePicturePath;
    /**
     * Set when the camera option is chosen. It is reused as the capture target when the camera
     * launch resumes after a permission grant.
     */
    private Uri imageUri;
    protected DialogUtils progressDialogUtil;

    /**
     * 从摄像头中获取图片
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startCamera() {
        // On API 23 and above a missing CAMERA permission only triggers the request, and
        // onRequestPermissionsResult launches the capture later. The read-URI grant lets the
        // camera app open the FileProvider URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
                return;
            }
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 2);
    }

    /**
     * 从相册中获取图片
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void openAlbum() {
        // Checks WRITE_EXTERNAL_STORAGE before opening the gallery. When it is missing, the pick
        // resumes from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asked for exactly one permission, so index 0 holds its result. The intents
        // are built again here because startCamera and openAlbum returned early.
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(this, "摄像头权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(this, "相册权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop result (3) is checked before resultCode, so any returned path is uploaded
        // whatever the result code. The loading dialog is not cancelable, so it stays until
        // mHandler dismisses it.
        if (requestCode == 3) {
            if (data != null) {
                takePicturePath = data.getStringExtra("takePicturePath");
                if (StringUtils.notEmpty(takePicturePath)) {
                    progressDialogUtil.showLoadingDialog(this, getString(R.string.uploading), false);
                    toUploadFile(takePicturePath);
                }
            }
        } else if (resultCode == RESULT_OK) {
            // The gallery returns a content URI. FileUtils.getPath resolves it to a file path that
            // ClipImageActivity can open.
            if (requestCode == 1) {//相册选取：直接裁剪
                final String picPath = FileUtils.getPath(this, data.getData());
                startActivityForResult(new Intent(this, ClipImageActivity.class).putExtra("takePicturePath", picPath), 3);
            } else if (requestCode == 2) {//拍摄图片：先裁剪
                // The yyyyMMddHHmmss time gives a 14-digit file name for the kept photo. The field
                // keeps that name so that a later failed or canceled result can delete the file.
                currentTime = DateUtils.date2Str(new Date(), "yyyyMMddHHmmss");
                if (StringUtils.empty(currentTime)) {
                    return;
                }
                // temp.jpg is deleted whether or not the copy worked. Only a successful copy goes
                // on to cropping and to the media scan that makes the photo visible in galleries.
                boolean isSuccess = FileUtils.copyFile(CommConstants.SD_CARD + "/temp.jpg", CommConstants.SD_CARD_IMPICTURES + currentTime + ".jpg");
                File file = new File(CommConstants.SD_CARD + "/temp.jpg");
                file.delete();
                if (isSuccess) {
                    String path = CommConstants.SD_CARD_IMPICTURES + currentTime + ".jpg";
                    startActivityForResult(new Intent(this, ClipImageActivity.class).putExtra("takePicturePath", path), 3);
                    PicUtils.scanImages(this, path);
                }
            }
        } else {
            // For any non-OK result other than the crop, the last captured photo named by
            // currentTime is removed if it still exists.
            if (StringUtils.notEmpty(currentTime)) {
                final String picPath = CommConstants.SD_CARD_IMPICTURES + currentTime + ".jpg";
                File file = new File(picPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // Runs after the branches above. It takes the remark returned by RemarkActivity, which
        // reports through a canceled result carrying a "remark" extra.
        if (resultCode == RESULT_CANCELED && data != null) {
            String remark = data.getStringExtra("remark");
            tv_remarks.setText(remark);
        }
    }

    /**
     * Both callbacks post to mHandler so that dialog, toast and image work run on the thread that
     * created it. A null response sends no message, so the loading dialog stays open.
     */
    private void toUploadFile(String filePath) {
        File file = new File(filePath);
        HttpManager.uploadFile(null, file, new UploadCallback<UploadMode>() {
            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                // The default branch dismisses the dialog and says that the upload failed.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(UploadMode response) throws JSONException {
                if (response != null) {
                    Message msg = Message.obtain();
                    msg.what = UPLOAD_SUCCESS_CODE;
                    msg.obj = response.getFileUrl();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created on the main thread with the field initialisers, so it handles messages there. Code 1
     * carries the uploaded URL and is re-posted as 4. Code 4 shows the new avatar. Code 5 and any
     * other code dismiss the dialog and show an error toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String fileUrl;
            switch (msg.what) {
                case UPLOAD_SUCCESS_CODE:
                    fileUrl = (String) msg.obj;
                    try {
                        // sendToTarget only queues the message, so the finally block below deletes
                        // the cropped file before case 4 runs. That is safe because case 4 uses
                        // only the URL.
                        mHandler.obtainMessage(4, fileUrl).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialogUtil.dismiss();
                        EOPApplication.showToast(MyDetailActivity.this, getString(R.string.upload_avatar_error));
                    } finally {
                        File file = new File(takePicturePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    break;
                case 4:
                    progressDialogUtil.dismiss();
                    // avatar now holds the uploaded file's URL. It is loaded with the URL_DOWN
                    // prefix here, as the stored avatar is, but it reaches the server and the "avatar" preference only when
                    // the profile is saved.
                    avatar = (String) msg.obj;
                    // Success keeps the placeholder Android bound while loading. Only failure
                    // swaps in the default bitmap, and the loaded image is not rewrapped with
                    // rounded corners as it is at start-up.
                    MFImageHelper.setImageView(CommConstants.URL_DOWN + avatar, iv_avatar, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            iv_avatar.setImageBitmap(avatarBitmap);
                        }
                    });
                    break;
                case 5:
                    progressDialogUtil.dismiss();
                    EOPApplication.showToast(MyDetailActivity.this, getString(R.string.avatar_name_error));
                    break;
                default:
                    progressDialogUtil.dismiss();
                    EOPApplication.showToast(MyDetailActivity.this, getString(R.string.upload_avatar_error));
                    // Removes the cropped file after a failed upload too, so no cropped file is
                    // left behind after either outcome.
                    File file = new File(takePicturePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
            }
        }
    };
}
