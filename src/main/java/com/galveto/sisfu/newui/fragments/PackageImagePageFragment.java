/*
 * Shows one page of an image slider: a drawable resource with a title under it. setFragment stores
 * both values in the fragment's arguments, and onCreateView reads them back and binds them to the
 * layout's image and text views.
 */
package com.galveto.sisfu.newui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveto.sisfu.R;

public class PackageImagePageFragment extends Fragment {

    /**
     * Copies of the argument values, refreshed from the arguments each time onCreateView runs.
     */
    int res;
    String title;
    /**
     * Must be called before the fragment is added. The values are kept in its arguments, so a
     * recreated fragment shows them too.
     */
    public void setFragment(int res, String title){
        Bundle args = new Bundle();
        args.putInt("res", res);
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_package_image_slide_page, container, false);

        ImageView mImageView = (ImageView) view.findViewById(R.id.imgView);
        TextView mTextView = (TextView) view.findViewById(R.id.txtTitle);
        // If the res key is absent, getInt gives 0, and that value is passed on to
        // setImageResource.
        res = getArguments().getInt("res");
        title = getArguments().getString("title");
        mImageView.setImageResource(res);
        mTextView.setText(title);

        return view;
    }
}
