/*
 * Holds process-wide state for the app: links to the current activities, view and BLE manager,
 * sensor and display flags, and a set of values persisted in SharedPreferences. onCreate must run
 * first, because every preference accessor dereferences the preferences and the single shared
 * Editor it opens. Each setter applies its write at once. Some getters supply defaults when a key
 * is missing, and two read-once flags clear themselves when read. Static email validation, a
 * connectivity check and screen-size lookups through a dialog's window round out the helpers.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.regex.Matcher;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.SettingActivity;
import ixverel.mtome.com.ixverel_rowing_pop.bluetooth.BLEManager;

/**
 * Process-wide state. Plain fields live only in memory and reset when the process restarts; values
 * written through mEditor persist in the "IxveRelRowingPop" preferences.
 */
public class IxveRelRowingPopApplication extends Application {

    /**
     * Both stay null until onCreate, and all preference-backed methods below use them, so calling
     * those methods earlier throws.
     */
    private SharedPreferences sPreferences;
    private SharedPreferences.Editor mEditor;
    private boolean hasPairedSensor = false;
    private boolean isSensorSetting = false;
    private boolean isVrMode = false;
    private BLEManager mBleManager;
    private ExerciseData mPairedSensorData;
    /**
     * These links are kept until a caller replaces them; nothing in this class ever clears them.
     */
    private MainActivity mMainActivity;
    private View mServiceExView;
    private SettingActivity mSettingActivity;
    /**
     * This field is package-private, unlike its neighbours, and it is the flag read back by
     * isShowingSPM.
     */
    boolean isShowingRPM = false;
    private boolean isRunningState = false;

    /**
     * Language and time zone live only in memory, starting as "" and 0 until their setters are
     * called.
     */
    private String LANGUAGE = "";
    private int TIMEZONE = 0;

    public void onCreate() {
        super.onCreate();

        sPreferences = getSharedPreferences("IxveRelRowingPop", MODE_PRIVATE);
        mEditor = sPreferences.edit();
        mEditor.apply();
    }

    public void setMainActivity(MainActivity _mainActivity){
        mMainActivity = _mainActivity;
    }

    public MainActivity getMainActivity(){
        return mMainActivity;
    }

    public void setSettingActivity(SettingActivity _setActivity){
        mSettingActivity = _setActivity;
    }

    public SettingActivity getSettingActivity(){
        return mSettingActivity;
    }

    public void setServiceExView(View v){
        mServiceExView = v;
    }

    public View getExView(){
        return mServiceExView;
    }

    public void setSensorSettingMode(boolean isSensorSetting){
        this.isSensorSetting = isSensorSetting;
    }

    public boolean getSensorSettingMode(){
        return isSensorSetting;
    }

    // Mode 변경
    public void setMode(boolean isVrMode){
        this.isVrMode = isVrMode;
    }

    public boolean isVrMode(){
        return isVrMode;
    }

    public void setBLEManager(BLEManager bleManager){
        this.mBleManager = bleManager;
    }
    public BLEManager getBLEManager(){
        return mBleManager;
    }

    public void setPairedSensorData(ExerciseData _data){
        this.mPairedSensorData = _data;
    }
    public ExerciseData getPairedSensorData(){
        return mPairedSensorData;
    }

    // paired Sensor 데이터 유무
    public void setPairedSensorState(boolean isPaired){
        this.hasPairedSensor = isPaired;
    }

    // paired Sensor 데이터 유무
    public boolean hasPairedSensor(){
        return hasPairedSensor;
    }

    // 사용자 로그인 데이터 저장 및 가져오기
    public void setUserData(String key, String data){
        // The key is prefixed, so setUserData("id", "abc") stores under "private_user_data_id",
        // and a missing key reads back as "".
        mEditor.putString("private_user_data_" + key, data);
        mEditor.apply();
    }

    public String getUserData(String key){
        return sPreferences.getString("private_user_data_" + key, "");
    }

    // 레벨 단계 설정
    public void setExerciseLevelCount(String key, String data){
        // The prefix has no separator, so key "3" is stored as "exercise_level3". A missing entry
        // reads back as "1".
        mEditor.putString("exercise_level" + key, data);
        mEditor.apply();
    }

    public String getExerciseLevelCount(String key){
        return sPreferences.getString("exercise_level" + key, "1");
    }

    public void setUserExerciseLevel(String level){
        mEditor.putString("user_exer_level", level);
        mEditor.apply();
    }

    public String getUserExerciseLevel(){
        return sPreferences.getString("user_exer_level", "1");
    }

    // 보여질 타입을 설정
    public void setShowingType(boolean isShowingRPM){
        // setShowingType and isShowingSPM share this one boolean, whatever their names say.
        this.isShowingRPM = isShowingRPM;
    }

    // 보여질 타입을 가져옴
    public boolean isShowingSPM(){
        return isShowingRPM;
    }

