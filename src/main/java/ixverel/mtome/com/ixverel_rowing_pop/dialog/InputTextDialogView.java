/*
 * Collects an e-mail address typed by the user and passes it to LoginActivity. Both the Send
 * button and the keyboard's done action read the field and call dialogReturnDataProcess. Neither
 * of them dismisses the dialog; only the cancel button closes it here.
 */
package ixverel.mtome.com.ixverel_rowing_pop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

/**
 * The dialog registers itself as the field's editor listener, so the done key is handled by
 * onEditorAction below.
 */
public class InputTextDialogView extends Dialog implements TextView.OnEditorActionListener {

    private Context _Context = null;

    private EditText etMailInput = null;

    public InputTextDialogView(@NonNull Context context, IxveRelRowingPopApplication appData) {
        super(context);

        _Context = context;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_input_text);

        // 백그라운드 투명 처리
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 다이얼 로그 외부 터치시 자동 종료 설정. 비활성화
        this.setCanceledOnTouchOutside(false);
        // 'Back' 버튼 종료 설정. 비활성화
        this.setCancelable(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed at 80% by 65% of the display whatever the orientation; integer division comes
        // first, so a 720-pixel width gives 7*80 = 560.
        params.width = (appData.getDeviceDisplayWidth(this)/100)*80;
        params.height = (appData.getDeviceDisplayHeight(this)/100)*65;
        getWindow().setAttributes(params);

        etMailInput = (EditText) findViewById(R.id.et_email_input_pw_find);
        etMailInput.setOnEditorActionListener(this);

        // 다이얼로그 OK 버튼
        findViewById(R.id.btn_send_mail).setOnClickListener(mClick);

        // 다이얼로그 입력창 취소 버튼
        findViewById(R.id.ibtn_input_dialog_cancel).setOnClickListener(mClick);
    }

    /**
     *  Send 버튼 과 Cancel 버튼의 동작을 설정한다.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                //Send 버튼을 클릭한 경우
                case R.id.btn_send_mail:
                    // The context's string form is checked for the class name before casting, so
                    // from any other activity Send does nothing.
                    if (String.valueOf(_Context).contains("LoginActivity")){
                        ((LoginActivity)_Context).dialogReturnDataProcess(etMailInput.getText().toString());
                    }
                    break;
                //취소 버튼을 클릭한 경우
                case R.id.ibtn_input_dialog_cancel:

                    dismiss(); // 다이얼로그 종료
                    break;

                default:

                    break;
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (view.getId() == R.id.et_email_input_pw_find) {
            // 키보드의 완료 버튼을 누른 경우
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Same path as Send, triggered by the keyboard's done key.
                if (String.valueOf(_Context).contains("LoginActivity")){
                    ((LoginActivity)_Context).dialogReturnDataProcess(etMailInput.getText().toString());
                }
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling for
            // it still runs.
            return false;
        }
        return false;
    }
}
