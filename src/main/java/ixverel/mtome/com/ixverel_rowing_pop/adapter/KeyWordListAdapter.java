/*
 * Shows the server's keyword strings in the keyword dialog and starts a session from the one
 * tapped. The list is the caller's own ArrayList, read directly by getCount and getItem, so it has
 * to be notified after any change. A tap dismisses the dialog, passes the keyword to
 * MainActivity.startExWithKeyword and then calls setDialogBG(false).
 */
package ixverel.mtome.com.ixverel_rowing_pop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.YoutubeKeywordDialogView;

/**
 * The server's keywords; tapping one closes the dialog and starts the session with it.
 */
public class KeyWordListAdapter extends BaseAdapter {

    private MainActivity mMainActivity;
    private ArrayList<String> mKeywords;
    private YoutubeKeywordDialogView mDialogView;

    public KeyWordListAdapter(MainActivity activity, ArrayList<String> keywords, YoutubeKeywordDialogView dialogView) {
        mMainActivity = activity;
        mKeywords = keywords;
        mDialogView = dialogView;
    }

    @Override
    public int getCount() {
        return mKeywords.size();
    }

    @Override
    public String getItem(int position) {
        return mKeywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyword, parent, false);
        }
        // Final so the listener captures this row's keyword; each bind sets a new listener, so a
        // recycled view always taps its current keyword.
        final String keyword = getItem(position);
        ((TextView) convertView).setText(keyword);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, the session starts second, and the background flag is
                // cleared last.
                mDialogView.dismiss();
                mMainActivity.startExWithKeyword(keyword);
                mMainActivity.setDialogBG(false);
            }
        });
        return convertView;
    }
}
