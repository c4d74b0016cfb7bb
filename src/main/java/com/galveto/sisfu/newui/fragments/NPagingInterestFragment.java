/*
 * Collects the user's own gender and the gender they are interested in from two groups of radio
 * buttons during the paged sign-up flow. It checks that each group has a choice and sends both as
 * numeric codes through UserProcess.profileUpdate. The JSON reply is loaded into the NUserData
 * singleton before the host PagingLoginActivity moves on to its next fragment.
 */
package com.galveto.sisfu.newui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.PagingLoginActivity;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NPagingInterestFragment extends Fragment implements View.OnClickListener {

    private Button btnNext;
    /**
     * These references are filled in onCreateView, and onClickNext reads them, so it can only run
     * once the view has been created.
     */
    private RadioButton checkMale,checkFemale,checkMaleInterest,checkFemaleInterest,checkBothInterest;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paging_interest, container, false);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        checkMale = (RadioButton) view.findViewById(R.id.checkMale);
        checkFemale = (RadioButton) view.findViewById(R.id.checkFemale);
        checkMaleInterest = (RadioButton) view.findViewById(R.id.checkMaleInterest);
        checkFemaleInterest = (RadioButton) view.findViewById(R.id.checkFemaleInterest);
        checkBothInterest = (RadioButton) view.findViewById(R.id.checkBothInterest);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The identity check makes sure that only a tap on btnNext starts the update.
        if(btnNext == v){
            onClickNext();
        }
    }
    public void onClickNext(){
        // Each guard shows a toast and returns before any request is built, so profileUpdate is
        // only called when both choices are made.
        if(!checkMale.isChecked() && !checkFemale.isChecked()){
            AppUtil.toast(BaseActivity.instance,getString(R.string.select_gender));
            return;
        }
        if(!checkMaleInterest.isChecked() && !checkFemaleInterest.isChecked() && !checkBothInterest.isChecked()){
            AppUtil.toast(BaseActivity.instance,getString(R.string.select_gender));
            return;
        }
        Map<String,String> params = new HashMap<>();
        // The guard above makes sure one gender is checked, so anything other than male is sent as
        // 2. For example, female plus both-interest sends gender=2 and interest_gender=3.
        params.put("gender",checkMale.isChecked() ? "1" : "2");
        // Interest codes are 1 for male, 2 for female and 3 for both. The nested ternary falls
        // through to 3 only when neither single choice is checked.
        params.put("interest_gender",checkMaleInterest.isChecked() ? "1" :
                (checkFemaleInterest.isChecked() ? "2" : "3"));

        UserProcess.profileUpdate(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // Refreshes the shared user data from the reply before the pager advances.
                NUserData.getInstance().loadUserInfo(arg);
                PagingLoginActivity.instance.nextFragment();
            }
        });
    }
    @Override
    public void onResume() {
        // Stops the window from resizing or panning when a keyboard opens, so this page's layout
        // stays fixed. It is set again on every resume, before the superclass call.
        BaseActivity.instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onResume();
    }
}
