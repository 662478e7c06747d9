/*
 * Shows the address a confirmation mail went to and keeps the user on it until a confirmation
 * checkbox is ticked. setMessageDialogShow fills the text and shows the dialog, while back and
 * outside touches are disabled. The listener flips isCheck from either the checkbox image or its
 * label. OK closes the dialog and finishes SignupActivity only when isCheck is true; otherwise it
 * asks SignupActivity to show a warning toast.
 */
package ixverel.mtome.com.ixverel_rowing_pop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.SignupActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class EmailCheckDialogView extends Dialog {

    private Context _Context = null;

    private TextView mTvShowMessage = null;

    private ImageView mIvCheckbox = null;

    private IxveRelRowingPopApplication mAppData = null;

    /**
     * Starts unticked, so OK is refused until the user taps the checkbox at least once.
     */
    boolean isCheck = false;

    public EmailCheckDialogView(@NonNull Context context, IxveRelRowingPopApplication appData) {
        super(context);

        mAppData = appData;

        _Context = context;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_email_check);

        // 백그라운드 투명 처리
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 다이얼 로그 외부 터치시 자동 종료 설정. 비활성화
        this.setCanceledOnTouchOutside(false);
        // 'Back' 버튼 종료 설정. 비활성화
        this.setCancelable(false);

        // 다이얼로그 메세지 내용을 보여줄 text view
        mTvShowMessage = (TextView) findViewById(R.id.tv_dialog_email_check_message);
        // 다이얼로그 OK 버튼
        findViewById(R.id.ibtn_dialog_email_check_ok).setOnClickListener(mClick);

        // The image and its label both toggle the same state.
        mIvCheckbox = (ImageView) findViewById(R.id.iv_dialog_email_check_checkbox);
        mIvCheckbox.setOnClickListener(mClick);

        findViewById(R.id.tv_dialog_email_check_checkbox).setOnClickListener(mClick);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        params.copyFrom(window.getAttributes());


        // 다이얼로그의 위치와 크기 결정 코드
        if (_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Same sizing as the basic dialog: 90% by 55% in portrait, 70% by 85% in landscape,
            // each computed as (size/100)*percent with integer division.
            params.width = (appData.getDeviceDisplayWidth(this)/100)*90;
            params.height = (appData.getDeviceDisplayHeight(this)/100)*55;
        } else {
            params.width = (appData.getDeviceDisplayWidth(this)/100)*70;
            params.height = (appData.getDeviceDisplayHeight(this)/100)*85;
        }
        window.setAttributes(params);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                //OK 버튼을 클릭한 경우
                case R.id.ibtn_dialog_email_check_ok:

                    // The context is cast to SignupActivity in both branches, so this dialog works
                    // only when opened from that screen.
                    if (isCheck) {
                        dismiss(); // 다이얼로그 종료

                        ((SignupActivity) _Context).finish();
                    }
                    else
                        ((SignupActivity) _Context).showEmailWarringToast();
                    break;
                case R.id.iv_dialog_email_check_checkbox:
                case R.id.tv_dialog_email_check_checkbox:

                    // The image is chosen from the old state before it is flipped: unticked
                    // switches to checked, ticked switches to normal.
                    if (isCheck)
                        mIvCheckbox.setImageResource(R.mipmap.checkbox_normal);
                    else
                        mIvCheckbox.setImageResource(R.mipmap.checkbox_checked);

                    isCheck = !isCheck;

                    break;

                default:

                    break;
            }
        }
    };

    // 이메일 확인 안내 메세지를 설정하고 다이얼로그를 보여준다.
    public void setMessageDialogShow(String p_email){
        // The address is appended directly after the info text with no separator.
        mTvShowMessage.setText(_Context.getString(R.string.email_check_info) + p_email);
        show();
    }

}
