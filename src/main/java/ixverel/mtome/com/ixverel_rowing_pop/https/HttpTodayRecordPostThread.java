/*
 * Background thread that requests today's exercise record for an id, sending the time zone from
 * mAppData.getTimeZone() with it, when mAppData.wifiDataConnect() is true. It hands each response
 * line to MainActivity.serverResultDataProcess along with that endpoint's URL. Lines containing
 * SUCCESS or FAIL are forwarded whole; other lines and any exception become service_err_000. No
 * connection means no request and no callback. The Context must be a MainActivity, and callbacks
 * run on this worker thread.
 */
package ixverel.mtome.com.ixverel_rowing_pop.https;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpTodayRecordPostThread extends Thread {

    private Context _Context;
    private IxveRelRowingPopApplication mAppData;
    private String id = "";

    public HttpTodayRecordPostThread(IxveRelRowingPopApplication appdata, Context context, String body_id) {
        super();
        mAppData = appdata;
        _Context = context;
        id = body_id;
    }

    public void run() {

        try {
            if (mAppData.wifiDataConnect()) {

                URL url = new URL("https://www.server.example:3743/vr_rowing_pop/today_Exercise_Record");
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);

                // The time zone is appended in its string form, e.g. id=u1&timezone=9 when
                // getTimeZone gives 9.
                String data = "id=" + id + "&" + "timezone=" + mAppData.getTimeZone();
                Log.e("rowingpop","HttpTodayRecordPostThread data : " + data);
                // Flushing the writer also flushes the BufferedOutputStream beneath it, so the
                // whole body is on the connection before the response is read.
                OutputStreamWriter output = new OutputStreamWriter(new BufferedOutputStream(conn.getOutputStream()));
                output.write(data);
                output.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // One callback per line, so several lines in a reply cause several calls.
                while ((line = reader.readLine()) != null) {
                    Log.e("rowingpop", "HttpTodayRecordPostThread line : " + line);
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/today_Exercise_Record", line);
                    } else {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/today_Exercise_Record", "service_err_000");
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.e("rowingpop", "HttpTodayRecordPostThread e : " + e.getMessage());
            ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/today_Exercise_Record", "service_err_000");
        }
    }
}
