/*
 * Runs an exercise app's home screen: it shows the user's achievement, today's totals and a
 * monthly chart from the server, pairs and connects a BLE sensor, and drives an exercise session.
 * Server replies enter through serverResultDataProcess and become handler messages, which update
 * the views and chain the achievement, today and month requests. A session goes from the start
 * button's checks to a keyword request, then searchModule with a 15-second stage watchdog, the
 * sensor protocol callbacks and startPopService. Once the service reports in, the per-second TIMER
 * loop starts. Stroke counts arrive through rcvCount. onResume ends any session and uploads
 * unsaved data.
 */
package ixverel.mtome.com.ixverel_rowing_pop.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.adapter.SensorAddListAdapter;
import ixverel.mtome.com.ixverel_rowing_pop.bluetooth.BLEManager;
import ixverel.mtome.com.ixverel_rowing_pop.bluetooth.BluetoothLeService;
import ixverel.mtome.com.ixverel_rowing_pop.controller.GetJsonResult;
import ixverel.mtome.com.ixverel_rowing_pop.data.CycleLevelInterface;
import ixverel.mtome.com.ixverel_rowing_pop.data.ExDataManager;
import ixverel.mtome.com.ixverel_rowing_pop.data.ExerciseData;
import ixverel.mtome.com.ixverel_rowing_pop.data.RPMLevelData;
import ixverel.mtome.com.ixverel_rowing_pop.data.RecordData;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import ixverel.mtome.com.ixverel_rowing_pop.db.DataController;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.BasicDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.DrawerDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.KgSettingDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.LoadingDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.YoutubeKeywordDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.handle.IOnHandlerMessage;
import ixverel.mtome.com.ixverel_rowing_pop.handle.WeakRefHandler;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpExerciseAchivePostThread;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpExerciseMonthRecordPostThread;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpTodayRecordPostThread;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpsExSavePostThread;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpsKeywordPostThread;
import ixverel.mtome.com.ixverel_rowing_pop.receiver.ServiceBroadCastReceiver;
import ixverel.mtome.com.ixverel_rowing_pop.service.AlwaysOnTopService;
import ixverel.mtome.com.ixverel_rowing_pop.service.ManualDownload;

/**
 * Implements OnChartValueSelectedListener for the month chart and IOnHandlerMessage so that
 * WeakRefHandler can hand every posted message to handlerMessage, where all UI updates are made.
 */
public class MainActivity extends Activity implements OnChartValueSelectedListener, IOnHandlerMessage {

    /**
     * Holds two data sets: index 0 is minutes on the left axis and index 1 is kcal on the right
     * axis. setData relies on that order when it reuses them.
     */
    private LineChart mMainChart;
    private DataController mDataController;
    /**
     * Replaced on every monthly-record reply, even a failed one, and read only by setData, which
     * runs on USER_MONTH_DATA_SUCCESS after the list has been filled and sorted.
     */
    private ArrayList<RecordData> mMonthData;
    /**
     * Stroke count shown when the SPM display is off: the sensor count halved, so a raw count of
     * 37 shows 18.
     */
    private int mshowingCnt;

    //==============================================================================================
    //REQUEST CODE
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234; //교차접근허용 요청
    /**
     * Request code passed to requestPermissions in checkWritePermission and matched in
     * onRequestPermissionsResult.
     */
    private static int REQUEST_WRITE_RESULT = 2000;


    /**
     * Built in init from the shared app data and the DB controller. It receives per-stroke watt
     * values and ten-second count batches, and produces the JSON that saveExDataToServer uploads.
     */
    private ExDataManager mExDataManager;
    //==============================================================================================
    //Intent
    private Intent mAlwaysOnTopService;

    //==============================================================================================
    //Message what
    private static final int SEND_PROTOCOL_ERROR = 994;

    /**
     * Failure codes posted by the 15-second watchdog in startWaitingForState, one for each
     * connection stage. Each handler case disconnects with its own code and shows its own message.
     */
    private static final int SERVICE_NOT_FOUND = 983;
    private static final int SENSOR_NOT_FOUND = 996;
    private static final int DISCONNECTED_SENSOR = 997;
    private static final int SENSOR_ACC_FAILED = 984;
    private static final int SENSOR_GYRO_FAILED = 985;
    private static final int SENSOR_TYPE_FAILED = 986;
    private static final int SENSOR_INIT_FAILED = 987;

    private static final int CHECK_LOSE_DATA = 995;

    /**
     * A self-reposting message: each handling posts the next one 1000 ms later, until stopTimer
     * removes the pending one.
     */
    private static final int TIMER = 989;
    private static final int SHOW_DIALOG = 991;
    private static final int EX_GAME_SAVE_FAIL = 992;
    private static final int EX_GAME_SAVE_SUCCESS = 993;
    private static final int START_EX = 982;
    private static final int START_MEASUREMENT = 921;

    /**
     * Codes for server replies. The inner add-sensor dialog's own handler reuses these same values
     * with the different meanings noted in its cases.
     */
    private static final int SHOW_LOADING_DIALOG = 91;
    private static final int USER_MONTH_DATA_FAIL = 93;
    private static final int USER_MONTH_DATA_SUCCESS = 94;
    private static final int USER_TODAY_DATA_FAIL = 95;
    private static final int USER_TODAY_DATA_SUCCESS = 96;
    private static final int USER_ACHIVE_DATA_ID_FAIL = 97;
    private static final int USER_ACHIVE_DATA_FAIL = 98;
    private static final int USER_ACHIVE_DATA_SUCCESS = 99;

    /**
     * Result of the exercise upload; both failure kinds of the save reply map to
     * EX_DATA_SAVE_FAIL.
     */
    private static final int EX_DATA_SAVE_FAIL = 87;
    private static final int EX_DATA_SAVE_SUCCESS = 88;

    private static final int SUCCESS_REMOVE_MODULE = 90;
    /**
     * Carries the string "REMOVE" or "+ADD" in msg.obj; the handler writes it onto the add button
     * as text.
     */
    private static final int MODULE_INFO_REFRESH = 92;
    private static final int SHOW_CYCLE_MAX_LVL = 89;
    private static final int FAILED_USER_WEIGHT = 85;
    private static final int SUCCESS_USER_WEIGHT = 86;
    /**
     * msg.obj holds the progress text, or null to dismiss the progress dialog.
     */
    private static final int SHOW_PROGRESS_DIALOG = 999;
    /**
     * msg.obj holds the ArrayList<String> of keywords built in successReceiveKeyword.
     */
    private static final int YOUTUBE_KEYWORD = 84;
    /**
     * Posted 1500 ms after the firmware check, whichever branch that check takes.
     */
    private static final int SEND_MODULE_INIT = 83;


    //==============================================================================================
    //Other
    private Calendar mCalendar;
    /**
     * Month label in year-month form with a two-digit month. It is sent with the monthly request
     * and compared with the current month to stop navigation past it.
     */
    private String mDate_Month;

    /**
     * Created in init before any method posts to it; every code in this class is handled in
     * handlerMessage.
     */
    private WeakRefHandler mHandler;
    /**
     * The last sensor row read from the DB, or a placeholder whose name is "Add machine" when the
     * table is empty. getModuleInfoFromDB sets it and the MODULE_INFO_REFRESH handler reads it.
     */
    private ExerciseData mPairedSensor;
    /**
     * Elapsed session time as HH:mm:ss, rebuilt on each TIMER tick and saved by dataCal.
     */
    private String strTime;
    /**
     * Seconds since the TIMER loop began. It grows by one per tick and is reset to 0 by stopTimer.
     */
    private int mainTime = 0;


    /**
     * The application object that holds the shared user data, settings, paired-sensor state and
     * the current exercise view.
     */
    private IxveRelRowingPopApplication mAppData;

    //UI
    private BLEManager mBleManager;


    /**
     * Filled from user data when the achievement reply succeeds.
     */
    private TextView mTvAchiveDay;
    private TextView mTvLevel;
    private TextView mTvPoint;
    private TextView mTvUserID;
    private TextView mTvMonthDate;
    /**
     * Today's minutes, kcal and strokes, filled when the today-record reply succeeds.
     */
    private TextView mTvTodayTime;
    private TextView mTvTodayKcal;
    private TextView mTvTodayStrokes;

    private LinearLayout mLLSensor;
    private LinearLayout mLlSensorMore;
    private LinearLayout mLlExerLevel;

    private TextView mTvRpmWatts;
    private TextView mTvRpmWatts_vr1;
    private TextView mTvRpmWatts_vr2;
    private TextView mTvSensorName;
    private TextView mTvType;

    /**
     * Goal stars, filled in by todayProgressBarReflash in steps of 20 percent.
     */
    private ImageView mIvStar1;
    private ImageView mIvStar2;
    private ImageView mIvStar3;
    private ImageView mIvStar4;
    private ImageView mIvStar5;
    private ProgressBar mPbGoalPercent;
    private TextView mTvGoalPercent;
    /**
     * Hidden by clearDBModule when the sensor is removed.
     */
    private ImageView mIvBattery;

    //DIALOG
    private addSensorDialogView mAddDialogView;
    /**
     * Dimming layer behind dialogs; setDialogBG toggles it, and the dialogs clear it when they
     * close.
     */
    private ImageView mIvDialogBg;
    private DrawerDialogView mDrawerDialogView;
    private LoadingDialogView mLoadingDialogView;
    private BasicDialogView mBasicDialogView;
    private KgSettingDialogView mKgSettingDialogView;

    /**
     * Created lazily by showDialogProgressDialog the first time it is given a non-null message.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The connection watchdog. It is created once and restarted from full time on each
     * startWaitingForState call.
     */
    private CountDownTimer mWaitingForState;
    /**
     * Set to true only in checkFirmVersion for firmware 1.33 or later. No code in the class sets
     * it back, so it stays true for the life of the activity.
     */
    private boolean canReadBattery = false;

    //==============================================================================================
    //BLE DATA
    private int CONNECT_STATE = 1;

    /**
     * Connection stages in the order the watchdog knows them. setModuleState records the current
     * stage, and the watchdog turns the stage that is current at expiry into the matching failure
     * message.
     */
    public static final int CONNECT_STATE_SEARCH = 1;
    public static final int CONNECT_STATE_SERVICE = 2;
    public static final int CONNECT_STATE_INIT = 3;
    public static final int CONNECT_STATE_TYPE = 4;
    public static final int CONNECT_STATE_GYRO = 5;
    public static final int CONNECT_STATE_ACC = 6;


    //Broadcaste Receiver
    private ServiceBroadCastReceiver mReceiver;
    //레벨타입
    private int mCycleMaxLevel;
    /**
     * Set back to 1 in startPopService. Together with mCycleMaxLevel it gives mCycleLvlForCal.
     */
    private int mCycleCurrentLevel = 1;
    /**
     * Computed once per session in startTimer. It is passed to calWatt and stored in each
     * RPMLevelData.
     */
    private int mCycleLvlForCal;

