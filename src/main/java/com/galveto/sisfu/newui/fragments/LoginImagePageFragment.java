/*
 * Login slide fragment that shows one image and one title: setFragment packs both into the
 * arguments bundle, and onCreateView reads them back, inflates the slide layout and gives the
 * title a font loaded from the app assets.
 */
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

public class LoginImagePageFragment extends Fragment {
    int res;
    String title;

    /**
     * Must be called before the fragment is added; the values are kept in its arguments, so a
     * fragment the system recreates shows them too.
     */
    public void setFragment(int res, String title) {
        Bundle args = new Bundle();
        args.putInt("res", res);
        args.putString("title", title);
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup mView = (ViewGroup) inflater.inflate(
                R.layout.fragment_login_slide_page, container, false);
        ImageView mImgSlider = (ImageView) mView.findViewById(R.id.imgSlider);
        TextView mTextView = (TextView) mView.findViewById(R.id.txtTitle);
        // getArguments is null when setFragment was never called, so building the view then throws
        // a NullPointerException.
        res = getArguments().getInt("res");
        title = getArguments().getString("title");
        mImgSlider.setImageResource(res);
        mTextView.setText(title);

        // The font is loaded from BaseActivity.instance's assets each time a view is created, so
        // that activity must already be set.
        Typeface tf = Typeface.createFromAsset(BaseActivity.instance.getAssets(), "fonts/FRUGASB.TTF");
        mTextView.setTypeface(tf);
        return mView;
    }
}
