/*
 * Lists zone posts through a ZoneAdapter, either for everyone or for one user, and reloads the
 * whole list whenever a publish broadcast arrives. Every result from the zone manager and every
 * request from the adapter comes back on the one main-thread handler, which changes the shared
 * zones list in place and then tells the adapter. Commenting takes two steps: message 5 stores the
 * target post and the user being answered in commentPosition and commentTo and opens the comment
 * bar, then the send button posts the text to those targets. The mode is fixed in onCreateView by
 * whether the fragment has arguments.
 */
package com.briroza.platform.sc.module.zone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroza.platform.common.api.IZoneManager;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.sc.R;
import com.briroza.platform.sc.entities.Comment;
import com.briroza.platform.sc.entities.Zone;
import com.briroza.platform.sc.manager.ZoneManager;
import com.briroza.platform.sc.module.zone.activity.ZoneMsgActivity;
import com.briroza.platform.sc.module.zone.activity.ZonePublishActivity;
import com.briroza.platform.sc.module.zone.adapter.ZoneAdapter;
import com.sinping.iosdialog.dialog.listener.OnOperItemClickL;
import com.sinping.iosdialog.dialog.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The zone: everyone's posts under the signed-in user's header (the main tab), or one user's own
 * posts (newInstance). It owns the ZoneAdapter and answers its messages: 3 opens a user, 5
 * comments or replies, 12 deletes an own comment, 14 scrolls back to a collapsed post.
 */
public class ZoneFragment extends Fragment {
    /** A host that shows or hides its bottom tabs for the fragment. */
    public interface IZoneFragment {
        void setBottomTabStatus(boolean isShow);
    }

    private ListView listView;
    private View commentBar;
    private EditText etComment;
    /**
     * The same list object the adapter was given; it is only cleared, refilled or edited in place,
     * never replaced, so the adapter always sees the current posts.
     */
    private final List<Zone> zones = new ArrayList<>();
    private ZoneAdapter adapter;
    private IZoneManager zoneManager;
    private String userId;
    private int type;
    /**
     * The index in zones of the post being commented on. Message 5 sets it and sendComment reads
     * it.
     */
    private int commentPosition;
    /**
     * The id of the user being answered, or empty for a comment on the post itself.
     */
    private String commentTo;

