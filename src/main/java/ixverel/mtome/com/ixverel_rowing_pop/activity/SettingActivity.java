/*
 * Android screen for configuring a paired BLE sensor: choosing one of four sensor types, starting
 * gyro calibration, and running a count test. Each button sends a protocol command through
 * BLEManager, shows a progress dialog and, for type and count commands, arms a timeout timer. The
 * BLE side reports back through the public rcv and event methods, which only post a message code
 * to the WeakRefHandler. handlerMessage then dismisses the dialog, updates views and the database,
 * and shows a toast. The activity registers itself with the application object in init and
 * unregisters on back, disconnect or destroy.
 */
package ixverel.mtome.com.ixverel_rowing_pop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.bluetooth.BLEManager;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import ixverel.mtome.com.ixverel_rowing_pop.db.DataController;
import ixverel.mtome.com.ixverel_rowing_pop.handle.IOnHandlerMessage;
import ixverel.mtome.com.ixverel_rowing_pop.handle.WeakRefHandler;

public class SettingActivity extends Activity implements IOnHandlerMessage{
    /**
     * Message codes posted to mHandler and switched on in handlerMessage; they only need to be
     * distinct from each other.
     */
    private static final int COUNT = 91;
    private static final int STOP_COUNT = 92;
    private static final int START_COUNT = 93;
    private static final int GYRO_CALIBRATION_FAILED = 94;
    private static final int GYRO_CALIBRATION_SUCCESS = 95;
    private static final int TYPE_SEND_FAILED = 96;
    private static final int TYPE_SEND_SUCCESS = 97;
    private static final int SHOW_PROGRESS_DIALOG = 98;
    private static final int DISCONNECTED_SENSOR = 99;
    private static final int TYPE_CHANGE_RESULT_LOSE = 88;
    private static final int SENSOR_SLEEP = 89;
    private static final int FINISHED_CALIBRATION=90;
    private static final int START_COUNT_FAILED=933;
    private IxveRelRowingPopApplication mAppData;
    private BLEManager mBleManager;
    /**
     * Set true only by START_COUNT and cleared by STOP_COUNT or START_COUNT_FAILED, so it follows
     * the sensor's replies rather than the clicks; while true, the type and calibration buttons
     * only show a toast.
     */
    private boolean isTesting= false;
    private WeakRefHandler mHandler;
    private TextView mTvCountSettingView;
    private Button mTestBtn;
    private DataController mDataController;
    /**
     * Lazily created timeout timers, one per kind of request; each one only posts a dialog
     * dismissal when its reply is late.
     */
    private CountDownTimer mWaitingStopResultCDT;
    private CountDownTimer mWaitingStartResultCDT;
    private CountDownTimer mWaitingResultCDT;
    /**
     * Holds the type last requested, set before the command is sent, so the TYPE_SEND_SUCCESS case
     * can store it and highlight it.
     */
    private int mType;
    private ProgressDialog mProgressDialog;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ibtn_back:
                    // Clears setting mode and unregisters from the application before finishing,
                    // the same cleanup as the disconnect case.
                    mAppData.setSensorSettingMode(false);
                    mAppData.setSettingActivity(null);
                    finish();
                    break;
                case R.id.btn_type_1_btn:
                    if (isTesting) {
                        Toast.makeText(SettingActivity.this,getString(R.string.setting_1),Toast.LENGTH_LONG).show();
                    } else {
                        // The dialog is requested, mType recorded and the timer armed before the
                        // command goes out, so a quick reply finds the requested type already
                        // stored and a running timer to cancel.
                        showDialogMsg("sending type data...");
                        mType = 1;
                        startWaitingCDT();
                        mBleManager.sendProtocol(BLEManager.CMD_SENSOR_TYPE, 1);
                    }
                    break;
                case R.id.btn_type_2_btn:
                    if (isTesting) {
                        Toast.makeText(SettingActivity.this,getString(R.string.setting_1),Toast.LENGTH_LONG).show();
                    } else {
                        showDialogMsg("sending type data...");
                        mType = 2;
                        startWaitingCDT();
                        mBleManager.sendProtocol(BLEManager.CMD_SENSOR_TYPE, 2);
                    }
                    break;
                case R.id.btn_type_3_btn:
                    if (isTesting) {
                        Toast.makeText(SettingActivity.this,getString(R.string.setting_1),Toast.LENGTH_LONG).show();
                    } else {
                        showDialogMsg("sending type data...");
                        mType = 3;
                        startWaitingCDT();
                        mBleManager.sendProtocol(BLEManager.CMD_SENSOR_TYPE, 3);
                    }
                    break;
                case R.id.btn_type_4_btn:
                    if (isTesting) {
                        Toast.makeText(SettingActivity.this,getString(R.string.setting_1),Toast.LENGTH_LONG).show();
                    } else {
                        showDialogMsg("sending type data...");
                        mType = 4;
                        startWaitingCDT();
                        mBleManager.sendProtocol(BLEManager.CMD_SENSOR_TYPE, 4);
                    }
                    break;
                case R.id.btn_calibration_setting:
                    if (isTesting) {
                        Toast.makeText(SettingActivity.this,getString(R.string.setting_1),Toast.LENGTH_LONG).show();
                    } else {
                        // No timer is armed for calibration; the dialog closes on the next handler
                        // message of any kind.
                        showDialogMsg("try calibration..." );
                        mBleManager.sendProtocol(BLEManager.CMD_CALIBRATION_GYRO_START, 0);
                    }
                    break;
                case R.id.btn_count_test:
                    // The same button both starts and stops a test; the label and isTesting change
                    // only when the sensor's reply is handled, not here.
                    if (isTesting) {
                        startWaitingForStopResultCDT();
                        showDialogMsg("stop testing...");
                        mBleManager.sendProtocol(BLEManager.CMD_COUNT_STOP, 0);
                    } else {
                        startWaitingForStartResultCDT();
                        showDialogMsg("start testing...");
                        mBleManager.sendProtocol(BLEManager.CMD_COUNT_START, 0);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }
    private void init(){
        mAppData = (IxveRelRowingPopApplication) getApplication();
        // The handler is created before this activity is registered with the application, so
        // callbacks arriving right after registration can already post.
        mHandler = new WeakRefHandler(this);
        mDataController = DataController.getDataController(getApplicationContext());
        mBleManager = mAppData.getBLEManager();
        mAppData.setSettingActivity(SettingActivity.this);
        findViewById(R.id.ibtn_back).setOnClickListener(mClick);
        findViewById(R.id.btn_type_1_btn).setOnClickListener(mClick);
        findViewById(R.id.btn_type_2_btn).setOnClickListener(mClick);
        findViewById(R.id.btn_type_3_btn).setOnClickListener(mClick);
        findViewById(R.id.btn_type_4_btn).setOnClickListener(mClick);
        findViewById(R.id.btn_calibration_setting).setOnClickListener(mClick);
        mTestBtn = (Button)findViewById(R.id.btn_count_test);
        mTestBtn.setOnClickListener(mClick);
        mTvCountSettingView = (TextView)findViewById(R.id.tv_count_view);
        // Seeds mType from the type stored for the paired sensor so the current type is
        // highlighted; this needs a paired sensor recorded in the application.
        mType = mAppData.getPairedSensorData().getType();
        setTypeSelectedImage();
    }
    /**
     * Resets all four type buttons to white, then paints the one matching mType yellow; a value
     * outside 1 to 4 leaves all of them white.
     */
    private void setTypeSelectedImage(){
        findViewById(R.id.btn_type_1_btn).setBackgroundColor(Color.WHITE);
        findViewById(R.id.btn_type_2_btn).setBackgroundColor(Color.WHITE);
        findViewById(R.id.btn_type_3_btn).setBackgroundColor(Color.WHITE);
        findViewById(R.id.btn_type_4_btn).setBackgroundColor(Color.WHITE);
        switch (mType){
            case 1:
                findViewById(R.id.btn_type_1_btn).setBackgroundColor(Color.YELLOW);
                break;
            case 2:
                findViewById(R.id.btn_type_2_btn).setBackgroundColor(Color.YELLOW);
                break;
            case 3:
                findViewById(R.id.btn_type_3_btn).setBackgroundColor(Color.YELLOW);
                break;
            case 4:
                findViewById(R.id.btn_type_4_btn).setBackgroundColor(Color.YELLOW);
                break;
        }
    }
    /**
     * Eight-second timeout for a type reply; onTick does nothing. Cancelling before start restarts
     * a running countdown, so picking type 2 three seconds after type 1 gives a fresh eight
     * seconds.
     */
    public void startWaitingCDT(){
        if(mWaitingResultCDT==null){
            mWaitingResultCDT = new CountDownTimer(8*1000,1000) {
                @Override
                public void onTick(long l) {
                }
                @Override
                public void onFinish() {
                    showDialogMsg(null);
                }
            };
        }
        mWaitingResultCDT.cancel();
        mWaitingResultCDT.start();
    }
    /**
     * Four-second timeout for the start-count reply, restarted the same way on each click.
     */
    private void startWaitingForStartResultCDT(){
        if(mWaitingStartResultCDT==null){
            mWaitingStartResultCDT = new CountDownTimer(4*1000,1000) {
                @Override
                public void onTick(long l) {
                }
                @Override
                public void onFinish() {
                    showDialogMsg(null);
                }
            };
        }
        mWaitingStartResultCDT.cancel();
        mWaitingStartResultCDT.start();
    }
    /**
     * Five-second timeout for the stop-count reply.
     */
    private void startWaitingForStopResultCDT(){
        if(mWaitingStopResultCDT==null){
            mWaitingStopResultCDT = new CountDownTimer(5*1000,1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    showDialogMsg(null);
                }
            };
        }
        mWaitingStopResultCDT.cancel();
        mWaitingStopResultCDT.start();
    }
    /**
     * Called from outside this activity; like the other event methods it only posts a code and
     * leaves the work to handlerMessage.
     */
    public void typeResultLose(){
        mHandler.sendEmptyMessage(TYPE_CHANGE_RESULT_LOSE);
    }
    public void sensorDisconnected(){
        mHandler.sendEmptyMessage(DISCONNECTED_SENSOR);
    }

    @Override
    public void onDestroy() {
        mAppData.setSensorSettingMode(false);
        // Disconnects the sensor with argument 2 before unregistering from the application.
        mBleManager.disconnectBLE(2);
        mAppData.setSettingActivity(null);
        super.onDestroy();
    }
    /**
     * Goes through the handler instead of touching the dialog directly, so timer callbacks and BLE
     * callbacks can use it; null means dismiss.
     */
    public void showDialogMsg(@Nullable String msg){
        Message m = new Message();
        m.what = SHOW_PROGRESS_DIALOG;
        m.obj = msg;
        mHandler.sendMessage(m);
    }
    /**
     * Null dismisses, any other text creates the dialog once, updates its message and shows it.
     * The dialog cannot be cancelled by the user, so only this method closes it. A dismissal
     * before any dialog exists throws on the null field and is caught and logged.
     */
    private void showDialogProgressDialog(@Nullable String msg) {
        try {
            if(msg==null){
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            } else {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(SettingActivity.this);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                }
                mProgressDialog.setMessage(msg);
                if (!mProgressDialog.isShowing()) mProgressDialog.show();
            }
        } catch (Exception e) {
            Log.d("mtome2", "showWaitingDialog: "+e.toString());
        }
    }
    /**
     * Success maps to START_COUNT and failure to START_COUNT_FAILED; both stop the start timer
     * when handled.
     */
    public void rcvStartCount(boolean isSuccess){
        mHandler.sendEmptyMessage(isSuccess?START_COUNT:START_COUNT_FAILED);
    }
    public void rcvStopCount(){
        mHandler.sendEmptyMessage(STOP_COUNT);
    }
    public void rcvSuccessTypeChange(){
        mHandler.sendEmptyMessage(TYPE_SEND_SUCCESS);
    }
    public void rcvFailedTypeChange(){
        mHandler.sendEmptyMessage(TYPE_SEND_FAILED);
    }
    public void rcvSuccessCalibration(){
        mHandler.sendEmptyMessage(GYRO_CALIBRATION_SUCCESS);
    }
    public void rcvFailedCalibration(){
        mHandler.sendEmptyMessage(GYRO_CALIBRATION_FAILED);
    }
    public void rcvSleep(){
        mHandler.sendEmptyMessage(SENSOR_SLEEP);
    }
    /**
     * Calibration values kept between rcvFinishCalibration and the FINISHED_CALIBRATION case; a
     * second call before that message is handled overwrites them.
     */
    private String x ;
    private String y ;
    private String z ;
    public void rcvFinishCalibration(String x, String y, String z){
        this.x=x;
        this.y=y;
        this.z=z;
        mHandler.sendEmptyMessage(FINISHED_CALIBRATION);
    }
    /**
     * Written by rcvCount and read by the COUNT case, so the view shows the value held when the
     * message is handled, not when it was posted.
     */
    private int mCount = 0;
    // Keeps the largest of the three reported counts; ignores empty or out-of-range readings
    public void rcvCount(int n1, int n2, int n3){
        // The sum is zero when all three readings are zero, and e.g. (30000, 30000, 5000) sums to
        // 65000 and is dropped too.
        if((n1+n2+n3)==0||(n1+n2+n3)>=65000){
            return;
        }
        int n[] = {n1,n2,n3};
        // Starts from the first reading and takes any later one that is at least as large; (4, 7,
        // 5) leaves mCount at 7.
        mCount =n[0];
        for(int i=1;i<n.length;i++){
            if(n[i]>=mCount){
                mCount = n[i];
            }
        }

        mHandler.sendEmptyMessage(COUNT);
    }
    @Override
    public void handlerMessage(Message msg) {
        // Every message first closes the dialog; SHOW_PROGRESS_DIALOG and GYRO_CALIBRATION_SUCCESS
        // reopen it right after with new text.
        showDialogProgressDialog(null);
        // Cases set this to a string resource; a toast is shown at the end only when it is
        // non-empty.
        String s = "";
        switch (msg.what){
            case START_COUNT_FAILED:
                if(mWaitingStartResultCDT!=null)
                    mWaitingStartResultCDT.cancel();
                isTesting = false;
                s=getString(R.string.setting_8);
                break;
            case START_COUNT:
                if(mWaitingStartResultCDT!=null)
                    mWaitingStartResultCDT.cancel();
                isTesting = true;
                s=getString(R.string.setting_7);
                // A new test resets the display to 0 and turns the button into Stop.
                mTvCountSettingView.setText("0");
                mTestBtn.setText("Stop");
                break;
            case STOP_COUNT:
                if(mWaitingStopResultCDT!=null)
                    mWaitingStopResultCDT.cancel();
                isTesting = false;
                s=getString(R.string.setting_9);
                // After stopping, the display shows Ready and the button returns to Start.
                mTvCountSettingView.setText("Ready");
                mTestBtn.setText("Start");
                break;
            // With raw count 7 this shows 7/2+1 = 4; with 8 it shows 4.
            case COUNT:
                // Shown value is half the raw count, rounded up
                mTvCountSettingView.setText(Integer.toString(mCount%2==0?mCount/2:(mCount/2)+1));
                break;
            case TYPE_SEND_SUCCESS:
                if(mWaitingResultCDT!=null)
                    mWaitingResultCDT.cancel();
                s=getString(R.string.setting_3);
                // Stores the requested type for the paired sensor's UUID, then asks the main
                // activity to reload module info from the database, so the main activity must be
                // registered with the application.
                mDataController.updateTypeData(mAppData.getPairedSensorData().getUUID(), mType);
                mAppData.getMainActivity().getModuleInfoFromDB();
                setTypeSelectedImage();
                break;
            case TYPE_SEND_FAILED:
                // The dialog was already closed at the top; the eight-second timer keeps running
                // and later only posts another dismissal.
                s=getString(R.string.setting_4);
                break;
            case GYRO_CALIBRATION_SUCCESS:
                // The sensor accepted calibration, so the dialog is reopened until the finish or
                // failure reply arrives.
                showDialogProgressDialog("Calibrationing...");
                break;
            case GYRO_CALIBRATION_FAILED:
                s=getString(R.string.setting_6);
                break;
            case SENSOR_SLEEP:
                mTvCountSettingView.setText("Sleep");
                break;
            case FINISHED_CALIBRATION:
                s=getString(R.string.setting_5);
                // Saves the x, y and z strings stored by rcvFinishCalibration against the paired
                // sensor's UUID.
                mDataController.updateGyroData(mAppData.getPairedSensorData().getUUID(), x,y,z);
                break;
            case DISCONNECTED_SENSOR:
                s=getString(R.string.setting_2);
                // Unregisters and finishes; onDestroy then runs its own cleanup as well, including
                // disconnectBLE(2).
                mAppData.setSensorSettingMode(false);
                mAppData.setSettingActivity(null);
                finish();
                break;
            case TYPE_CHANGE_RESULT_LOSE:
                // Disconnects with argument 3; no toast is shown for this case.
                mBleManager.disconnectBLE(3);
                break;
            case SHOW_PROGRESS_DIALOG:
                showDialogProgressDialog((String)msg.obj);
                break;
        }
        // Cases that only update views or the dialog leave s empty and show no toast.
        if(s.length()>0) {
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        }
    }
}
