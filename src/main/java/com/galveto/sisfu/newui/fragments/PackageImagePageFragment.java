package com.galveto.sisfu.newui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveto.sisfu.R;

/**
 * Pager page that shows one image resource with a title.
 */
public class PackageImagePageFragment extends Fragment {

    int res;
    String title;
    /**
     * Must be called before the view is created. The values are kept only in fields, not in
     * arguments, so a recreated fragment shows res 0 and a null title.
     */
    public void setFragment(int res, String title){
        this.title = title;
        this.res = res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_package_image_slide_page, container, false);

        ImageView mImageView = (ImageView) view.findViewById(R.id.imgView);
        TextView mTextView = (TextView) view.findViewById(R.id.txtTitle);
        mImageView.setImageResource(res);
        mTextView.setText(title);

        return view;
    }
}
