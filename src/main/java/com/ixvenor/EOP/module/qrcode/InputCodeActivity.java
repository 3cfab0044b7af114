/*
 * Asks for the server address, prefilled with the value saved under the "ip" preference. On
 * confirm, a trimmed non-empty value is saved, made the current server in CommConstants, and the
 * login screen is opened; this screen then finishes, so back does not return to it.
 */
package com.ixvenor.EOP.module.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.activity.LoginActivity;
import com.jiuzhou.EOP.R;

/**
 * The server code: the address of the company's EOP server, e.g. 127.0.0.1:8028.
 */
public class InputCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        final EditText etCode = (EditText) findViewById(R.id.et_code);
        etCode.setText(MFSPHelper.getString("ip"));
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                // Blank or whitespace-only input keeps the user on this screen with a toast, and
                // nothing is saved.
                if (StringUtils.empty(code)) {
                    ToastUtils.showToast(InputCodeActivity.this, R.string.input_code_empty);
                    return;
                }
                // Saved under "ip" so the next visit to this screen is prefilled with it.
                MFSPHelper.setString("ip", code);
                CommConstants.setServer(code);
                startActivity(new Intent(InputCodeActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
