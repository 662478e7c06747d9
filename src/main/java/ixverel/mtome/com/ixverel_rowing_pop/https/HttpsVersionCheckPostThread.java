/*
 * Checks the installed app version against the server from a background thread and reports to
 * LoginActivity through one of three callbacks. It posts the versionName read from the package
 * manager. A SUCCESS line calls successVersion, a FAIL line whose JSON "reason" equals
 * "service_err_005" calls versionNotMatch, and any exception calls versionCheckFailed.
 */
package ixverel.mtome.com.ixverel_rowing_pop.https;

import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpsVersionCheckPostThread extends Thread {

    private IxveRelRowingPopApplication mAppData;
    private LoginActivity mActivity;

    public HttpsVersionCheckPostThread(LoginActivity activity, IxveRelRowingPopApplication appData){
        mActivity = activity;
        mAppData = appData;
    }

    @Override
    public void run() {
        try {
            if (mAppData.wifiDataConnect()) {
                // The package lookup happens only when connected, and a NameNotFoundException here
                // is caught like a network error.
                PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                String version = pInfo.versionName;
                String data;
                URL url = new URL("https://api.rowing.example:3743/vr_rowing_pop/api_Version_Check");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                // No timeouts are set, so the platform defaults govern how long this waits.
                conn.setRequestMethod("POST");

                data = "version=" + version;
                Log.e("mtome", "HttpVersionCheckThread data : " + data);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;

                while ((line = rd.readLine()) != null) {
                    Log.e("mtome", "HttpVersionCheckPostThread line : " + line);
                    // A FAIL line with any other reason, and a line with neither word, produce no
                    // callback.
                    if (line.contains("SUCCESS")) {
                        mActivity.successVersion();
                    } else if (line.contains("FAIL")) {

                        // A FAIL line that is not JSON or lacks "reason" throws JSONException and
                        // ends in versionCheckFailed.
                        JSONObject json = new JSONObject(line);
                        if (json.getString("reason").equals("service_err_005")) {
                            mActivity.versionNotMatch();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mActivity.versionCheckFailed();
        }
    }
}
