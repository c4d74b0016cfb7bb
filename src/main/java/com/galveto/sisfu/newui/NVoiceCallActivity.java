package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.view.View;

import com.galveto.sisfu.R;
import com.opentok.android.Session;

/**
 * Voice call screen: the video call screen, with the same session data, call protocol, chat and
 * timers, but its own camera is turned off and the camera controls and the local video are
 * hidden.
 */
public class NVoiceCallActivity extends NVideoCallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These views belong to the layout that super.onCreate sets, so they can only be hidden
        // after that call.
        findViewById(R.id.btnSwapCamera).setVisibility(View.GONE);
        findViewById(R.id.btnCloseCamera).setVisibility(View.GONE);
        findViewById(R.id.publisherview).setVisibility(View.GONE);
    }

    @Override
    public void onConnected(Session session) {
        super.onConnected(session);
        // The publisher starts with video on; the camera button's own toggle turns it off.
        findViewById(R.id.btnCloseCamera).performClick();
    }
}
