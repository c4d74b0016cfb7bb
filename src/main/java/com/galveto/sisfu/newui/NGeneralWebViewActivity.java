/*
 * Loads the page once in onCreate and saves no WebView state, so a recreated activity loads the
 * URL from the intent extra again.
 */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ngeneral_webview);
        setCurrentBackButton(findViewById(R.id.btnBack));

        WebView webView = (WebView) findViewById(R.id.webView);
        // JavaScript stays enabled for every page shown here, including pages reached by following
        // links.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        // A missing or empty extra leaves the view blank and loads nothing.
        if (!StringUtils.isEmpty(url)) webView.loadUrl(url);
    }
}
