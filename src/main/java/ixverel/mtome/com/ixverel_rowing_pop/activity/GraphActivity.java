/*
 * Shows one day's rowing sessions. Year, month and day arrows each start a background request for
 * the chosen date, the reply is parsed into GraphExData entries, and a list and a line chart of
 * the per-sample rpm values display them. getDataFromServer starts the request thread and records
 * it in mDataThread. serverResultDataProcess runs on that thread, fills mGraphExDataMap (the same
 * map the list adapter was given) and posts GRAPH_REFRESH or GRAPH_REFRESH_FAIL through mHandler
 * for handlerMessage to act on. setData and setInfoViews fill the chart and summary for one entry;
 * changeDate hides them again until they are called.
 */
package ixverel.mtome.com.ixverel_rowing_pop.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.adapter.ExListAdapter;
import ixverel.mtome.com.ixverel_rowing_pop.data.GraphExData;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import ixverel.mtome.com.ixverel_rowing_pop.handle.IOnHandlerMessage;
import ixverel.mtome.com.ixverel_rowing_pop.handle.WeakRefHandler;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpsGetExDataFromDatePostThread;

public class GraphActivity extends Activity implements IOnHandlerMessage, OnChartValueSelectedListener {

	/**
	 * Message codes posted from serverResultDataProcess to handlerMessage: 99 when entries were
	 * parsed, 98 when the server reported no data for the date.
	 */
	private static final int GRAPH_REFRESH = 99;
	private static final int GRAPH_REFRESH_FAIL = 98;
	private IxveRelRowingPopApplication mAppData;
	private Calendar mCalendar;
	private WeakRefHandler mHandler;
	/**
	 * Sessions of the shown date, keyed 0..n-1 in reply order. The adapter holds this same map, so
	 * clearing or filling it changes what the list shows once the adapter is notified.
	 */
	private HashMap<Integer, GraphExData> mGraphExDataMap;
	// The request of the date shown; replies of dates stepped past are dropped.
	private volatile Thread mDataThread;
	private ExListAdapter mExListAdapter;
	private ListView mLvExList;
	private TextView mTvYear, mTvMonth, mTvDay;
	private ImageView mIvFind, mIvInstruction;

	private TextView mTvInfoDuration, mTvInfoActualDuration, mTvInfoWork, mTvInfoMaxPower, mTvInfoAvrPower,
			 mTvInfoMaxCadence, mTvInfoAvrCadence;
	private LinearLayout mActualParent, mLlInfoParent2, mLlInfoParent3;
	/**
	 * Instruction page last shown. Taps advance it, and it is reset to 1 when the overlay is
	 * dismissed after page 4.
	 */
	private int inCnt = 1;

	private RelativeLayout mRLInfoParent1;

