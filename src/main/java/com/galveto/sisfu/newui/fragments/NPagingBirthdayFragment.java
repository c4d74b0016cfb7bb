/*
 * Page of PagingLoginActivity's onboarding flow. On resume it registers itself as the activity's
 * current fragment. Next sends the picked date through UserProcess.profileUpdate, reloads
 * NUserData from the reply, then asks the activity for the next page. Both steps go through the
 * static PagingLoginActivity.instance, which must be set while this page is shown.
 */
package com.galveto.sisfu.newui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.PagingLoginActivity;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Onboarding page for the birth date, sent as "birthdate" (YYYY-MM-DD) in a profile update. The
 * picker starts at the stored birth date, or at 2000-01-01 when there is none.
 */
public class NPagingBirthdayFragment extends Fragment implements View.OnClickListener {

    private Button btnNext;
    private DatePicker datePicker;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_npaging_birthday, container, false);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // Dates after today cannot be picked.
        datePicker.setMaxDate(System.currentTimeMillis());

        // Used when no birth date is stored or it fails to parse; month is 1-based here, like the
        // stored text.
        int year = 2000, month = 1, day = 1;
        String date = NUserData.getInstance().getInfo().getBirthDate();
        if (!StringUtils.isEmpty(date)) {
            try {
                // "1995-07-23" gives 1995, 7, 23. A short string throws an index error and a
                // non-number throws NumberFormatException; either is logged. Fields parsed before
                // the failure keep their values, so "1995-x" gives 1995, 1, 1.
                String[] parts = date.split("-");
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]);
                day = Integer.parseInt(parts[2]);
            } catch (Exception e) {
                AppUtil.printError(e);
            }
        }
        // DatePicker months are 0-based, so a stored 7 (July) is passed as 6.
        datePicker.updateDate(year, month - 1, day);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (btnNext == v) {
            onClickNext();
        }
    }

    public void onClickNext() {
        Map<String, String> params = new HashMap<>();
        // getMonth is 0-based, hence +1. Locale.US keeps ASCII digits whatever the device locale.
        // June 5 1990 gives "1990-06-05".
        params.put("birthdate", String.format(Locale.US, "%04d-%02d-%02d",
                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
        UserProcess.profileUpdate(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // The page advances only after the update succeeds.
                NUserData.getInstance().loadUserInfo(arg);
                PagingLoginActivity.instance.nextFragment();
            }
        });
    }

    @Override
    public void onResume() {
        // Registers this page as the one the activity treats as current.
        PagingLoginActivity.instance.currentFragment = this;
        super.onResume();
    }
}
