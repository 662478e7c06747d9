/*
 * Runs account sign-up in two phases. First the user reads two terms pages in a WebView, and the
 * Agree button advances through them with a fade-out, a load of the second page and a fade-in;
 * only after that fade-in ends does the next tap swap the terms for the input form. The id,
 * password, confirmation and email are then checked locally before a background post thread sends
 * them. Results come back through serverResultProcess and showEmailWarringToast, which post
 * message codes to a handler that closes the loading dialog and shows a toast or the email check
 * dialog.
 */
package ixverel.mtome.com.ixverel_rowing_pop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.EmailCheckDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.LoadingDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpsSignupPostThread;

public class SignupActivity extends Activity implements TextView.OnEditorActionListener {
    private LoadingDialogView mLoadingDialogView;

    private WebView mWVinfo;
    private Animation mFadeOutAnimation;
    private Animation mFadeInAnimation;

    private EditText mEtUserSignupId;
    private EditText mEtUserSignupPw;
    private EditText mEtUserSignupPwC;
    private EditText mEtUserSignupEmail;
    /**
     * Becomes true once the second terms page has faded in; until then Agree advances the terms
     * instead of revealing the form.
     */
    private boolean isLastPage = false;
    private ImageButton mIbtnAgree;
    private ImageButton mIbtnDisagree;
    private ImageButton mIbtnSignup;