    public void setCycleMaxLevel(int info){
        // getCycleMaxLevel reads this value back and falls back to 10 when it was never set.
        mEditor.putInt("CYCLE_MAX_LEVEL", info);
        mEditor.apply();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 운동 시작 시간 및 총 운동시간 설정 및 가져오기
    public void saveStartExTime(String startTime){
        // Start time and duration are stored as strings, where "" means unset; clearExData writes
        // "" back.
        mEditor.putString("START_EX_TIME", startTime);
        mEditor.apply();
    }
    public String getStartExTime(){
        return sPreferences.getString("START_EX_TIME", "");
    }

    public void saveDuration(String duration){
        mEditor.putString("EX_DURATION", duration);
        mEditor.apply();
    }
    public String getDuration(){
        return sPreferences.getString("EX_DURATION", "");
    }
    public void setRunningState(boolean isRunning){
        isRunningState = isRunning;
    }

    public boolean getRunningState(){
        return isRunningState;
    }

    // cnt 설정
    public void saveExCount(int cnt){
        // The count adds to the stored total instead of replacing it. With 5 stored,
        // saveExCount(3) leaves 8, and a negative cnt lowers the total. apply updates the
        // in-memory map at once, so back-to-back calls each see the previous sum.
        mEditor.putInt("EX_CNT", getExCount() + cnt);
        mEditor.apply();
    }
    // cnt 가져오기
    public int getExCount(){
        return sPreferences.getInt("EX_CNT", 0);
    }
    // clear
    public void clearExData(){
        // Clearing writes "" and 0 rather than removing the keys, so the getters return the same
        // values as their defaults.
        mEditor.putString("START_EX_TIME", "");
        mEditor.putString("EX_DURATION", "");
        mEditor.putInt("EX_CNT", 0);
        mEditor.apply();
    }

    public boolean isFirstStartGraph(){
        // This stays true until showingGraphInstruction has been called once, and it survives
        // restarts.
        return sPreferences.getBoolean("first_graph", true);
    }
    public void showingGraphInstruction(){
        mEditor.putBoolean("first_graph", false);
        mEditor.apply();
    }

    public boolean isFirstRunning(){
        // The flag is read and then cleared, so only the first call ever returns true and every
        // later call returns false, even after a restart. A check alone is enough to use it up.
        boolean value = sPreferences.getBoolean("isFirstRunning", true);
        mEditor.putBoolean("isFirstRunning", false);
        mEditor.apply();
        return value;
    }

    public boolean isFirstStartBtn(){
        // This flag is also read once, like isFirstRunning, but under its own key, so the two are
        // used up independently.
        boolean value = sPreferences.getBoolean("isFirstStartBtn", true);
        mEditor.putBoolean("isFirstStartBtn", false);
        mEditor.apply();
        return value;
    }

    ///////////////////////////////////////////////////////////////////////////////

    // 총 레벨 단계 가져오기
    public int getCycleMaxLevel(){
        Log.e("RowingPop", "불러지는 단수 : " + sPreferences.getInt("CYCLE_MAX_LEVEL", 10));
        return sPreferences.getInt("CYCLE_MAX_LEVEL", 10);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // FCM 시작

    // FCM 토큰 저장
    public void saveFCM(String key, String fcm){
        // The token keys are "FCM_" plus the caller's key. They can never collide with the boolean
        // stored under the bare key "FCM".
        mEditor.putString("FCM_" + key, fcm);
        mEditor.apply();
    }

    // FCM 토근 가져오기
    public String getSavedFCM(String key){
        return sPreferences.getString("FCM_" + key, "");
    }

    // FCM 토큰 유무 저장
    public void setHasFCM(boolean hasFCM){
        mEditor.putBoolean("FCM", hasFCM);
        mEditor.apply();
    }
    public boolean hasFCM(){
        return sPreferences.getBoolean("FCM", false);
    }
    // FCM 종료
    ///////////////////////////////////////////////////////////////////////////////

    public String getToken_Id(){
        return sPreferences.getString("token_id", "");
    }

    public void setToken_Id(String token){
        mEditor.putString("token_id", token);
        mEditor.apply();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 유틸리티 함수 시작
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean validateEmail(String emailStr){
        // This is static, so it works without the Application instance. Because the pattern is
        // anchored with ^ and $, find() succeeds only when the whole string fits it.
        Matcher m = IxveRelPopDataInterface.VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return m.find();
    }

    public void setLanguage(String language){
        LANGUAGE = language;
    }

    public String getLanguage(){
        return LANGUAGE;
    }

    public void setTimeZone(int timezone){
        TIMEZONE = timezone;
    }

    public int getTimeZone(){
        return TIMEZONE;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 네트워크 연결 체크
    ///////////////////////////////////////////////////////////////////////////////
    public Boolean wifiDataConnect(){

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which becomes false
        // here. Any connected transport counts, not only Wi-Fi.
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null) {
            return false;
        } else {
            return mNetworkInfo.isConnected();
        }
    }

    // 핸드폰 해상도 가져오기
    public Integer getDeviceDisplayWidth(Dialog _dialog){
        // The dialog must already have a window.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The metrics describe the default display as seen through the dialog's window manager,
        // not the dialog's own size.
        _dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public Integer getDeviceDisplayHeight(Dialog _dialog){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The height is looked up the same way as the width, through the dialog's window, so the
        // dialog needs a window here too.
        _dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
