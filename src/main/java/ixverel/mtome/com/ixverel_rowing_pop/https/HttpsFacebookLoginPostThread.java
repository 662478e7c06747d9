/*
 * Background thread that sends a login request when mAppData.wifiDataConnect() is true. The
 * request carries the user's id and name, the token from mAppData.getToken_Id() and the time zone.
 * Each response line is reported to LoginActivity.serverResultProcess, which takes the result
 * first and the endpoint URL second, the reverse of the MainActivity method the other threads
 * call. Lines containing SUCCESS or FAIL pass through whole; any other line and any exception
 * become service_err_000. The Context must be a LoginActivity, callbacks run on this worker
 * thread, and nothing is reported without a connection.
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

public class HttpsFacebookLoginPostThread extends  Thread {
    private IxveRelRowingPopApplication mAppData;

    private Context _Context = null;

    private String id = "";
    private String name = "";

    public HttpsFacebookLoginPostThread(IxveRelRowingPopApplication appData, Context context, String oid, String oname) {
        super();
        mAppData = appData;
        _Context = context;
        id = oid;
        name = oname;
    }

    public void run() {
        try {
            if (mAppData.wifiDataConnect()) {

                URL url = new URL("https://www.server.example:3743/vr_rowing_pop/facebook_Login");
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Read timeout 10 s, connect timeout 15 s; either expiring throws and is reported
                // as service_err_000.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);

                // Only the name is URL-encoded as UTF-8, so a space becomes +, e.g. a b is sent as
                // a+b; id and token are inserted as given.
                String name_Encode = URLEncoder.encode(name, "UTF-8");
                String timeZone = String.valueOf(mAppData.getTimeZone());
                String postData = "id=" + id + "&" + "name=" + name_Encode+"&token="+mAppData.getToken_Id()+"&timezone="+timeZone;
                // the token is left out of the log
                Log.e("rowingpop","HttpFacebookLoginPostThread data : " + "id=" + id + "&" + "name=" + name_Encode + "&timezone=" + timeZone);
                OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
                output.write(postData);
                output.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // One callback per line, so a multi-line reply calls serverResultProcess several
                // times.
                while ((line = reader.readLine()) != null) {
                    Log.e("rowingpop", "HttpFacebookLoginPostThread line : " + line);
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        ((LoginActivity) _Context).serverResultProcess(line, "https://www.server.example:3743/vr_rowing_pop/facebook_Login");
                    } else {
                        ((LoginActivity) _Context).serverResultProcess("service_err_000", "https://www.server.example:3743/vr_rowing_pop/facebook_Login");
                    }
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
            Log.e("rowingpop", "HttpFacebookLoginPostThread e : " + e.getMessage());
            ((LoginActivity) _Context).serverResultProcess("service_err_000", "https://www.server.example:3743/vr_rowing_pop/facebook_Login");
        }
    }
}
