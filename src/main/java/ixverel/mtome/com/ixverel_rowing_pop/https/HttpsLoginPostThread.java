/*
 * Logs a member in by posting the id, password, push token, device details, language, time zone
 * and app version as a form body from a background thread. Each response line is passed to the
 * context, cast to LoginActivity, together with the endpoint URL. Lines without SUCCESS or FAIL,
 * HTTP error statuses and exceptions all arrive as "service_err_000". When wifiDataConnect is
 * false, no request or callback happens.
 */
package ixverel.mtome.com.ixverel_rowing_pop.https;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpsLoginPostThread extends Thread {
    private Context _Context;

    private IxveRelRowingPopApplication mAppData;

    /**
     * The plain password stays in this field for the life of the thread object.
     */
    private String id, pw;


    /**
     * Only stores the values; the request starts when start() runs run on the new thread.
     */
    public HttpsLoginPostThread(IxveRelRowingPopApplication appData, Context context, String tempId, String tempPw) {

        mAppData = appData;
        _Context = context;
        id = tempId;
        pw = tempPw;
    }

    @Override
    public void run() {
        try {

            // When this is false, run ends silently and the activity receives no callback at all.
            if (mAppData.wifiDataConnect()) {

                URL url = new URL("https://api.rowing.example:3743/vr_rowing_pop/member_Login");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);

                // os_version is the numeric SDK level. app_version is the fixed string "0.3.4",
                // not read from the package info. The password is URL-encoded, since it may hold '&',
                // '+' or '%'. The log mask turns "id=a&pw=x1&token=..." into "id=a&pw=***&token=...".
                String data = "id=" + id +
                                "&pw=" + URLEncoder.encode(pw, "UTF-8") +
                                "&token=" + mAppData.getToken_Id() +
                                "&os_version=" + Build.VERSION.SDK_INT +
                                "&device_model=" + Build.MODEL +
                                "&device_brand=" + Build.BRAND +
                                "&language=" + mAppData.getLanguage() +
                                "&timezone=" + mAppData.getTimeZone() +
                                "&app_version=" + "0.3.4";

                // the password is masked so it never reaches the log
                Log.e("mtome","HttpsLoginPostThread data : "+ data.replaceAll("&pw=[^&]*", "&pw=***"));

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // getInputStream sends the request if needed and throws on a 4xx or 5xx status,
                // which goes to the catch.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while ((line = rd.readLine()) != null) {
                    Log.e("mtome","HttpsLoginPostThread line : "+line);
                    // Each line gets one callback, so a reply split over two lines produces two
                    // calls, each on this worker thread.
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        ((LoginActivity) _Context).serverResultProcess(line, "https://api.rowing.example:3743/vr_rowing_pop/member_Login");
                    } else
                        ((LoginActivity) _Context).serverResultProcess("service_err_000", "https://api.rowing.example:3743/vr_rowing_pop/member_Login");
                }
            }
        } catch (Exception e) {
            // Every failure here, including a malformed URL or a broken stream, is reported with
            // the same code as an unexpected line, so the activity cannot tell them apart.
            e.printStackTrace();
            Log.e("mtome","HttpsLoginPostThread Exception : "+e.getMessage());
            ((LoginActivity) _Context).serverResultProcess("service_err_000", "https://api.rowing.example:3743/vr_rowing_pop/member_Login");
        }
    }
}
