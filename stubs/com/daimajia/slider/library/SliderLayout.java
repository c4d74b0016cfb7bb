// Replacement for com.daimajia.slider.library.SliderLayout (AndroidImageSlider): a pager of
// slides with a dot indicator. Slides move only when swiped or set; there is no timer, so
// stopAutoCycle has nothing to stop.
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager stops at the first and last slide, whereas the library wraps its adapter in an
 * endlessly looping one.
 */
public class SliderLayout extends RelativeLayout {
    /** Page transformers; Default moves slides side by side. */
    public enum Transformer {Default}

    private final ViewPagerEx pager;
    private final List<BaseSliderView> slides = new ArrayList<>();
    private final SlideAdapter adapter = new SlideAdapter();
    private PagerIndicator indicator;
    private BaseAnimationInterface animation;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            private int current;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (animation != null) {
                    View gone = adapter.viewAt(current);
                    View shown = adapter.viewAt(position);
                    if (gone != null)
                        animation.onCurrentItemDisappear(gone);
                    if (shown != null)
                        animation.onNextItemAppear(shown);
                }
                current = position;
                showIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        slides.add(slider);
        adapter.notifyDataSetChanged();
        showIndicator();
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        showIndicator();
    }

    public void setPresetTransformer(Transformer transformer) {
        // The argument is ignored and any page transformer is cleared, so slides always move side
        // by side, unlike the library, which installs the named transformer.
        pager.setPageTransformer(false, null);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        this.animation = animation;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setCurrentPosition(int position) {
        pager.setCurrentItem(position, false);
        showIndicator();
    }

    public void stopAutoCycle() {
    }

    private void showIndicator() {
        if (indicator != null)
            indicator.redraw(slides.size(), pager.getCurrentItem());
    }

    private class SlideAdapter extends android.support.v4.view.PagerAdapter {
        private final List<View> views = new ArrayList<>();

        View viewAt(int position) {
            return position < views.size() ? views.get(position) : null;
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = slides.get(position).getView();
            while (views.size() <= position)
                views.add(null);
            views.set(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (position < views.size())
                views.set(position, null);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
