// Replacement for android.support.v4.view.ViewPager (Android Support Library): the framework's own
// copy, com.android.internal.widget.ViewPager (its nested OnPageChangeListener is the one the app
// implements), plus addOnPageChangeListener for more than one listener.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends com.android.internal.widget.ViewPager {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listeners.isEmpty()) {
            // This takes the pager's single setOnPageChangeListener slot, so a later
            // setOnPageChangeListener drops every added listener; in the support library, set and
            // added listeners are called side by side.
            setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    for (OnPageChangeListener l : new ArrayList<>(listeners))
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    for (OnPageChangeListener l : new ArrayList<>(listeners))
                        l.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    for (OnPageChangeListener l : new ArrayList<>(listeners))
                        l.onPageScrollStateChanged(state);
                }
            });
        }
        listeners.add(listener);
    }
}
