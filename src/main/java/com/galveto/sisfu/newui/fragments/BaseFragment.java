/*
 * Base for fragments that start activities and show toasts with the static BaseActivity.instance
 * as context, and that store themselves in the static instance field on every resume, so the field
 * holds whichever fragment resumed last. Subclasses supply reloadPage.
 */
package com.galveto.sisfu.newui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.utility.AppUtil;

public abstract class BaseFragment extends Fragment {
    public static BaseFragment instance;

    public abstract void reloadPage();


    public void startActivity(Class<?> tClass) {
        startActivity(new Intent(BaseActivity.instance, tClass));
    }

    public void startActivity(Class<?> tClass, Bundle bundle) {
        Intent i = new Intent(BaseActivity.instance, tClass);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onResume() {
        instance = this;
        super.onResume();
    }

    public void toast(String msg) {
        AppUtil.toast(BaseActivity.instance, msg);
    }

}
