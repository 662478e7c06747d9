/*
 * Shows a pushed message on the login screen with a title, a body, an optional link and a
 * checkbox. setMessageDialogShow fills the views and shows the dialog, so it must be called after
 * construction. The dialog can't be cancelled by touch or back. One click listener handles every
 * control. OK calls startNextThread on the LoginActivity and stores the negation of the checkbox
 * through setHasFCM. Tapping the link opens it with an ACTION_VIEW intent, closes the dialog and
 * finishes the activity. The context must be a LoginActivity, because the OK and link branches
 * cast it.
 */
package ixverel.mtome.com.ixverel_rowing_pop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class PushMsgDialogView extends Dialog  {

    private TextView mTvShowTitle;
    private TextView mTvShowMessage;
    private IxveRelRowingPopApplication mAppData;
    private Context _Context;
    private TextView mTvLink;
    /**
     * Set only by setMessageDialogShow. The link branch of mClick parses it into a Uri.
     */
    private String mLink;
    /**
     * Starts unchecked. Each tap on the checkbox image or its label flips it, and OK stores its
     * negation.
     */
    boolean isCheck = false;
    private ImageView mIvCheckbox;

    public PushMsgDialogView(@NonNull Context context, IxveRelRowingPopApplication appData) {
        super(context);
        mAppData = appData;
        _Context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_ps);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mTvShowMessage = findViewById(R.id.tv_dialog_ps_text_message);
        mTvShowTitle = findViewById(R.id.tv_dialog_ps_message_title);
        ImageButton okButton =  findViewById(R.id.ibtn_dialog_ps_ok);
        // mClick is a field initializer, so it already holds its listener when the constructor
        // body runs.
        okButton.setOnClickListener(mClick);

        mIvCheckbox = findViewById(R.id.iv_dialog_ps_checkbox);
        mIvCheckbox.setOnClickListener(mClick);

        TextView mTvCheckbox = findViewById(R.id.tv_dialog_ps_checkbox);
        mTvCheckbox.setOnClickListener(mClick);

        mTvLink = findViewById(R.id.tv_ps_link);
        mTvLink.setOnClickListener(mClick);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        final Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        int orientation = _Context.getResources().getConfiguration().orientation;
        // Portrait uses 90% of the width and 65% of the height, and landscape uses 70% and 85%.
        // Each size is rounded down to a whole percent step, because the division comes first.
        if(orientation  == Configuration.ORIENTATION_PORTRAIT) {
            lp.width =  (mAppData.getDeviceDisplayWidth(this) /100) * 90;
            lp.height = (mAppData.getDeviceDisplayHeight(this) / 100) * 65;
        }else {
            lp.width =  (mAppData.getDeviceDisplayWidth(this) /100) * 70;
            lp.height = (mAppData.getDeviceDisplayHeight(this) / 100) * 85;
        }
        window.setAttributes(lp);
    }


    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_dialog_ps_ok:
                    ((LoginActivity)_Context).startNextThread();

                    // A checked box stores false and an unchecked box stores true.
                    mAppData.setHasFCM(!isCheck);
                    PushMsgDialogView.this.dismiss();
                    break;
                case R.id.iv_dialog_ps_checkbox:
                case R.id.tv_dialog_ps_checkbox:

                    // The image is swapped before the flag flips, so it always shows the state the
                    // flag is about to take.
                    if(isCheck) {
                        mIvCheckbox.setImageResource(R.mipmap.checkbox_normal);
                    }else  {
                        mIvCheckbox.setImageResource(R.mipmap.checkbox_checked);
                    }
                    isCheck = !isCheck;

                    break;
                case R.id.tv_ps_link:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
                    _Context.startActivity(intent);
                    PushMsgDialogView.this.dismiss();
                    ((LoginActivity) _Context).finish();
                    break;
            }
        }
    };
    /**
     * mLink is stored even when has_link is false, but the link view is then hidden and can't be
     * tapped.
     */
    public void setMessageDialogShow(boolean has_link, String title , String message , String link) {

        mLink = link;
        if(!has_link) {
            mTvLink.setVisibility(View.GONE);
        }else {
            mTvLink.setText(link);
        }
        mTvShowTitle.setText(title);
        mTvShowMessage.setText(message);
        PushMsgDialogView.this.show();
    }
}
