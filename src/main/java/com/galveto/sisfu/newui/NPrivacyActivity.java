/*
 * Shows a text page whose content comes from the server. The intent supplies the header title, the
 * url passed to ConfigProcess.termOfUseAndPrivacy, and the JSON key ("type") to read from the
 * reply. The value under that key is rendered as HTML into txtContent.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.services.ConfigProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NPrivacyActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private WebView webView;
    private String type, title, url;
    private TextView txtContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nprivacy);
        // All three extras must be supplied: type selects the reply field, title fills the header
        // and url is the request target.
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        init();
    }

    private void init() {
        setCurrentBackButton(findViewById(R.id.imgBtnBack));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((TextView) findViewById(R.id.txtHeader)).setText(title);

        txtContent = (TextView) findViewById(R.id.txtContent);
        makeRequest();
    }

    private void makeRequest() {
        ConfigProcess.termOfUseAndPrivacy(url, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                try {
                    // A reply without the type key throws JSONException, which is printed and
                    // leaves txtContent as the layout defines it.
                    String summary = arg.getString(type);
                    txtContent.setText(Html.fromHtml(summary));
                } catch (JSONException e) {
                    AppUtil.printError(e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume() so the value is already in place when the base
        // class's onResume runs.
        setNecessaryTokenInClass(false);
        super.onResume();
    }
}
