/*
 * Background thread that, when mAppData.wifiDataConnect() is true, posts a user id to the
 * exercise-achievement endpoint. It reports each response line to
 * MainActivity.serverResultDataProcess, with that endpoint's URL first. Lines containing SUCCESS
 * or FAIL are passed on unchanged, while any other line, and any exception, is reported as FAIL.
 * The Context must be a MainActivity because every callback casts it, and callbacks run on this
 * worker thread rather than the UI thread.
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

public class HttpsExerciseAchivePostThread extends Thread {

    private Context _Context;
    private IxveRelRowingPopApplication mAppData;
    private String user_Id = "";

    public HttpsExerciseAchivePostThread(IxveRelRowingPopApplication appdata, Context context, String id) {
        super();
        mAppData = appdata;
        _Context = context;
        user_Id = id;
    }

    public void run() {
        try {
            // With no connection the thread ends at once, sending nothing and making no callback.
            if (mAppData.wifiDataConnect()) {
                URL url = new URL("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Connect is limited to 10 s and each read to 15 s; a timeout throws and is
                // reported as FAIL.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);

                // One field, sent as given, e.g. id=u1.
                String data = "id=" + user_Id;
                Log.e("rowingpop", "HttpsExerciseAchivePostThread data : " + data);

                OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
                output.write(data);
                output.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // Each response line triggers its own callback, so a multi-line reply calls the
                // activity more than once.
                while ((line = reader.readLine()) != null) {
                    Log.e("rowingpop", "HttpsExerciseAchivePostThread line : " + line);
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement", line);
                    } else {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement", "FAIL");
                    }
                }
            }
        } catch(Exception e) {
            ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Achivement", "FAIL");
            Log.e("rowingpop", "HttpsExerciseAchivePostThread exception : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
