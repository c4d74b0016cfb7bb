/*
 * Sets up a pager of purchase promotion pages, each pairing an image with a caption. Users with a
 * subscription get four pairs; everyone else gets nine. The constructor reads the subscription
 * flag from NUserData, sizes the pager from the screen width and attaches an adapter. The adapter
 * creates one page fragment per position from the two arrays.
 */
package com.galveto.sisfu.newui.objects;

import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.widget.LinearLayout;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.fragments.PackageImagePageFragment;
import com.galveto.sisfu.newui.utility.AppUtil;

public class PackageImageSlider {
    private ViewPager mViewPager;

    /**
     * The adapter that supplies the slide pages to the pager.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * Static, so it is shared by all sliders; the last constructed slider sets the count every
     * adapter reports.
     */
    private static int pageCount;
    /**
     * res[i] pairs with titles[i], so both arrays must stay the same length and order, because the
     * page count comes from titles.
     */
    private int[] res = {R.mipmap.slider_0, R.mipmap.slider_3, R.mipmap.slider_1, R.mipmap.slider_2, R.mipmap.slider_4, R.mipmap.slider_5, R.mipmap.slider_6, R.mipmap.slider_7, R.mipmap.slider_8};
    /**
     * Built when the object is created, so BaseActivity.instance must already be set.
     */
    private String[] titles = new String[]{BaseActivity.instance.getString(R.string.purchase_slider_right_question), BaseActivity.instance.getString(R.string.purchase_slider_message), BaseActivity.instance.getString(R.string.purchase_slider_call_camera), BaseActivity.instance.getString(R.string.purchase_slider_call_voice), BaseActivity.instance.getString(R.string.purchase_slider_bigbang), BaseActivity.instance.getString(R.string.purchase_slider_flash), BaseActivity.instance.getString(R.string.purchase_slider_like), BaseActivity.instance.getString(R.string.purchase_slider_revoke), BaseActivity.instance.getString(R.string.purchase_slider_question)};

    public PackageImageSlider(ViewPager view) {
        mViewPager = view;

        // Reads NUserData's current finance section. Before user info is loaded, that section is
        // an empty holder with the flag false, so the full nine-page list is used.
        boolean isSubscription = NUserData.getInstance().getFinance().isSubscription();
        if (isSubscription) {
            res = new int[]{R.mipmap.slider_1, R.mipmap.slider_2, R.mipmap.slider_4, R.mipmap.slider_5};
            titles = new String[]{BaseActivity.instance.getString(R.string.purchase_slider_call_camera), BaseActivity.instance.getString(R.string.purchase_slider_call_voice), BaseActivity.instance.getString(R.string.purchase_slider_bigbang), BaseActivity.instance.getString(R.string.purchase_slider_flash)};
        }
        pageCount = titles.length;

        //Size Calculate
        Display display = BaseActivity.instance.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The image height is 34% of the screen width, truncated. For example, 1080 px gives 367
        // px, and the pager gets 30 dp extra for the caption.
        int newHeight = (int) (width * 0.34f);

        // The cast requires the pager's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = newHeight + AppUtil.dp2px(30);
        view.setLayoutParams(params);


        // Instantiate a PagerAdapter.
        mPagerAdapter = new ScreenSlidePagerAdapter(BaseActivity.instance.getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);


    }

    /**
     * A simple pager adapter that shows the slide pages to the user.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PackageImagePageFragment packageImagePageFragment = new PackageImagePageFragment();
            // Positions run from 0 to getCount()-1, so the lookups stay in range only while
            // pageCount matches these arrays.
            packageImagePageFragment.setFragment(res[position], titles[position]);
            return packageImagePageFragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
