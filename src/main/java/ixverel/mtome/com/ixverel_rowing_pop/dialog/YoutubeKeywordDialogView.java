/*
 * Shows a list of keywords that MainActivity passes in, inside a dialog that touch or back can't
 * close. The constructor wraps the list in a KeyWordListAdapter, which also receives the activity
 * and this dialog. It then sizes the window by orientation and shows the dialog itself, so callers
 * don't call show. The OK button closes the dialog and then calls startExWithKeyword with an empty
 * string and setDialogBG(false) on the activity, in that order.
 */
package ixverel.mtome.com.ixverel_rowing_pop.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.adapter.KeyWordListAdapter;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class YoutubeKeywordDialogView extends Dialog{

    private IxveRelRowingPopApplication mAppData;
    private ListView mLvKeywords;
    private MainActivity mMainActivity;

    public YoutubeKeywordDialogView(@NonNull MainActivity act , IxveRelRowingPopApplication appdata, ArrayList<String> keyArray) {
        super(act);
        mAppData = appdata;
        mMainActivity = act;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_keyword);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mLvKeywords = findViewById(R.id.lv_keyword_list);
        // The adapter gets this dialog as well as the activity and the list.
        KeyWordListAdapter adapter = new KeyWordListAdapter(mMainActivity , keyArray ,this );
        mLvKeywords.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        findViewById(R.id.ibtn_dialog_keyword_ok).setOnClickListener(mClick);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        final Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        int orientation = mMainActivity.getResources().getConfiguration().orientation;
        // Portrait uses 90% of the display width and 65% of its height, and landscape uses 70% and
        // 85%. For example, a portrait display 1080 pixels wide gives 10 * 90 = 900.
        if(orientation  == Configuration.ORIENTATION_PORTRAIT) {
            lp.width =  (mAppData.getDeviceDisplayWidth(this) /100) * 90;
            lp.height = (mAppData.getDeviceDisplayHeight(this) / 100) * 65;
        }else {
            lp.width =  (mAppData.getDeviceDisplayWidth(this) /100) * 70;
            lp.height = (mAppData.getDeviceDisplayHeight(this) / 100) * 85;
        }
        window.setAttributes(lp);
        // The dialog is shown as soon as it is built, so creating it is enough to display it.
        show();

    }


    /**
     * This field is initialized before the constructor body runs, so the setOnClickListener call
     * above gets a listener that is not null.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_dialog_keyword_ok:
                    YoutubeKeywordDialogView.this.dismiss();
                    // The dialog is dismissed before the activity is told to go on, with an empty
                    // keyword and its dialog background turned off.
                    mMainActivity.startExWithKeyword("");
                    mMainActivity.setDialogBG(false);
                    break;
            }
        }
    };
}
