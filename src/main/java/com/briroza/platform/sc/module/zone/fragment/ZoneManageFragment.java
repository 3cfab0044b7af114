/*
 * Lists one category of posts for managers, chosen by the type argument, through a ZoneAdapter in
 * detail mode. Tapping a row offers a one-item action sheet that switches the post's isolation
 * state. After each successful change (MSG_DONE) the list is fetched again instead of being edited
 * locally. The list is also fetched again whenever the page becomes visible, so the pages of one
 * pager pick up each other's changes.
 */
package com.briroza.platform.sc.module.zone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.briroza.platform.common.api.IZoneManager;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.sc.R;
import com.briroza.platform.sc.entities.Zone;
import com.briroza.platform.sc.manager.ZoneManager;
import com.briroza.platform.sc.module.zone.adapter.ZoneAdapter;
import com.sinping.iosdialog.dialog.listener.OnOperItemClickL;
import com.sinping.iosdialog.dialog.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of post for the zone's managers (1 new, 2 abnormal, 3 isolated); a tap on a post
 * isolates it, or restores an isolated one.
 */
public class ZoneManageFragment extends Fragment {
    /** A host told of the fragment's events. */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Bundle bundle);
    }

    /**
     * Given to the adapter once and refilled in place on each MSG_LIST, never replaced.
     */
    private final List<Zone> zones = new ArrayList<>();
    private ZoneAdapter adapter;
    private IZoneManager zoneManager;
    private int type;

    public static ZoneManageFragment newInstance(int type) {
        ZoneManageFragment fragment = new ZoneManageFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_zone_manage, container, false);
        // Needs the arguments that newInstance sets; a fragment created without them has no type
        // to read.
        type = getArguments().getInt("type");
        zoneManager = ((BaseApplication) getActivity().getApplication()).getManagerFactory().getZoneManager();
        // Detail mode, with the signed-in user's id from preferences.
        adapter = new ZoneAdapter(getActivity(), zones, handler, ZoneAdapter.TYPE_DETAIL,
                MFSPHelper.getString("userId"), DialogUtils.getInstants(), zoneManager);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Zone zone = (Zone) adapter.getItem(position);
                // Only the state "1" counts as isolated; any other value, null included, counts as
                // not isolated, because equals is called on the literal.
                final boolean isolated = "1".equals(zone.getIsolationState());
                final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(),
                        new String[]{getString(isolated ? R.string.zone_restore : R.string.zone_isolate)}, null);
                dialog.isTitleShow(false).show();
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int which, long id) {
                        dialog.dismiss();
                        // Sends the opposite state: "0" restores an isolated post, "1" isolates
                        // any other. Success comes back as MSG_DONE.
                        zoneManager.isolate(zone.getcId(), isolated ? "0" : "1", handler);
                    }
                });
            }
        });
        // The first fetch. Later fetches come from MSG_DONE and from setUserVisibleHint.
        zoneManager.manageList(type, handler);
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.stopMediaPlay();
    }

    /** A page shown again lists anew: another page may have isolated or restored posts. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // zoneManager is still null before onCreateView, so a visibility hint that arrives earlier
        // fetches nothing; onCreateView then does the first fetch itself.
        if (isVisibleToUser && zoneManager != null) zoneManager.manageList(type, handler);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the fragment has left its activity are dropped, because
            // every case below needs the activity.
            if (getActivity() == null) return;
            switch (msg.what) {
                case ZoneManager.MSG_LIST:
                    zones.clear();
                    zones.addAll((List<Zone>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case ZoneManager.MSG_DONE:
                    // The whole list is fetched again, because the changed post may now belong in
                    // another category.
                    zoneManager.manageList(type, handler);
                    break;
                case ZoneManager.MSG_ERROR:
                    ToastUtils.showToast(getActivity(), (String) msg.obj);
                    break;
                // Unlike the main zone tab, every head tap here, one's own included, opens that
                // user's details.
                case 3:
                    ((BaseApplication) getActivity().getApplication()).getUIController()
                            .onOwnHeadClickListener(getActivity(), new Intent().putExtra("userId", (String) msg.obj), 0);
                    break;
                default:
                    break;
            }
        }
    };
}
