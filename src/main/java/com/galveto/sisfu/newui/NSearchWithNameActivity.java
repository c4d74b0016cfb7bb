/*
 * Collects a user name to search for and returns it to the caller. The keyboard's search action
 * calls searchByName. A name shorter than three characters shows a toast and keeps the screen
 * open, and a longer one finishes with RESULT_OK and a "user_name" extra. Cancel finishes without
 * setting a result.
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.utility.AppUtil;

public class NSearchWithNameActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsearch_with_name);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.menu_search));

        editText = (EditText) findViewById(R.id.editText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchByName(editText);
                    handled = true;
                }

                return handled;
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * The View argument is not used, so the method works the same from the editor action as from a
     * click. The length check counts every character as typed, spaces included, so "ab" shows the
     * toast and "abc" finishes.
     */
    public void searchByName(View view) {
        String name = editText.getText().toString();
        if (name.length()<3) {
            AppUtil.toast(this,getString(R.string.search_alert_less_than_3_character));
        } else {
            Intent intent = new Intent();
            intent.putExtra("user_name", name);
            finishWithResult(intent);
        }
    }

    /**
     * The result is set before finish so the caller receives it with RESULT_OK.
     */
    private void finishWithResult(Intent intent){
        setResult(RESULT_OK,intent);
        finish();
    }
}
