/*
 * Requests keyword information for the app language and delivers it to MainActivity from a
 * background thread. A SUCCESS line is parsed as JSON, and its "data" member is parsed again into
 * the object passed to successReceiveKeyword. A FAIL line calls startEx, and any exception calls
 * startExFromThread instead.
 */
package ixverel.mtome.com.ixverel_rowing_pop.https;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpsKeywordPostThread extends Thread {
    private MainActivity mActivity;
    private IxveRelRowingPopApplication mAppData;


    public HttpsKeywordPostThread(MainActivity activity, IxveRelRowingPopApplication appData) {
        mActivity = activity;
        mAppData = appData;
    }

    @Override
    public void run() {
        try {

            if (mAppData.wifiDataConnect()) {

                URL url = new URL("https://api.rowing.example:3743/vr_rowing_pop/keyword_Information");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                // No timeouts are set, so the connection uses the HttpURLConnection defaults.
                conn.setRequestMethod("POST");

                String data = "language="+mAppData.getLanguage();

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;

                while ((line = rd.readLine()) != null) {
                    Log.e("mtome", "HttpKeywordPostThread line : " + line);
                    // SUCCESS is tested first, so a line containing both words takes this branch;
                    // lines with neither word are ignored.
                    if (line.contains("SUCCESS")) {
                        JSONObject result = new JSONObject(line);
                        // getString returns the member as text, which JSONObject parses back; a
                        // line that is not JSON or lacks "data" throws JSONException and ends in
                        // startExFromThread.
                        JSONObject data_json = new JSONObject(result.getString("data"));
                        mActivity.successReceiveKeyword(data_json);

                    } else if (line.contains("FAIL")) {
                        mActivity.startEx();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("mtome", "HttpsKeywordPostThread exception e : " + e);
            mActivity.startExFromThread();

        }
    }
}
