package com.ixvenor.EOP.module.bdoActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroza.platform.common.module.user.entities.Winners;
import com.jiuzhou.EOP.R;

import java.util.List;

/**
 * The users who joined an activity: name, office and the state of their joining.
 */
public class BDOActivitySignUpListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<Winners> mData;

    public BDOActivitySignUpListAdapter(Context context, List<Winners> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Winners getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bdo_activity_sign_up_item, parent, false);
        }
        Winners winner = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_sign_up_name)).setText(winner.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_sign_up_office)).setText(winner.getOfficeName());
        ((TextView) convertView.findViewById(R.id.tv_sign_up_status)).setText(winner.getUserStatusDesc());
        return convertView;
    }
}
