/*
 * Asks for a username during paged sign-up and prefills any stored one. It submits the name
 * through UserProcess.profileUpdate when the Next button or the keyboard's Next action is used.
 * When the reply arrives, it refreshes NUserData, hides the keyboard and advances
 * PagingLoginActivity to its next page.
 */
package com.galveto.sisfu.newui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.PagingLoginActivity;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NPagingUsernameFragment extends Fragment implements View.OnClickListener {

    private Button btnNext;
    private EditText editUsername;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paging_username, container, false);
        editUsername = (EditText) view.findViewById(R.id.editUsername);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // The keyboard's Next action submits the same way the button does. Returning true consumes
        // the action, so the default focus move does not happen.
        editUsername.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_NEXT){
                onClickNext();
                return true;
            }
            return false;
        });

        // A stored username equal to the literal text null counts as absent and leaves the field
        // empty.
        if(!StringUtils.isEmpty(NUserData.getInstance().getInfo().getUserName())
                && !NUserData.getInstance().getInfo().getUserName().equals("null")){
            editUsername.setText(NUserData.getInstance().getInfo().getUserName());
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if(btnNext == v){
            onClickNext();
        }
    }
    public void onClickNext(){
        // Empty input sends nothing and shows no message. Text made only of spaces is not empty,
        // so it is sent.
        if(!(StringUtils.isEmpty(editUsername.getText().toString()))){
            Map<String,String> params = new HashMap<>();
            params.put("user_name",editUsername.getText().toString());
            UserProcess.profileUpdate(params, arg -> {
                // User data is reloaded from the reply first; then the keyboard is collapsed, and
                // only after that does the page change.
                NUserData.getInstance().loadUserInfo(arg);
                AppUtil.collapseKeyboard(editUsername);
                PagingLoginActivity.instance.nextFragment();
            });
        }

    }
    @Override
    public void onResume() {
        PagingLoginActivity.instance.currentFragment = this;
        // Asks for the soft keyboard to be shown whenever this page resumes.
        BaseActivity.instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onResume();
    }
}
