/*
 * Shows a block of log text in a full-screen activity without a title bar, taking the starting
 * text from the "data" intent extra. While the screen is visible it stores itself in
 * Constants.logActivity so other code can push new entries through addLog. It clears that
 * reference when stopped or destroyed and sets it again on restart. If the extra is empty or
 * missing, the activity asks to finish.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.utility.Constants;

import org.apache.commons.lang3.StringUtils;

public class NLogActivity extends AppCompatActivity {


    TextView txtData;


    String data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, because window features
        // cannot be changed once the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Constants.logActivity = this;

        setContentView(R.layout.activity_nlog);

        txtData = (TextView) findViewById(R.id.txtData);

        data = getIntent().getStringExtra("data");

        if(StringUtils.isEmpty(data))
            finish();

        setTitle("logs...");

        txtData.setText(data);

    }

    /**
     * New entries are placed above older ones with a dashed separator between them. For example,
     * data "A" followed by addLog("B") displays "B", the separator, then "A".
     */
    public void addLog(String log) {
        data = log + "\n--------------------------\n" + data;
        txtData.setText(data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constants.logActivity = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registered again once the screen comes back from the background.
        Constants.logActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constants.logActivity = null;
    }
}
