/*
 * Nothing is sent when the field is empty, and the screen closes only after the server replies.
 * The back button is wired through BaseActivity, and the keyboard is requested each time the
 * screen resumes.
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.services.UserProcess;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Screen for entering a question; on confirm it sends the text as "question" through
 * UserProcess.questionUpdate and closes with RESULT_OK and the text as the "question" extra once
 * the callback fires.
 */
public class AddQuestionActivity extends BaseActivity {


    /**
     * This field is read twice: once when the request is built and again when the reply arrives.
     */
    EditText mEditQuestion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question);

        mEditQuestion = (EditText) findViewById(R.id.editQuestion);
        setCurrentBackButton(findViewById(R.id.btnBack));


        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StringUtils.isEmpty is true only for null or "", so whitespace-only text such as
                // "  " is still sent.
                if (!StringUtils.isEmpty(mEditQuestion.getText().toString())) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("question", mEditQuestion.getText().toString());


                    UserProcess.questionUpdate(param, new CallBackWithArgument<JSONObject>() {
                        @Override
                        public void Invoke(JSONObject arg) {
                            // The extra is taken from the field when the callback runs, not from
                            // the value captured in the request map.
                            setResult(RESULT_OK, new Intent().putExtra("question", mEditQuestion.getText().toString()));
                            finish();

                        }
                    });

                }


            }
        });
    }


    @Override
    protected void onResume() {
        // The flag is not cleared before super.onResume, so BaseActivity still runs its token
        // check for this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onResume();
    }
}
