/*
 * Renders a list whose first rows are fixed entries and whose later rows are followed users, with
 * users that share a first letter kept together. getView tells entries from users by their
 * position and an empty node id, and shows a letter header wherever the letter changes. open sends
 * a click to a user's detail or to the org tree through the application's UI controller. The list
 * given must already contain the entry rows, because getCount and every position count them.
 */
package com.briroza.platform.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.contacts.R;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.view.tree.Node;

import java.util.List;

/**
 * The contacts tab's list. Its three leading rows stand for the whole org tree, the signed-in
 * user's department and the user's own detail; the followed users come after them under the title,
 * each letter's first user with that letter above it.
 */
public class ContactsAdapter extends BaseAdapter {
    /**
     * The number of leading entry rows, which is also the position of the first user row, the one
     * that carries the title.
     */
    private static final int ENTRIES = 3;
    private final Context context;
    /**
     * setUserInfos does not notify the view, so the list only redraws after notifyDataSetChanged.
     */
    private List<Node> userInfos;
    private String title;

    public ContactsAdapter(List<Node> userInfos, Context context, String title) {
        this.userInfos = userInfos;
        this.context = context;
        this.title = title;
    }

    public void setUserInfos(List<Node> userInfos) {
        this.userInfos = userInfos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Node getItem(int position) {
        return userInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first row whose login name starts with the letter, or -1. */
    public int getPositionForSection(int section) {
        // section is a character code that is upper-cased to match letter(), so 'a' and 'A' find
        // the same row.
        for (int i = 0; i < userInfos.size(); i++) {
            if (Character.toUpperCase(section) == letter(userInfos.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private static char letter(Node node) {
        // An empty or missing login name gives the character 0.
        return StringUtils.empty(node.getEmpAdname()) ? 0 : Character.toUpperCase(node.getEmpAdname().charAt(0));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        final Node node = getItem(position);
        TextView header = (TextView) convertView.findViewById(R.id.contact_header);
        TextView name = (TextView) convertView.findViewById(R.id.contact_name);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
        // Reset on every call, because a recycled row may still show a header from an earlier
        // position.
        header.setVisibility(View.GONE);
        // An entry row must be among the first three positions and also have no id; a user placed
        // there still shows as a user.
        if (position < ENTRIES && StringUtils.empty(node.getId())) {
            name.setText(context.getResources().getStringArray(R.array.contacts_entries)[position]);
            avatar.setImageResource(com.briroza.platform.common.R.drawable.icon_org);
        } else {
            // A header goes above the first row of each letter, and position 0 is tested first so
            // the row at -1 is never read. Users A, A, B at positions 3, 4 and 5, under entries
            // with empty names, get the headers "title  A", none, and "B".
            if (position == 0 || letter(userInfos.get(position - 1)) != letter(node)) {
                String letter = String.valueOf(letter(node));
                header.setText(position == ENTRIES && StringUtils.notEmpty(title) ? title + "  " + letter : letter);
                header.setVisibility(View.VISIBLE);
            }
            name.setText(node.getEmpCname());
            // Only the female value picks the female avatar; any other gender, or none, shows the
            // male one.
            avatar.setImageResource(CommConstants.FEMALE.equals(node.getGender())
                    ? com.briroza.platform.common.R.drawable.avatar_female : com.briroza.platform.common.R.drawable.avatar_male);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(position, node);
            }
        });
        return convertView;
    }

    private void open(int position, Node node) {
        Intent intent = new Intent();
        // context must be an Activity, because it is cast here.
        Activity activity = (Activity) context;
        // A node with an id opens that user's detail. The third entry opens the signed-in user's
        // own detail, and the other entries open the org tree.
        if (StringUtils.notEmpty(node.getId())) {
            ((BaseApplication) activity.getApplication()).getUIController().onOwnHeadClickListener(activity,
                    intent.putExtra("userId", node.getId()).putExtra("pId", node.getpId()), 0);
        } else if (position == 2) {
            ((BaseApplication) activity.getApplication()).getUIController().onOwnHeadClickListener(activity,
                    intent.putExtra("userId", MFSPHelper.getString("userId")), 0);
        } else {
            // The org tree opens at "1" for the first entry and at the signed-in user's office for
            // the second. If that user is not in the database, "1" is used as well.
            UserInfo me = UserDao.getInstance(context).getUserInfoById(MFSPHelper.getString("userId"));
            String pId = position == 0 || me == null ? "1" : me.getOrgId();
            ((BaseApplication) activity.getApplication()).getUIController().onIMOrgClickListener(activity,
                    intent.putExtra("IS_FROM_ORG", "Y").putExtra("pId", pId).putExtra("nodeId", MFSPHelper.getString("userId")), 0);
        }
    }
}
