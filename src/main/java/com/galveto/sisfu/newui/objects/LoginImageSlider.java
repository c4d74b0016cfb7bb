/*
 * Fills the login pager with image pages. Each LoginImagePageFragment gets the drawable and the
 * caption at the same index of two parallel arrays. The captions are read from the shared
 * BaseActivity instance while this object is built, so that instance must already exist.
 */
package com.galveto.sisfu.newui.objects;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.fragments.LoginImagePageFragment;

public class LoginImageSlider {

    private static int pageCount;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private int[] res = {
            R.mipmap.login_slider_2,
            R.mipmap.login_slider_3,
            R.mipmap.login_slider_4,
            R.mipmap.login_slider_5
    };
    /**
     * Both arrays need at least pageCount entries, because getItem indexes them directly by
     * position.
     */
    private String[] titles = {
            BaseActivity.instance.getString(R.string.login_slider_1_text),
            BaseActivity.instance.getString(R.string.login_slider_2_text),
            BaseActivity.instance.getString(R.string.login_slider_3_text),
            BaseActivity.instance.getString(R.string.login_slider_4_text)
    };

    public LoginImageSlider(View view) {

        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        // Hard-coded to the four entries in each array. A larger value would make getItem throw an
        // index error for the extra positions.
        pageCount = 4;

        mPagerAdapter = new ScreenSlidePagerAdapter(BaseActivity.instance.getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
    }

    //===================================================================================== Inner Class or Interface

    /**
     * Image slider Adapter
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LoginImagePageFragment loginImagePageFragment = new LoginImagePageFragment();
            // Each page is built fresh with the image and caption at its position. Position 0 gets
            // the first entry of each array.
            loginImagePageFragment.setFragment(res[position], titles[position]);
            return loginImagePageFragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }


    }
}
