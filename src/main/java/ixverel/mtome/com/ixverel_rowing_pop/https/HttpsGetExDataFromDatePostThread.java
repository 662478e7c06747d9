/*
 * Fetches exercise records for the stored user and a given date with a form-encoded POST on a
 * background thread, and passes each response line to the context cast to GraphActivity. Lines
 * holding SUCCESS or FAIL go through unchanged; other lines and any exception become
 * "service_err_000". When wifiDataConnect is false, no request is sent and no callback is made.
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

import ixverel.mtome.com.ixverel_rowing_pop.activity.GraphActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpsGetExDataFromDatePostThread extends Thread{
    private Context _Context;

    private IxveRelRowingPopApplication mAppData;

    private String mDate;


    public HttpsGetExDataFromDatePostThread(IxveRelRowingPopApplication appData, Context context, String date){
        this.mAppData = appData;
        this._Context = context;
        this.mDate = date;
    }
    @Override
    public void run() {
        try {
            if (mAppData.wifiDataConnect()){
                URL url = new URL("https://api.rowing.example:3743/vr_rowing_pop/graph_Exercise_Record");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // The connect timeout is 10 s and the read timeout 15 s, the reverse of the login
                // and signup threads.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);

                // The user id comes from the application's stored user data, and the date is sent
                // exactly as passed to the constructor, without encoding.
                String data = "id=" + mAppData.getUserData("user_id")+
                        "&date=" + mDate;
                Log.e("mtome", "HttpsGetExDataFromDatePostThread data : " + data);
                OutputStreamWriter wr = new OutputStreamWriter(new BufferedOutputStream(conn.getOutputStream()));
                wr.write(data);
                // The writer wraps a BufferedOutputStream, so flush is what pushes the body out
                // before the response is read.
                wr.flush();

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    Log.e("mtome","HttpsGetExDataFromDatePostThread line : " + line);
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        ((GraphActivity) _Context).serverResultDataProcess(line);
                    } else
                        ((GraphActivity) _Context).serverResultDataProcess("service_err_000");

                }
            }

        } catch (Exception e){
            e.printStackTrace();
            Log.e("mtome", "HttpsGetExDataFromDatePostThread e : "+ e.getMessage());
            ((GraphActivity) _Context).serverResultDataProcess("service_err_000");
        }
    }
}
