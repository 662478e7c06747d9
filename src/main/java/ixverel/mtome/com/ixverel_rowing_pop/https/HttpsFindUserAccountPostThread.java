/*
 * Posts an email address and the app language as a form body from a background thread, and hands
 * each response line back to the context cast to LoginActivity. The constructor only stores its
 * inputs. The request happens in run, so callers use start() to keep network work off the main
 * thread.
 */
package ixverel.mtome.com.ixverel_rowing_pop.https;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpsFindUserAccountPostThread extends Thread {
    private Context _Context;

    private IxveRelRowingPopApplication mAppData;

    private String email;


    public HttpsFindUserAccountPostThread(IxveRelRowingPopApplication appData, Context context, String temp_email) {
        mAppData = appData;
        _Context = context;
        email = temp_email;
    }

    @Override
    public void run() {
        try {

            // When no connection is reported, run returns without any request or callback, so the
            // activity hears nothing.
            if (mAppData.wifiDataConnect()) {

                URL url = new URL("https://api.rowing.example:3743/vr_rowing_pop/find_ID_Password");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);

                // Only the email is URL-encoded; the language value is appended exactly as
                // returned.
                String data = "email=" + URLEncoder.encode(this.email, "UTF-8") +
                        "&language=" + mAppData.getLanguage();
                Log.d("rowapp", "HttpFindUserAccountPostThread data : " + data);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // getInputStream throws on an HTTP error status, and that exception lands in the
                // catch, which reports "service_err_000".
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while ((line = rd.readLine()) != null) {
                    // Every line triggers one callback, so a multi-line reply calls
                    // serverResultProcess several times. The URL argument tells the activity which
                    // request answered, and the call runs on this worker thread.
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        Log.d("rowapp", "HttpFindUserAccountPostThread line : " + line);
                        ((LoginActivity) _Context).serverResultProcess(line, "https://api.rowing.example:3743/vr_rowing_pop/find_ID_Password");
                    } else {
                        ((LoginActivity) _Context).serverResultProcess("service_err_000", "https://api.rowing.example:3743/vr_rowing_pop/find_ID_Password");
                    }
                }
                return;
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("rowapp", "HttpFindUserAccountPostThread e : "+ e.getMessage());
            ((LoginActivity) _Context).serverResultProcess("service_err_000", "https://api.rowing.example:3743/vr_rowing_pop/find_ID_Password");
        }
    }
}
