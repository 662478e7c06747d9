/*
 * Background thread that asks the monthly-record endpoint for one user's month when
 * mAppData.wifiDataConnect() is true. It hands each response line to
 * MainActivity.serverResultDataProcess together with that endpoint's URL. A line is forwarded
 * whole only if it contains the text result; other lines and any exception become service_err_000.
 * No request and no callback happen when there is no connection. The Context must be a
 * MainActivity, and callbacks run on this worker thread.
 */
package ixverel.mtome.com.ixverel_rowing_pop.https;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpExerciseMonthRecordPostThread extends  Thread {
    private Context _Context = null;
    private IxveRelRowingPopApplication mAppData;
    private String id = "";
    private String month = "";

    public HttpExerciseMonthRecordPostThread(IxveRelRowingPopApplication appData, Context context, String oid, String omonth) {
        super();
        mAppData = appData;
        _Context = context;
        id = oid;
        month = omonth;
    }

    public void run() {
        try {
            if (mAppData.wifiDataConnect()) {

                URL url = new URL("https://www.server.example:3743/vr_rowing_pop/exercise_Monthly_Record");
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Allows 10 s to connect and 15 s per read; exceeding either throws into the catch
                // block and yields service_err_000.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);

                // id and month are joined as given, id first, e.g. id=u1&month=M for month M.
                String data = "id=" + id + "&" + "month=" + month;
                Log.e("rowingpop","HttpExerciseMonthRecordPostThread data : " + data);
                OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
                output.write(data);
                output.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // Each line is judged on its own, so a blank or partial line among valid ones
                // still produces its own service_err_000 callback.
                while ((line = reader.readLine()) != null) {
                    Log.e("rowingpop", "HttpExerciseMonthRecordPostThread line : " + line);
                    if (line.contains("result")) {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Monthly_Record", line);
                    } else {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Monthly_Record", "service_err_000");
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.e("rowingpop", "HttpExerciseMonthRecordPostThread e : " + e);
            ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Monthly_Record", "service_err_000");
        }
    }
}