    private IxveRelRowingPopApplication mAppData;
    /**
     * Email field text saved at submit time without trimming, and shown in the email check dialog
     * on success.
     */
    private String mUserEmail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup);
        mAppData = (IxveRelRowingPopApplication) getApplication();
        initView();
    }


    private void initView() {
        mWVinfo = (WebView) findViewById(R.id.wv_info);
        mWVinfo.setWebViewClient(new WebViewClient());
        mWVinfo.getSettings().setJavaScriptEnabled(true);
        try {
            // Loads the first terms page; a failure is ignored and leaves the WebView blank.
            URL _url = new URL(String.format("https://www.rowing-service.example:7443/ixverel/MainContant/Terms_of_Subscription.jsp?language=%s", mAppData.getLanguage()));
            mWVinfo.loadUrl(_url.toString());
        } catch (Exception e) {
        }

        // This client replaces the one set above, still keeping navigation inside the WebView
        // while also watching page loads. Only the second terms page starts the fade-in, so
        // finishing the first page does nothing here.
        mWVinfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Fade the terms of use page in once it has loaded
                    URL _url = new URL(String.format("https://www.rowing-service.example:7443/ixverel/MainContant/Terms_of_Use.jsp?language=%s", mAppData.getLanguage()));
                    if (url.equals(_url.toString())) {
                        mWVinfo.startAnimation(mFadeInAnimation);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
        });
        // Both animations must exist before their listeners are attached below; the page callback
        // reads mFadeInAnimation only later, when a page finishes.
        mFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_out);
        mFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_in);

        mEtUserSignupId = (EditText) findViewById(R.id.user_login_id_input);
        // Limits the id field to letters and digits as text is entered; see filter below.
        mEtUserSignupId.setFilters(new InputFilter[]{filter});
        mEtUserSignupPw = (EditText) findViewById(R.id.user_login_pw_input);
        mEtUserSignupPwC = (EditText) findViewById(R.id.user_login_pw_confirm_input);
        mEtUserSignupEmail = (EditText) findViewById(R.id.user_login_email_input);
        mEtUserSignupEmail.setOnEditorActionListener(this);
        // When the fade-out ends the WebView is invisible, so the second terms page loads out of
        // sight and onPageFinished then fades it in.
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    URL _url = new URL(String.format("https://www.rowing-service.example:7443/ixverel/MainContant/Terms_of_Use.jsp?language=%s", mAppData.getLanguage()));
                    mWVinfo.loadUrl(_url.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Agree stays disabled from the first tap until this point, so the tap that opens
                // the form can only come after the second page is fully shown.
                isLastPage = true;
                mIbtnAgree.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mIbtnSignup = (ImageButton) findViewById(R.id.ibtn_user_signup);
        mIbtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with a short toast: id length
                // 4 to 15 inclusive ("abc" fails, "abcd" passes), no '&' in the id, password of at
                // least 4 characters, password equal to its confirmation, then the trimmed email
                // through validateEmail.
                if (mEtUserSignupId.getText().toString().length() < 4 || mEtUserSignupId.getText().toString().length() > 15) {
                    Toast.makeText(SignupActivity.this, getString(R.string.id_length_not), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mEtUserSignupId.getText().toString().contains("&")) {
                    Toast.makeText(SignupActivity.this, getString(R.string.id_include_special), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mEtUserSignupPw.getText().toString().length() < 4) {
                    Toast.makeText(SignupActivity.this, getString(R.string.pw_length_not), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mEtUserSignupPw.getText().toString().equals(mEtUserSignupPwC.getText().toString())) {
                    Toast.makeText(SignupActivity.this, getString(R.string.pw_confirm_not), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!IxveRelRowingPopApplication.validateEmail(mEtUserSignupEmail.getText().toString().trim())) {
                    Toast.makeText(SignupActivity.this, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The loading dialog is shown and the post thread started only with a connection.
                // The dialog is created once and reused on later taps, and the handler dismisses
                // it when a result arrives.
                if (mAppData.wifiDataConnect()) {
                    if (mLoadingDialogView == null) mLoadingDialogView = new LoadingDialogView(SignupActivity.this);
                    mLoadingDialogView.show();
                    mUserEmail = mEtUserSignupEmail.getText().toString();
                    // The id and password are sent as typed, while the email is trimmed to match
                    // the value validated above.
                    String app_user_id_val = mEtUserSignupId.getText().toString();
                    String app_user_pw_val = mEtUserSignupPw.getText().toString();
                    String app_user_email_val = mEtUserSignupEmail.getText().toString().trim();
                    HttpsSignupPostThread signupPost = new HttpsSignupPostThread(mAppData, SignupActivity.this, app_user_id_val, app_user_pw_val, app_user_email_val);
                    signupPost.start();
                } else {
                    Toast.makeText(SignupActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
                }

            }
        });
        mIbtnAgree = (ImageButton) findViewById(R.id.ibtn_user_agree);
        mIbtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First tap: fade the first terms page out and disable Agree until the second page
                // has faded in.
                if (!isLastPage) {
                    mWVinfo.startAnimation(mFadeOutAnimation);
                    mIbtnAgree.setEnabled(false);
                } else {
                    // Second tap: hide the terms and both choice buttons, then show the input
                    // layout and the Signup button.
                    mWVinfo.setVisibility(View.GONE);
                    mIbtnAgree.setVisibility(View.GONE);
                    mIbtnDisagree.setVisibility(View.GONE);
                    findViewById(R.id.ll_user_info_input_layout).setVisibility(View.VISIBLE);
                    mIbtnSignup.setVisibility(View.VISIBLE);
                }
            }
        });
        mIbtnDisagree = (ImageButton) findViewById(R.id.ibtn_user_disagree);
        mIbtnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagree leaves through the normal back behaviour.
                onBackPressed();
            }
        });

    }



    /**
     * Maps the server response text to a message code by substring, checked in this order, and
     * posts it to the handler so the UI work runs on the thread that created the activity. A
     * response containing "SUCCESS" wins over any error code it also contains. Text matching none
     * of the codes, such as an empty string, counts as a general server failure.
     */
    public void serverResultProcess(String serverType) {

        if (serverType.contains("SUCCESS")) {
            handler.sendEmptyMessage(SIGNUP_SUCCESS);
        } else if (serverType.contains("service_err_005")) {
            handler.sendEmptyMessage(SIGNUP_EMAIL_SEND_FAIL);
        } else if (serverType.contains("service_err_007")) {
            handler.sendEmptyMessage(SIGNUP_ID_DUPLECATE_FAIL);
        } else if (serverType.contains("service_err_010")) {
            handler.sendEmptyMessage(SIGNUP_ID_INCLUDE_SPECIAL);
        } else if (serverType.contains("service_err_011")) {
            handler.sendEmptyMessage(SIGNUP_INVALID_EMAIL);
        } else {
            handler.sendEmptyMessage(SIGNUP_FAIL_SERVER);
        }
    }

    /**
     * Posts the email checkbox warning through the same handler, which also closes the loading
     * dialog.
     */
    public void showEmailWarringToast() {
        handler.sendEmptyMessage(SHOW_EMAIL_CHECK_WARRING);
    }

    /**
     * Message codes passed from the result methods to the handler; each must stay distinct for the
     * switch below to tell them apart.
     */
    private static final int SIGNUP_SUCCESS = 99;
    private static final int SIGNUP_FAIL_SERVER = 98;
    private static final int SIGNUP_EMAIL_SEND_FAIL = 97;
    private static final int SIGNUP_ID_DUPLECATE_FAIL = 96;
    private static final int SIGNUP_ID_INCLUDE_SPECIAL = 93;
    private static final int SIGNUP_INVALID_EMAIL = 94;
    private static final int SHOW_EMAIL_CHECK_WARRING = 92;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is closed first for every code, so each result ends the busy
            // state before its toast or dialog appears.
            if (mLoadingDialogView.isShowing()) mLoadingDialogView.dismiss();
            switch (msg.what) {
                case SHOW_EMAIL_CHECK_WARRING:
                    Toast.makeText(SignupActivity.this, getString(R.string.email_checkbox_warring), Toast.LENGTH_LONG).show();
                    break;
                case SIGNUP_ID_DUPLECATE_FAIL:
                    Toast.makeText(SignupActivity.this, getString(R.string.id_duplecate_fail), Toast.LENGTH_LONG).show();
                    break;
                case SIGNUP_ID_INCLUDE_SPECIAL:
                    Toast.makeText(SignupActivity.this, getString(R.string.id_include_special), Toast.LENGTH_LONG).show();
                    break;
                case SIGNUP_INVALID_EMAIL:
                    Toast.makeText(SignupActivity.this, getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
                    break;
                case SIGNUP_EMAIL_SEND_FAIL:
                    Toast.makeText(SignupActivity.this, getString(R.string.email_send_fail), Toast.LENGTH_LONG).show();
                    break;
                case SIGNUP_FAIL_SERVER:
                    Toast.makeText(SignupActivity.this, getString(R.string.server_fail_error), Toast.LENGTH_LONG).show();
                    break;
                case SIGNUP_SUCCESS:
                    // Success opens the email check dialog with the saved address instead of
                    // showing a toast.
                    EmailCheckDialogView dialogView = new EmailCheckDialogView(SignupActivity.this, mAppData);
                    dialogView.setMessageDialogShow(mUserEmail);
                    break;
            }
        }
    };
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Tests only the inserted text: returning "" drops it and returning null keeps it
            // unchanged. Typing "a" is kept, but pasting "ab_c" is dropped whole because one
            // character fails. An empty source matches, so deletions pass.
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.user_login_email_input) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Pressing Done on the email field runs the same checks and submit as tapping
                // Signup.
                mIbtnSignup.performClick();
            }
        }
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        return false;
    }
}
