/*
 * Signs the user in to the server shown on screen, then waits for the outcome as an
 * "action.login.done" broadcast. The receiver records whether the account must still change its
 * first password, and finish reads that flag, so the password screen opens as this activity closes
 * after a successful sign-in. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.ixvenor.EOP.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.module.mine.activity.IniModifyPasswordActivity;
import com.ixvenor.EOP.module.qrcode.InputCodeActivity;
import com.jiuzhou.EOP.R;

/**
 * Sign-in. A good sign-in reaches MainActivity through the inherited DownloadOrgReceiver; a
 * refused one shows the server's message and stays.
 */
public class LoginActivity extends BaseActivity {
    private EditText etUsername, etPassword;
    private LoginReceiver loginReceiver;
    private boolean initPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webLinkUrl = getIntent().getStringExtra("webLinkUrl");
        setContentView(R.layout.activity_login);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        // The last username and server are filled in from preferences, so only the password has to
        // be typed again.
        etUsername.setText(MFSPHelper.getString("username"));
        ((TextView) findViewById(R.id.tv_server)).setText(MFSPHelper.getString("ip"));
        // "1" here means an automatic sign-in has already failed, and the user is told so before
        // typing.
        if ("1".equals(getIntent().getStringExtra("autoLogin"))) {
            ToastUtils.showToast(this, R.string.auto_login_failed);
        }
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed; the password is sent exactly as typed.
                loginEOPServer(CommConstants.URL_LOGIN_VERIFY, etUsername.getText().toString().trim(),
                        etPassword.getText().toString());
            }
        });
        findViewById(R.id.tv_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, InputCodeActivity.class));
                // Choosing another server closes sign-in and hands over to the code input screen.
                finish();
            }
        });
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, new IntentFilter("action.login.done"));
    }

    @Override
    protected boolean isShowGuidePage() {
        return false;
    }

    @Override
    protected void getSplashPic() {
    }

    /** Signed in with a password that must be changed: its screen opens over the main one. */
    @Override
    public void finish() {
        if (initPassword) {
            startActivity(new Intent(this, IniModifyPasswordActivity.class));
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("result", 0);
            String message = intent.getStringExtra("message");
            // Only a result of 0 can set the flag, and every broadcast rewrites it, e.g. result 0
            // with initPassword true sets it, while any later failure clears it.
            initPassword = result == 0 && intent.getBooleanExtra("initPassword", false);
            // A positive result is a refusal and shows the server's message, or a general failure
            // text when the message is empty. Zero or below shows nothing here.
            if (result > 0) {
                ToastUtils.showToast(LoginActivity.this,
                        StringUtils.notEmpty(message) ? message : getString(R.string.login_failed));
            }
        }
    }
}
