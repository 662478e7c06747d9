/*
 * Shows a ranking web page in a full-screen WebView. The page address is built from the signed-in
 * user's id and the app language, both held by the application object.
 */
package ixverel.mtome.com.ixverel_rowing_pop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class IxveRelRankingViewActivity extends Activity {
    private IxveRelRowingPopApplication mAppData;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        initView();
    }

    private void initView() {
        // Both query values come from the application object, so the cast requires the app's
        // Application class to be IxveRelRowingPopApplication.
        mAppData = (IxveRelRowingPopApplication) getApplication();
        WebView webView = (WebView) findViewById(R.id.wv_record_month);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            URL url;
            url = new URL(String.format("https://www.rowing-service.example:3743/vr_rowing_pop/MainContent/rankingList.jsp?id=%s&language=%s",mAppData.getUserData("user_id"), mAppData.getLanguage()));
            webView.loadUrl(url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
