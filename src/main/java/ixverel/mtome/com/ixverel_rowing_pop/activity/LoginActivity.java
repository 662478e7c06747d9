/*
 * Runs the app's intro and login screen. The intro logo fades in, and when the fade ends a version
 * check thread starts and reports back through successVersion, versionNotMatch or
 * versionCheckFailed. On success, after about a second the intro layout gives way to the login
 * form, and after about 1.5 seconds the permission check runs on the main thread, which can also
 * start an automatic login from stored credentials. Server replies from the login, Facebook login
 * and account-recovery threads all enter through serverResultProcess. That method turns each reply
 * into a message code, and the shared handler then closes the loading dialog and shows the result
 * or opens MainActivity.
 */
package ixverel.mtome.com.ixverel_rowing_pop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.BasicDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.InputTextDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.LoadingDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.PushMsgDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpPrintLogPostThread;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpsFacebookLoginPostThread;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpsFindUserAccountPostThread;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpsLoginPostThread;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpsVersionCheckPostThread;

public class LoginActivity extends Activity implements TextView.OnEditorActionListener {

    /**
     * Message codes that serverResultProcess sends to the handler; each must stay distinct from
     * every other code in the handler's switch, or the switch will not compile.
     */
    private final static int SERVER_FIND_ID_SUCCESS = 89;
    private final static int SERVER_FIND_ID_ERROR_FAIL = 86;
    private final static int SERVER_FIND_ID_EMAIL_SEND_FAIL = 87;
    private static final int SERVER_FIND_ID_EMAIL_NOT_FAIL = 88;
    private final static int SERVER_LOGIN_ERROR_FAIL = 95;
    private final static int SERVER_LOGIN_SUCCESS = 99;
    private final static int SERVER_LOGIN_ID_FAIL = 98;
    private final static int SERVER_LOGIN_PW_FAIL = 97;
    private static final int SERVER_ID_INCLUDE_SPECIAL = 93;
    private static final int SERVER_INVALID_EMAIL = 94;
    private static final int SERVER_LOGIN_EMAIL_FAIL = 96;
    private static final int SERVER_FACEBOOK_ID_FAIL = 78;
    private static final int SERVER_FACEBOOK_ERROR_FAIL = 77;
    private static final int SERVER_FACEBOOK_LOGIN_SUCCESS = 79;

    private EditText mEtUserID, mEtUserPw; // id / password / email 입력 editText

    private LoadingDialogView mLoadingDialogView; // 전체 loading 창
    private InputTextDialogView mInputTextDialogView; // Id / password 찾기 email 입력 dialog

    private LinearLayout mLlLoginLayout; // User login 관련 layout
    private ImageButton mIbtnLoginOrSignup; // 하단 버튼

