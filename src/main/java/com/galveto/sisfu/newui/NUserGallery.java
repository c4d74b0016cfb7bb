/*
 * Sets up a simple screen for a user's gallery: the toolbar becomes the action bar, the header
 * shows the "user_name" string passed in the starting intent, and the back button calls
 * onBackPressed so it acts like the system back key.
 */
package com.galveto.sisfu.newui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galveto.sisfu.R;

public class NUserGallery extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuser_gallery);

        //ToolBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        View imgProfile = findViewById(R.id.imgProfile);
        // Transition names exist only from Lollipop on, so older devices skip this; the fixed name
        // "imgTransition" lets a starting screen's shared-element animation match this image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgProfile.setTransitionName("imgTransition");
        }

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        String userName = getIntent().getStringExtra("user_name");
        txtHeader.setText(userName);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
