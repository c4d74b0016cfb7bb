package com.galveto.sisfu.newui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;

/**
 * One page of the login slider, showing an image resource with a title under it.
 */
public class LoginImagePageFragment extends Fragment {
    int res;
    String title;

    /**
     * Must be called before the view is created; otherwise res is 0 and title is null when
     * onCreateView reads them.
     */
    public void setFragment(int res, String title) {
        this.title = title;
        this.res = res;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup mView = (ViewGroup) inflater.inflate(
                R.layout.fragment_login_slide_page, container, false);
        ImageView mImgSlider = (ImageView) mView.findViewById(R.id.imgSlider);
        TextView mTextView = (TextView) mView.findViewById(R.id.txtTitle);
        mImgSlider.setImageResource(res);
        mTextView.setText(title);

        // Reads the font asset through BaseActivity.instance, so that activity must exist before
        // this view is inflated.
        Typeface tf = Typeface.createFromAsset(BaseActivity.instance.getAssets(), "fonts/FRUGASB.TTF");
        mTextView.setTypeface(tf);
        return mView;
    }
}
