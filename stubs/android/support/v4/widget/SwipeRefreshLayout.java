// Replacement for android.support.v4.widget.SwipeRefreshLayout (Android Support Library): holds
// one scrolling child; a downward pull while the child is at its top starts a refresh, shown by a
// spinner until setRefreshing(false). pull() does what such a pull does.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    private final ProgressBar spinner;
    private final int touchSlop;
    private final int pullDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY = -1;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing)
            spinner.bringToFront();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first color tints the spinner; the support library cycles through all the
        // colors given.
        if (colorResIds.length > 0)
            spinner.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResIds[0])));
    }

    /** A completed pull: starts a refresh and tells the listener, unless disabled or already refreshing. */
    public void pull() {
        if (!isEnabled() || refreshing)
            return;
        setRefreshing(true);
        if (listener != null)
            listener.onRefresh();
    }

    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner && child.canScrollVertically(-1))
                return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            startY = -1;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startY >= 0 && ev.getY() - startY > touchSlop;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return isEnabled();
            case MotionEvent.ACTION_UP:
                // The pull is judged only on release, when the finger is more than 64 dp below the
                // down point; no spinner follows the finger during the drag as in the support
                // library.
                if (startY >= 0 && ev.getY() - startY > pullDistance)
                    pull();
                startY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                break;
        }
        return true;
    }
}
