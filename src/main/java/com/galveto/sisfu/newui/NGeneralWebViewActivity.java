package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galveto.sisfu.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the web page given in the "url" extra; links open inside the same view.
 */
public class NGeneralWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ngeneral_webview);
        setCurrentBackButton(findViewById(R.id.btnBack));

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        if (!StringUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the view before leaving the screen.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
