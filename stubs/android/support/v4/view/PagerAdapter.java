// Replacement for android.support.v4.view.PagerAdapter (Android Support Library): the framework's
// own copy, com.android.internal.widget.PagerAdapter, which android.support.v4.view.ViewPager takes.
package android.support.v4.view;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter {
}
