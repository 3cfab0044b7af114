/*
 * Searches chat history on the server, either for a one-to-one chat or for a group room, and lists
 * the matching messages. onCreate reads the target conversation from the launching Intent's extras
 * and then wires the views. Pressing Enter in the search field calls search(), which sends a GET
 * request with a token. When a reply arrives, its "data" is turned into MessageBean objects, saved
 * to the local records database and handed to the adapter along with the search text. Tapping a
 * result opens NetChatSearchResultActivity with the conversation context and the chosen message.
 */
package com.briroza.platform.im.module.record.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.im.R;
import com.briroza.platform.im.db.IMDBFactory;
import com.briroza.platform.im.module.record.adapter.NetChatSearchAdapter;
import com.briroza.platform.im.utils.JSONConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetChatSearchActivity extends FragmentActivity {
    /**
     * List given to the adapter at construction; search results reach the screen through
     * adapter.setItems, not through direct edits to this field.
     */
    private List<MessageBean> data = new ArrayList<>();
    private NetChatSearchAdapter adapter;
    /**
     * search() treats TYPE_CHAT as a one-to-one search and every other value as a group search.
     */
    private int type = TYPE_CHAT;
    /**
     * Read from the "groupType" extra, which defaults to 3 when absent, and passed unchanged to
     * both the adapter and the result screen.
     */
    private int groupType;
    private String title = "";
    private String roomName = "";

    /**
     * sender and receiver are used only to build the one-to-one search URL; roomName is used only
     * for the group search.
     */
    private String sender = "";
    private String receiver = "";

    private ListView listView;
    private EditText searchKey;
    private ImageView searchClear;

    public static final int TYPE_CHAT = 1;
    public static final int TYPE_GROUP = 2;

    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_net_chat_search);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // initData must run first because initViews builds the adapter with groupType.
        initData();
        initViews();
    }

    private void initData() {
        type = getIntent().getIntExtra("type", TYPE_CHAT);
        title = getIntent().getStringExtra("title");
        roomName = getIntent().getStringExtra("roomName");

        sender = getIntent().getStringExtra("sender");
        receiver = getIntent().getStringExtra("receiver");

        groupType = getIntent().getIntExtra("groupType", 3);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new NetChatSearchAdapter(NetChatSearchActivity.this, data, groupType);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new NetChatSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBean msg) {
                Intent intent = new Intent(NetChatSearchActivity.this, NetChatSearchResultActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("groupType", groupType);
                intent.putExtra("title", title);
                intent.putExtra("roomName", roomName);
                // putExtra accepts this bean, so MessageBean is Serializable or Parcelable and is
                // delivered whole to the result screen.
                intent.putExtra("message", msg);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchKey is assigned further down in initViews, but a click can only happen
                // after initViews has finished, so it is set by then.
                mInputMethodManager.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
                finish();
            }
        });

        searchKey = (EditText) findViewById(R.id.search_key);
        searchClear = (ImageView) findViewById(R.id.search_clear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey.setText("");
                searchClear.setVisibility(View.INVISIBLE);
                // Resets the list with an empty key and an empty result set, so no matches stay on
                // screen after the text is cleared.
                adapter.setItems("", new ArrayList<MessageBean>());
                mInputMethodManager.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
            }
        });

        // Shows the keyboard after a 500 ms delay rather than straight away in onCreate, giving
        // the field time to be laid out before focus input is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //UI变化代码
                mInputMethodManager.showSoftInput(searchKey, 0);
            }
        }, 500);

        searchKey.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the ACTION_DOWN event is matched, so one Enter press, which sends both down
                // and up, starts exactly one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String key = searchKey.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        searchClear.setVisibility(View.VISIBLE);
                    } else {
                        searchClear.setVisibility(View.INVISIBLE);
                        mInputMethodManager.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
                    }
                    mInputMethodManager.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
                    // search() runs even when the field is empty; the request then carries an
                    // empty context parameter.
                    search();
                }

                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });
    }

    private void search() {
        if (type == TYPE_CHAT) {
            // Only the search text is trimmed and passed through Uri.encode; sender and receiver
            // are appended as they are, and timeBlock is always 0. For example, " hi " becomes
            // "&context=hi".
            String urlStr = CommConstants.URL_CHAT_SEARCH + "?sender=" + sender + "&receiver=" + receiver + "&timeBlock=0&context=" + Uri.encode(searchKey.getText().toString().trim());
            HttpManager.getJsonWithToken(urlStr, new StringCallback() {
                @Override
                public void onError(okhttp3.Call call, Exception e) {
                    ToastUtils.showToast(NetChatSearchActivity.this, "搜索失败");
                }

                @Override
                public void onResponse(String response) throws JSONException {
                    // An empty reply or an empty "data" value is ignored without a toast, and the
                    // current list stays as it is.
                    if (StringUtils.notEmpty(response)) {
                        // A JSONException thrown while parsing here happens outside the try block,
                        // so it leaves onResponse as that method declares.
                        JSONObject obj = new JSONObject(response);
                        if (StringUtils.notEmpty(obj.get("data"))) {
                            try {
                                Map<String, Object> map = JSONConvert.json2MessageBean(new JSONObject(response).getString("data"), NetChatSearchActivity.this);

                                // Results are stored locally before they are shown; if the
                                // conversion or the insert throws, the catch shows the failure
                                // toast and the list is not updated.
                                IMDBFactory.getInstance(NetChatSearchActivity.this).getRecordsManager().insertRecords((List<MessageBean>) map.get("messageBean"), null);

                                ArrayList<MessageBean> records = (ArrayList<MessageBean>) map.get("messageBean");
                                // The key is read again when the reply arrives, so the adapter
                                // gets the field's current text, which may differ from the text
                                // that was searched.
                                adapter.setItems(searchKey.getText().toString().trim(), records);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(NetChatSearchActivity.this, "搜索失败");
                            }
                        }
                    }
                }
            });
        } else {
            // For a group search, roomName is URL-encoded as well as the search text.
            String urlStr = CommConstants.URL_GROUP_CHAT_SEARCH + "?roomName=" + Uri.encode(roomName) + "&timeBlock=0&context=" + Uri.encode(searchKey.getText().toString().trim());

            HttpManager.getJsonWithToken(urlStr, new StringCallback() {
                @Override
                public void onError(okhttp3.Call call, Exception e) {
                    ToastUtils.showToast(NetChatSearchActivity.this, "搜索失败");
                }

                @Override
                public void onResponse(String response) throws JSONException {
                    if (StringUtils.notEmpty(response)) {
                        JSONObject obj = new JSONObject(response);
                        if (StringUtils.notEmpty(obj.get("data"))) {
                            try {
                                String dataJson = new JSONObject(response).getString("data");
                                Map<String, Object> map = JSONConvert.json2MessageBean(dataJson, NetChatSearchActivity.this);

                                // Same store-then-display order as the one-to-one branch.
                                IMDBFactory.getInstance(NetChatSearchActivity.this).getRecordsManager().insertRecords((List<MessageBean>) map.get("messageBean"), null);

                                ArrayList<MessageBean> records = (ArrayList<MessageBean>) map.get("messageBean");
                                adapter.setItems(searchKey.getText().toString().trim(), records);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(NetChatSearchActivity.this, "搜索失败");
                            }
                        }
                    }
                }
            });
        }
    }

}