    //==============================================================================================
    //Lifecycle


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API level 26 exactly, the requested orientation is dropped, so the portrait lock in
        // onCreate has no effect there. Every other level passes the request on.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * init must run before findView, because findView builds dialogs from mAppData.
     * getModuleInfoFromDB needs the DB controller and the handler that init creates. The
     * achievement request at the end starts the chain of achievement, today and month replies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("RowingPop", "onCreate() Called!!"); //시작1  onCreate()
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_exercise);
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        init();
        findView(); //뷰 찾아오기
        getModuleInfoFromDB();  //모듈 정보를 DB에서 가져오기
        registBroadCastReceiverIntentFillter();
        // Its reply comes back through serverResultDataProcess. On success,
        // USER_ACHIVE_DATA_SUCCESS then requests today's record.
        new HttpExerciseAchivePostThread(mAppData, this, mAppData.getUserData("user_id")).start();
    }

    /**
     * Called from every onResume. The service is stopped and the timer halted before the upload,
     * so the upload sees a finished session; the BLE link is dropped last.
     */
    private void stopEx() {
        Log.e("RowingPop", "stopEx() called!!");
        stopPopupService(); //SERVICE멈추기
        stopTimer(); //타이머 정지
        saveExDataToServer();//서버에 운동기록 저장
        mBleManager.disconnectBLE(1); //블루투스와 연결 해제
    }

    /**
     * Does nothing when no exercise data has been counted. The duration sent is the stroke-based
     * totalTime in whole seconds, so 125400 ms is sent as 125. The reply arrives as the save URL
     * in serverResultDataProcess.
     */
    public void saveExDataToServer() {
        if (mAppData.getExCount() > 0) {
            JSONObject exDataJson = mExDataManager.getExDataJsonObject(); //Json으로 저장된 운동데이터 가져오기
            Log.e("RowingPop", "exDataJson : " + exDataJson.toString()); //json확인
            // Each handlerMessage call dismisses this loading dialog first, so the save reply's
            // message closes it.
            loadingDialogViewSetting(); // dialog를 띄우고

            //운동기록을 서버에 추가 하기 위해서 필요한 시간은 (totalTime / 1000)에 넣음
            new HttpsExSavePostThread(mAppData, this, mAppData.getUserData("user_id"), exDataJson.toString(),
                    (int) (totalTime / 1000)).start();
        }
    }

    /**
     * Wires the activity to the shared application object and creates one BLEManager per activity
     * instance, which is also published to the app. If BLE is unsupported, finish() is called, but
     * the method does not return, so the rest of the setup still runs.
     */
    private void init() {
        //초기화 해줌.
        mAppData = (IxveRelRowingPopApplication) getApplication();
        mAppData.setMainActivity(this);
        mHandler = new WeakRefHandler(this);
        mDataController = DataController.getDataController(getApplicationContext());
        if (mBleManager == null) {
            mBleManager = new BLEManager(mAppData, this);
            mAppData.setBLEManager(mBleManager);
        }

        if (!mBleManager.checkEnableBLE()) {
            Toast.makeText(this, "BLE is not supported.", Toast.LENGTH_SHORT).show();
            finish();
        }
        mExDataManager = new ExDataManager(mAppData, mDataController);
        // Read again in startPopService, so a change made in the level dialog applies from the
        // next session.
        mCycleMaxLevel = mAppData.getCycleMaxLevel();
    }

    /**
     * Stroke tracking for rcvCount: the highest of the last three counts, the count at the
     * previous change, and the times of the previous and current changes in epoch milliseconds.
     */
    private int mCount;
    private int mPreCount;//이전 시작점의 시점
    private long mPreTime;
    private long mCurTime;

    /**
     * Binds views and listeners, builds the drawer, basic and weight dialogs, sets the month label
     * and chart, and shows the first-run tutorial. It must run after init, because it uses
     * mAppData.
     */
    private void findView() {
        findViewById(R.id.ibtn_sensor_add).setOnClickListener(mClick);

        findViewById(R.id.ibtn_exer_start).setOnClickListener(mClick); //시작버튼
        findViewById(R.id.ll_module_btn).setOnClickListener(mClick); //모듈 버튼

        //Drawer 초기화
        mDrawerDialogView = new DrawerDialogView(this, mAppData);

        //SENSOR 초기화
        mTvSensorName = (TextView) findViewById(R.id.tv_sensor_name);

        mIvDialogBg = (ImageView) findViewById(R.id.iv_dialog_black_bg); //dialog 왔다갔다.

        findViewById(R.id.ibtn_drawer_layout).setOnClickListener(mClick);

        mLLSensor = (LinearLayout) findViewById(R.id.ll_module_btn);
        mLLSensor.setOnClickListener(mClick);

        mLlSensorMore = (LinearLayout) findViewById(R.id.ll_sensor_setting_btn);
        // The options popup hides on any touch inside it and consumes the touch, so its child
        // buttons rely on their own click listeners.
        mLlSensorMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) { //메인에 아무데나 손가락 터치 하면 사라짐
                mLlSensorMore.setVisibility(View.GONE);
                return true;
            }
        });
        findViewById(R.id.ibtn_sensor_setting_page).setOnClickListener(mClick); //센서 설정하는 페이지 이동
        findViewById(R.id.ibtn_sensor_delete).setOnClickListener(mClick); //센서 삭제.

        //USER 초기화
        mTvAchiveDay = (TextView) findViewById(R.id.tv_days_achived);
        mTvLevel = (TextView) findViewById(R.id.tv_exer_level);
        mTvPoint = (TextView) findViewById(R.id.tv_user_point);
        mTvUserID = (TextView) findViewById(R.id.tv_user_name);

        mTvMonthDate = (TextView) findViewById(R.id.tv_month);
        // Starts at the current time. The month buttons move it one month at a time and rebuild
        // mDate_Month from it, keeping the two in step.
        mCalendar = Calendar.getInstance();
        findViewById(R.id.ibtn_before_month).setOnClickListener(mGraphListener);
        findViewById(R.id.ibtn_next_month).setOnClickListener(mGraphListener);

        mTvTodayTime = (TextView) findViewById(R.id.tv_time_view);
        mTvTodayKcal = (TextView) findViewById(R.id.tv_record_total_kcal);
        mTvTodayStrokes = (TextView) findViewById(R.id.tv_record_total_strokes);
        findViewById(R.id.ll_exer_level_btn).setOnClickListener(mClick);

        mLlExerLevel = (LinearLayout) findViewById(R.id.ll_exer_level_layout);

        findViewById(R.id.ll_point).setOnClickListener(mClick);
        mIvStar1 = (ImageView) findViewById(R.id.iv_star_1);
        mIvStar2 = (ImageView) findViewById(R.id.iv_star_2);
        mIvStar3 = (ImageView) findViewById(R.id.iv_star_3);
        mIvStar4 = (ImageView) findViewById(R.id.iv_star_4);
        mIvStar5 = (ImageView) findViewById(R.id.iv_star_5);
        mPbGoalPercent = (ProgressBar) findViewById(R.id.progress_goal_percent);
        mTvGoalPercent = (TextView) findViewById(R.id.tv_percent_text);

        mIvBattery = (ImageView) findViewById(R.id.iv_sensor_battery);

        mDate_Month = monthGetDate();
        mTvMonthDate.setText(mDate_Month);

        mMainChart = (LineChart) findViewById(R.id.main_chart);
        findViewById(R.id.v_graph_b_btn).setOnClickListener(mClick);

        // Configures the chart once. setData later sets only the data and the axis maxima.
        initMainChart();


        mBasicDialogView = new BasicDialogView(this, mAppData);
        mKgSettingDialogView = new KgSettingDialogView(this, mAppData);
        // On first run, the single-image tutorial is shown and one tap hides it; afterwards the
        // instruction image starts hidden.
        if (mAppData.isFirstRunning()) {
            showTutorial(false);

        } else {
            findViewById(R.id.iv_instruction).setVisibility(View.GONE);
        }

    }

    /**
     * registerReceiver with a null receiver returns the sticky battery broadcast. The result is
     * level divided by scale, so 45 of 100 gives 0.45. If both extras are missing, -1/-1 gives
     * 1.0.
     */
    private float getBatteryInfo() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return (float) level / (float) scale;
    }

    /**
     * Parses the first four characters as a number, so "1.35b" gives 1.35. A shorter string throws
     * StringIndexOutOfBoundsException, and non-numeric text throws NumberFormatException. From
     * 1.33 up, the battery is read and measurement starts 500 ms later; below that, measurement
     * starts at once.
     */
    public void checkFirmVersion(String ver) {
        float versionFloat = Float.parseFloat(ver.substring(0, 4));
        Log.e("RowingPop", "version : " + versionFloat);
        if (versionFloat >= 1.33f) {
            canReadBattery = true;
        } else {
            Log.e("RowingPop", "Firm version else case");
        }

        if (canReadBattery) {
            mBleManager.readBatteryInfo();
            mHandler.sendEmptyMessageDelayed(START_MEASUREMENT, 500);
        } else {
            mHandler.sendEmptyMessage(START_MEASUREMENT);

        }
        // Module init is queued 1500 ms ahead in both branches, so it follows the measurement
        // start.
        mHandler.sendEmptyMessageDelayed(SEND_MODULE_INIT, 1500);


    }




    //==================================================================================================

    private void initMainChart() {

        // Touch is turned off, so the chart is display-only. The left axis, in holo blue, carries
        // minutes and the right, in red, carries kcal. Both start at zero, and their maxima are
        // set per month in setData.
        mMainChart.setOnChartValueSelectedListener(this);
        mMainChart.setTouchEnabled(false);

        mMainChart.setDragDecelerationFrictionCoef(0.9f);
        mMainChart.setDragEnabled(false);

        mMainChart.setScaleEnabled(false);
        mMainChart.setDrawGridBackground(false);
        mMainChart.setHighlightPerDragEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mMainChart.setPinchZoom(false);

        mMainChart.setBackgroundColor(Color.WHITE);

        // A 300 ms left-to-right reveal; setData runs the same animation on each redraw.
        mMainChart.animateX(300);

        mMainChart.getDescription().setEnabled(false);
        Legend l = mMainChart.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLACK);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis xAxis = mMainChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mMainChart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setGranularityEnabled(true);



        YAxis rightAxis = mMainChart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        rightAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(true);
        rightAxis.setGranularityEnabled(false);
    }

    /**
     * Entries use the list index as x, not the day, so with records for days 3, 7 and 12 the x
     * labels read 1, 2, 3. Axis tops are padded: a longest day of 42 minutes gives a left maximum
     * of 57, and 120 kcal gives a right maximum of 170. An empty month gives maxima of 15 and 50
     * and no points.
     */
    public void setData() {

        int dataRange = mMonthData.size();
        ArrayList<Entry> timeVals = new ArrayList<>();
        ArrayList<Entry> kcalVals = new ArrayList<>();
        int maxTime = 0;
        int maxkcal = 0;
        for (int i = 0; i < dataRange; i++) {
            int time = mMonthData.get(i).getmMinute();
            int kcal = mMonthData.get(i).getmKcall();
            timeVals.add(new Entry(i, time));
            kcalVals.add(new Entry(i, kcal));
            if (maxTime < time) {
                maxTime = time;
            }
            if (maxkcal < kcal) {
                maxkcal = kcal;
            }
        }

        YAxis leftAxis = mMainChart.getAxisLeft();
        maxTime += 15;
        leftAxis.setAxisMaximum(maxTime);
        YAxis rightAxis = mMainChart.getAxisRight();
        maxkcal += 50;
        rightAxis.setAxisMaximum(maxkcal);

        XAxis xAxis = mMainChart.getXAxis();
        final ArrayList<String> timeTxtArray = new ArrayList<String>();
        // Builds one label per record, with the label one more than its index.
        for (int i = 0; dataRange > i; i++) {
            timeTxtArray.add(i + 1 + "");
        }
        Log.e("RowingPop", "timeTxtArray : " + timeTxtArray.size());

        // The formatter returns an empty label for any axis value at or past the record count, so
        // ticks beyond the data stay blank.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                if ((int) value >= dataRange) {
                    return "";
                } else {
                    return timeTxtArray.get(((int) value));
                }
            }
        });

        // On later calls, the two sets made on the first call are refilled in place, and both the
        // data and the chart are told it changed. On the first call, new sets are created.
        if (mMainChart.getData() != null &&
                mMainChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mMainChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) mMainChart.getData().getDataSetByIndex(1);
            set1.setValues(timeVals);
            set2.setValues(kcalVals);
            mMainChart.getData().notifyDataChanged();
            mMainChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(timeVals, "Minute");

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setLineWidth(2f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);

            LineDataSet set2 = new LineDataSet(kcalVals, "Kcal");

            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set2.setColor(Color.RED);
            set2.setLineWidth(2f);
            set2.setFillAlpha(65);
            set2.setFillColor(Color.RED);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setDrawCircleHole(false);

            // create a data object with the data sets
            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            // set data
            mMainChart.setData(data);
        }

        // Circles and value labels are switched off on every set, whichever branch ran.
        for (ILineDataSet set : mMainChart.getData().getDataSets()) {
            LineDataSet lineDataSet = (LineDataSet) set;
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawValues(false);
        }

        if (mMainChart.getData() != null) {
            mMainChart.getData().setHighlightEnabled(false);
        }
        // redraw
        mMainChart.animateX(300);
        mMainChart.invalidate();
    }

    /**
     * The current month as year-month text in the default locale. It is the upper bound that the
     * next-month button checks mDate_Month against.
     */
    private String monthGetDate() {
        long now = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(new Date(now));
    }


    /**
     * Registers ServiceBroadCastReceiver for the app's own broadcast action. A duplicate
     * registration throws IllegalArgumentException, which is only logged. onDestroy unregisters
     * it.
     */
    private void registBroadCastReceiverIntentFillter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ixverel.mtome.com.ixverel_rowing_pop"); //Service와 통신을 위한 Broadcaste Receiver등록

        mReceiver = new ServiceBroadCastReceiver();
        try {
            registerReceiver(mReceiver, intentFilter);
        } catch (IllegalArgumentException e) {
            Log.e("RowingPop", "Already regi Receiver!!"); //시작2 리시버 등록
        }
    }


    //=============================================================================
    //
    //                      Core Method : TODO Start
    //
    //=============================================================================

    private void stopPopupService() {
        // Clearing the intent makes repeated calls no-ops and lets startPopService build a fresh
        // one.
        if (mAlwaysOnTopService != null) {
            stopService(mAlwaysOnTopService);
            mAlwaysOnTopService = null;
        }
    }

    /**
     * Computes the level value once for the session from the maximum and current level, then posts
     * the first TIMER message with no delay.
     */
    private void startTimer() {
        mCycleLvlForCal = CycleLevelInterface.getLevel(mCycleMaxLevel, mCycleCurrentLevel);
        mHandler.sendEmptyMessage(TIMER); //타이머시작
    }

    /**
     * Removing the pending TIMER message breaks the self-reposting loop; the second counter
     * restarts at 0.
     */
    private void stopTimer() {
        mHandler.removeMessages(TIMER);
        mainTime = 0;
    }

    /**
     * Deletes the sensor rows and reloads. The reload finds none, so the placeholder sensor and
     * "+ADD" are posted after the removal toast, and the battery icon is hidden.
     */
    public void clearDBModule() {
        mDataController.deleteSensorData();
        mHandler.sendEmptyMessage(SUCCESS_REMOVE_MODULE);
        getModuleInfoFromDB();
        mIvBattery.setVisibility(View.INVISIBLE);
    }


    /**
     * Binds BluetoothLeService with BIND_AUTO_CREATE through the manager's ServiceConnection,
     * logging any exception. It then registers the GATT receiver only when
     * PendingIntent.getBroadcast with FLAG_NO_CREATE finds no matching intent.
     * makeGattUpdateIntentFilter catches a repeat registration itself.
     */
    private void readyBLEservice() {

        try {
            Boolean binded = bindService(new Intent(this, BluetoothLeService.class),
                    mBleManager.mServiceConnection, BIND_AUTO_CREATE);
            Log.e("RowingPop99", "Start Click - Bind ServiceConnection result : " + binded);
        } catch (IllegalArgumentException e) {

            Log.e("RowingPop99", "Start Click - Already Binded Service(onResume)!! IllegalArgumentException e : " + e);
        } catch (Exception e) {
            Log.e("RowingPop99", "Start Click - Already Binded Service(onResume)!! Exception e : " + e);
        }
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this,
                    mBleManager.mGattUpdateReceiver.getClass()), PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent == null)
                makeGattUpdateIntentFilter();
        } catch (IllegalArgumentException e) {
            Log.e("RowingPop2", "Already Regi RCV(onResume)!! IllegalArgumentException e : " + e);
        } catch (Exception e) {
            Log.e("RowingPop2", "Already Regi RCV(onResume)!! Exception e : " + e);
        }
    }

    /**
     * Read by unregiGATTReceiver; startPopService sets it to true for a session.
     */
    public void setRunningState(boolean onOff) {
        isStartRunning = onOff;
    }

    /**
     * Tears down only while no session runs and sensor-setting mode is off. The receiver and the
     * binding each sit in their own try, so a failure in one does not skip the other. Clearing the
     * manager's service reference keeps later BLE calls from using an unbound service.
     */
    public void unregiGATTReceiver() {
        if (!isStartRunning && !mAppData.getSensorSettingMode()) {
            try {
                Log.e("RowingPop", "리시버 제거!!");
                unregisterReceiver(mBleManager.mGattUpdateReceiver); //GATT리시버 없애주고
            } catch (IllegalArgumentException e) {
                Log.e("RowingPop", "Already Removed Unity Receiver!!");
            } catch (Exception e) {
                Log.e("RowingPop", "Already Removed Unity Receiver!! e : " + e);
            }

            try {
                Log.e("RowingPop", "Unbind Service mServiceConnection!!!");
                unbindService(mBleManager.mServiceConnection); //bind해줬던 SERVICE 제거
            } catch (IllegalArgumentException e) {
                Log.e("RowingPop", "Already Removed BLE Service!! IllegalArgumentException e : " + e);
            } catch (Exception e) {
                Log.e("RowingPop", "Already Removed BLE Service!! Exception e : " + e);
            }

            mBleManager.mBluetoothLeService = null;// 널포인터 방지
        }
    }

    /**
     * Runs on every resume, including the one right after onCreate. It ends any session (stopEx)
     * and then releases the BLE receiver and binding when unregiGATTReceiver allows it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("RowingPop", "onResume() Called!!"); //시작2  onResume()

        stopEx(); //운동끝내기
        unregiGATTReceiver(); // 리시버 없애기(스탑되기 때문에)


    }

    /**
     * Returns the most recently opened add-sensor dialog, or null if the module button has not
     * opened one yet.
     */
    public addSensorDialogView getAddDialogView() {
        return mAddDialogView;
    }

    private boolean isStartRunning = false;

    /**
     * Subscribes the BLE manager's receiver to its six actions: connection, disconnection, service
     * discovery, data, battery and firmware.
     */
    private void makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_CONNECTED.SENSOR");
        intentFilter.addAction("ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_DISCONNECTED.SENSOR");
        intentFilter.addAction("ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_GATT_SERVICES_DISCOVERED.SENSOR");
        intentFilter.addAction("ixverel.mtome.com.ixverel_rowing_pop.le.ACTION_DATA_AVAILABLE.SENSOR");
        intentFilter.addAction("ixverel.mtome.com.ixverel_rowing_pop.battery");
        intentFilter.addAction("ixverel.mtome.com.ixverel_rowing_pop.firm");

        try {
            Log.e("RowingPop2", "리시버 등록!!"); //시작3     gattUpdate리시버 등록
            registerReceiver(mBleManager.mGattUpdateReceiver, intentFilter);
        } catch (IllegalArgumentException e) {
            Log.e("RowingPop2", "Already Registed Unity Receiver!!");
        } catch (Exception e) {
            Log.e("RowingPop2", "Already Registed Unity Receiver!! e : " + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the popup service, applies the conditional GATT teardown, unregisters the receiver
     * from onCreate and halts the timer. finishService then repeats the GATT teardown without
     * checking the running or setting flags.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPopupService();

        unregiGATTReceiver(); //GATT리시버 해제
        unregisterReceiver(mReceiver); //서비스리시버 해제
        stopTimer(); //타이머 해제
        finishService(); //앤드서비스 호출
    }

    /**
     * After the overlay-permission screen, the activity finishes if drawing over other apps is
     * still not allowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(this)) { // SYSTEM_ALERT_WINDOW 권한 요청 후 허용 클릭시 true를 반환합니다.
                finish(); // 허용을 누르지 않았다면 프로세스종료
            }


        }
    }

    /**
     * Only the read-permission entry decides what follows: granted starts the manual download, and
     * denied shows a dialog with the need_write_permission text. The write-permission entry
     * changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_RESULT) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                Log.e("RowingPop", "grantResult : " + grantResult);
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                }
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        getManualFromURL();
                    } else {
                        //매뉴얼 실행X
                        new BasicDialogView(this, mAppData).setMessageDialogShow(false, true,
                                getString(R.string.need_write_permission));
                    }
                }
            }
        }
    }


    /**
     * Chooses the reply type by exact URL match. It tests the body for the substring "SUCCESS"
     * before parsing, stores the results in app data as strings and posts a handler message, so
     * every view update happens in handlerMessage.
     */
    public void serverResultDataProcess(String url, String json) {
        // Achievement reply: "data" holds JSON as a string and is parsed a second time. The error
        // code service_err_001 gives USER_ACHIVE_DATA_ID_FAIL; handlerMessage treats it the same
        // as the other failure.
        if (url.equals("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement")) { //성공시 성과 데이터들
            if (json.contains("SUCCESS")) {
                try {
                    JSONObject achive = new JSONObject(json);
                    JSONObject achiveValue = new JSONObject(achive.getString("data"));

                    mAppData.setUserData("user_point", achiveValue.getString("point"));
                    mAppData.setUserData("user_achivement", achiveValue.getString("achivement"));

                    mHandler.sendEmptyMessage(USER_ACHIVE_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(USER_ACHIVE_DATA_FAIL);
                }
            } else if (json.contains("service_err_001")) {
                mHandler.sendEmptyMessage(USER_ACHIVE_DATA_ID_FAIL);
            } else {
                mHandler.sendEmptyMessage(USER_ACHIVE_DATA_FAIL);
            }
        } else if (url.equals("https://www.server.example:3743/vr_rowing_pop/today_Exercise_Record")) { //오늘 운동기록
            if (json.contains("SUCCESS")) {
                try {
                    JSONObject data = new JSONObject(json);
                    JSONObject todayInfo = new JSONObject(data.getString("data"));
                    mAppData.setUserData("user_today_duration", todayInfo.getString("duration"));
                    mAppData.setUserData("user_today_work", todayInfo.getString("work"));
                    mAppData.setUserData("user_today_time", todayInfo.getString("time"));
                    mAppData.setUserData("user_today_count", todayInfo.getString("count"));

                    // Parses the same body again to read "goal_data"; the parse failure path is
                    // the same JSONException as above.
                    JSONObject data2 = new JSONObject(json);
                    JSONObject todayGoalInfo = new JSONObject(data2.getString("goal_data"));
                    Iterator<String> keys = todayGoalInfo.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject goalData = new JSONObject(todayGoalInfo.getString(key));
                        mAppData.setExerciseLevelCount(key, goalData.getString("ex_count"));
                    }

                    mHandler.sendEmptyMessage(USER_TODAY_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(USER_TODAY_DATA_FAIL);
                }
            } else {
                mHandler.sendEmptyMessage(USER_TODAY_DATA_FAIL);
            }
        } else if (url.equals("https://www.server.example:3743/vr_rowing_pop/exercise_Monthly_Record")) { //월간 운동기록
            // Replaced before the success test, so a failed reply leaves an empty list behind.
            mMonthData = new ArrayList<>();
            if (json.contains("SUCCESS")) {
                try {
                    JSONObject data = new JSONObject(json);
                    JSONObject monthInfo = new JSONObject(data.getString("data"));
                    Iterator<String> keys = monthInfo.keys();
                    // user_weight must be numeric text. A NumberFormatException is not caught by
                    // the JSONException handler below.
                    float weight = Float.parseFloat(mAppData.getUserData("user_weight"));

                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject dataValue = new JSONObject(monthInfo.getString(key));
                        int time = dataValue.getInt("time");
                        int strokes = dataValue.getInt("count");

                        Log.e("RowingPop", "weight : " + weight);
                        // Each key is a day number. For weight 70, 500 strokes and 1830 s: kcal =
                        // (int)(0.7 × 0.466 × 500) = 163, minutes = 1830 / 60 = 30, order = the
                        // key. A non-integer key throws NumberFormatException.
                        mMonthData.add(new RecordData((int) ((weight / 100) * 0.466 * strokes), time / 60, Integer.parseInt(key)));


                        // Orders records by ascending day. The sort runs after each insert, and
                        // the final order is the same as sorting once.
                        Comparator<RecordData> cmp = new Comparator<RecordData>() {
                            public int compare(RecordData RD1, RecordData RD2) {
                                if (RD1.getmOrder() < RD2.getmOrder()) {
                                    return -1;
                                } else if (RD1.getmOrder() > RD2.getmOrder()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        };

                        Collections.sort(mMonthData, cmp);//sort하고

                    }
                    mHandler.sendEmptyMessage(USER_MONTH_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(USER_MONTH_DATA_FAIL);
                }
            } else {
                mHandler.sendEmptyMessage(USER_MONTH_DATA_FAIL);
            }
        } else if (url.equals("https://www.server.example:3743/vr_rowing_pop/exercise_Save")) {
            if (json.contains("SUCCESS")) {
                mHandler.sendEmptyMessage(EX_DATA_SAVE_SUCCESS);
            } else if (json.contains("service_err_001")) {
                mHandler.sendEmptyMessage(EX_DATA_SAVE_FAIL);
            } else {
                mHandler.sendEmptyMessage(EX_DATA_SAVE_FAIL);
            }
        }
    }
    //=============================================================================
    //
    //                      Core Method : TODO End
    //
    //=============================================================================

    //=============================================================================
    //
    //                      UI Method : TODO Start
    //
    //=============================================================================


    public void viewClickDrawer(int whatClick) {
        // The drawer closes before any item acts. Items 1, 2, 3, 6, 7, 8 and 9 each act; any other
        // value only closes the drawer.
        mDrawerDialogView.dismiss();
        Intent intent;

        switch (whatClick) {
            case 1:
                //챌린지
                Toast.makeText(this, getString(R.string.comming_soon), Toast.LENGTH_LONG).show();
                break;
            case 2:
                //기록보기
                intent = new Intent(this, IxveRelRecordViewActivity.class);
                intent.putExtra("WHAT", "record");
                startActivity(intent);
                break;
            case 3:
                //랭킹보기
                startActivity(new Intent(this, IxveRelRankingViewActivity.class));
                break;
            case 6:
                showTutorial(true); //Tutorial버튼 눌렀을때
                break;
            case 7:
                // Reads the app's versionName from its own package info; a NameNotFoundException
                // is only printed.
                try {
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    mBasicDialogView.setMessageDialogShow(false, false, "Version " + version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            case 8:
                showCycleMaxLvlDialog();
                break;
            case 9:
                checkWritePermission();
                break;
        }
    }

    /**
     * If either storage permission is missing, both are requested and the result returns through
     * onRequestPermissionsResult. With both already held, the manual starts at once.
     */
    private void checkWritePermission() {

        boolean hasWritePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasReadPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        Log.e("RowingPop", "W P : " + hasWritePermission + " / R P : " + hasReadPermission);
        if (!hasWritePermission || !hasReadPermission) { // 권한을 얻지 못했을때
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_WRITE_RESULT);//저장권한을 요청하고
        } else {
            getManualFromURL();// 매뉴얼들어감
        }
    }

    /**
     * A language of "ko" picks the Korean manual, and any other value picks the English one. The
     * ManualDownload object is created and not kept.
     */
    private void getManualFromURL(){
        if(mAppData.getLanguage().equals("ko")){
            new ManualDownload(this, "https://www.vendor.example:4000/MSensor/360sensor_KR.pdf");
        }else{
            new ManualDownload(this, "https://www.vendor.example:4000/MSensor/360sensor_EN.pdf");
        }
    }

    /**
     * The next tutorial page number, 1 to 5. Page 5 hides the image and resets it to 1.
     */
    private int popInstCnt = 1;

    /**
     * Shows the instruction image. With allTouch false (first run) a tap hides it; with true
     * (drawer item 6) a tap moves on to the four-page tutorial.
     */
    public void showTutorial(boolean allTouch) {
        findViewById(R.id.iv_instruction).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_instruction)).setImageResource(R.mipmap.instruction_rowing);
        findViewById(R.id.iv_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allTouch) {
                    showPopupWindowTutorial();
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts at page 1 and replaces the click listener. Taps raise popInstCnt to swap in pages 2
     * to 4, and the fifth tap hides the view and resets the counter. The start button also shows
     * this tutorial in place of starting.
     */
    public void showPopupWindowTutorial() {
        findViewById(R.id.iv_instruction).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_instruction)).setImageResource(R.mipmap.rowing_pop_ins_1);
        findViewById(R.id.iv_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popInstCnt++;
                switch (popInstCnt) {
                    case 2:
                        ((ImageView) v).setImageResource(R.mipmap.rowing_pop_ins_2);
                        break;
                    case 3:
                        ((ImageView) v).setImageResource(R.mipmap.rowing_pop_ins_3);
                        break;
                    case 4:
                        ((ImageView) v).setImageResource(R.mipmap.rowing_pop_ins_4);
                        break;
                    case 5:
                        v.setVisibility(View.GONE);
                        popInstCnt = 1;
                        break;
                }
            }
        });
    }

    /**
     * Dialogs call this with true when they open and with false when they close.
     */
    public void setDialogBG(boolean onOff) {
        mIvDialogBg.setVisibility(onOff ? View.VISIBLE : View.GONE);
    }


    /**
     * Unconditional form of unregiGATTReceiver's teardown, used from onDestroy. Each step is
     * caught separately, and the service reference is cleared afterwards.
     */
    private void finishService() {
        try {
            unregisterReceiver(mBleManager.mGattUpdateReceiver); //GATT리시버 해제
        } catch (IllegalArgumentException e) {
            Log.e("RowingPop2", "Already Registed Unity Receiver(onDestroy)!! IllegalArgumentException e : " + e);
        } catch (Exception e) {
            Log.e("RowingPop2", "Already Registed Unity Receiver(onDestroy)!! Exception e : " + e);
        }

        try {
            unbindService(mBleManager.mServiceConnection); //서비스 unbind
        } catch (IllegalArgumentException e) {
            Log.e("RowingPop2", "Already Registed Unity Receiver(onDestroy)!! IllegalArgumentException e : " + e);
        } catch (Exception e) {
            Log.e("RowingPop2", "Already Registed Unity Receiver(onDestroy)!! Exception e : " + e);
        }
        mBleManager.mBluetoothLeService = null;// 널포인터 방지
    }

    //=============================================================================
    //
    //                      UI Method : TODO End
    //
    //=============================================================================
    //=============================================================================
    //
    //                      inner CID : TODO Start
    //
    //=============================================================================

    public void showCycleMaxLvlDialog() {
        // Posts rather than building the dialog directly; the SHOW_CYCLE_MAX_LVL case in
        // handlerMessage dims the screen and shows a new level dialog.
        mHandler.sendEmptyMessage(SHOW_CYCLE_MAX_LVL);
    }

    /**
     * Dialog for the maximum cycle level. The SeekBar is zero-based and the level is one more, so
     * a stored 5 puts the bar at 4. OK saves the level and reloads module info; cancel only
     * closes.
     */
    private class lvlSettingDialogView extends Dialog {
        IxveRelRowingPopApplication mAppData;
        TextView tvSettingNumber;
        int lvlProgress;
        DataController mDataController;

        public lvlSettingDialogView(@NonNull Context context, IxveRelRowingPopApplication appData, DataController dataController) {
            super(context);
            this.mAppData = appData;
            this.mDataController = dataController;
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.view_dialog_cycle_lvl_setting);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            Window window = getWindow();
            params.copyFrom(window.getAttributes());

            // Integer division runs before the multiply, so a 1080-pixel width gives 10 × 85 =
            // 850, not 918.
            params.width = (mAppData.getDeviceDisplayWidth(this) / 100) * 85;
            params.height = (mAppData.getDeviceDisplayHeight(this) / 100) * 50;

            window.setAttributes(params);

            lvlProgress = mAppData.getCycleMaxLevel();
            tvSettingNumber = (TextView) findViewById(R.id.tv_setting_cycle_lvl_value);
            ImageButton cancel = (ImageButton) findViewById(R.id.ibtn_dialog_view_cancel);
            cancel.setOnClickListener(mClick);

            ImageButton okBtn = (ImageButton) findViewById(R.id.ibtn_dialog_view_ok);
            okBtn.setOnClickListener(mClick);

            SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_lvl_setting);
            // Converts the one-based level to the zero-based bar position.
            seekBar.setProgress(lvlProgress - 1);
            tvSettingNumber.setText(getString(R.string.setting_value) + lvlProgress);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Keeps lvlProgress one-based for the label and for saving.
                    lvlProgress = progress + 1;
                    tvSettingNumber.setText(getString(R.string.setting_value) + lvlProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }


        /**
         * Both buttons clear the dim background before the switch, so it is lifted whichever
         * button closes the dialog.
         */
        private View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppData.getMainActivity().setDialogBG(false);
                switch (view.getId()) {
                    case R.id.ibtn_dialog_view_cancel:
                        dismiss();
                        break;

                    case R.id.ibtn_dialog_view_ok:
                        // Saves to app data; startPopService reads it at the next session start.
                        mAppData.setCycleMaxLevel(lvlProgress);
                        dismiss();
                        // Reloads module info, which reposts MODULE_INFO_REFRESH, then confirms
                        // with a toast on the main activity.
                        getModuleInfoFromDB();
                        Toast.makeText(mAppData.getMainActivity(), getString(R.string.success_save), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long backPressedTime = 0;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private final long FINISH_INTERVAL_TIME = 2000;

    /**
     * The first press shows a toast and records its time. A second press within 2000 ms ends the
     * task and the process; presses at 0 and 1500 ms exit, while a press at 2500 ms shows the
     * toast again. The 0 <= test rejects negative intervals caused by a clock change.
     */
    @Override
    public void onBackPressed() {
        ((LinearLayout) findViewById(R.id.ll_exer_level_layout)).performClick();
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
            ActivityCompat.finishAffinity(this);
            System.exit(0);
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), getString(R.string.back_press_push_message), Toast.LENGTH_SHORT).show();
        }
    }


    //=============================================================================
    //
    //                      inner CID : TODO End
    //
    //=============================================================================
    //=============================================================================
    //
    //                      Button Click CID : TODO Start
    //
    //=============================================================================

    private LinearLayout.OnClickListener mGraphListener = new LinearLayout.OnClickListener() {
        // Month navigation for the chart. Each step moves mCalendar, rebuilds the year-month
        // label, updates the view and requests that month's records.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ibtn_before_month:
                    mCalendar.add(Calendar.MONTH, -1);
                    int month_ = mCalendar.get(Calendar.MONTH);
                    // Calendar months are zero-based, so a value of 2 becomes "03" and 11 becomes
                    // "12". Only 0 to 8 get the leading zero.
                    String formatChanged = (month_ >= 0 && month_ < 9) ? "0" + Integer.toString(month_ + 1) : Integer.toString(month_ + 1);
                    mDate_Month = mCalendar.get(Calendar.YEAR) + "-" + formatChanged;
                    mTvMonthDate.setText(mDate_Month);

                    recordGetMonthDataStart();
                    break;
                case R.id.ibtn_next_month:
                    Log.d("RowingGraph", "date check : " + monthGetDate() + " // " + mDate_Month);
                    // Moving forward stops at the current month by comparing the two label
                    // strings.
                    if (monthGetDate().equals(mDate_Month)) {
                        Toast.makeText(MainActivity.this, getString(R.string.last_month), Toast.LENGTH_SHORT).show();
                    } else {
                        mCalendar.add(Calendar.MONTH, 1);
                        int month_next_ = mCalendar.get(Calendar.MONTH);

                        String next_formatChanged = (month_next_ >= 0 && month_next_ < 9) ? "0" + Integer.toString(month_next_ + 1) : Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
                        mDate_Month = mCalendar.get(Calendar.YEAR) + "-" + next_formatChanged;
                        mTvMonthDate.setText(mDate_Month);

                        recordGetMonthDataStart();
                    }
                    break;
            }
        }
    };


    /**
     * Shared click handler for the main screen's buttons, chosen by view id.
     */
    private LinearLayout.OnClickListener mClick = new LinearLayout.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ibtn_drawer_layout: //드로어 버튼
                    mDrawerDialogView.show();
                    break;
                // Setting mode keeps unregiGATTReceiver from tearing down the link, and it makes
                // rcvSuccessAccSend open SettingActivity in place of the popup service.
                case R.id.ibtn_sensor_setting_page: //설정로그 페이지
                    mLlSensorMore.setVisibility(View.GONE);
                    mAppData.setSensorSettingMode(true); //세팅모드 킴
                    readyBLEservice();// bind해서 블루투스와 붙이고

                    searchModule(); //모듈 찾지
                    break;
                // Only asks for confirmation here; the dialog shows the sensor_conn_out text.
                case R.id.ibtn_sensor_delete: //설정로그 삭제 버튼
                    mLlSensorMore.setVisibility(View.GONE);
                    setDialogBG(true); //dialogBG true가되어서 맨뒤에 깔리게 침
                    mBasicDialogView.setMessageDialogShow(true, false, getString(R.string.sensor_conn_out));
                    break;
                // user_weight must be integer text here; "0" opens the weight dialog. Otherwise
                // the running time is reset and the first-start tutorial may take this tap. If
                // not, the BLE service is bound and a paired sensor, power-saving off, battery
                // above 16 percent and Bluetooth are checked. The keyword request's reply then
                // continues in successReceiveKeyword.
                case R.id.ibtn_exer_start: //시작버튼
                    if (Integer.parseInt(mAppData.getUserData("user_weight")) == 0
                    ) {
                        mKgSettingDialogView.setMessage(getString(R.string.kg_seekbar) + " " + mAppData.getUserData("user_weight") + "kg");
                        mKgSettingDialogView.show();
                    } else {
                        timeReset();
                        if (mAppData.isFirstStartBtn()) {
                            //팝업 튜토리얼 실행
                            showPopupWindowTutorial();
                        } else {
                            //Start버튼 실행
                            readyBLEservice();// bind해서 블루투스와 붙이고

                            if (mAppData.hasPairedSensor()) {
                                boolean isPowerMode = isPowerSavingMode();
                                if(isPowerMode){
                                    mBasicDialogView.setMessageDialogShow(false, false, getString(R.string.power_saving_mode_warning));
                                }else {
                                    // getBatteryInfo returns a fraction, so 0.15 shows the
                                    // low-battery warning and 0.17 passes.
                                    if(getBatteryInfo() > 0.16f) {
                                        if (mBleManager.checkBluetooth()) {
                                            new HttpsKeywordPostThread(MainActivity.this, mAppData).start();
                                        }
                                    }else{
                                        mBasicDialogView.setMessageDialogShow(false, false, getString(R.string.low_battery_warning));
                                    }
                                }
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.need_first_sensor), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // With a paired sensor, the options popup is toggled. Without one, and with
                // Bluetooth ready, a new add dialog opens over the dim layer; its constructor also
                // sets add mode and starts a scan.
                case R.id.ll_module_btn: //sensor를 설정하는 창.
                    if (mAppData.hasPairedSensor()) {
                        if (mLlSensorMore.getVisibility() == View.VISIBLE) {
                            mLlSensorMore.setVisibility(View.GONE);
                        } else {
                            mLlSensorMore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mBleManager.checkBluetooth()) {
                            mAddDialogView = new addSensorDialogView(MainActivity.this, mAppData);  //센서더하는 view dialog
                            setDialogBG(true); //더하는 view가 나타나면 백그라운드를 씌운다.
                            mAddDialogView.show();
                            mBleManager.addBleDeviceStep(true);
                            mBleManager.scanDevice(null);
                        }
                    }
                    break;
                case R.id.v_graph_b_btn:
                    startActivity(new Intent(MainActivity.this, GraphActivity.class));
                    break;
                // Opens the goal-level popup, fills the five goal texts from the counts stored by
                // the today reply, and reinstalls the five level listeners each time. Choosing a
                // level stores it, updates the label and progress, and confirms. A touch on the
                // popup hides it.
                case R.id.ll_exer_level_btn:
                    if (mLlExerLevel.getVisibility() != View.VISIBLE) {
                        mLlExerLevel.setVisibility(View.VISIBLE);
                        mLlExerLevel.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                mLlExerLevel.setVisibility(View.GONE);

                                return true;
                            }
                        });
                        ((TextView) findViewById(R.id.tv_level_one_info)).setText(getString(R.string.goal) + mAppData.getExerciseLevelCount("1"));
                        ((TextView) findViewById(R.id.tv_level_two_info)).setText(getString(R.string.goal) + mAppData.getExerciseLevelCount("2"));
                        ((TextView) findViewById(R.id.tv_level_three_info)).setText(getString(R.string.goal) + mAppData.getExerciseLevelCount("3"));
                        ((TextView) findViewById(R.id.tv_level_four_info)).setText(getString(R.string.goal) + mAppData.getExerciseLevelCount("4"));
                        ((TextView) findViewById(R.id.tv_level_five_info)).setText(getString(R.string.goal) + mAppData.getExerciseLevelCount("5"));

                        ((TextView) findViewById(R.id.tv_select_lvl_1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);
                                mAppData.setUserExerciseLevel("1");
                                mTvLevel.setText("1");
                                todayProgressBarReflash();
                                mBasicDialogView.setMessageDialogShow(false, false, getString(R.string.change_level1));
                            }
                        });

                        ((TextView) findViewById(R.id.tv_select_lvl_2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);
                                mAppData.setUserExerciseLevel("2");
                                mTvLevel.setText("2");
                                todayProgressBarReflash();
                                mBasicDialogView.setMessageDialogShow(false, false, getString(R.string.change_level2));
                            }
                        });
                        ((TextView) findViewById(R.id.tv_select_lvl_3)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);
                                mAppData.setUserExerciseLevel("3");
                                mTvLevel.setText("3");
                                todayProgressBarReflash();
                                mBasicDialogView.setMessageDialogShow(false, false, getString(R.string.change_level3));
                            }
                        });
                        ((TextView) findViewById(R.id.tv_select_lvl_4)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);
                                mAppData.setUserExerciseLevel("4");
                                mTvLevel.setText("4");
                                todayProgressBarReflash();
                                mBasicDialogView.setMessageDialogShow(false, false, getString(R.string.change_level4));
                            }
                        });
                        ((TextView) findViewById(R.id.tv_select_lvl_5)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);
                                mAppData.setUserExerciseLevel("5");
                                mTvLevel.setText("5");
                                todayProgressBarReflash();
                                mBasicDialogView.setMessageDialogShow(false, false, getString(R.string.change_level5));
                            }
                        });
                    } else {
                        mLlExerLevel.setVisibility(View.GONE);
                    }
                    break;
                // Opens the record view in "point" mode; drawer item 2 opens the same activity in
                // "record" mode.
                case R.id.ll_point:
                    Intent rankingViewIntent = new Intent(MainActivity.this, IxveRelRecordViewActivity.class);
                    rankingViewIntent.putExtra("WHAT", "point");
                    startActivity(rankingViewIntent);
                    break;


            }
        }
    };

    /**
     * Add-sensor dialog. Found devices are filtered into a list. getAccDataFromServer fetches the
     * chosen sensor's calibration on a single-thread executor, and the reply returns through the
     * dialog's own handler, which stores the sensor or shows an error.
     */
    public class addSensorDialogView extends Dialog {
        private Context activityContext;
        private BLEManager mBleManager;
        private BasicDialogView mBasicDialogView;
        private ExecutorService mThreadExecutor;
        /**
         * Taken from the application context rather than the dialog's, for the UUID check and the
         * insert.
         */
        private DataController mDataController; //for hasUUID()


        private ListView mLvModuleList;
        private SensorAddListAdapter sensorAddListAdapter;
        private TextView mNotFound;
        private TextView mLoadingTxt;
        private ProgressBar mLoading;
        private LinearLayout mLLWarning;

        /**
         * Set in getAccDataFromServer before the download runs; downloadThread and
         * insertBleModuleData read them.
         */
        private String mAddingUUID;
        private IxveRelRowingPopApplication mAppData;
        private String mModuleName;  // adapter에서 끌고오는것을 대비해 넣음.
        private ConnectivityManager connectivityManager;


        /**
         * The no-argument Handler uses the looper of the thread that builds the dialog. Each
         * message first closes the outer loading dialog; the case comments give each reused code's
         * meaning here.
         */
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mLoadingDialogView != null && mLoadingDialogView.isShowing()) {
                    mLoadingDialogView.dismiss();
                }
                switch (msg.what) {
                    case USER_MONTH_DATA_SUCCESS: // 캘리브레이션 값 수신 성공
                        mAppData.getMainActivity().setDialogBG(false);
                        // msg.obj is "x/y/z" as built in downloadThread, split into the three
                        // calibration strings. After a successful insert, the max-level dialog
                        // opens.
                        boolean canRegist = insertBleModuleData(((String) msg.obj).split("/")[0], ((String) msg.obj).split("/")[1], ((String) msg.obj).split("/")[2]);
                        if (canRegist) {
                            mAppData.getMainActivity().showCycleMaxLvlDialog();
                        }
                        break;
                    case USER_TODAY_DATA_FAIL: // DB 저장 실패
                        mAppData.getMainActivity().setDialogBG(false);
                        Toast.makeText(getContext(), "Insert DB Error!!", Toast.LENGTH_SHORT).show();
                        break;
                    case USER_TODAY_DATA_SUCCESS: // 이미 등록된 모듈
                        mAppData.getMainActivity().setDialogBG(false);
                        Toast.makeText(getContext(), getString(R.string.already_module), Toast.LENGTH_SHORT).show();
                        break;
                    case USER_ACHIVE_DATA_ID_FAIL: // 서버 오류
                        mAppData.getMainActivity().setDialogBG(false);
                        Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        break;
                    // Leaves the dim background on, unlike the other cases, and shows the
                    // undefine_module message.
                    case USER_ACHIVE_DATA_FAIL: // 등록되지 않은 모듈
                        mBasicDialogView.setMessageDialogShow(false, true, getString(R.string.undefine_module));
                        break;

                }
            }
        };

        /**
         * Handed to the executor as a Runnable, so its run() executes on the executor's thread and
         * the Thread is never started itself. Result "S" posts the x, y and z values. "F" with
         * service_err_001 means an unregistered module; any other result or exception counts as a
         * server error.
         */
        private Thread downloadThread = new Thread() { // 서버에서 캘리브레이션 값 가져오기
            @Override
            public void run() {
                try {
                    JSONObject obj = GetJsonResult.getJSONObjectFromURL
                            (

                                    new URL(String.format("https://www.vendor.example:6443/setting/get_Calibration?uu_id=%s&id=%s",
                                            mAddingUUID, mAppData.getUserData("user_id"))).toString()

                            );

                    // obj.get returns Object; the comparison succeeds only when the result is the
                    // String "S".
                    Object res = obj.get("result");
                    if (res.equals("S")) {

                        JSONObject data = (JSONObject) obj.get("data");

                        Message msg = new Message();
                        msg.what = USER_MONTH_DATA_SUCCESS;
                        msg.obj = data.get("x").toString() + "/" + data.get("y").toString() + "/" + data.get("z").toString();
                        mHandler.sendMessage(msg);
                    } else if (res.equals("F")) {
                        Object reason = obj.get("reason");
                        if (reason.equals("service_err_001")) {
                            mHandler.sendEmptyMessage(USER_ACHIVE_DATA_FAIL);
                        } else {
                            mHandler.sendEmptyMessage(USER_ACHIVE_DATA_ID_FAIL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(USER_ACHIVE_DATA_ID_FAIL);
                    }


                } catch (Exception e) {
                    // On any failure, the server-error message is posted, the scan stops and the
                    // dialog closes if it is still showing.
                    Log.e("RowingPop3", "downloadThread Exception e : " + e);
                    mHandler.sendEmptyMessage(USER_ACHIVE_DATA_ID_FAIL);
                    mBleManager.scanLeDevice(false); // 스캔을 종료하고, 경고메세지를 띄움.
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        };


        /**
         * Builds the list UI, registers itself with the shared BLEManager, creates this dialog's
         * own executor, and starts in the searching state with a scan already running. The size
         * uses the same integer-percent arithmetic as lvlSettingDialogView, at 85 by 80 percent.
         */
        public addSensorDialogView(@NonNull Context context, IxveRelRowingPopApplication appData) {
            super(context);
            this.mAppData = appData;//전역변수
            this.activityContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.view_dialog_sensor_add);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            Window window = getWindow();
            params.copyFrom(window.getAttributes());
            params.width = (mAppData.getDeviceDisplayWidth(this) / 100) * 85;
            params.height = (mAppData.getDeviceDisplayHeight(this) / 100) * 80;


            //스캔했을때 모듈을 끊고, dialog의 끝에 들어갔을때, 끊을 수 있게 명시
            mBleManager = mAppData.getBLEManager();
            mBleManager.setAddFragment(this);

            // One executor per dialog; onStop shuts it down, after which getAccDataFromServer
            // would be rejected.
            mThreadExecutor = Executors.newSingleThreadExecutor();
            connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            mBasicDialogView = new BasicDialogView(MainActivity.this, mAppData);
            mDataController = DataController.getDataController(getContext().getApplicationContext()); //서비스 객체를 이용하지 않고 만들어진 DB객체를 이용한다.
            sensorAddListAdapter = new SensorAddListAdapter(mAppData, this);
            mLvModuleList = (ListView) findViewById(R.id.add_list);
            mNotFound = (TextView) findViewById(R.id.not_found);
            mLoadingTxt = (TextView) findViewById(R.id.loading_txt);
            mLoading = (ProgressBar) findViewById(R.id.loading);
            mLLWarning = (LinearLayout) findViewById(R.id.ll_sensor_not_detected_info);
            mLvModuleList.setAdapter(sensorAddListAdapter);

            // OK stops the scan before closing and clears the dim layer.
            findViewById(R.id.ibtn_dialog_view_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBleManager.scanLeDevice(false);//스캔 종료
                    dismiss();
                    mAppData.getMainActivity().setDialogBG(false);
                }
            });
            // Resets to an empty list with the spinner showing. The delayed message 0 matches no
            // case, so it only closes the outer loading dialog after 500 ms.
            sensorAddListAdapter.clear();
            sensorAddListAdapter.notifyDataSetChanged();
            mNotFound.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(0, 500);
            mBleManager.addBleDeviceStep(true); // ADD하는 창에있기 때문에 AddStep을 true로.
            mBleManager.scanDevice(null);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Each opening makes a new dialog, and with it a new executor.
            mThreadExecutor.shutdown();
        }


        /**
         * Stores the name and UUID for the download and insert, and runs the download only when
         * some network is connected; otherwise a toast asks to check the network.
         */
        public void getAccDataFromServer(String name, String addingUUID) {
            mModuleName = name;
            mAddingUUID = addingUUID;
            if (checkNetwork()) {
                mThreadExecutor.execute(downloadThread);
            } else {
                Toast.makeText(getContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
            }

        }

        public int getDetectedSensorCnt() {
            return sensorAddListAdapter.getCount();
        }

        /**
         * true hides the list and shows the not-detected warning; false does the reverse.
         */
        public void invisibleListView(boolean isVisible) {
            if (isVisible) {
                mLvModuleList.setVisibility(View.INVISIBLE);
                mLLWarning.setVisibility(View.VISIBLE);
            } else {
                mLvModuleList.setVisibility(View.VISIBLE);
                mLLWarning.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Returns true only when the UUID is not yet stored and the insert succeeds; the row is
         * stored with type 4. A known UUID posts the "already registered" message, and a failed
         * insert posts the DB error; both return false.
         */
        private boolean insertBleModuleData(String calX, String calY, String calZ) {
            if (!mDataController.hasUUID(mAddingUUID)) {
                boolean isOk = mDataController.insertDBList(mModuleName, mAddingUUID, 4, calX, calY, calZ);
                if (isOk) {
                    Toast.makeText(MainActivity.this, getString(R.string.success_module_regi), Toast.LENGTH_SHORT).show();
                    getModuleInfoFromDB();//DB에 모듈이 들어가고, 토스트 메세지
                } else {
                    mHandler.sendEmptyMessage(USER_TODAY_DATA_FAIL); // DB 저장 실패
                    return false;
                }
                return isOk;
            } else {
                //이미 추가된 모듈입니다
                mHandler.sendEmptyMessage(USER_TODAY_DATA_SUCCESS);
            }
            return false;
        }

        /**
         * toUpperCase uses the default locale. The not-found text is hidden on the first device
         * that passes the filter.
         */
        private void bleListAdd(final String name, String address) {  //BLE_NAME m2memodule 뜨게수정
            if (name != null) {
                // Only devices whose advertised name contains "M2ME" or "IXVEREL", ignoring case,
                // are listed. Devices with no name are dropped.
                if (name.toUpperCase().contains("M2ME") || name.toUpperCase().contains("IXVEREL")) {
                    sensorAddListAdapter.add(name, address);
                    mNotFound.setVisibility(View.INVISIBLE);

                }
            }
        }

        /**
         * The loading text is hidden on any scan result, even one the name filter then drops.
         */
        public void findedBLEModule(BluetoothDevice device) {
            mLoadingTxt.setVisibility(View.GONE);
            bleListAdd(device.getName(), device.getAddress());
        }

        /**
         * True as soon as any network reports CONNECTED; with no networks at all, it returns
         * false.
         */
        public boolean checkNetwork() {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        }
    }


    //=============================================================================
    //
    //                      Button Click CID : TODO End
    //
    //=============================================================================
    //=============================================================================
    //
    //                      dataBase CID : TODO Start
    //
    //=============================================================================

    public void getModuleInfoFromDB() { //디비에서 정보가져오는거.
        // Each row overwrites mPairedSensor, so with several rows the last one wins. An empty
        // table gives the "Add machine" placeholder with paired state false. The cursor is closed
        // in both branches.
        Cursor dbCursor = mDataController.getSensorInfo();
        Log.e("RowingPop", "dbCursor.getCount() : " + dbCursor.getCount());
        if (dbCursor.getCount() > 0) { //센서정보가 들어가있는 것이 있다면 즉. 바벨이 들어가있다면//런치할때 진행함.

            dbCursor.moveToFirst();
            String name, uuid, gyroX, gyroY, gyroZ, magnetX, magnetY, magnetZ;
            int type;

            while (!dbCursor.isAfterLast()) {
                // Columns are looked up by name for each row.
                name = dbCursor.getString(dbCursor.getColumnIndex("MODULE_NAME"));
                uuid = dbCursor.getString(dbCursor.getColumnIndex("MODULE_UUID"));
                type = dbCursor.getInt(dbCursor.getColumnIndex("MODULE_TYPE"));
                gyroX = dbCursor.getString(dbCursor.getColumnIndex("GYRO_X"));
                gyroY = dbCursor.getString(dbCursor.getColumnIndex("GYRO_Y"));
                gyroZ = dbCursor.getString(dbCursor.getColumnIndex("GYRO_Z"));
                magnetX = dbCursor.getString(dbCursor.getColumnIndex("MAGNET_X"));
                magnetY = dbCursor.getString(dbCursor.getColumnIndex("MAGNET_Y"));
                magnetZ = dbCursor.getString(dbCursor.getColumnIndex("MAGNET_Z"));

                mPairedSensor = new ExerciseData(name, uuid, type, gyroX, gyroY, gyroZ, magnetX, magnetY, magnetZ); //데이터를 담
                mAppData.setPairedSensorState(true);
                mAppData.setPairedSensorData(mPairedSensor);
                dbCursor.moveToNext();
            }// 1개의 데이터가 있을때 해당 데이터를 불러오기 위한

            dbCursor.close();
        } else {//아직 한번도 사용하지 않아 디비에 데이터가 없을 경우
            dbCursor.close();
            mAppData.setPairedSensorState(false);
            mPairedSensor = new ExerciseData("Add machine", null, 0, null, null, null, null, null, null);
        }

        Message msg = new Message();
        msg.what = MODULE_INFO_REFRESH;
        // The button text depends on the name, so a stored sensor named "Add machine" would still
        // show "+ADD".
        if (!mPairedSensor.getmExerName().equals("Add machine")) {  //+Add 만 걸림.
            msg.obj = "REMOVE";
        } else {
            msg.obj = "+ADD";
        }
        mHandler.sendMessage(msg);
    }


    //=============================================================================
    //
    //                      dataBase CID : TODO End
    //
    //=============================================================================
    //=============================================================================
    //
    //                      BLE CID : TODO Start
    //
    //=============================================================================

    public void setModuleState(int state) {
        // Only the watchdog's onFinish reads this value, so the stage current when 15 seconds run
        // out decides the error.
        CONNECT_STATE = state;
    }

    /**
     * No-op if the watchdog was never created.
     */
    public void cancelWaitingTimer(){
        if(mWaitingForState != null){
            mWaitingForState.cancel();
        }
    }

    /**
     * A 15000 ms countdown whose ticks do nothing. If the connection is at stage 4 when it ends,
     * SENSOR_TYPE_FAILED is posted and disconnectBLE(8) runs. An unknown stage posts nothing.
     * cancel() then start() gives each call a full 15 seconds.
     */
    public void startWaitingForState(){
        if(mWaitingForState == null) {
            mWaitingForState = new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    switch (CONNECT_STATE) {
                        case CONNECT_STATE_SEARCH:
                            mHandler.sendEmptyMessage(SENSOR_NOT_FOUND);
                            break;
                        case CONNECT_STATE_SERVICE:
                            mHandler.sendEmptyMessage(SERVICE_NOT_FOUND);
                            break;
                        case CONNECT_STATE_INIT:
                            mHandler.sendEmptyMessage(SENSOR_INIT_FAILED);
                            break;
                        case CONNECT_STATE_TYPE:
                            mHandler.sendEmptyMessage(SENSOR_TYPE_FAILED);
                            break;
                        case CONNECT_STATE_GYRO:
                            mHandler.sendEmptyMessage(SENSOR_GYRO_FAILED);
                            break;
                        case CONNECT_STATE_ACC:
                            mHandler.sendEmptyMessage(SENSOR_ACC_FAILED);
                            break;
                    }
                }
            };
        }

        mWaitingForState.cancel();
        mWaitingForState.start();

    }

    /**
     * Resets the stage to SEARCH, stops any scan still running, shows a progress message, selects
     * the settings step, starts the watchdog and scans for the paired sensor's UUID. Nothing
     * happens if the Bluetooth check fails.
     */
    public void searchModule() { //Dialog에 리스트 찾는 쓰레드를 다시 돌림.
        if (mBleManager.checkBluetooth()) { //모듈을 찾기전에 블루투스 체크,       주석하지 말것
            setModuleState(CONNECT_STATE_SEARCH); //연결상태를 1로 다시
            mBleManager.scanLeDevice(false);//스캔 종료
            showDialogMsg(getString(R.string.on_module));//dialog 메세지
            mBleManager.addBleDeviceStep(false); //셋팅에 있는경우
            startWaitingForState();//15초 타이머 시작 15초동안, 아무응답이 없다면 에러다.

            mBleManager.scanDevice(mAppData.getPairedSensorData().getUUID()); //등록된 모듈의 uuid가 넘어옴
        }
    }

    /**
     * Created once and shown only if it is not already showing; every handlerMessage call
     * dismisses it.
     */
    public void loadingDialogViewSetting() {
        if (mLoadingDialogView == null) {
            mLoadingDialogView = new LoadingDialogView(this);
        }
        if (!mLoadingDialogView.isShowing()) {
            mLoadingDialogView.show();
        }
    }

    /**
     * Goes through the handler so the progress dialog is changed in handlerMessage; null dismisses
     * it.
     */
    public void showDialogMsg(@Nullable String msg) {
        Message dialogMsg = new Message();
        dialogMsg.what = SHOW_PROGRESS_DIALOG;
        dialogMsg.obj = msg;
        mHandler.sendMessage(dialogMsg);
    }

    /**
     * A non-null message creates the dialog if needed, indeterminate and not cancelable, and shows
     * it. Null dismisses it. Null before the dialog exists throws inside the try, and the
     * exception is only logged.
     */
    public void showDialogProgressDialog(@Nullable String msg) {
        try {
            if (msg == null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } else {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                }

                mProgressDialog.setMessage(msg);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
            Log.d("RowingPop2", "showWaitingDialog: " + e.toString());
        }
    }


    /**
     * Stores the new weight only when the reply contains "SUCCESS", then posts the matching toast.
     */
    public void weightUpdateResult(String result, String weight) {
        if (result.contains("SUCCESS")) {
            mAppData.setUserData("user_weight", weight);
            mHandler.sendEmptyMessage(SUCCESS_USER_WEIGHT);
        } else {
            mHandler.sendEmptyMessage(FAILED_USER_WEIGHT);
        }
    }

    /**
     * Sensor protocol steps: after the type is sent, gyro calibration data is sent; after gyro
     * data is sent or calibrated, or calibration is skipped, the sensor is asked whether it needs
     * accelerometer data.
     */
    public void rcvSuccessGyroSend() {
        mBleManager.sendProtocol(BLEManager.CMD_ACC_NEED_OR_NOT, 0);
    }

    public void rcvSuccessGyroCalibration() {
        mBleManager.sendProtocol(BLEManager.CMD_ACC_NEED_OR_NOT, 0);
    }

    /**
     * Follows a successful type send with the gyro calibration data.
     */
    public void rcvSuccessTypeSend() {
        mBleManager.sendProtocol(BLEManager.CMD_SEND_CALIBRATION_GYRO, 0);
    }

    /**
     * Sends the command that starts gyro calibration on the sensor.
     */
    public void sendGyroStartProtocol() {
        mBleManager.sendProtocol(BLEManager.CMD_CALIBRATION_GYRO_START, 0);
    }


    /**
     * Updates the progress text before skipping straight to the accelerometer query.
     */
    public void passGyroCalibration() {
        showDialogMsg("request acc data...");
        mBleManager.sendProtocol(BLEManager.CMD_ACC_NEED_OR_NOT, 0);
    }


    /**
     * A session start is a fresh search for the paired sensor.
     */
    public void startEx() {
        searchModule();
    }

    /**
     * Routes the start through the handler so searchModule runs in handlerMessage.
     */
    public void startExFromThread() {
        mHandler.sendEmptyMessage(START_EX);
    }

    /**
     * Returns DataController's result unchanged.
     */
    public int updateGyroData(String x, String y, String z, String preferencesUUID) {
        return mDataController.updateGyroData(x, y, z, preferencesUUID);
    }

    /**
     * An empty string means no keyword; startPopService consumes it and clears it.
     */
    private String mKeyWord = "";

    /**
     * Collects the values of every key, in the order the JSONObject iterator gives, and posts them
     * to show the keyword dialog. On a JSON error the session starts without one.
     */
    public void successReceiveKeyword(JSONObject json) {
        try {
            ArrayList<String> keyword = new ArrayList<>();
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                keyword.add(json.getString(key));
            }

            Message keywordMsg = new Message();
            keywordMsg.what = YOUTUBE_KEYWORD;
            keywordMsg.obj = keyword;
            mHandler.sendMessage(keywordMsg);
        } catch (JSONException e) {
            Log.e("RowingPop", "YoutubeKeyword Exception e : " + e);
            startEx();
        }
    }

    /**
     * Dims the screen and builds the keyword dialog; no reference to it is kept.
     */
    private void showYoutubeKeywordDialog(ArrayList<String> keyword) {
        setDialogBG(true);
        new YoutubeKeywordDialogView(this, mAppData, keyword);
    }


    /**
     * Called back from the keyword dialog. The keyword is held until startPopService opens a
     * YouTube search for it.
     */
    public void startExWithKeyword(String keyword) { // 다이얼로그 Click 후에 넘어옴.
        mKeyWord = keyword;
        startEx();
    }

    /**
     * Last step of sensor preparation. In setting mode it opens SettingActivity; otherwise it
     * starts the session service.
     */
    public void rcvSuccessAccSend() {
        //Service 실행
        if (mAppData.getSensorSettingMode()) {
            startActivity(new Intent(this, SettingActivity.class));
        } else {
            startPopService();
        }
    }

    /**
     * Marks the session as running, so the GATT link survives onResume teardown. It refreshes the
     * maximum level, resets the current level to 1, drops stale counts, moves the task to the
     * background, starts the overlay service and tells the sensor to start counting. The keyword
     * search opens last.
     */
    public void startPopService() {
        setRunningState(true);
        hasConnection = true;
        mCycleMaxLevel = mAppData.getCycleMaxLevel();
        mCycleCurrentLevel = 1;
        countData.clear();
        if (mAlwaysOnTopService == null) { //해당서비스가 null일때 서비스 실행
            mAlwaysOnTopService = new Intent(this, AlwaysOnTopService.class);
        }
        moveTaskToBack(true);           //백그라운드로 빼줌
        startService(mAlwaysOnTopService);                                        //service 실행
        mBleManager.sendProtocol(BLEManager.CMD_COUNT_START, 0);
        if (!mKeyWord.equals("")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + mKeyWord)));
            mKeyWord = "";
        }
    }


    /**
     * service가 정상적으로 실행되었을때 받은것을 main에게 알려셔, 타이머를 시작하게한다.
     */
    public void alreadyRunning() {
        // The timer starts only when the service confirms it is running, not in startPopService.
        // The start time is saved at the same moment.
        startTimer();
        mAppData.saveStartExTime(setStartTime());
    }

    /**
     * Current local time as year-month-day hours:minutes:seconds in the default time zone.
     */
    private String setStartTime() {
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(now);
        return sdf.format(date);
    }

    public void rcvCPUSleep(){
    }

    /*********************핸들러 통한 메세지 처리***********************/
    @Override
    public void handlerMessage(Message msg) {

        // Every message closes the loading dialog first, including the TIMER tick each second.
        if (mLoadingDialogView != null && mLoadingDialogView.isShowing()) {
            mLoadingDialogView.dismiss();
        }

        switch (msg.what) {

            //TODO 핸들러 시작: USER_DATA그리고 센서LIST 전송관련
            case USER_ACHIVE_DATA_SUCCESS:
                // Fills the user fields, shows loading and requests today's record, the next link
                // in the startup chain.
                mTvAchiveDay.setText(mAppData.getUserData("user_achivement"));//목표량,
                mTvPoint.setText(mAppData.getUserData("user_point"));
                mTvUserID.setText(mAppData.getUserData("user_id"));
                mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
                new HttpTodayRecordPostThread(mAppData, this, mAppData.getUserData("user_id")).start();
                break;
            // Both achievement failures show the same dialog text.
            case USER_ACHIVE_DATA_ID_FAIL:
            case USER_ACHIVE_DATA_FAIL:
                mBasicDialogView.setMessageDialogShow(true, true, getString(R.string.gyro_calibration));
                break;
            case USER_TODAY_DATA_SUCCESS:

                // user_today_time is in seconds and is shown in whole minutes: 150 s shows as 2.
                mTvTodayTime.setText(Integer.parseInt(mAppData.getUserData("user_today_time")) / 60 + "");
                Log.e("RowingPop", "count : " + mAppData.getUserData("user_today_count"));
                float todayCount = Float.parseFloat(mAppData.getUserData("user_today_count"));
                float wgt = Float.parseFloat(mAppData.getUserData("user_weight"));

                // For 300 strokes at weight 70: 300 × 0.466 × 0.7 = 97.86, shown as "98".
                double todayKcal = todayCount * (0.466 * (wgt / 100));

                mTvTodayKcal.setText(String.format("%.0f", todayKcal));
                mTvTodayStrokes.setText(mAppData.getUserData("user_today_count"));

                // The progress display and the month request follow, so the chart loads after
                // today's numbers.
                todayProgressBarReflash();
                recordGetMonthDataStart();

                break;
            case USER_MONTH_DATA_SUCCESS:
                // Draws the month and then offers to upload any exercise data still stored.
                setData();

                checkHasSavedExData(false);

                break;
            // Nothing changes; the chart keeps its previous month.
            case USER_MONTH_DATA_FAIL:
                break;
            //TODO 핸들러 시작: storke 실행 관련
            case START_MEASUREMENT:
                mBleManager.startCSCMeasurement();
                break;
            case START_EX:
                startEx();
                break;
            //TODO 핸들러 시작: ble 연결 관련
            case SENSOR_NOT_FOUND:
                try {
                    showDialogMsg(null);
                    mBleManager.scanLeDevice(false); //스캔을 종료하고, 경고메세지를 띄움.
                    Toast.makeText(this, getString(R.string.sensor_not_found), Toast.LENGTH_LONG).show(); //매뉴얼토스트
                } catch (Exception e) {
                    Log.e("RowingPop", "SENSOR_NOT_FOUND e : " + e);
                }
                break;
            // Each stage failure disconnects with its own code (service 9, init 5, type 8, gyro 7,
            // acc 6), closes the progress dialog and shows that stage's message.
            case SERVICE_NOT_FOUND:
                mBleManager.disconnectBLE(9);
                showDialogMsg(null); //dialog꺼줌
                mBasicDialogView.setMessageDialogShow(false, true, getString(R.string.services_discovered_failed));
                break;
            case SENSOR_INIT_FAILED:
                mBleManager.disconnectBLE(5);
                showDialogMsg(null);
                mBasicDialogView.setMessageDialogShow(false, true, getString(R.string.connect_with_sensor_failed));
                break;
            case SENSOR_TYPE_FAILED:
                mBleManager.disconnectBLE(8);
                showDialogMsg(null);
                mBasicDialogView.setMessageDialogShow(false, true, getString(R.string.sensor_error_3));
                break;
            case SENSOR_GYRO_FAILED:
                mBleManager.disconnectBLE(7);
                showDialogMsg(null);
                mBasicDialogView.setMessageDialogShow(false, true, getString(R.string.sensor_error_4));
                break;
            case SENSOR_ACC_FAILED:
                mBleManager.disconnectBLE(6);
                showDialogMsg(null);
                mBasicDialogView.setMessageDialogShow(false, true, getString(R.string.sensor_error_5));
                break;

            //TODO 핸들러 시작 : 바벨 추가/제거/타이머 동작/다이얼로그 관련/주요운동/
            case SUCCESS_REMOVE_MODULE: //리무브
                Toast.makeText(this, getString(R.string.success_remove_sensor), Toast.LENGTH_SHORT).show();

                break;
            // The add button shows the literal "REMOVE" or "+ADD", and the sensor label shows the
            // paired name or "Add Sensor".
            case MODULE_INFO_REFRESH: //모듈이 추가되었을때 이벤트 발생 되었을때
                String sensorName = (String) msg.obj;
                TextView addOrRemoveBtn = (TextView) findViewById(R.id.ibtn_sensor_add);
                addOrRemoveBtn.setText(sensorName); //무조건 moduleinfo할때 리프레시돼서, 삭제되어서..
                if (sensorName.equals("REMOVE")) {
                    mTvSensorName.setText(mPairedSensor.getmExerName());
                } else {
                    mTvSensorName.setText("Add Sensor");
                }
                break;

            case TIMER: //타이머 관련 처리(main)
                // mainTime 3725 gives 01:02:05. The next tick is posted before the counter grows,
                // so the loop continues until stopTimer. sec is 0 on the very first tick, so
                // dataCal also runs at once and then every ten seconds.
                int hour = mainTime / 60 / 60; //1시간 60초*60분
                int min = (mainTime % 3600) / 60;//1분 60초
                int sec = (mainTime % 3600) % 60;//1초
                strTime = String.format("%02d:%02d:%02d", hour, min, sec); //string으로 만들음.

                mHandler.sendEmptyMessageDelayed(TIMER, 1000);
                mainTime++;
                if (sec % 10 == 0) {
                    dataCal();
                }
                break;

            case SHOW_LOADING_DIALOG:
                loadingDialogViewSetting();
                break;

            //TODO: 서버와 처리된 GET, POST 처리
            case SEND_PROTOCOL_ERROR: //바벨전송 프로토콜 에러
                // Closes the progress dialog before reporting the protocol error.
                showDialogMsg(null);
                Toast.makeText(this, getString(R.string.protocol_error), Toast.LENGTH_SHORT).show();
                break;
            case SUCCESS_USER_WEIGHT:
                Toast.makeText(this, getString(R.string.success_save), Toast.LENGTH_LONG).show();
                break;
            case FAILED_USER_WEIGHT:
                Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                break;
            case EX_DATA_SAVE_SUCCESS:
                Log.e("RowingPop", "Save Success !!");
                // Local data is cleared in app state and in the DB, then the achievement request
                // reruns the achievement, today and month chain to refresh the screen.
                clearExData();
                Toast.makeText(MainActivity.this, R.string.save_ex_data_success, Toast.LENGTH_LONG).show();
                new HttpExerciseAchivePostThread(mAppData, MainActivity.this,
                        mAppData.getUserData("user_id")).start();
                break;

            case EX_DATA_SAVE_FAIL:
                Log.e("RowingPop", "Save Failed !!");
                Toast.makeText(MainActivity.this, R.string.save_ex_data_fail, Toast.LENGTH_LONG).show();
                // The data is still stored, so checkHasSavedExData shows the failure wording.
                checkHasSavedExData(true);
                break;
            case SHOW_CYCLE_MAX_LVL:
                setDialogBG(true);
                // A new level dialog is built for each request.
                new lvlSettingDialogView(MainActivity.this, mAppData, mDataController).show();

                break;

            case SHOW_PROGRESS_DIALOG:
                Log.e("RowingPop", "(String) msg.obj : " + msg.obj);
                showDialogProgressDialog((String) msg.obj);
                break;
            case YOUTUBE_KEYWORD:
                // The list built in successReceiveKeyword, cast back without a type check.
                showYoutubeKeywordDialog((ArrayList<String>) msg.obj);
                break;
            case SEND_MODULE_INIT:
                mBleManager.startModuleInit();
                break;
        }
    }

    /**
     * Clears both the in-memory and the DB copies of the exercise data.
     */
    public void clearExData() {
        mAppData.clearExData();
        mDataController.clearExData();
    }

    /**
     * Shown only while counted data remains. The wording is the save failure after a failed
     * upload, or the save question otherwise.
     */
    private void checkHasSavedExData(boolean isFailed) {
        if (mAppData.getExCount() > 0) { //save버튼을 눌러 저장하지 못했을때(서버쪽 이슈) 발생
            Log.e("RowingPop", "저장되어있는 카운트 : " + mAppData.getExCount());
            mBasicDialogView.setMessageDialogShow(true, false, getString(isFailed ? R.string.save_ex_data_fail : R.string.save_ex_question));
        }
    }


    private boolean hasConnection = false;


    /**
     * Saves the current HH:mm:ss and passes the counts gathered since the last call to
     * ExDataManager, then empties the list so each batch covers about ten seconds.
     */
    private void dataCal() { //10초마다 계산 후 초기화 해주기
        mAppData.saveDuration(strTime);
        mExDataManager.cal(countData);
        countData.clear();
    }


    /**
     * Shows loading and requests mDate_Month's records; the reply lands in the monthly branch of
     * serverResultDataProcess.
     */
    public void recordGetMonthDataStart() {
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
        new HttpExerciseMonthRecordPostThread(mAppData, this, mAppData.getUserData("user_id"), mDate_Month).start();
    }

    /**
     * percent = today's strokes / level goal × 100. With 150 and a goal of 300 it is 50: the bar
     * is at 50, "50%" shows and two stars fill. With 350 it is 116.7, which shows "+100%" and all
     * five stars. A goal of "0" with strokes gives Infinity, which takes the +100% path.
     */
    private void todayProgressBarReflash() {
        mTvLevel.setText(mAppData.getUserExerciseLevel());
        float todayCount = Integer.parseInt(mAppData.getUserData("user_today_count"));
        float percent = (todayCount / Integer.parseInt(mAppData.getExerciseLevelCount(mAppData.getUserExerciseLevel()))) * 100;
        Log.e("RowingPop", "percent : " + percent);
        mPbGoalPercent.setProgress((int) percent);
        mTvGoalPercent.setText(percent > 100 ? "+100%" : (int) percent + "%");

        if (percent >= 20 && percent < 40) {
            mIvStar1.setImageResource(R.mipmap.target_percent_star_p);
        } else if (percent >= 40 && percent < 60) {
            mIvStar1.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar2.setImageResource(R.mipmap.target_percent_star_p);
        } else if (percent >= 60 && percent < 80) {
            mIvStar1.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar2.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar3.setImageResource(R.mipmap.target_percent_star_p);
        } else if (percent >= 80 && percent < 100) {
            mIvStar1.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar2.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar3.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar4.setImageResource(R.mipmap.target_percent_star_p);
        } else if (percent >= 100) {
            mIvStar1.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar2.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar3.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar4.setImageResource(R.mipmap.target_percent_star_p);
            mIvStar5.setImageResource(R.mipmap.target_percent_star_p);
        }

    }
    //////////////////////////////////


    public void rcvCount(int count1, int count2, int count3) {  //세 값 중 최대값 사용

        // A zero sum is ignored, and a sum above 190000 is treated as a stop: the SPM view is
        // reset and the running-time segment closes. Otherwise the largest of the three counts is
        // taken, and work happens only when it differs from the last one.
        int[] counts = {count1, count2, count3};


        int sum = counts[0] + counts[1] + counts[2];

        if (sum != 0) {
            if (sum > 190000) {
                if (mAppData.isShowingSPM()) {
                    stopSpeed();
                }
                realRunningTime(false);
            } else {
                mCount = counts[0];

                for (int i = 1; i < counts.length; i++) {
                    if (counts[i] >= mCount) {
                        mCount = counts[i];
                    }
                }

                if (mPreCount != mCount) {
                    // time is the gap since the previous change. At the first change, mPreTime is
                    // 0, so the gap is the whole epoch time and the speed input is near 0.
                    mCurTime = System.currentTimeMillis();
                    long time = mCurTime - mPreTime;
                    mshowingCnt = mCount / 2; // strokes 1회에 카운트가 2 증가하므로
                    // With a 1200 ms gap, 18000 / 1200 = 15. From a mean of 0, calSpeed gives 0.35
                    // × 15 = 5.25, which is halved to 2.625 before setSpeedAndRPM. Two changes in
                    // the same millisecond give Infinity, which calSpeed limits to 30 above the
                    // previous value.
                    setSpeedAndRPM(Float.toString(calSpeed(0.650f, (mReference / time)) / 2));

                    // Alternates the foot image on each counted change. In VR mode both eye views
                    // are updated.
                    if (mFootSwitch) {
                        if (mAppData.isVrMode()) {
                            ((ImageView) mAppData.getExView().findViewById(R.id.iv_rowing)).setImageResource(R.mipmap.left_foot);
                            ((ImageView) mAppData.getExView().findViewById(R.id.iv_rowing2)).setImageResource(R.mipmap.left_foot);
                        } else {
                            ((ImageView) mAppData.getExView().findViewById(R.id.iv_rowing)).setImageResource(R.mipmap.left_foot);
                        }
                    } else {
                        if (mAppData.isVrMode()) {
                            ((ImageView) mAppData.getExView().findViewById(R.id.iv_rowing)).setImageResource(R.mipmap.right_foot);
                            ((ImageView) mAppData.getExView().findViewById(R.id.iv_rowing2)).setImageResource(R.mipmap.right_foot);
                        } else {
                            ((ImageView) mAppData.getExView().findViewById(R.id.iv_rowing)).setImageResource(R.mipmap.right_foot);
                        }
                    }
                    mFootSwitch = !mFootSwitch;

                    // A counted change also extends the running time up to now.
                    realRunningTime(true);

                    // Remembers this change so the next call measures its gap from here.
                    mPreCount = mCount;
                    mPreTime = mCurTime;
                }
            }
        }
    }


    /**
     * hasStopSig is true while no segment is open; mBeforeTime is the last stroke time in
     * milliseconds; totalTime is the sum of the segments.
     */
    private boolean hasStopSig = true;
    private Long totalTime = 0L;
    private Long mBeforeTime = 0L;

    /**
     * A stroke in an open segment adds the gap since the last stroke, and a stop adds the gap and
     * closes the segment. Strokes at 0, 1500 and 3000 ms and a stop at 4000 ms total 4000. The
     * labels show minutes:seconds, so 125400 ms reads "2:05".
     */
    private void realRunningTime(boolean strokePressed) {

        Long now = System.currentTimeMillis();
        if (strokePressed) {
            if (!hasStopSig) {
                totalTime += now - mBeforeTime;
            }
            hasStopSig = false;
            mBeforeTime = now;
        } else {
            if (!hasStopSig) {
                hasStopSig = true;
                totalTime += now - mBeforeTime;
                mBeforeTime = 0L;
            }
        }

        Log.e("RowingPop", "real time : " + String.format("%01d:%02d", (totalTime / 1000 / 60), (totalTime / 1000 % 60)));
        // VR mode shows the same time in both eye views.
        if (mAppData.isVrMode()) {
            ((TextView) mAppData.getExView().findViewById(R.id.tv_running_time1)).setText(String.format("%01d:%02d", (int) (totalTime / 1000 / 60), (int) (totalTime / 1000 % 60)));
            mAppData.getExView().findViewById(R.id.tv_running_time1).invalidate(); //뷰 리프레
            ((TextView) mAppData.getExView().findViewById(R.id.tv_running_time2)).setText(String.format("%01d:%02d", (int) (totalTime / 1000 / 60), (int) (totalTime / 1000 % 60)));
            mAppData.getExView().findViewById(R.id.tv_running_time2).invalidate(); //뷰 리프레
        } else {
            ((TextView) mAppData.getExView().findViewById(R.id.tv_running_time)).setText(String.format("%01d:%02d", (int) (totalTime / 1000 / 60), (int) (totalTime / 1000 % 60)));
            mAppData.getExView().findViewById(R.id.tv_running_time).invalidate(); //뷰 리프레
        }
    }

    /**
     * Called before each session start; saveExDataToServer sends this total in seconds.
     */
    public void timeReset() {
        totalTime = 0L;
    }


    //=============================================================================
    //
    //                      GRAPH CID : TODO Start
    //
    //=============================================================================


    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Centers the chart on the chosen entry over 500 ms, against the axis of the entry's data
        // set.
        mMainChart.centerViewToAnimated(e.getX(), e.getY(), mMainChart.getData().getDataSetByIndex(h.getDataSetIndex()).getAxisDependency(), 500);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * One RPMLevelData per counted change. It is drained by dataCal every ten seconds and emptied
     * at session start.
     */
    private ArrayList<RPMLevelData> countData = new ArrayList<>();
    private float mSpeedKMH = 0.0f;
    /**
     * Numerator turned into the speed input by dividing by the millisecond gap between count
     * changes.
     */
    private float mReference = 18000;


    private boolean mFootSwitch = false;//발을 바꿔서 표기하기 위한것(true일때 left, false일때 right)

    /**
     * Smoothing state for calSpeed. stopSpeed resets it so the next stroke starts from 0.
     */
    private float mean = 0.0f;
    private float pre_spd = 0.0f;
    /**
     * Upper limit on the smoothed value in calSpeed.
     */
    private float mMaxSpeed = 169.69698f;//기본형

    /**
     * Runs on a stop signal only while the SPM view is showing. It zeroes the smoothing and shows
     * "0".
     */
    private void stopSpeed() {

        mean = 0.0f;
        pre_spd = 0.0f;
        if (mAppData.isVrMode()) {
            ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st1)).setText("0");
            ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st2)).setText("0");
        } else {
            ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st)).setText("0");
        }
    }

    /**
     * The input is halved again, so 2.625 gives 1.3125. rpm = 1.3125 / 251520 × 1.65 × 10^6 ≈
     * 8.61, which formats to "9". That integer goes to calWatt, to the display and to the next
     * RPMLevelData. The display shows it in SPM mode and the halved count otherwise.
     */
    private void setSpeedAndRPM(String x) {
        mSpeedKMH = Float.parseFloat(x) / 2.0f;
        double rpm = mSpeedKMH / 251520.0f * 1.65 * 1000000;
        String spmText = String.format("%.0f", rpm);
        mExDataManager.calWatt(Integer.parseInt(spmText), mCycleLvlForCal);
        if (mAppData.isVrMode()) {
            if (mAppData.isShowingSPM()) {
                ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st1)).setText(spmText);
                ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st2)).setText(spmText);
            } else {//스트로크 
                ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st1)).setText(Integer.toString(mshowingCnt));
                ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st2)).setText(Integer.toString(mshowingCnt));
            }
        } else {
            if (mAppData.isShowingSPM()) {
                ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st)).setText(spmText);
            } else {//스트로크 
                ((TextView) mAppData.getExView().findViewById(R.id.tv_spm_st)).setText(Integer.toString(mshowingCnt));
            }
        }
        countData.add(new RPMLevelData(Integer.parseInt(spmText), mCycleLvlForCal));
    }

    // 지수 평활 후 변화량(±30)과 최대값(mMaxSpeed)을 제한
    private float calSpeed(float r, float spd) {
        // Exponential smoothing that keeps r of the old mean. With r 0.65, an old mean of 20 and
        // an input of 60, the result is 13 + 21 = 34, within 30 of 20, so it stays. With a
        // previous value of 10 and an input of 200, the result is 76.5, which is limited to 40.
        mean = mean * r + (1 - r) * (spd);


        if (mean > pre_spd) {
            if (mean - pre_spd > 30f) {
                mean = pre_spd + 30f;
            }
        } else {
            if (pre_spd - mean > 30f) {
                mean = pre_spd - 30f;
            }
        }

        // Caps the smoothed value at mMaxSpeed. This runs after the ±30 clamp, so the cap always
        // wins.
        if (mean > mMaxSpeed) {
            mean = mMaxSpeed;
        }

        // The returned value becomes the reference for the next call's ±30 limit.
        pre_spd = mean;

        return pre_spd;
    }

    //=============================================================================
    //
    //                      GRAPH CID : TODO End
    //
    //=============================================================================


    private boolean isPowerSavingMode(){
        // True when battery saver is on; the start button then shows a warning and does not
        // continue.
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        return powerManager.isPowerSaveMode();
    }

}
