/*
 * Turns batches of RPM/level samples into stored per-batch averages, then summarizes those stored
 * rows into a JSON report. cal runs once per batch: it averages RPM and level, converts the
 * averages to watts with calWatt, and inserts a row under the running index number.
 * getExDataJsonObject reads the rows back and has lastCal fill the maxima, averages and work
 * fields. It then packs those fields together with every row. Call clear before a new session,
 * because lastCal only ever raises the maxima it keeps in fields.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ixverel.mtome.com.ixverel_rowing_pop.db.DataController;

public class ExDataManager {

    private IxveRelRowingPopApplication mAppData;
    private DataController mDataController;

    public ExDataManager(IxveRelRowingPopApplication mAppData, DataController mDataController){
        this.mAppData = mAppData;
        this.mDataController = mDataController;
    }

    /**
     * Index for the next inserted row. cal increments it after each insert and lastCal sets it
     * back to 0, so the next session's rows are numbered from 0 again.
     */
    private int number = 0;
    /**
     * Maxima start at 0, so any positive row value replaces them. Only clear lowers them again.
     */
    private int mMaxRPM = 0;
    private int mMaxWatt = 0;

    private int mAvrRPM;
    private int mAvrWatt;
    /**
     * Work value from lastCal, printed with one decimal in the report. clear does not touch it
     * because lastCal always overwrites it.
     */
    private float mKJ;

    /**
     * Resets the maxima and averages so a new report does not inherit values from an earlier one.
     * It leaves number and mKJ unchanged.
     */
    public void clear(){
        mMaxRPM = 0;
        mMaxWatt = 0;

        mAvrRPM = 0;
        mAvrWatt = 0;
    }

    /**
     * Reduces one batch of samples to a single stored row made of the average RPM, the watts
     * computed at that average, and the average level.
     */
    public void cal(ArrayList<RPMLevelData> rpmLVLData){
        int sumRPM = 0;
        int sumLVL = 0;

        int wattLVL = 0;
        int wattRPM = 0;
        int watt = 0;

        int size = rpmLVLData.size();

        // With an empty list the count is not saved, yet a row of zeros is still inserted and
        // number still advances.
        if(size > 0) {
            mAppData.saveExCount(size);

            for (int i = 0; size > i; i++) {
                int rpm = rpmLVLData.get(i).getRpm();
                int lvl = rpmLVLData.get(i).getLvl();
                sumRPM += rpm;
                sumLVL += lvl;
            }
            // Averages are rounded, not truncated. RPMs 50, 55 and 61 give 166/3 = 55.33, which
            // becomes 55. Levels 3, 3 and 4 give 10/3 = 3.33, which becomes 3.
            wattRPM = Math.round((float) sumRPM / size);
            wattLVL = Math.round((float) sumLVL / size);

            // Watts come from the averaged RPM and level, not from averaging per-sample watts.
            // Continuing the example, calWatt(55, 3) = 0.3677*55 - 7.2623 = 12.96, which becomes
            // 13.
            watt = calWatt(wattRPM, wattLVL);
        }

        Log.e("mtome", "평균RPM : " + wattRPM + " / 평균LVL : " + wattLVL + " / 평균watt : " + watt);
        // The post-increment stores the current index, then advances it for the next batch.
        mDataController.insertExData(number++, wattRPM, watt, wattLVL);
    }

    /**
     * Walks every stored row to track the peak RPM and watts in the fields, then averages both and
     * derives work. The only caller passes a cursor with at least one row, so size is never 0
     * here.
     */
    private void lastCal(Cursor cursor){
        int size = cursor.getCount();
        int sumRPM = 0;
        int sumWatt = 0;

        // The cursor may arrive at any position, so it is rewound before the scan.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int rpm = cursor.getInt(cursor.getColumnIndex("AVR_RPM"));
            int watt = cursor.getInt(cursor.getColumnIndex("AVR_WATT"));

            sumRPM += rpm;
            sumWatt += watt;

            // Advancing before the max checks is harmless because rpm and watt are already held in
            // locals.
            cursor.moveToNext();

            if(mMaxRPM < rpm){
                mMaxRPM = rpm;
            }
            if(mMaxWatt < watt){
                mMaxWatt = watt;
            }
        }

        mAvrRPM = Math.round((float) sumRPM/size);
        mAvrWatt = Math.round((float) sumWatt/size);
        // Treats each row as 10 units: avgWatt * rows * 10 / 1000. For example, 6 rows at 120 W
        // give 120*60/1000 = 7.2. The product is computed in int before the float cast.
        mKJ = (float)(mAvrWatt * (size * 10)) / 1000f;

        Log.e("mtome", "size : " + size + " / 평균 RPM : " + mAvrRPM + " / 평균 Watt : " + mAvrWatt);

        // Restarts row numbering so that the next session's cal calls begin at 0.
        number = 0;
    }

    /**
     * Builds an object of the form {"data": summary, "r_data": {"0": row, "1": row, ...}} from the
     * stored rows. It returns null when there are no rows.
     */
    public JSONObject getExDataJsonObject(){
        JSONObject jsonObject = null;
        JSONObject rDataJsonObject ;
        JSONObject dataJsonObject ;

        Cursor exCursor = mDataController.getExAvrData();
        int count = exCursor.getCount();
        Log.e("mtome", "exCursor : " + exCursor.getCount());
        if(count > 0) {
            // Must run before the summary is filled, because the m_ and a_ values and work are
            // read from fields that lastCal sets.
            lastCal(exCursor);

            jsonObject = new JSONObject();
            rDataJsonObject = new JSONObject();
            dataJsonObject = new JSONObject();

            int index = 0;
            try{
                dataJsonObject.put("duration", mAppData.getDuration());
                dataJsonObject.put("clock", mAppData.getStartExTime());
                // Summary numbers are stored as strings, while the per-row values below are stored
                // as ints.
                dataJsonObject.put("m_watt", Integer.toString(mMaxWatt));
                dataJsonObject.put("a_watt", Integer.toString(mAvrWatt));
                dataJsonObject.put("m_rpm", Integer.toString(mMaxRPM));
                dataJsonObject.put("a_rpm", Integer.toString(mAvrRPM));
                // Locale.US keeps '.' as the decimal separator, for example "7.2", whatever the
                // device locale is.
                dataJsonObject.put("work", String.format(Locale.US, "%.1f", mKJ));
                // Integer division halves the saved count, so 7 becomes 3.
                dataJsonObject.put("count", Integer.toString(mAppData.getExCount()/2));

                jsonObject.put("data", dataJsonObject);

                // lastCal left the cursor past the last row, so it must be rewound or this loop
                // would add nothing.
                exCursor.moveToFirst();
                while (!exCursor.isAfterLast()) {
                    Log.e("mtome", "num : " + index);

                    JSONObject rJsonObject = new JSONObject();
                    rJsonObject.put("rpm", exCursor.getInt(exCursor.getColumnIndex("AVR_RPM")));
                    rJsonObject.put("watt", exCursor.getInt(exCursor.getColumnIndex("AVR_WATT")));
                    rJsonObject.put("level", exCursor.getInt(exCursor.getColumnIndex("AVR_LEVEL")));

                    // Keys are the row positions as strings, "0", "1" and so on, in cursor order.
                    rDataJsonObject.put(index++ + "", rJsonObject);

                    exCursor.moveToNext();
                }

                jsonObject.put("r_data", rDataJsonObject);
                Log.e("mtome", "r_data_JsonObject : " + rDataJsonObject.toString());
            }catch (JSONException e){
                Log.e("mtome", "ExDataManager Exception e : " + e );
            }
        }
        // Runs on both paths, including when count is 0 and nothing was read.
        exCursor.close();

        return jsonObject;
    }

    /**
     * Returns slope*rpm + intercept from the WATT table for the level, rounded and floored at 0.
     * An rpm of 0 or below, or a level outside 1..30, returns 0. For example, level 10 at 60 RPM
     * gives 57.
     */
    public int calWatt(int rpm, int level){
        int w = 0;

        if(rpm > 0) {
            switch (level) {
                case 1:
                    w = Math.round((CycleLevelInterface.WATT_1[0] * rpm + CycleLevelInterface.WATT_1[1]));
                    // The straight-line formula turns negative at low RPM, so results below 1 are
                    // reported as 0.
                    return w > 0 ? w : 0;
                case 2:
                    w = Math.round((CycleLevelInterface.WATT_2[0] * rpm + CycleLevelInterface.WATT_2[1]));
                    return w > 0 ? w : 0;
                case 3:
                    w = Math.round((CycleLevelInterface.WATT_3[0] * rpm + CycleLevelInterface.WATT_3[1]));
                    return w > 0 ? w : 0;
                case 4:
                    w = Math.round((CycleLevelInterface.WATT_4[0] * rpm + CycleLevelInterface.WATT_4[1]));
                    return w > 0 ? w : 0;
                case 5:
                    w = Math.round((CycleLevelInterface.WATT_5[0] * rpm + CycleLevelInterface.WATT_5[1]));
                    return w > 0 ? w : 0;
                case 6:
                    w = Math.round((CycleLevelInterface.WATT_6[0] * rpm + CycleLevelInterface.WATT_6[1]));
                    return w > 0 ? w : 0;
                case 7:
                    w = Math.round((CycleLevelInterface.WATT_7[0] * rpm + CycleLevelInterface.WATT_7[1]));
                    return w > 0 ? w : 0;
                case 8:
                    w = Math.round((CycleLevelInterface.WATT_8[0] * rpm + CycleLevelInterface.WATT_8[1]));
                    return w > 0 ? w : 0;
                case 9:
                    w = Math.round((CycleLevelInterface.WATT_9[0] * rpm + CycleLevelInterface.WATT_9[1]));
                    return w > 0 ? w : 0;
                case 10:
                    w = Math.round((CycleLevelInterface.WATT_10[0] * rpm + CycleLevelInterface.WATT_10[1]));
                    return w > 0 ? w : 0;
                case 11:
                    w = Math.round((CycleLevelInterface.WATT_11[0] * rpm + CycleLevelInterface.WATT_11[1]));
                    return w > 0 ? w : 0;
                case 12:
                    w = Math.round((CycleLevelInterface.WATT_12[0] * rpm + CycleLevelInterface.WATT_12[1]));
                    return w > 0 ? w : 0;
                case 13:
                    w = Math.round((CycleLevelInterface.WATT_13[0] * rpm + CycleLevelInterface.WATT_13[1]));
                    return w > 0 ? w : 0;
                case 14:
                    w = Math.round((CycleLevelInterface.WATT_14[0] * rpm + CycleLevelInterface.WATT_14[1]));
                    return w > 0 ? w : 0;
                case 15:
                    w = Math.round((CycleLevelInterface.WATT_15[0] * rpm + CycleLevelInterface.WATT_15[1]));
                    return w > 0 ? w : 0;
                case 16:
                    w = Math.round((CycleLevelInterface.WATT_16[0] * rpm + CycleLevelInterface.WATT_16[1]));
                    return w > 0 ? w : 0;
                case 17:
                    w = Math.round((CycleLevelInterface.WATT_17[0] * rpm + CycleLevelInterface.WATT_17[1]));
                    return w > 0 ? w : 0;
                case 18:
                    w = Math.round((CycleLevelInterface.WATT_18[0] * rpm + CycleLevelInterface.WATT_18[1]));
                    return w > 0 ? w : 0;
                case 19:
                    w = Math.round((CycleLevelInterface.WATT_19[0] * rpm + CycleLevelInterface.WATT_19[1]));
                    return w > 0 ? w : 0;
                case 20:
                    w = Math.round((CycleLevelInterface.WATT_20[0] * rpm + CycleLevelInterface.WATT_20[1]));
                    return w > 0 ? w : 0;
                case 21:
                    w = Math.round((CycleLevelInterface.WATT_21[0] * rpm + CycleLevelInterface.WATT_21[1]));
                    return w > 0 ? w : 0;
                case 22:
                    w = Math.round((CycleLevelInterface.WATT_22[0] * rpm + CycleLevelInterface.WATT_22[1]));
                    return w > 0 ? w : 0;
                case 23:
                    w = Math.round((CycleLevelInterface.WATT_23[0] * rpm + CycleLevelInterface.WATT_23[1]));
                    return w > 0 ? w : 0;
                case 24:
                    w = Math.round((CycleLevelInterface.WATT_24[0] * rpm + CycleLevelInterface.WATT_24[1]));
                    return w > 0 ? w : 0;
                case 25:
                    w = Math.round((CycleLevelInterface.WATT_25[0] * rpm + CycleLevelInterface.WATT_25[1]));
                    return w > 0 ? w : 0;
                case 26:
                    w = Math.round((CycleLevelInterface.WATT_26[0] * rpm + CycleLevelInterface.WATT_26[1]));
                    return w > 0 ? w : 0;
                case 27:
                    w = Math.round((CycleLevelInterface.WATT_27[0] * rpm + CycleLevelInterface.WATT_27[1]));
                    return w > 0 ? w : 0;
                case 28:
                    w = Math.round((CycleLevelInterface.WATT_28[0] * rpm + CycleLevelInterface.WATT_28[1]));
                    return w > 0 ? w : 0;
                case 29:
                    w = Math.round((CycleLevelInterface.WATT_29[0] * rpm + CycleLevelInterface.WATT_29[1]));
                    return w > 0 ? w : 0;
                case 30:
                    w = Math.round((CycleLevelInterface.WATT_30[0] * rpm + CycleLevelInterface.WATT_30[1]));
                    return w > 0 ? w : 0;
            }
        }

        return 0;
    }
}
