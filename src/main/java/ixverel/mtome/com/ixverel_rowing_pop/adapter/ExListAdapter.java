/*
 * Lists one day's exercise sessions for GraphActivity from a map keyed by position, and drives the
 * activity when a row is tapped. notifyDataSetChanged copies the map into mShownList while holding
 * the activity's monitor, so getCount, getItem and getView read only that snapshot. A tap marks
 * the row in mChoice, redraws so that row alone turns light gray, then hands its GraphExData to
 * setInfoViews and setData. initChoiceView clears the mark and takes a fresh snapshot.
 */
package ixverel.mtome.com.ixverel_rowing_pop.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.GraphActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.GraphExData;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

/**
 * The sessions of the chosen day, keyed 0..n-1 as GraphActivity fills the map. Tapping one marks
 * it and shows its info and chart.
 */
public class ExListAdapter extends BaseAdapter {

    private GraphActivity mActivity;
    /**
     * Filled by the activity; this class only reads it, and only inside the activity's monitor.
     */
    private HashMap<Integer, GraphExData> mExDataMap;
    /**
     * The snapshot the list draws from; it changes only in notifyDataSetChanged, so positions stay
     * fixed between notifies.
     */
    private ArrayList<GraphExData> mShownList = new ArrayList<>();
    /**
     * Position of the marked row, or -1 for none; -1 matches no position, so then no row is gray.
     */
    private int mChoice = -1;

    public ExListAdapter(IxveRelRowingPopApplication appData, GraphActivity activity, HashMap<Integer, GraphExData> exDataMap) {
        mActivity = activity;
        mExDataMap = exDataMap;
    }

    // GraphActivity refills the map on its network thread, holding its own lock, so the list shows
    // what the map held at the last notify, which runs on the main thread.
    @Override
    public void notifyDataSetChanged() {
        mShownList.clear();
        synchronized (mActivity) {
            // Copies keys 0 up to size-1 in order, so list position i shows map entry i; a map of
            // 3 sessions gives positions 0, 1 and 2.
            for (int i = 0; i < mExDataMap.size(); i++) {
                mShownList.add(mExDataMap.get(i));
            }
        }
        // The snapshot is complete before the base notify, so the ListView's redraw sees the new
        // count.
        super.notifyDataSetChanged();
    }

    public void initChoiceView() {
        mChoice = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShownList.size();
    }

    @Override
    public GraphExData getItem(int position) {
        return mShownList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ex_list, parent, false);
        }
        final GraphExData data = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_item_ex_start_time)).setText(data.getStartTime());
        ((TextView) convertView.findViewById(R.id.tv_item_ex_duration)).setText(data.getDuration());
        // Rows are recycled, so the background is set both ways; otherwise a reused gray row would
        // keep the old mark.
        convertView.setBackgroundColor(position == mChoice ? Color.LTGRAY : Color.TRANSPARENT);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoice = position;
                // Redraws before the activity updates, so the old mark clears and the new one
                // shows.
                notifyDataSetChanged();
                mActivity.setInfoViews(data);
                mActivity.setData(data);
            }
        });
        return convertView;
    }
}