    /**
     * Any publish broadcast reloads the whole list, whatever was published.
     */
    private final BroadcastReceiver published = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    /** One user's zone: that user's header and posts; own posts can be deleted. */
    public static ZoneFragment newInstance(String userId) {
        ZoneFragment fragment = new ZoneFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_zone, container, false);
        // Only newInstance sets arguments, so a fragment created without them is the main tab and
        // one created by newInstance shows a single user.
        type = getArguments() == null ? ZoneAdapter.TYPE_MAIN : ZoneAdapter.TYPE_OTHER;
        // The main tab uses the signed-in user's id from preferences, so that its header and the
        // own-head check in message 3 refer to that user.
        userId = type == ZoneAdapter.TYPE_MAIN ? MFSPHelper.getString("userId") : getArguments().getString("userId");
        ((TextView) root.findViewById(R.id.common_top_title)).setText(R.string.tab_zone);
        View back = root.findViewById(R.id.common_top_img_left);
        // The back arrow appears only in single-user mode, where it finishes the host activity.
        back.setVisibility(type == ZoneAdapter.TYPE_MAIN ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView publish = (TextView) root.findViewById(R.id.common_top_img_right);
        publish.setText(R.string.zone_publish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ZonePublishActivity.class));
            }
        });
        commentBar = root.findViewById(R.id.ll_comment_bar);
        etComment = (EditText) root.findViewById(R.id.et_comment);
        root.findViewById(R.id.btn_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The manager must exist before the adapter, which receives it in its constructor.
        zoneManager = ((BaseApplication) getActivity().getApplication()).getManagerFactory().getZoneManager();
        adapter = new ZoneAdapter(getActivity(), zones, handler, type, userId, DialogUtils.getInstants(), zoneManager);
        listView = (ListView) root.findViewById(R.id.zone_list);
        listView.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        getActivity().registerReceiver(published, new IntentFilter("PUBLIC_ZONE_RESULT"));
        load();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the registration in onCreateView. The adapter's popup and any playing media
        // are stopped, so that neither outlives the view.
        getActivity().unregisterReceiver(published);
        adapter.closePopupWindow();
        adapter.stopMediaPlay();
    }

    private void load() {
        // Null asks for everyone's posts (main tab), a user id for that user's posts only. The
        // result comes back to handler as MSG_LIST.
        zoneManager.list(type == ZoneAdapter.TYPE_MAIN ? null : userId, handler);
    }

    private void sendComment() {
        String content = etComment.getText().toString().trim();
        // An empty or blank comment is ignored, and the bar stays open with its text.
        if (StringUtils.empty(content)) return;
        // The position is sent along so that the reply, MSG_ZONE, can replace this same post by
        // index.
        zoneManager.comment(zones.get(commentPosition).getcId(), commentTo, content, commentPosition, handler);
        // The field is cleared and the bar hidden at once, without waiting for the server's
        // answer.
        etComment.setText("");
        commentBar.setVisibility(View.GONE);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A result can arrive after the fragment has left its activity; it is dropped then,
            // because every case below needs the activity.
            if (getActivity() == null) return;
            switch (msg.what) {
                case ZoneManager.MSG_LIST:
                    zones.clear();
                    zones.addAll((List<Zone>) msg.obj);
                    // The count in arg1 goes to the header only on the main tab, e.g. arg1 4
                    // becomes "4". Single-user mode passes an empty string.
                    adapter.setMessageCount(listView, type == ZoneAdapter.TYPE_MAIN ? String.valueOf(msg.arg1) : "");
                    break;
                case ZoneManager.MSG_ZONE:
                    // arg1 is the index sent with the request, so the updated post takes its old
                    // slot and the list order does not change.
                    zones.set(msg.arg1, (Zone) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case ZoneManager.MSG_DELETED:
                    DialogUtils.getInstants().dismiss();
                    // An int index selects remove(int), so the post is removed by position rather
                    // than by equality.
                    zones.remove(msg.arg1);
                    adapter.notifyDataSetChanged();
                    break;
                case ZoneManager.MSG_ERROR:
                    DialogUtils.getInstants().dismiss();
                    ToastUtils.showToast(getActivity(), (String) msg.obj);
                    break;
                case 3:
                    String id = (String) msg.obj;
                    // Tapping one's own head on the main tab opens the zone's messages. Every
                    // other head, including one's own in single-user mode, opens that user's
                    // details.
                    if (type == ZoneAdapter.TYPE_MAIN && id.equals(userId)) {
                        startActivity(new Intent(getActivity(), ZoneMsgActivity.class));
                    } else {
                        ((BaseApplication) getActivity().getApplication()).getUIController()
                                .onOwnHeadClickListener(getActivity(), new Intent().putExtra("userId", id), 0);
                    }
                    break;
                case 5:
                    // obj is the post's index. arg2 1 means a reply to the comment at index arg1
                    // of that post; any other value means a comment on the post itself, with
                    // commentTo left empty.
                    commentPosition = (Integer) msg.obj;
                    commentTo = "";
                    etComment.setHint(R.string.zone_comment_hint);
                    if (msg.arg2 == 1) {
                        commentTo = zones.get(commentPosition).getComments().get(msg.arg1).getUserId();
                        UserInfo to = UserDao.getInstance(getActivity()).getUserInfoById(commentTo);
                        // An unknown user id still gives a hint: the reply word followed by a
                        // space.
                        etComment.setHint(getString(R.string.reply) + " " + (to == null ? "" : to.getEmpCname()));
                    }
                    commentBar.setVisibility(View.VISIBLE);
                    etComment.requestFocus();
                    break;
                case 12:
                    // Here arg2 is the post's index and arg1 the comment's index within that post,
                    // the reverse of message 5.
                    final int position = msg.arg2;
                    final Comment comment = zones.get(position).getComments().get(msg.arg1);
                    final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(),
                            new String[]{getString(R.string.zone_delete)}, null);
                    dialog.isTitleShow(false).show();
                    dialog.setOnOperItemClickL(new OnOperItemClickL() {
                        @Override
                        public void onOperItemClick(AdapterView<?> parent, View view, int which, long id) {
                            dialog.dismiss();
                            // The post's id is read again when the item is tapped, using the index
                            // saved when the sheet opened. The result comes back as MSG_ZONE for
                            // that index.
                            zoneManager.deleteComment(zones.get(position).getcId(), comment.getId(), position, handler);
                        }
                    });
                    break;
                case 14:
                    // Selects the row one before obj, e.g. obj 3 selects row 2.
                    listView.setSelection((Integer) msg.obj - 1);
                    break;
                default:
                    break;
            }
        }
    };
}
