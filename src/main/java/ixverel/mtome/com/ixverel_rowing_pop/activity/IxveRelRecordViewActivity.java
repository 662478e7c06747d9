/*
 * Shows one of two web pages in a full-screen WebView, picked by the "WHAT" intent extra. Back
 * presses, from the on-screen button or the device key, first step back through the WebView's
 * history and close the activity only when no earlier page is left.
 */
package ixverel.mtome.com.ixverel_rowing_pop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.net.URL;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class IxveRelRecordViewActivity extends Activity {
    private WebView webView;
    private IxveRelRowingPopApplication mAppData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        initView();
    }

    private void initView() {
        mAppData = (IxveRelRowingPopApplication) getApplication();
        webView = (WebView) findViewById(R.id.wv_record_month);
        webView.setWebViewClient(new WebViewClient());

        // The back image is made visible and routed to onBackPressed, so it follows the same
        // history-first rule as the device key.
        ImageView ibtnWebBack = (ImageView) findViewById(R.id.ibtn_web_back);
        ibtnWebBack.setVisibility(View.VISIBLE);
        ibtnWebBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            URL url;
            // Only the exact value "point" selects the points page, which takes just the language;
            // any other value loads the user's record page with id and language.
            if (getIntent().getStringExtra("WHAT").equals("point")) {
                url = new URL(String.format("https://www.rowing-service.example:6443/setting/MainContent/exrecise_get_point.jsp?language=%s", mAppData.getLanguage()));
            } else {
                url = new URL(String.format("https://www.rowing-service.example:6443/setting/MainContent/webView.jsp?id=%s&language=%s", mAppData.getUserData("user_id"), mAppData.getLanguage()));
            }
            webView.loadUrl(url.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // For example, after following one link, the first back press returns to the starting page
        // and the second finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
