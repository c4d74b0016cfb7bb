// Replacement for com.daimajia.slider.library.Tricks.ViewPagerEx (AndroidImageSlider): the pager
// inside SliderLayout; its OnPageChangeListener is the pager's own.
package com.daimajia.slider.library.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
