// Replacement for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout): a row whose last child (the
// surface) slides left by a horizontal drag to show the first child (the bottom view) at the right
// edge; it opens when let go past half the bottom view's width, else closes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a drag that pulls the surface left to show a bottom view at the right edge is supported;
 * the library's other drag edges and show modes are absent, and no drag helper animates the slide.
 */
public class SwipeLayout extends FrameLayout {
    public enum Status {Middle, Open, Close}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private Status status = Status.Close;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;
    private VelocityTracker velocity;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    public void open() {
        settle(Status.Open);
    }

    public void close() {
        settle(Status.Close);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int dragDistance() {
        return getChildCount() > 1 && getChildAt(0).getWidth() > 0 ? getChildAt(0).getWidth() : getWidth();
    }

    /**
     * Unlike the library, whose open() and close() slide the surface smoothly by default, settling
     * here moves it in one step, so onOpen or onClose follows at once.
     */
    private void settle(Status target) {
        if (status == target)
            return;
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (status != Status.Middle) {
                if (target == Status.Open)
                    l.onStartOpen(this);
                else
                    l.onStartClose(this);
            }
        }
        status = target;
        place();
        int offset = surface() == null ? 0 : (int) surface().getTranslationX();
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onUpdate(this, offset, 0);
            if (target == Status.Open)
                l.onOpen(this);
            else
                l.onClose(this);
        }
    }

    private void place() {
        if (surface() != null && status != Status.Middle)
            surface().setTranslationX(status == Status.Open ? -dragDistance() : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    private void startDrag() {
        dragging = true;
        startOffset = surface().getTranslationX();
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (status == Status.Close)
                l.onStartOpen(this);
            else if (status == Status.Open)
                l.onStartClose(this);
        }
        status = Status.Middle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getChildCount() < 2)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getChildCount() < 2)
            return super.onTouchEvent(ev);
        if (velocity == null)
            velocity = VelocityTracker.obtain();
        velocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop)
                    startDrag();
                if (dragging) {
                    float offset = Math.max(-dragDistance(), Math.min(0, startOffset + ev.getX() - downX));
                    surface().setTranslationX(offset);
                    for (SwipeListener l : new ArrayList<>(listeners))
                        l.onUpdate(this, (int) offset, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000);
                    for (SwipeListener l : new ArrayList<>(listeners))
                        l.onHandRelease(this, velocity.getXVelocity(), velocity.getYVelocity());
                    dragging = false;
                    settle(-surface().getTranslationX() > dragDistance() / 2f ? Status.Open : Status.Close);
                }
                velocity.recycle();
                velocity = null;
                break;
        }
        return true;
    }
}
