/*
 * Lets the user write feedback and posts it as JSON to the suggestion URL through the
 * token-carrying post helper. The submit button trims the text, then either shows an empty-text
 * toast or calls send. send finishes the screen only when the answer has "ok" true, so after any
 * failure the screen and the written text stay for another try.
 */
package com.ixvenor.EOP.module.workbench.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.jiuzhou.EOP.R;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Feedback: the text that the user writes is sent to the server; an empty one is refused.
 */
public class SuggestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        ((TextView) findViewById(R.id.common_top_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final EditText content = (EditText) findViewById(R.id.et_suggestion);
        TextView submit = (TextView) findViewById(R.id.tv_common_top_right);
        submit.setText(R.string.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty.
                String text = content.getText().toString().trim();
                if (StringUtils.empty(text)) {
                    ToastUtils.showToast(SuggestionActivity.this, R.string.suggestion_empty);
                } else {
                    send(text);
                }
            }
        });
    }

    private void send(String text) {
        // The body is a single "content" field that holds the trimmed text.
        JSONObject body = new JSONObject();
        try {
            body.put("content", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.postJsonWithToken(CommConstants.URL_SUGGESTION, body.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Calls the base handler first, then tells the user; the screen stays open.
                super.onError(call, e);
                ToastUtils.showToast(SuggestionActivity.this, R.string.suggestion_failed);
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // optBoolean gives false when "ok" is missing, so an answer without it is shown as
                // a failure.
                if (new JSONObject(response).optBoolean("ok")) {
                    ToastUtils.showToast(SuggestionActivity.this, R.string.suggestion_success);
                    finish();
                } else {
                    ToastUtils.showToast(SuggestionActivity.this, R.string.suggestion_failed);
                }
            }
        });
    }
}
