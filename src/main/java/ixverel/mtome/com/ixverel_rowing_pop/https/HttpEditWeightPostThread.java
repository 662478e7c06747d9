/*
 * Background thread that posts a user id and weight to the weight-edit endpoint and reports the
 * outcome through MainActivity.weightUpdateResult, passing back the weight it sent on every call.
 * Unlike the other request threads, it sends without checking connectivity and sets no timeouts,
 * so it relies on the connection's defaults. Callbacks run on this worker thread, not the UI
 * thread.
 */
package ixverel.mtome.com.ixverel_rowing_pop.https;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpEditWeightPostThread extends Thread {

    private String id = "";
    private String weight = "";
    private IxveRelRowingPopApplication mAppData;
    private MainActivity activity;

    public HttpEditWeightPostThread(MainActivity activity, String userId, String userWeight, IxveRelRowingPopApplication appData) {
        super();
        this.activity = activity;
        id = userId;
        weight = userWeight;
        mAppData = appData;
    }

    public void run() {
        try {

            URL url = new URL("https://www.server.example:3743/vr_rowing_pop/edit_Weight");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            // Both fields are joined as given, e.g. userId u1 and weight 70 give id=u1&weight=70.
            String data = "id=" + id + "&" + "weight=" + weight;
            Log.e("rowingpop","HttpEditWeightPostThread data : " + data);
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(data);
            output.flush();

            // getInputStream completes the request and throws an IOException for an error status,
            // which ends in the catch block below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line = null;
            // Every line containing SUCCESS or FAIL produces one callback carrying the whole line;
            // other lines are only logged, so a reply containing neither word leaves the activity
            // with no result.
            while ((line = reader.readLine()) != null) {
                Log.e("rowingpop","HttpEditWeightPostThread line : " + line);
                if (line.contains("SUCCESS")) {
                    activity.weightUpdateResult(line, weight);
                } else if (line.contains("FAIL")) {
                    activity.weightUpdateResult(line, weight);
                }

            }
        } catch(Exception e) {
            // Any exception, including a connection failure, is reported as service_err_000.
            e.printStackTrace();
            activity.weightUpdateResult("service_err_000", weight);
        }
    }
}