    /**
     * Codes for the intro flow: the push-message popup, the version check results and the delayed
     * permission check posted by waitIntroThread.
     */
    private final static int SHOW_PUSH_MSG = 92;
    private static final int SERVER_ERROR = 997;
    private static final int VERSION_NOT_MATCH = 998;
    private static final int INTRO_CHECK = 999;
    /**
     * Request codes for requestPermission; they are not final, and onRequestPermissionsResult does
     * not compare against them, so any permission result on Android O is handled the same way.
     */
    private static int REQUEST_LOCATION_RESULT = 2000;
    private static int REQUEST_FINE_LOCATION_RESULT = 3000;
    /**
     * Permission flags written by checkPermissions and read by requestPermission; until
     * checkPermissions has run they are all false, so requestPermission would ask for coarse
     * location first.
     */
    private boolean hasCoarseLocationPermission = false, hasFineLocationPermission = false, hasOverlayPermission = false;
    private LoginButton mLBtnFacebook;
    /**
     * Created when the activity is constructed so the Facebook login button callback can be
     * registered in initView; onActivityResult must forward every result to it or the button's
     * callback never fires.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private IxveRelRowingPopApplication mAppData;
    private RelativeLayout mRlIntroLayout;

    // 기기의 sdk 버전이 oreo 26버전 때문에 Orientation 설정시 확인하는 부분
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        Log.e("rowing_pop", "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        // On exactly API 26 the request is dropped, so the portrait lock set in onCreate is not
        // applied on those devices; every other version passes it through.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // super
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait 설정
        requestWindowFeature(Window.FEATURE_NO_TITLE); // title 없에기
        setContentView(R.layout.activity_login); // layout 셋팅
        // Extyend 클래스 선언
        mAppData = (IxveRelRowingPopApplication) getApplication();
        // The Facebook SDK is set up before initView registers the login button callback, and
        // mAppData is assigned above because checkLanguage, checkTimeZone and initView all write
        // into it.
        FacebookSdk.sdkInitialize(getApplicationContext()); // facebook login 모듈
        AppEventsLogger.activateApp(this); // facebook login 모듈
        checkLanguage(); // 기기 언어 확인
        checkTimeZone(); // 기기 timezone 확인
        initView(); // xml view 초기화
        // The intro animation goes last so that the loading dialog, handler targets and layouts
        // from initView exist before the version check can call back.
        initAnimation(); // 인트로 animation 초기화
    }

    /**
     * Builds a 1.5 second decelerating fade-in of the intro logo; the end of this fade is the only
     * place the version check thread is started.
     */
    private void initAnimation() {
        //fade animation
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The version check starts only after the fade finishes, so the whole intro flow waits
            // at least 1.5 seconds plus the server round trip.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 애니메이션이 종료되면 server에 현재 버전 check thread 를 수행한다.
                new HttpsVersionCheckPostThread(LoginActivity.this, mAppData).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The AnimationSet is not told to share its interpolator, so the fade keeps its own
        // DecelerateInterpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        // 애니메이션을 적용할 이미지 객체를 뷰에서 가져오도록 함
        findViewById(R.id.iv_intro_logo).setAnimation(animationSet);
    }

    /**
     * Maps the device language to the two languages the app stores: "ko" stays Korean, and any
     * other language, including unlisted ones, falls back to "en".
     */
    private void checkLanguage() {
        switch (Locale.getDefault().getLanguage()) {
            case "ko":
                mAppData.setLanguage("ko");
                break;

            case "en":
                mAppData.setLanguage("en");
                break;
            default:
                mAppData.setLanguage("en");
                break;
        }

    }

    /**
     * Derives a whole-hour UTC offset from the short zone name and stores it in the application
     * data; any name that does not fit the pattern leaves the offset at 0.
     */
    private void checkTimeZone() {
        // 기기의 타임존 시간 정보 가져오기
        TimeZone tz = TimeZone.getDefault();
        int res = 0;
        Log.e("rowing_pop", "time : " + tz.getDisplayName(false, TimeZone.SHORT));

        // The raw zone name is logged to the server before parsing, so the stored value can be
        // compared with what the device reported.
        new HttpPrintLogPostThread(mAppData, LoginActivity.this, "LoginActivity-checkTimeZone", tz.getDisplayName(false, TimeZone.SHORT)).start();
        try {
            // Only nine-character names such as "GMT+09:00" are parsed: characters 3 to 5 give
            // "+09", which parses to 9, and "GMT-05:30" gives -5 because the minutes are dropped.
            // An abbreviation such as "KST" or a parse error keeps res at 0.
            if (tz.getDisplayName(false, TimeZone.SHORT).length() == 9) {
                res = Integer.parseInt(tz.getDisplayName(false, TimeZone.SHORT).substring(3, 6));
            }

        } catch (Exception e) {
        }

        mAppData.setTimeZone(res);
    }

