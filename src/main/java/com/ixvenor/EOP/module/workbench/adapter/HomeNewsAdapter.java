/*
 * Lists the news of one plate as rows of title and date, and passes the tapped row's NewsMode to
 * the listener set by setOnAddListener. setList swaps the whole list and redraws at once. A null
 * list gives zero rows.
 */
package com.ixvenor.EOP.module.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.EOP.module.workbench.model.NewsMode;
import com.jiuzhou.EOP.R;

import java.util.List;

/** The news rows of one plate: title and date; a tap goes to the listener. */
public class HomeNewsAdapter extends BaseAdapter {
    private final Context context;
    private List<NewsMode> list;
    private OnAddListener onAddListener;

    public HomeNewsAdapter(Context context, List<NewsMode> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<NewsMode> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    @Override
    public int getCount() {
        // A null list, from the constructor or from setList, counts as no rows, so the list view
        // asks for no row of it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated afresh and convertView is ignored, so nothing from a reused row
        // carries over, at the cost of one inflation per bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_news, parent, false);
        final NewsMode news = list.get(position);
        ((TextView) view.findViewById(R.id.tv_news_title)).setText(news.getTitle());
        ((TextView) view.findViewById(R.id.tv_news_date)).setText(news.getDate());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set later still gets taps; with none, the tap
                // is dropped.
                if (onAddListener != null) onAddListener.onAddListener(news);
            }
        });
        return view;
    }

    public interface OnAddListener {
        void onAddListener(NewsMode newsMode);
    }
}
