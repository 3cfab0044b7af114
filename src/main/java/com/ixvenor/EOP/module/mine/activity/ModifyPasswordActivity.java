/*
 * Lets the signed-in user change their password. Each edit of the new-password field is checked
 * against nine rules, and each rule has a hint label that turns to the error colour when the rule
 * fails. Save is gated by a separate set of checks in save(): the old entry must match the stored
 * "password" preference, the new one must be non-empty, it must equal the confirmation, and it
 * must fit a letters-and-digits pattern. Only then does updateUserPassword send both passwords,
 * AES-encrypted and URL-encoded inside the request URL. The network callback posts to a handler,
 * which closes the screen on success or shows an error toast on failure.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jiuzhou.EOP.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.AESUtil;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.base.BaseActivity;
import com.sinping.iosdialog.dialog.listener.OnBtnClickL;
import com.sinping.iosdialog.dialog.widget.NormalDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {
	private TextView title,tv_common_top_right;
	private ImageView commenLeft;
	private EditText oldPassword,newPassword,confirmPassword;
	private InputMethodManager inputmanger;
	/**
	 * One flag per hint label, index-aligned with hintList and errorStrList; true means that rule
	 * passes. initView seeds nine entries, and checkPwValid only writes to indices 0 to 8.
	 */
	private ArrayList<Boolean> checkValid = new ArrayList<Boolean>();
	private ArrayList<TextView> hintList = new ArrayList<TextView>();
	/**
	 * Rule messages loaded in initView; index i describes the rule shown by hint label i.
	 */
	private String[] errorStrList = new String[9];
	Pattern pattern = Pattern.compile("^[a-zA-Z]([a-zA-Z0-9\\.\\@\\!\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\[\\{\\]\\}\\;\\:\\'\\\"\\|\\\\\\/\\?\\,\\<\\>\\~\\`\\!]){5,11}$");
	
	/**
	 * Receives results from updateUserPassword. Message 1 (success) dismisses the loading dialog,
	 * toasts, removes the isAutoLogin and isRemember preferences, and closes the screen. Message 2
	 * (failure) only dismisses the dialog and toasts, leaving the form open for another try.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialogUtil.dismiss();
				EOPApplication.showToast(context,getString(R.string.password_modify_success));
				MFSPHelper.remove("isAutoLogin");
				MFSPHelper.remove("isRemember");
				finish();
				break;
			case 2:
				progressDialogUtil.dismiss();
				EOPApplication.showToast(context,getString(R.string.password_modify_error));
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.common_top_title);
		tv_common_top_right = (TextView) findViewById(R.id.tv_common_top_right);
		commenLeft = (ImageView) findViewById(R.id.common_top_left);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		confirmPassword = (EditText) findViewById(R.id.confirm_password);
		
		title.setText(getString(R.string.user_setting_info_password));
		tv_common_top_right.setText(R.string.my_activity_message_save);
		tv_common_top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog goes up before validation, so every failing branch in save()
				// and every network outcome must dismiss it.
				progressDialogUtil.showLoadingDialog(ModifyPasswordActivity.this,getString(R.string.waiting), false);
				inputmanger.hideSoftInputFromWindow(oldPassword.getWindowToken(), 0);
				save();
			}
		});
		commenLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tv_hint_1 = (TextView) findViewById(R.id.tv_hint_1);
		TextView tv_hint_2 = (TextView) findViewById(R.id.tv_hint_2);
		TextView tv_hint_3 = (TextView) findViewById(R.id.tv_hint_3);
		TextView tv_hint_4 = (TextView) findViewById(R.id.tv_hint_4);
		TextView tv_hint_5 = (TextView) findViewById(R.id.tv_hint_5);
		TextView tv_hint_6 = (TextView) findViewById(R.id.tv_hint_6);
		TextView tv_hint_7 = (TextView) findViewById(R.id.tv_hint_7);
		TextView tv_hint_8 = (TextView) findViewById(R.id.tv_hint_8);
		TextView tv_hint_9 = (TextView) findViewById(R.id.tv_hint_9);
		hintList.add(tv_hint_1);
		hintList.add(tv_hint_2);
		hintList.add(tv_hint_3);
		hintList.add(tv_hint_4);
		hintList.add(tv_hint_5);
		hintList.add(tv_hint_6);
		hintList.add(tv_hint_7);
		hintList.add(tv_hint_8);
		hintList.add(tv_hint_9);
		
		// Seeds nine true flags so later checkValid.set calls have an existing index to replace.
		for (int i = 0; i < hintList.size(); i++) {
			checkValid.add(i,true);
		}
		
		errorStrList[0] = getString(R.string.password_modify_error1);
		errorStrList[1] = getString(R.string.password_modify_error2);
		errorStrList[2] = getString(R.string.password_modify_error3);
		errorStrList[3] = getString(R.string.password_modify_error4);
		errorStrList[4] = getString(R.string.password_modify_error5);
		errorStrList[5] = getString(R.string.password_modify_error6);
		errorStrList[6] = getString(R.string.password_modify_error7);
		errorStrList[7] = getString(R.string.password_modify_error8);
		errorStrList[8] = getString(R.string.password_modify_error9);
		
		newPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Every flag is reset to true first because checkPwValid only ever sets flags to
				// false. Without the reset, a rule that failed once would stay red after the text
				// is corrected.
				for (int i = 0; i < checkValid.size(); i++) {
					checkValid.set(i, true);
				}
				checkPwValid(oldPassword.getText().toString(), s.toString());
				for (int i = 0; i < hintList.size(); i++) {
					// Each hint label gets the ok colour when its flag is true and the error
					// colour otherwise.
					hintList.get(i).setTextColor(getResources().getColor(checkValid.get(i) ? R.color.password_rule_ok : R.color.gesture_line_error));
				}
			}
		});
	}
	private void save() {
		String old = oldPassword.getText().toString();
		String newStr = newPassword.getText().toString();
		String confirm = confirmPassword.getText().toString();
		// The comparison is plain text against the password saved in preferences, which
		// updateUserPassword overwrites after a successful change.
		String password = MFSPHelper.getString("password");

		if (!old.equals(password)) {
			EOPApplication.showToast(context,getString(R.string.password_error));
			progressDialogUtil.dismiss();
		}else if (StringUtils.empty(newStr)) {// 判断新密码是否为空
			EOPApplication.showToast(context,getString(R.string.password_null));
			progressDialogUtil.dismiss();
		} else if (!newStr.equals(confirm)) { // 判断两次密码是否相同
			EOPApplication.showToast(context,getString(R.string.password_different));
			progressDialogUtil.dismiss();
		} else {
			// Needs at least 8 characters, only ASCII letters and digits, and not all digits or
			// all letters. For example, "abc12345" passes, "abcdefgh" fails the second lookahead,
			// and "abc_1234" fails the character class. The live hint rules are not consulted
			// here.
			Pattern rulePattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,}$");
			Matcher ruleMatcher = rulePattern.matcher(newStr);
			boolean matchesRule = ruleMatcher.matches();
	        if (!matchesRule) {
	        	EOPApplication.showToast(context,getString(R.string.password_rule));
	        	progressDialogUtil.dismiss();
	        }else{
	        	updateUserPassword(old,newStr);
	        }
		}
	}

	/**
	 * Marks the rules the new password breaks by setting their flags to false; it never sets a
	 * flag to true. Index map: 0 first char is a letter, 1 length at least 8, 2 has lowercase, 3
	 * has uppercase, 4 has a digit, 5 contains one of ! ? & <, 6 contains the login name, 7 equals
	 * the old password, 8 some character occurs three or more times.
	 */
	private void checkPwValid(String old,String newStr){
		// Counts occurrences per character code 0 to 126. A character with a code of 127 or above,
		// such as 'é' (233), indexes past the end and stops the loop. The catch then shows the
		// password_regex dialog and marks flag 7. Counts gathered before that character still feed
		// max.
		int[] cnt = new int[127];
		int max = 0;
		try {
			for (int i = 0; i < newStr.length(); i++) {
				char ch = newStr.charAt(i);
				cnt[ch] += 1;
				// max is the highest count of any single character anywhere in the string, not
				// only in a consecutive run. In "aXbaca1", 'a' occurs three times, so max is 3 and
				// rule 8 fails.
				max = cnt[ch] > max ? cnt[ch] : max;
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			showError();
			progressDialogUtil.dismiss();
			checkValid.set(7,false);
		}
		Pattern firstLetterPattern = Pattern.compile("^[A-Za-z].*");
		Matcher firstLetterMatcher = firstLetterPattern.matcher(newStr);
		if (!firstLetterMatcher.matches()) {
			checkValid.set(0,false);
		}
		if (TextUtils.isEmpty(newStr) || newStr.length() < 8) {
			checkValid.set(1,false);
		}
		// 小写字母
		Pattern lowerCasePattern = Pattern.compile("^(?=.*[a-z]).*$");
		Matcher lowerCaseMatcher = lowerCasePattern.matcher(newStr);
		if (!lowerCaseMatcher.matches()) {
			checkValid.set(2,false);
		}
		// 大写字母
		Pattern upperCasePattern = Pattern.compile("^(?=.*[A-Z]).*$");
		Matcher upperCaseMatcher = upperCasePattern.matcher(newStr);
		if (!upperCaseMatcher.matches()) {
			checkValid.set(3,false);
		}
		if (!isDigit(newStr)) {
			checkValid.set(4,false);
		}

		Pattern forbiddenCharPattern = Pattern.compile("^(?=.*[!?&<]).*$");
		Matcher forbiddenCharMatcher = forbiddenCharPattern.matcher(newStr);
		if (forbiddenCharMatcher.matches()) {
			checkValid.set(5,false);
		}

		// The login name comes from the shared login config; any password containing it as a
		// substring fails rule 6.
		if (newStr.contains(CommConstants.loginConfig.getmUserInfo().getEmpAdname())) {
			checkValid.set(6,false);
		}

		if (newStr.equals(old)) {
			checkValid.set(7,false);
		}

		if (max >= 3) {
			checkValid.set(8, false);
		}
	}

	private void showToast(Context context,String words) {
		Toast toast = Toast.makeText(context, words, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}

	/**
	 * Returns true as soon as one character satisfies Character.isDigit, which also accepts
	 * non-ASCII digits. An empty string returns false.
	 */
	private boolean isDigit(String str) {
		boolean isDigit = false;
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				isDigit = true;
			}
		}
		return isDigit;
	}

	private void showError() {
		// A single-button dialog whose button only dismisses it; it is shown from the catch in
		// checkPwValid.
		final NormalDialog dialog = new NormalDialog(this);
		dialog.isTitleShow(false).content(getString(R.string.password_regex)).btnNum(1).btnText(getString(R.string.confirm)).show();
		dialog.widthScale(0.7f);
		dialog.setOnBtnClickL(
				new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
					}
				}
				);
	}

	/**
	 * 修改当前用户密码
	 */

	public void updateUserPassword(String oldPassword,final String newPassWord){
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		try {
			// The passwords travel in the URL rather than a body. The format string gets the
			// encrypted old password, then the encrypted new password twice. Encryption or
			// encoding failures throw before the request is sent and fall into the outer catch.
			// The connection timeout is 30000 ms.
			OkHttpUtils.postWithToken()
			.url(String.format(CommConstants.URL_MODIFY_PASSWORD, URLEncoder.encode(AESUtil.encrypt(oldPassword), "utf-8"),URLEncoder.encode(AESUtil.encrypt(newPassWord), "utf-8"),URLEncoder.encode(AESUtil.encrypt(newPassWord), "utf-8")))
			.build()
			.connTimeOut(30000L)
			.execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					super.onError(call,e);
					handler.sendEmptyMessage(2);
					progressDialogUtil.dismiss();
				}

				@Override
				public void onResponse(String response) throws JSONException  {
					// Code 0 means success. The new password is then stored in preferences and in
					// the login config, so a later save() compares against it. Any other code
					// shows the server's message for 5000 ms and posts no handler message, so the
					// screen stays open.
					JSONObject object = new JSONObject(response);
					int code = object.getInt("code");
					if(code==0){
						MFSPHelper.setString("password",newPassWord);
						CommConstants.loginConfig.setPassword(newPassWord);
						handler.sendEmptyMessage(1);
					}else{
						ToastUtils.showDurationToast(ModifyPasswordActivity.this, object.optString("message"),5000);
					}
					progressDialogUtil.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			progressDialogUtil.dismiss();
		}
	}
}