    /**
     * Called from the handler once the intro delay ends; it refreshes all three permission flags
     * and, only when all are granted and a user id is stored, starts an automatic login.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            hasCoarseLocationPermission = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            hasFineLocationPermission = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            hasOverlayPermission = Settings.canDrawOverlays(this);

            Log.e("rowing_pop", "checkPermissions() - hasCoarseLocationPermission : " + hasCoarseLocationPermission + " / hasFineLocationPermission : " + hasFineLocationPermission + " / hasOverlayPermission : " + hasOverlayPermission);
            // Outside Android O, any missing permission triggers a TedPermission request for both
            // location permissions and overlay; the result arrives later in permissionlistener,
            // not here.
            if (!hasCoarseLocationPermission || !hasFineLocationPermission || !hasOverlayPermission) {
                TedPermission.with(this)
                        .setPermissionListener(permissionlistener)
                        .setRationaleMessage(getString(R.string.need_location_service))
                        .setDeniedMessage(getString(R.string.need_permission_warning))
                        .setPermissions(
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .check();
            }

            // Automatic login happens only in this same call when everything was already granted;
            // after a fresh grant, no login is started from here.
            if (hasCoarseLocationPermission && hasFineLocationPermission && hasOverlayPermission) {
                if (!mAppData.getUserData("user_id").equals("")) {
                    // With no current Facebook token, the stored id and password go to the normal
                    // login; with a token, the stored id and name go to the Facebook login,
                    // because a Facebook user has no stored password.
                    if (AccessToken.getCurrentAccessToken() == null) {
                        loadingDialogShow();
                        new HttpsLoginPostThread(mAppData, LoginActivity.this, mAppData.getUserData("user_id"), mAppData.getUserData("user_pw")).start();
                    } else {
                        mLoadingDialogView.show();
                        new HttpsFacebookLoginPostThread(mAppData, LoginActivity.this, mAppData.getUserData("user_id"), mAppData.getUserData("user_name")).start();
                    }
                }
            }
        } else {
            // On Android O the same checks run, but a missing permission only shows a message
            // dialog instead of requesting it.
            hasCoarseLocationPermission = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            hasFineLocationPermission = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            hasOverlayPermission = Settings.canDrawOverlays(this);

            Log.e("rowing_pop", "checkPermissions() - hasCoarseLocationPermission : " + hasCoarseLocationPermission + " / hasFineLocationPermission : " + hasFineLocationPermission + " / hasOverlayPermission : " + hasOverlayPermission);
            if (!hasCoarseLocationPermission || !hasFineLocationPermission || !hasOverlayPermission) {
                new BasicDialogView(this, mAppData).setMessageDialogShow(false, false, getString(R.string.need_location_service));
            }

            if (hasCoarseLocationPermission && hasFineLocationPermission && hasOverlayPermission) {
                if (!mAppData.getUserData("user_id").equals("")) {
                    if (AccessToken.getCurrentAccessToken() == null) {
                        loadingDialogShow();
                        new HttpsLoginPostThread(mAppData, LoginActivity.this, mAppData.getUserData("user_id"), mAppData.getUserData("user_pw")).start();
                    } else {
                        mLoadingDialogView.show();
                        new HttpsFacebookLoginPostThread(mAppData, LoginActivity.this, mAppData.getUserData("user_id"), mAppData.getUserData("user_name")).start();
                    }
                }
            }
        }
    }

    /**
     * Requests at most one missing item per call, in the order coarse location, fine location,
     * then overlay. Results arrive in onRequestPermissionsResult or onActivityResult, and only
     * when nothing is missing does it run the same automatic login as checkPermissions.
     */
    public void requestPermission() {
        Log.e("rowing_pop", "requestPermission() - hasCoarseLocationPermission : " + hasCoarseLocationPermission + " / hasFineLocationPermission : " + hasFineLocationPermission + " / hasOverlayPermission : " + hasOverlayPermission);
        if (!hasCoarseLocationPermission) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_RESULT);
        } else if (!hasFineLocationPermission) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION_RESULT);
        } else if (!hasOverlayPermission) {
            // Overlay permission cannot be requested with a runtime dialog, so the system settings
            // screen for this package is opened and its return is handled in onActivityResult.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQ_CODE_OVERLAY_PERMISSION);
        } else {
            if (!mAppData.getUserData("user_id").equals("")) {
                if (AccessToken.getCurrentAccessToken() == null) {
                    loadingDialogShow();
                    new HttpsLoginPostThread(mAppData, LoginActivity.this, mAppData.getUserData("user_id"), mAppData.getUserData("user_pw")).start();
                } else {
                    mLoadingDialogView.show();
                    new HttpsFacebookLoginPostThread(mAppData, LoginActivity.this, mAppData.getUserData("user_id"), mAppData.getUserData("user_name")).start();
                }
            }
        }
    }

    /**
     * Fills the id and password fields from stored preferences so an earlier login is prefilled,
     * creates the loading dialog the handler relies on, and wires every button to mClick.
     */
    private void initView() {
        mEtUserID = (EditText) findViewById(R.id.user_login_id_input); // id 입력
        mEtUserID.setText(mAppData.getUserData("user_id")); // 사용자 preference 저장된 ID 가져오기
        mEtUserPw = (EditText) findViewById(R.id.user_login_pw_input); // pawssword 입력
        mEtUserPw.setText(mAppData.getUserData("user_pw")); // 사용자 preference 저장된 PW 가져오기
        // Only the id field is filtered to ASCII letters and digits; the password accepts any
        // characters.
        mEtUserID.setFilters(new InputFilter[]{filter}); // id 입력 filter 설정
        mEtUserPw.setOnEditorActionListener(this); // 사용자의 입력을 확인 하는 부분

        // loading dialog 생성
        if (mLoadingDialogView == null)
            mLoadingDialogView = new LoadingDialogView(LoginActivity.this);

        // facebook Login button
        mLBtnFacebook = (LoginButton) findViewById(R.id.lb_facebook_login);
        // The email permission is requested so getFacebookInfo can prefer the email as the user
        // id; cancel and error only show a toast and leave the screen as it is.
        mLBtnFacebook.setReadPermissions("email", "public_profile");
        mLBtnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookInfo();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, getString(R.string.facebook_auth_cancel), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, getString(R.string.facebook_auth_error), Toast.LENGTH_SHORT).show();
            }
        });

        // The intro and login layouts are swapped later by layoutChange; initView only looks them
        // up.
        mRlIntroLayout = (RelativeLayout) findViewById(R.id.rl_intro_layout);
        mLlLoginLayout = (LinearLayout) findViewById(R.id.ll_user_login_layout);
        mIbtnLoginOrSignup = (ImageButton) findViewById(R.id.ibtn_user_login);
        mIbtnLoginOrSignup.setOnClickListener(mClick);

        ImageButton ibtnFacebook = (ImageButton) findViewById(R.id.ibtn_facebook_login);
        ibtnFacebook.setOnClickListener(mClick);

        Button btnPwFind = (Button) findViewById(R.id.btn_pw_find);
        btnPwFind.setOnClickListener(mClick);
        addTextChanged(); // id 입력시 자동 버튼배경 변경해주는 부분
    }

    /**
     * Finishes after one second, and its tick interval is longer than that, so onFinish is the
     * only work it does: hiding the intro layout and showing the login form.
     */
    CountDownTimer layoutChange = new CountDownTimer(1000, 2000) { // 인트로 화면을 로그인 화면으로 전환하는 부분
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            mRlIntroLayout.setVisibility(View.GONE);
            mLlLoginLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Must run at most once per activity instance, because a Thread object can be started only
     * once; the layout swap lands at about one second and the permission check at about 1.5
     * seconds.
     */
    public void startNextThread() {
        layoutChange.start();
        waitIntroThread.start();
    }

    /**
     * When a saved push message exists the popup is shown through the handler, and in that case
     * this method does not start the intro timers itself.
     */
    public void successVersion() {
        if (mAppData.hasFCM()) { // 푸쉬 메시지가 있으면 메시지 팝업
            handler.sendEmptyMessage(SHOW_PUSH_MSG);
        } else {
            startNextThread();
        }
    }

    /**
     * These two only post codes so that the dialogs are built on the handler's thread.
     */
    public void versionNotMatch(){
        handler.sendEmptyMessage(VERSION_NOT_MATCH);
    }

    public void versionCheckFailed() {
        handler.sendEmptyMessage(SERVER_ERROR);
    }

    /**
     * Asks the Graph API for the id, email and name of the logged-in user, stores them as the user
     * id and name, then starts the Facebook server login with those stored values.
     */
    private void getFacebookInfo() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    Log.e("rowing_pop", " object : " + object);
                    // An account without an email field uses the Facebook id as the user id, so
                    // the same person can end up with a different id depending on what the account
                    // shares.
                    if (object.has("email")) {// 이메일이 있는 경우 id에 email 입력
                        mAppData.setUserData("user_id", object.getString("email"));
                    } else {  // 이메일이 없는 경우 id에 facebook 에서 주는 id 입력
                        mAppData.setUserData("user_id", object.getString("id"));
                    }
                    mAppData.setUserData("user_name", object.getString("name"));
                    loadingDialogShow();
                    new HttpsFacebookLoginPostThread(mAppData, LoginActivity.this, mAppData.getUserData("user_id"), mAppData.getUserData("user_name")).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.facebook_auth_error), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.facebook_auth_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Bundle parameters = new Bundle();
        // Only these three fields are requested, which is why onCompleted reads nothing else.
        parameters.putString("fields", "id, email, name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Creates the loading dialog on first use if needed. If showing it throws, the whole app is
     * torn down: the task affinity is finished and the process exits, rather than going on without
     * a loading indicator.
     */
    private void loadingDialogShow() {
        if (mLoadingDialogView == null)
            mLoadingDialogView = new LoadingDialogView(LoginActivity.this);
        //try catch문으로 예외처리
        try {
            mLoadingDialogView.show();
        } catch (Exception e) {
            ActivityCompat.finishAffinity(LoginActivity.this);
            System.exit(0);
            moveTaskToBack(true);//백그라운드 전환 후 종료
            finish();//엑티비티 종료
            android.os.Process.killProcess(android.os.Process.myPid());//잔존해 있는 프로세스 kill
        }
    }

    /**
     * Takes the server reply and the endpoint it came from and picks a handler code by plain
     * substring search; no UI is touched here, only messages are posted. A reply for any other
     * endpoint is ignored.
     */
    public void serverResultProcess(String responseGet, String url) {
        if (url.equals("https://api.rowing.example:3743/vr_rowing_pop/member_Login")) {
            // "SUCCESS" is checked before the error codes, so a reply containing both counts as
            // success.
            if (responseGet.contains("SUCCESS")) {
                try {
                    JSONObject jsonAllData = new JSONObject(responseGet);
                    JSONObject jsonData = new JSONObject(jsonAllData.getString("data"));

                    // The id and password stored are the ones currently in the text fields, not
                    // the ones given to the login thread. If the data object cannot be parsed, the
                    // exception is only printed and the success message is still sent.
                    mAppData.setUserData("user_id", mEtUserID.getText().toString());
                    mAppData.setUserData("user_pw", mEtUserPw.getText().toString());
                    mAppData.setUserData("user_email", jsonData.getString("email"));
                    mAppData.setUserData("user_weight", jsonData.getString("weight"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 로그인 성공
                handler.sendEmptyMessage(SERVER_LOGIN_SUCCESS);

            } else if (responseGet.contains("service_err_001")) {
                // 아이디 없음
                handler.sendEmptyMessage(SERVER_LOGIN_ID_FAIL);

            } else if (responseGet.contains("service_err_002")) {
                // 비밀번호 오류
                handler.sendEmptyMessage(SERVER_LOGIN_PW_FAIL);

            } else if (responseGet.contains("service_err_003")) {
                // email 체크 안함
                handler.sendEmptyMessage(SERVER_LOGIN_EMAIL_FAIL);

            } else if (responseGet.contains("service_err_010")) {
                // id에 특수문자 들어감
                handler.sendEmptyMessage(SERVER_ID_INCLUDE_SPECIAL);

            } else if (responseGet.contains("service_err_011")) {
                // email 형식 아님
                handler.sendEmptyMessage(SERVER_INVALID_EMAIL);

            } else {
                // 기타 에러
                handler.sendEmptyMessage(SERVER_LOGIN_ERROR_FAIL);

            }

        } else if (url.equals("https://api.rowing.example:3743/vr_rowing_pop/find_ID_Password")) {
            if (responseGet.contains("SUCCESS")) {
                // id / password 찾기 성공
                handler.sendEmptyMessage(SERVER_FIND_ID_SUCCESS);

            } else if (responseGet.contains("service_err_004")) {
                // email 입력이 등록된 email과 상이함
                handler.sendEmptyMessage(SERVER_FIND_ID_EMAIL_NOT_FAIL);

            } else if (responseGet.contains("service_err_005")) {
                // email 전송 실패
                handler.sendEmptyMessage(SERVER_FIND_ID_EMAIL_SEND_FAIL);

            } else {
                // 기타 에러
                handler.sendEmptyMessage(SERVER_FIND_ID_ERROR_FAIL);

            }

        } else if (url.equals("https://www.server.example:3743/vr_rowing_pop/facebook_Login")) {
            // User id and name were already stored by getFacebookInfo, so only email and weight
            // come from the reply; a parse failure still counts as success.
            if (responseGet.contains("SUCCESS")) { // 페이스북 로그인 성공
                try {
                    JSONObject jsonData = new JSONObject(new JSONObject(responseGet).getString("data"));
                    mAppData.setUserData("user_email", jsonData.getString("email"));
                    mAppData.setUserData("user_weight", jsonData.getString("weight"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(SERVER_FACEBOOK_LOGIN_SUCCESS);
            } else if (responseGet.contains("service_err_001")) { // ID 없음
                handler.sendEmptyMessage(SERVER_FACEBOOK_ID_FAIL);
            } else { // 기타 에러
                handler.sendEmptyMessage(SERVER_FACEBOOK_ERROR_FAIL);
            }
        }
    }

    /**
     * Receives the text typed into the recovery dialog. A valid email shows the loading dialog and
     * starts the account lookup, while an invalid one keeps the dialog open and shows the toast on
     * its context, so mInputTextDialogView must already exist.
     */
    public void dialogReturnDataProcess(String str) {
        if (IxveRelRowingPopApplication.validateEmail(str)) { // email 형식 확인 한후
            loadingDialogShow();
            new HttpsFindUserAccountPostThread(mAppData, LoginActivity.this, str).start();
        } else {
            Toast.makeText(mInputTextDialogView.getContext(), getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created as a field initializer, so it is bound to the main thread's looper, and every result
     * is turned into UI work there whichever thread posted it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, including intro and push codes that
            // never opened it, so each server path needs only one show and no matching dismiss.
            if (mLoadingDialogView.isShowing())
                mLoadingDialogView.dismiss(); // 모든 msg 처리시 loading 창 닫기

            switch (msg.what) {
                case SERVER_FIND_ID_SUCCESS: // id, password 전송 성공
                    if (mInputTextDialogView.isShowing())
                        mInputTextDialogView.dismiss();
                    Toast.makeText(LoginActivity.this, getString(R.string.find_id_success), Toast.LENGTH_LONG).show();
                    break;

                case SERVER_FIND_ID_ERROR_FAIL: // id password 찾기 에러
                    Toast.makeText(LoginActivity.this, getString(R.string.server_fail_error), Toast.LENGTH_LONG).show();
                    break;

                case SERVER_FIND_ID_EMAIL_NOT_FAIL: // email 입력이 등록된 email과 상이함
                    Toast.makeText(LoginActivity.this, getString(R.string.email_not_fail), Toast.LENGTH_LONG).show();
                    break;

                case SERVER_FIND_ID_EMAIL_SEND_FAIL: // email 전송 실패
                    Toast.makeText(LoginActivity.this, getString(R.string.email_send_fail), Toast.LENGTH_LONG).show();
                    break;

                // Both login kinds end the same way: MainActivity is started and this activity
                // finishes, so back does not return to the login screen.
                case SERVER_LOGIN_SUCCESS:  // 일반 user 아이디 로그인 성공
                case SERVER_FACEBOOK_LOGIN_SUCCESS: // 일반 facebook 로그인 성공
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case SERVER_LOGIN_ID_FAIL: // 로그인 id 실패
                    Toast.makeText(LoginActivity.this, getString(R.string.login_id_fail), Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_LOGIN_PW_FAIL: // 로그인 password 실패
                    Toast.makeText(LoginActivity.this, getString(R.string.login_pw_fail), Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_LOGIN_EMAIL_FAIL: // 로그인 emil check 실패
                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow(false, true, getString(R.string.login_email_check_fail));
                    break;

                case SERVER_ID_INCLUDE_SPECIAL: // 특수문자 포함
                    Toast.makeText(LoginActivity.this, getString(R.string.id_include_special), Toast.LENGTH_LONG).show();
                    break;

                case SERVER_INVALID_EMAIL: // email 형식이 아님
                    Toast.makeText(LoginActivity.this, getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
                    break;

                case SERVER_LOGIN_ERROR_FAIL: // 기타 로그인 실패
                    Toast.makeText(LoginActivity.this, getString(R.string.server_fail_error), Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_FACEBOOK_ERROR_FAIL: // 기타 facebook 로그인 실패
                    Toast.makeText(LoginActivity.this, getString(R.string.server_fail_error), Toast.LENGTH_LONG).show();
                    break;

                case SERVER_FACEBOOK_ID_FAIL: // 기타 facebook ID 없음
                    Toast.makeText(LoginActivity.this, getString(R.string.facebook_login_id), Toast.LENGTH_LONG).show();
                    break;

                // Posted by waitIntroThread about 1.5 seconds after the intro timers start.
                case INTRO_CHECK:
                    checkPermissions();
                    break;
                case VERSION_NOT_MATCH:
                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow(true, true, getString(R.string.version_not_match));
                    break;
                case SERVER_ERROR:
                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow(false, true, getString(R.string.version_check_error));
                    break;
                case SHOW_PUSH_MSG:
                    boolean hasLink = true;
                    // A saved link of four characters or fewer, including an empty one, is treated
                    // as no link, so the popup is shown without one.
                    if (mAppData.getSavedFCM("link").length() <= 4) {
                        hasLink = false;
                    }
                    PushMsgDialogView mPushMsgDialogView = new PushMsgDialogView(LoginActivity.this, mAppData);
                    mPushMsgDialogView.setMessageDialogShow(hasLink, mAppData.getSavedFCM("title"), mAppData.getSavedFCM("content"), mAppData.getSavedFCM("link"));
                    break;
            }
        }
    };

    /**
     * Rejects the whole inserted chunk when any character is not an ASCII letter or digit: pasting
     * "ab_c" drops all four characters, while "abc1" is kept, since returning null accepts the
     * input unchanged.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Dispatches the three buttons by view id; ids not listed are ignored.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_user_login: // login button, 회원가입 button setting
                    // An empty id means the button currently shows the signup image set by
                    // addTextChanged, so it opens SignupActivity instead of logging in.
                    if (mEtUserID.getText().toString().length() == 0) {
                        Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                        startActivity(intent);
                        return;
                    } else if (mEtUserID.getText().toString().length() >= 4 && mEtUserID.getText().toString().length() <= 15) {
                        loginThreadConnected();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.id_length_not), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.btn_pw_find: // password 찾기
                    if (mInputTextDialogView == null)
                        mInputTextDialogView = new InputTextDialogView(LoginActivity.this, mAppData);
                    mInputTextDialogView.show();
                    break;

                // This image button only shows a coming-soon toast; the Facebook flow runs through
                // mLBtnFacebook.
                case R.id.ibtn_facebook_login: // facebook 로그인 준비중 안내
                    Toast.makeText(LoginActivity.this, getString(R.string.comming_soon), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so the Facebook login button gets its result whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Returning from the overlay settings screen without the permission closes this activity.
        if (requestCode == REQ_CODE_OVERLAY_PERMISSION) {
            if (Settings.canDrawOverlays(this)) {
                Log.e("rowing_pop", "퍼미션 성공??");
            } else {
                Log.e("rowing_pop", "퍼미션 거절");
                finish();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 77 is the one used when opening the location settings, so while GPS is
            // still off the settings screen is opened again each time the user comes back.
            if (requestCode == 77) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Boolean isGpsEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (!isGpsEnable) {
                    Intent intentRe = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intentRe, 77);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //키보드 완료 버튼으로 로그인
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the password keyboard starts the login; returning false lets the system carry
        // out its default action for the key as well.
        switch (v.getId()) {
            case R.id.user_login_pw_input:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginThreadConnected();
                }
                break;
        }
        return false;
    }

    /**
     * Keeps the bottom button image in step with the click rule in mClick: an empty id shows
     * signup, and any text shows login.
     */
    private void addTextChanged() {
        mEtUserID.addTextChangedListener(new TextWatcher() { // id, email 입력에 따른 로그인 버튼/ 회원가입 버튼 변경
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().length() > 0) { // 로그인 button 변경
                    mIbtnLoginOrSignup.setImageResource(R.mipmap.login_btn);
                } else { // 회원 가입 버튼 변경
                    mIbtnLoginOrSignup.setImageResource(R.mipmap.signup_btn);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Both id and password must be at least four characters before the loading dialog and login
     * thread start; there is no upper limit here.
     */
    private void loginThreadConnected() { // 로그인 시도 thread connect
        if (mEtUserID.getText().toString().length() >= 4 && mEtUserPw.getText().toString().length() >= 4) {
            loadingDialogShow();
            new HttpsLoginPostThread(mAppData, LoginActivity.this, mEtUserID.getText().toString(), mEtUserPw.getText().toString()).start();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.id_pw_not_input), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A one-shot thread that sleeps off the intro delay and then posts INTRO_CHECK, so
     * checkPermissions runs on the main thread rather than this one.
     */
    private Thread waitIntroThread = new Thread() {
        public void run() {
            try {
                Thread.sleep(1500);
                handler.sendEmptyMessage(INTRO_CHECK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Gets the TedPermission result from checkPermissions. Granting does not start a login; it
     * only makes sure the GPS provider is on by opening the location settings.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Boolean isGpsEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Request code 77 here ties into onActivityResult, which keeps reopening the settings
            // screen while GPS remains off.
            if (!isGpsEnable) {
                Intent intentRe = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intentRe, 77);
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            // Refusing any of the requested permissions closes this activity.
            finish();
        }
    };

    /**
     * Instance-level request code shared by requestPermission, onRequestPermissionsResult and
     * onActivityResult for the overlay settings screen.
     */
    int REQ_CODE_OVERLAY_PERMISSION = 99999;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are acted on only on Android O; on other versions the TedPermission listener
        // handles them instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            Log.e("rowing_pop", "grantResults size : " + grantResults.length);
            for (int i = 0; i < permissions.length; i++) {
                Log.e("rowing_pop", "Permission[" + i + "] : " + permissions[i] + " --> " + ((grantResults[i] == PackageManager.PERMISSION_DENIED) ? "X" : "O"));
            }
            // Only the first result decides: if it was granted, a missing overlay permission opens
            // its settings screen next, and if it was denied the activity finishes.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Settings.canDrawOverlays(this)) {
                    Log.e("rowing_pop", "퍼미션 성공");
                } else {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQ_CODE_OVERLAY_PERMISSION);
                }
            } else {
                finish();
            }
        }
    }
}
