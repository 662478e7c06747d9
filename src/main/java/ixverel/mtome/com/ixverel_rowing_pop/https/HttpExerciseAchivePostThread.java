/*
 * Background thread that posts a user id to the exercise-achievement endpoint, but only when
 * mAppData.wifiDataConnect() is true. It forwards the server's answer to
 * MainActivity.serverResultDataProcess, with that endpoint's URL as the first argument. A response
 * line containing SUCCESS or FAIL is forwarded whole; any other line, and any exception, is
 * reported as plain FAIL. The Context given to the constructor must be a MainActivity, because
 * each callback casts it, and callbacks run on this worker thread.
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

public class HttpExerciseAchivePostThread extends Thread {

    private Context _Context;
    private IxveRelRowingPopApplication mAppData;
    private String user_Id = "";

    public HttpExerciseAchivePostThread(IxveRelRowingPopApplication appdata, Context context, String id) {
        super();
        mAppData = appdata;
        _Context = context;
        user_Id = id;
    }

    public void run() {
        try {
            // Without a connection nothing is sent and no callback is made, so the caller receives
            // no result at all.
            if (mAppData.wifiDataConnect()) {
                URL url = new URL("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // A connect taking over 10 s or a single read over 15 s throws, and the catch
                // block reports it as FAIL.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);

                // A single field sent as given, e.g. id=u1.
                String data = "id=" + user_Id;
                Log.e("rowingpop", "HttpExerciseAchivePostThread data : " + data);

                OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
                output.write(data);
                output.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // One callback per response line, so a reply of several lines triggers several
                // calls.
                while ((line = reader.readLine()) != null) {
                    Log.e("rowingpop", "HttpExerciseAchivePostThread line : " + line);
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement", line);
                    } else {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement", "FAIL");

                    }
                }
            }
        } catch(Exception e) {
            ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement", "FAIL");
            Log.e("rowingpop", "HttpExerciseAchivePostThread exception : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
