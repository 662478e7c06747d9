/*
 * Background thread that saves one exercise result when mAppData.wifiDataConnect() is true. It
 * posts the user id, a data string and the real running time to the exercise-save endpoint. Each
 * response line then goes to MainActivity.serverResultDataProcess with that endpoint's URL. Lines
 * holding SUCCESS or FAIL go through whole; other lines and any exception become service_err_000.
 * With no connection nothing is sent and no callback is made. The Context must be a MainActivity,
 * and callbacks run on this worker thread.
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

public class HttpsExSavePostThread extends Thread {

    private Context _Context = null;
    private IxveRelRowingPopApplication mAppData;

    private String id = "";
    private String data = "";
    private String realRunningTime = "";

    public HttpsExSavePostThread(IxveRelRowingPopApplication appData, Context context, String oId, String oData, int oRealRunningTime) {
        super();
        mAppData = appData;
        _Context = context;
        id = oId;
        data = oData;
        // The running time is converted once, here, to a decimal string, e.g. 95 becomes "95".
        realRunningTime = Integer.toString(oRealRunningTime);
    }

    public void run() {
        try {
            if (mAppData.wifiDataConnect()) {

                URL url = new URL("https://www.server.example:3743/vr_rowing_pop/exercise_Save");
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Read timeout is 10 s and connect timeout 15 s; either expiring throws into the
                // catch block and gives service_err_000.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);

                // All three values are joined as given, with no encoding applied, e.g.
                // id=u1&data=D&r_time=95.
                String exSaveData = "id=" + id + "&" + "data=" + data +"&" + "r_time=" +realRunningTime;
                Log.e("rowingpop", "HttpsExSavePostThread data : " + exSaveData);

                OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
                output.write(exSaveData);
                output.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // Every response line produces its own callback, so a multi-line reply reaches the
                // activity several times.
                while ((line = reader.readLine()) != null) {
                    Log.e("rowingpop", "HttpsExSavePostThread line : " + line);

                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Save", line);
                    } else {
                        ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Save", "service_err_000");
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.e("rowingpop", "HttpsExSavePostThread Exception : " + e.getMessage());
            ((MainActivity) _Context).serverResultDataProcess("https://www.server.example:3743/vr_rowing_pop/exercise_Save", "service_err_000");
        }
    }
}
