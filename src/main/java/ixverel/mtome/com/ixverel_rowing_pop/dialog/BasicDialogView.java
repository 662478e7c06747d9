/*
 * Shows a fixed-size confirmation popup whose message text also decides what its OK and Cancel
 * buttons do. A caller passes a message to setMessageDialogShow, which stores its key part in
 * msgWhat, picks button images, may dim MainActivity's background and shows the dialog. The click
 * listener later compares msgWhat with string resources and calls back into MainActivity (through
 * the application object), LoginActivity or SignupActivity. It casts the context to whichever
 * activity that message belongs to, so the dialog must be opened from that screen.
 */
package ixverel.mtome.com.ixverel_rowing_pop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.SignupActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class BasicDialogView extends Dialog {

    private Context _Context = null;

    private TextView mTvShowMessage = null;
    private ImageButton mIbtnOK = null;
    private ImageButton mIbtnCancel = null;
    private ImageView mIvTopICON = null;

    private IxveRelRowingPopApplication mAppData = null;

    /**
     * appData supplies the display size here and, on clicks, the MainActivity to call back;
     * context must be the activity that the chosen message's handler casts to.
     */
    public BasicDialogView(@NonNull Context context, IxveRelRowingPopApplication appData) {
        super(context);

        mAppData = appData;

        _Context = context;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_basic);

        // 백그라운드 투명 처리
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 다이얼 로그 외부 터치시 자동 종료 설정. 비활성화
        this.setCanceledOnTouchOutside(false);
        // 'Back' 버튼 종료 설정. 비활성화
        this.setCancelable(false);

        // 다이얼로그 메세지 내용을 보여줄 text view
        mTvShowMessage = (TextView) findViewById(R.id.tv_dialog_basic_text_message);
        // 다이얼로그 OK 버튼
        mIbtnOK = (ImageButton) findViewById(R.id.ibtn_dialog_basic_ok);
        // Both buttons share one listener that switches on the clicked view's id.
        mIbtnOK.setOnClickListener(mClick);
        // 다이얼로그 Cancel 버튼
        mIbtnCancel = (ImageButton) findViewById(R.id.ibtn_dialog_basic_cancel);
        mIbtnCancel.setOnClickListener(mClick);

        mIvTopICON = (ImageView) findViewById(R.id.dialog_top_icon);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        params.copyFrom(window.getAttributes());


        // 다이얼로그의 위치와 크기 결정 코드
        if (_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Integer division runs before the multiply, so a 1080-pixel-wide portrait screen
            // gives 1080/100 = 10, then 10*90 = 900 pixels rather than 972; the remainder is
            // dropped.
            params.width = (appData.getDeviceDisplayWidth(this)/100)*90;
            params.height = (appData.getDeviceDisplayHeight(this)/100)*55;
        } else {
            params.width = (appData.getDeviceDisplayWidth(this)/100)*70;
            params.height = (appData.getDeviceDisplayHeight(this)/100)*85;
        }
        // Applies the computed size; until this call the width and height changes exist only in
        // params.
        window.setAttributes(params);
    }

    /**
     *  OK 버튼 과 Cancel 버튼의 동작을 설정한다.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Any button first clears the MainActivity background dim set when showing; when the
            // context is another activity the cast throws and the exception is only logged.
            try{
                ((MainActivity)_Context).setDialogBG(false);
            } catch (Exception e){
                Log.e("mtome", "exception!!!!");
            }

            // msgWhat is assigned only in setMessageDialogShow, which is also the only method here
            // that shows the dialog, so it is set before any button can be pressed.
            switch (view.getId()) {

                //OK 버튼을 클릭한 경우
                case R.id.ibtn_dialog_basic_ok:

                    // Matching is by exact text against localized string resources, so a message
                    // must be built from the same resource for its action to run; an unmatched
                    // message just closes the dialog.
                    if (msgWhat.equals(getContext().getString(R.string.gyro_calibration))) {
                        mAppData.getMainActivity().sendGyroStartProtocol();
                    } else if (msgWhat.equals(getContext().getString(R.string.power_saving_mode_warning)) ||
                            msgWhat.equals(getContext().getString(R.string.low_battery_warning))) {
                        mAppData.getMainActivity().startEx();
                    } else if (msgWhat.equals(getContext().getString(R.string.sensor_conn_out))) {
                        mAppData.getMainActivity().clearDBModule();
                    } else if (msgWhat.equals(getContext().getString(R.string.save_ex_question)) ||
                            msgWhat.equals(getContext().getString(R.string.save_ex_data_fail))) {
                        mAppData.getMainActivity().saveExDataToServer();
                    } else if(msgWhat.contains("업데이트")|| msgWhat.contains("update")){
                        ((LoginActivity)_Context).finish();

                        // Update prompts are matched by substring in either language; the login
                        // screen is finished first and the store page is then opened with a view
                        // intent.
                        _Context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=ixverel.mtome.com.ixverel_rowing_pop")));
                    }
                    else if(msgWhat.equals(_Context.getString(R.string.signup_success))){
                        ((SignupActivity)_Context).onBackPressed();
                    }
                    else if(msgWhat.equals(_Context.getString(R.string.need_location_service))){
                        ((LoginActivity)_Context).requestPermission();
                    }

                    // On OK the chosen action runs before the dialog closes.
                    dismiss(); // 다이얼로그 종료
                    break;
                    //취소 버튼을 클릭한 경우
                case R.id.ibtn_dialog_basic_cancel:

                    // On Cancel the dialog closes first and then the matching action runs; other
                    // messages only close.
                    dismiss(); // 다이얼로그 종료

                    if (msgWhat.equals(getContext().getString(R.string.gyro_calibration))){
                        mAppData.getMainActivity().passGyroCalibration();
                    } else if (msgWhat.equals(getContext().getString(R.string.save_ex_question)) ||
                            msgWhat.equals(getContext().getString(R.string.save_ex_data_fail))) {
                        mAppData.getMainActivity().clearExData();
                    }
                    else if(msgWhat.equals(_Context.getString(R.string.version_not_match))){
                        ((LoginActivity)_Context).finish();
                    }
                    break;
                default:

                    break;
            }
        }
    };

    private String msgWhat;

    /**
     * Text before the first "/!/" is the key used for display and button handling, so "Saved/!/3"
     * shows and matches "Saved"; the rest is not used here.
     */
    public void setMessageDialogShow(boolean show_cancel_ibtn, boolean isIcon, String p_dialog_message){

        // 만약 구분으로 메세지를 부여해서 다이얼로그 메세지가 생성된 경우
        if (p_dialog_message.contains("/!/")) {
            // /!/ 를 기준으로 다이얼로그 메세지를 분리한다.
            String[] temp_msg = p_dialog_message.split("/!/");
            // 메세지 구분을 위한 메세지
            msgWhat = temp_msg[0];
        } else {
            // Without the separator the whole message is the key.
            msgWhat = p_dialog_message;
        }

        // 매개변수를 통해 취소버튼을 보여줄것인지 아닌지를 결정한다.
        if (show_cancel_ibtn)
            mIbtnCancel.setVisibility(View.VISIBLE);
        else
            mIbtnCancel.setVisibility(View.GONE);

        // Both button images are reset on each call so yes/no images set for an earlier message on
        // the same instance do not carry over.
        mIbtnOK.setImageResource(R.mipmap.ibtn_dialog_basic_ok_s);
        mIbtnCancel.setImageResource(R.drawable.btn_cancel);

        mIvTopICON.setImageResource(R.mipmap.basic_dialog_top_check);

        // 매개변수를 통해 다이얼로그 위쪽 아이콘을 결정한다.
        if (isIcon)
            mIvTopICON.setImageResource(R.mipmap.basic_dialog_top_check);
        else
            mIvTopICON.setImageResource(R.mipmap.basic_dialog_top_check);

        // 다이얼로그 메세지를 설정한다.
        mTvShowMessage.setText(msgWhat);

        // 만약 회원가입이나, 이메일 체크 Fail 이면 팝업 백그라운드를 보여주지 않는다. 따라서, 로그인 창을 완전히 밝게 볼 수 있다.
        if (!p_dialog_message.equals(_Context.getString(R.string.login_email_check_fail)))
        {
            // These checks use the full message, not msgWhat. A message carrying "/!/" never
            // matches them and falls to the last branch, which dims MainActivity's background.
            if(p_dialog_message.equals(_Context.getString(R.string.version_not_match))){ //버전이 일치하지 않을때
                // Version mismatch and lost sensor connection swap in yes/no button images;
                // success and location messages keep the defaults and leave the background
                // undimmed.
                mIbtnCancel.setImageResource(R.mipmap.ibtn_dialog_basic_no);
                mIbtnOK.setImageResource(R.mipmap.ibtn_dialog_basic_yes);
            }
            else if(p_dialog_message.equals(_Context.getString(R.string.signup_success))||
                    p_dialog_message.equals(_Context.getString(R.string.need_location_service))){// 회원 가입에 성공했을때
            }
            else if (p_dialog_message.equals(_Context.getString(R.string.sensor_conn_out))) {
                mIbtnCancel.setImageResource(R.mipmap.ibtn_dialog_basic_no);
                mIbtnOK.setImageResource(R.mipmap.ibtn_dialog_basic_yes);
            }
            else if (_Context instanceof MainActivity) {
                ((MainActivity) _Context).setDialogBG(true);
            }
        }
        // 다이얼로그를 보여준다.
        show();
    }
}
