/*
 * Registers a member by posting id, password, email, time zone and language from a background
 * thread, then passes each response line to the context cast to SignupActivity. Lines containing
 * SUCCESS or FAIL are forwarded verbatim and logged; other lines and any exception are forwarded
 * as "service_err_000". When wifiDataConnect is false, nothing is sent and no callback is made.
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

import ixverel.mtome.com.ixverel_rowing_pop.activity.SignupActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class HttpsSignupPostThread extends Thread {
    private Context _Context;

    private IxveRelRowingPopApplication mAppData;

    /**
     * id is sent as given, unlike pw and email, which are encoded when the body is built.
     */
    private String id, pw, email ;


    public HttpsSignupPostThread(IxveRelRowingPopApplication appData, Context context, String tempId, String tempPw, String tempEmail){

        mAppData = appData;
        _Context = context;
        id = tempId;
        pw = tempPw;
        email = tempEmail;
    }

    @Override
    public void run() {
        try{

            if(mAppData.wifiDataConnect()) {
                URL url = new URL("https://api.rowing.example:3743/vr_rowing_pop/member_Join");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Reading may wait 10 s and connecting 15 s before a SocketTimeoutException
                // reaches the catch.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);


                // The password and the email are URL-encoded, since they may hold '&', '+' or '%'.
                String data = "id=" + id + "&pw=" + URLEncoder.encode(pw, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") +
                        "&timezone=" + mAppData.getTimeZone()+
                        "&language=" + mAppData.getLanguage();
                // the password is masked so it never reaches the log
                Log.e("mtome", "HttpsSignupPostThread data : " + data.replaceAll("&pw=[^&]*", "&pw=***"));

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while ((line = rd.readLine()) != null) {

                    // Only matching lines are logged, so unexpected lines reach the activity as
                    // the error code without appearing in the log. Unlike the login thread, no URL
                    // is passed, so SignupActivity gets only the line itself.
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        Log.e("mtome", "HttpsSignupPostThread line : "+ line);
                        ((SignupActivity) _Context).serverResultProcess(line);
                    } else
                        ((SignupActivity) _Context).serverResultProcess("service_err_000");
                }
            }

        } catch (Exception e){
            e.printStackTrace();
            Log.e("mtome", "HttpsSignupPostThread Exception : "+e.getMessage());
            ((SignupActivity) _Context).serverResultProcess("service_err_000");
        }
    }
}
