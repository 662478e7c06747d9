/*
 * Background thread that uploads one diagnostic log entry when mAppData.wifiDataConnect() is true.
 * The entry is tagged with the device model, package name, version code and name, and a
 * caller-supplied location. It goes to a log-saving endpoint on a different port from the other
 * requests. The response is only written to local log output: no callback is made, and failures,
 * including exceptions, end in a log line. The Context here only supplies package data, so unlike
 * the result-reporting threads it is never cast to an activity.
 */
package ixverel.mtome.com.ixverel_rowing_pop.https;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpPrintLogPostThread extends Thread {
    private IxveRelRowingPopApplication mAppData;

    private Context _Context = null;

    private String where = "";
    private String logStr = "";

    public HttpPrintLogPostThread(IxveRelRowingPopApplication appdata, Context context, String oWhere, String oLogStr) {
        super();
        mAppData = appdata;
        _Context = context;
        where = oWhere;
        logStr = oLogStr;
    }

    /**
     * Looks up this app's own package and returns versionCode as text; if getPackageInfo throws
     * NameNotFoundException, the result is the string unknown.
     */
    private String getAppVersionCode() {
        try {
            PackageInfo pInfo = _Context.getPackageManager().getPackageInfo(_Context.getPackageName(), 0);
            return Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    /**
     * Same lookup as getAppVersionCode, but returns versionName, again falling back to unknown
     * when the package is not found.
     */
    private String getAppVersionName() {
        try {
            PackageInfo pInfo = _Context.getPackageManager().getPackageInfo(_Context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    /**
     * Returns Build.MODEL, or an empty string if reading it throws, so the log entry is still
     * built.
     */
    private String getDeviceModel () {
        String str = "";

        try {
            str = Build.MODEL;
        } catch (Exception e) {
        }

        return str;
    }

    public void run() {
        try {

            if (mAppData.wifiDataConnect()) {
                URL url = new URL("https://www.server.example:6443/setting/log_Save");
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Read timeout is 10 s and connect timeout 15 s; a timeout throws and is only
                // logged in the catch block.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);

                // One log= field holding slash-separated key:value pairs, URL-encoded, e.g.
                // log=DeviceModel:X/ApplicationName:pkg/VersionCode:12/VersionName:1.2/Where:w/Log:text.
                String log = "log=" + URLEncoder.encode("DeviceModel:"+getDeviceModel()+"/ApplicationName:"+_Context.getApplicationContext().getPackageName()+"/VersionCode:"+getAppVersionCode()+"/VersionName:"+getAppVersionName()+"/Where:" + where+"/Log:" + logStr, "UTF-8");
                // The encoded body is logged whole, so the caller's log text also appears in local
                // log output.
                Log.e("rowingpop","HttpPrintLogPostThread data : " + log);

                OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
                output.write(log);
                output.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                // Each line is checked separately: a line with SUCCESS logs success and any other
                // line logs failure, so a multi-line reply can log both.
                while ((line = reader.readLine()) != null) {

                    Log.e("rowingpop", "HttpPrintLogPostThread line : " + line);
                    if (line.contains("SUCCESS")) {
                        Log.e("rowingpop", "Log save Success");
                    } else {
                        Log.e("rowingpop", "Log save Failed");
                    }
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
            Log.e("rowingpop", "HttpPrintLogPostThread Exception : " + e.getMessage());
        }
    }
}