	private LineChart mChart;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		setContentView(R.layout.activity_graph);
		mAppData = (IxveRelRowingPopApplication)getApplication();
		// Created before findViews, because the adapter built there keeps a reference to this map.
		mGraphExDataMap = new HashMap<Integer, GraphExData>();
		findViews();
		// init must follow findViews, because it writes into the date TextViews that findViews
		// looks up.
		init();
	}
	private void findViews(){
		findViewById(R.id.ibtn_back).setOnClickListener(mClick);
		findViewById(R.id.ibtn_help).setOnClickListener(mClick);

		findViewById(R.id.iv_graph_activity_y_up).setOnClickListener(mClick);
		findViewById(R.id.iv_graph_activity_m_up).setOnClickListener(mClick);
		findViewById(R.id.iv_graph_activity_d_up).setOnClickListener(mClick);
		findViewById(R.id.iv_graph_activity_y_down).setOnClickListener(mClick);
		findViewById(R.id.iv_graph_activity_m_down).setOnClickListener(mClick);
		findViewById(R.id.iv_graph_activity_d_down).setOnClickListener(mClick);

		mExListAdapter = new ExListAdapter(mAppData, this, mGraphExDataMap);
		mLvExList = (ListView)findViewById(R.id.lv_graph_activity_ex_list);
		mLvExList.setAdapter(mExListAdapter);

		mTvInfoDuration = (TextView)findViewById(R.id.tv_graph_info_duration);
		mActualParent = (LinearLayout)findViewById(R.id.ll_actual_duration_parent);
		mTvInfoActualDuration = (TextView)findViewById(R.id.tv_graph_info_actual_duration);
		mTvInfoMaxCadence = (TextView)findViewById(R.id.tv_graph_info_max_cadence);
		mTvInfoAvrCadence = (TextView)findViewById(R.id.tv_graph_info_avr_cadence);

		mIvInstruction = (ImageView)findViewById(R.id.iv_instruction);
		mIvInstruction.setOnClickListener(mClick);

		// The instruction overlay is kept only when isFirstStartGraph is true; otherwise it stays
		// hidden until help is tapped.
		if(!mAppData.isFirstStartGraph()){
			mIvInstruction.setVisibility(View.GONE);
		}

		mRLInfoParent1 = (RelativeLayout)findViewById(R.id.rl_graph_info_parent_1);
		mLlInfoParent3 = (LinearLayout)findViewById(R.id.ll_graph_info_parent_3);

		mTvYear = (TextView)findViewById(R.id.tv_graph_activity_y);
		mTvMonth = (TextView)findViewById(R.id.tv_graph_activity_m);
		mTvDay = (TextView)findViewById(R.id.tv_graph_activity_d);

		mChart = (LineChart)findViewById((R.id.chart));
		// Needs mChart assigned first. The chart is configured once here, and data arrives later
		// through setData.
		settingChartView();
	}

	private void settingChartView(){
		mChart.setOnChartValueSelectedListener(this);

		mChart.setTouchEnabled(true);

		mChart.setDragDecelerationFrictionCoef(0.9f);

		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setDrawGridBackground(false);
		mChart.setHighlightPerDragEnabled(true);

		mChart.setPinchZoom(false);

		mChart.setBackgroundColor(Color.WHITE);

		mChart.getDescription().setEnabled(false);

		mChart.setDoubleTapToZoomEnabled(false);

		Legend l = mChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);
		l.setTextSize(11f);
		l.setTextColor(Color.BLACK);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setTextSize(11f);
		xAxis.setTextColor(Color.BLACK);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setTextColor(Color.BLACK);
		// The right axis starts at zero and setData sets its maximum; the dataset built in setData
		// is bound to this axis.
		rightAxis.setAxisMinimum(0f);
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawZeroLine(true);
		rightAxis.setGranularityEnabled(false);

	}

	public void setData(final GraphExData graphExData) {
		// Samples are read from the rpm map by keys 0..size-1, as serverResultDataProcess stores
		// them; each becomes an Entry whose x is the sample index.
		final int dataCnt = graphExData.getRPMMap().size();
		ArrayList<Entry> values = new ArrayList<Entry>();
		for(int i = 0; dataCnt > i; i++){
			values.add(new Entry(i, graphExData.getRPMMap().get(i)));
		}

		// Both axes get 50 of headroom above the peak, e.g. a maximum of 30 gives a top of 80.
		// Left and right are set alike so their scales match.
		mChart.getAxisLeft().setAxisMaximum(graphExData.getMaxRPM() + 50);
		mChart.getAxisRight().setAxisMaximum(graphExData.getMaxRPM() + 50);
		XAxis xaxis = mChart.getXAxis();


		// one sample every 10 seconds, labelled in minutes
		final ArrayList<String> timeTxtArray = new ArrayList<>();
		// The label for index i is i/6 minutes with one decimal: index 9 gives "1.5min" and index
		// 6 gives "1.0min".
		for(int i = 0; dataCnt > i; i++){
			timeTxtArray.add(String.format("%.1f", (float)i / 6.0f) + "min");
		}

		xaxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				int index = (int)value;
				// Any tick at index dataCnt or higher gets an empty label instead of an
				// out-of-range lookup. Fractional x values are truncated to the sample before
				// them.
				if(index >= dataCnt){
					return "";
				}
				return timeTxtArray.get(index);
			}

		});

		LineDataSet set1;

		// On later calls the existing first dataset is reused and only its values are swapped, so
		// the styling below is applied once. Both the data and the chart must be notified before
		// the redraw.
		if (mChart.getData() != null &&
				mChart.getData().getDataSetCount() > 0) {
			set1 = (LineDataSet)mChart.getData().getDataSetByIndex(0);
			set1.setValues(values);
			mChart.getData().notifyDataChanged();
			mChart.notifyDataSetChanged();
		} else {
			// create a dataset and give it a type
			set1 = new LineDataSet(values, "SPM");
			// Bound to the right axis, whose minimum is set to 0 in settingChartView.
			set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
			set1.setColor(Color.RED);

			set1.setLineWidth(2f);


			set1.setFillAlpha(65);
			set1.setFillColor(Color.RED);
			set1.setHighLightColor(Color.rgb(244, 117, 117));

			set1.setDrawCircleHole(false);

			LineData data = new LineData(set1);
			data.setValueTextColor(Color.BLACK);
			data.setValueTextSize(9f);

			// set data
			mChart.setData(data);
		}
		// hide the circles on every data point
		for (ILineDataSet lineDataSet : mChart.getData().getDataSets()) {
			((LineDataSet)lineDataSet).setDrawCircles(false);
		}
		// Highlighting is disabled after every load, which covers both a reused and a newly built
		// data object.
		if(mChart.getData() != null){
			mChart.getData().setHighlightEnabled(false);
		}
		// Animates the line drawing left to right over 1000 ms; invalidate then requests the
		// redraw.
		mChart.animateX(1000);
		mChart.invalidate();
	}


	private void init(){
		mHandler = new WeakRefHandler(this);
		mCalendar = Calendar.getInstance();
		// Requests the current day in the form yyyy-MM-dd. Calendar months are 0-based, so month
		// index 2 is sent as "03", and day 5 is sent as "05".
		getDataFromServer(mCalendar.get(Calendar.YEAR) + "-" + String.format("%02d", (mCalendar.get(Calendar.MONTH)+1)) + "-" + String.format("%02d", (mCalendar.get(Calendar.DAY_OF_MONTH))));
		mTvYear.setText(mCalendar.get(Calendar.YEAR) + "");
		mTvMonth.setText(String.format("%02d", (mCalendar.get(Calendar.MONTH)+1) ));
		mTvDay.setText(String.format("%02d", (mCalendar.get(Calendar.DAY_OF_MONTH))));
	}

	private void getDataFromServer(String selectedDate){
		// Replacing mDataThread before start makes an earlier request's reply fail the thread
		// check in serverResultDataProcess, so only the latest date is applied.
		mDataThread = new HttpsGetExDataFromDatePostThread(mAppData, this, selectedDate);
		mDataThread.start();
	}


	/**
	 * Must be called on the request thread itself; a call from any other thread, including an
	 * older request, is ignored. synchronized keeps two calls from filling mGraphExDataMap at
	 * once. A JSONException stops parsing where it occurs and is only logged, and no message is
	 * posted, so the list is not refreshed.
	 */
	public synchronized void serverResultDataProcess(String json){
		if (Thread.currentThread() != mDataThread) {
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj.get("result").equals("SUCCESS")){
				JSONObject jsonList = new JSONObject(jsonObj.get("data").toString());
				Iterator<String> iteratorList = jsonList.keys();
				mGraphExDataMap.clear();
				// Keys are only counted here, and the loop below assumes they are exactly "1" to
				// cnt. A reply with three entries is read as "1", "2", "3" and stored at 0, 1, 2.
				int cnt = 0;
				while (iteratorList.hasNext()) {
					iteratorList.next();
					cnt++;
				}
				// entries are keyed "1".."cnt"
				for(int i = 1; cnt >= i; i++){
					JSONObject indiJson = new JSONObject(jsonList.getString(i + ""));
					Log.e("mtome", "indiJson : " + indiJson.toString());
					// Each series is one dash-separated string, e.g. "20-22-25" gives {0:20, 1:22,
					// 2:25}. watt and level must have at least as many parts as rpm, and every
					// part must parse as an integer.
					String[] rpmArr = indiJson.getString("rpm").split("-");
					String[] wattArr = indiJson.getString("watt").split("-");
					String[] levelArr = indiJson.getString("level").split("-");
					HashMap<Integer, Integer> rpmMap = new HashMap<Integer, Integer>();
					HashMap<Integer, Integer> wattMap = new HashMap<Integer, Integer>();
					HashMap<Integer, Integer> levelMap = new HashMap<Integer, Integer>();
					for(int j = 0; rpmArr.length > j; j++){
						rpmMap.put(j, Integer.parseInt(rpmArr[j]));
						wattMap.put(j, Integer.parseInt(wattArr[j]));
						levelMap.put(j, Integer.parseInt(levelArr[j]));
					}

					// Only the part after the first space of clock is kept; duration and r_time
					// stay strings.
					GraphExData graphExData = new GraphExData(indiJson.getString("clock").split(" ")[1],
							indiJson.getString("duration"),
							indiJson.getString("r_time"),
							indiJson.getInt("m_rpm"),
							indiJson.getInt("m_watt"),
							indiJson.getInt("a_rpm"),
							indiJson.getInt("a_watt"),
							(float)indiJson.getDouble("work"),
							levelMap, wattMap, rpmMap);
					mGraphExDataMap.put(i-1, graphExData);
				}

				mHandler.sendEmptyMessage(GRAPH_REFRESH);
			}
			else if(jsonObj.get("reason").equals("service_err_006")){
				Log.e("mtome", "Data Empty!!");
				mHandler.sendEmptyMessage(GRAPH_REFRESH_FAIL);
			}
			else{
				// Any other failed result shows a toast and leaves the screen.
				Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		} catch (JSONException e) {
			Log.e("mtome", "Graph Activity serverResultDataProcess Exception e : " + e);
		}
	}

	public void setInfoViews(final GraphExData gData) {
		invisibleInfoViews(true);
		mTvInfoDuration.setText(gData.getDuration());
		// r_time must parse as an int count of seconds; zero or less hides the actual-duration
		// row.
		int actualTime = Integer.parseInt(gData.getActualDuration());
		if(0 >= actualTime){
			mActualParent.setVisibility(View.GONE);
		}
		else{
			mActualParent.setVisibility(View.VISIBLE);
			// Formats seconds as hh:mm:ss with hours wrapping at 24. For example, 3725 gives 1
			// hour, 62.08 % 60 = 2 minutes and 5 seconds, shown as "01:02:05".
			mTvInfoActualDuration.setText(String.format("%02d:%02d:%02d",
					actualTime / 60 / 60 % 24,
					(int) ((actualTime / 60.0f) % 60.0f),
					(int) (actualTime  % 60.0f)));
		}

		mTvInfoMaxCadence.setText(Integer.toString(gData.getMaxRPM()));
		mTvInfoAvrCadence.setText(Integer.toString(gData.getAvrRPM()));
	}

	@Override
	public void handlerMessage(Message msg) {
		// Makes the UI changes for the codes posted by serverResultDataProcess; any other code is
		// ignored.
		switch(msg.what){
			case GRAPH_REFRESH:
				// The adapter reads mGraphExDataMap directly, so notifying it is enough to show
				// the newly parsed entries.
				mExListAdapter.notifyDataSetChanged();
				mLvExList.setVisibility(View.VISIBLE);
				break;
			case GRAPH_REFRESH_FAIL:
				mLvExList.setVisibility(View.INVISIBLE);
				break;
		}
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// Pans with a 500 ms animation so the tapped entry is centred, using the axis its dataset
		// is bound to for the y value.
		mChart.centerViewToAnimated(e.getX(), e.getY(), mChart.getData().getDataSetByIndex(h.getDataSetIndex()).getAxisDependency(), 500);
	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * One listener serves every clickable view registered in findViews and dispatches on the view
	 * id.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ibtn_back:
					onBackPressed();
					break;
				case R.id.ibtn_help:
					mIvInstruction.setVisibility(View.VISIBLE);
					mIvInstruction.setImageResource(R.mipmap.rowing_pop_graph_instruction1);
					break;

				case R.id.iv_instruction:
					// step through the instruction pages, hide after the last one
					inCnt++;
					// Each tap on the overlay advances a page: inCnt values 2, 3 and 4 show pages
					// 2 to 4. Value 5 hides the overlay, resets inCnt to 1 and calls
					// showingGraphInstruction on mAppData.
					switch(inCnt){
						case 1:
							mIvInstruction.setImageResource(R.mipmap.rowing_pop_graph_instruction1);
							break;
						case 2:
							mIvInstruction.setImageResource(R.mipmap.rowing_pop_graph_instruction2);
							break;
						case 3:
							mIvInstruction.setImageResource(R.mipmap.rowing_pop_graph_instruction3);
							break;
						case 4:
							mIvInstruction.setImageResource(R.mipmap.rowing_pop_graph_instruction4);
							break;
						case 5:
							inCnt = 1;
							mIvInstruction.setVisibility(View.GONE);
							mAppData.showingGraphInstruction();
							break;
					}

					break;

				case R.id.iv_graph_activity_y_up:
					changeDate(Calendar.YEAR, true);
					break;
				case R.id.iv_graph_activity_m_up:
					changeDate(Calendar.MONTH, true);
					break;
				case R.id.iv_graph_activity_d_up:
					changeDate(Calendar.DAY_OF_MONTH, true);
					break;
				case R.id.iv_graph_activity_y_down:
					changeDate(Calendar.YEAR, false);
					break;
				case R.id.iv_graph_activity_m_down:
					changeDate(Calendar.MONTH, false);
					break;
				case R.id.iv_graph_activity_d_down:
					changeDate(Calendar.DAY_OF_MONTH, false);
					break;
			}
		}

	};

	private void changeDate(final int field, final boolean isUp){
		// Clears the list choice and hides the chart and summary before the new request; they
		// reappear only when setInfoViews runs for an entry.
		mExListAdapter.initChoiceView();
		invisibleInfoViews(false);
		// Calendar.add carries over into larger fields. One day up from the last day of a month
		// moves into the next month, and a month step from day 31 into a 30-day month lands on day
		// 30.
		switch(field){
			case Calendar.YEAR:
				if(isUp){
					mCalendar.add(Calendar.YEAR, 1);
				}
				else{
					mCalendar.add(Calendar.YEAR, -1);
				}
				break;
			case Calendar.MONTH:
				if(isUp){
					mCalendar.add(Calendar.MONTH, 1);
				}
				else{
					mCalendar.add(Calendar.MONTH, -1);
				}
				break;
			case Calendar.DAY_OF_MONTH:
				if(isUp){
					mCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}
				else{
					mCalendar.add(Calendar.DAY_OF_MONTH, -1);
				}
				break;
		}

		String year = mCalendar.get(Calendar.YEAR) + "";
		String month = String.format("%02d", ((mCalendar.get(Calendar.MONTH))+1));
		String day = String.format("%02d", (mCalendar.get(Calendar.DAY_OF_MONTH)));
		mTvYear.setText(year);
		mTvMonth.setText(month);
		mTvDay.setText(day);

		// Starting the new request supersedes the previous one, whose late reply is then dropped.
		getDataFromServer(year + "-" + month + "-" + day);
	}

	/**
	 * true shows the chart and both info panels. false hides them with INVISIBLE, which keeps
	 * their layout space.
	 */
	public void invisibleInfoViews(boolean flag){
		if(flag){
			mChart.setVisibility(View.VISIBLE);
			mRLInfoParent1.setVisibility(View.VISIBLE);
			mLlInfoParent3.setVisibility(View.VISIBLE);
		}
		else{
			mChart.setVisibility(View.INVISIBLE);
			mRLInfoParent1.setVisibility(View.INVISIBLE);
			mLlInfoParent3.setVisibility(View.INVISIBLE);
		}

	}
}
