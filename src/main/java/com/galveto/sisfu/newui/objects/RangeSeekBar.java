/*
 * Custom View that draws a grey track, a coloured selected segment and two round thumbs. Touches
 * map to values through valueToX and xToValue, which both inset the track by one thumb radius at
 * each end. Touch down picks a thumb, and move and up drag it. moveThumb tells the listener only
 * when a value really changed. The setters keep absoluteMin <= selectedMin <= selectedMax <=
 * absoluteMax and redraw.
 */
package com.galveto.sisfu.newui.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs that selects a whole-number range between a minimum and a maximum.
 * The listener hears every change of the selected values made by dragging a thumb.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue);
    }

    /**
     * Gives a 0..100 range until setRangeValues is called.
     */
    private int absoluteMin = 0, absoluteMax = 100;
    private int selectedMin = 0, selectedMax = 100;
    /** 0: no thumb pressed, 1: the min thumb, 2: the max thumb. */
    private int pressedThumb;
    private OnRangeSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, used to size the thumb radius and line width in dp.
     */
    private final float density;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * A max below min is raised to min, giving a single-value range: (50, 20) yields 50..50. Both
     * selections reset to the full range, and the listener is not called.
     */
    public void setRangeValues(int min, int max) {
        absoluteMin = min;
        absoluteMax = Math.max(min, max);
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        // Clamped to [absoluteMin, selectedMax], so the min thumb cannot pass the max: with range
        // 0..100 and max 60, setting 80 gives 60.
        selectedMin = clamp(value, absoluteMin, selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        // Each setter clamps against the other's current value, so restoring a pair can clip. With
        // selection 0..20, setting min 30 gives 20 before max 60 is applied.
        selectedMax = clamp(value, selectedMin, absoluteMax);
        invalidate();
    }

    /** Values are Integer objects, so they can travel as Serializable intent extras. */
    public Number getSelectedMinValue() {
        return Integer.valueOf(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Integer.valueOf(selectedMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private float thumbRadius() {
        // 10 dp. The measured height is three radii, and the track is inset by one radius at each
        // end.
        return 10 * density;
    }

    private float valueToX(int value) {
        float left = thumbRadius(), width = getWidth() - 2 * thumbRadius();
        // A single-value range would divide by zero, so both thumbs sit at the left end.
        if (absoluteMax == absoluteMin) return left;
        // Linear map: with density 2 (radius 20) and view width 340, the track spans 300 px from x
        // 20, so value 50 of 0..100 lands at 20 + 150 = 170.
        return left + width * (value - absoluteMin) / (absoluteMax - absoluteMin);
    }

    private int xToValue(float x) {
        float left = thumbRadius(), width = getWidth() - 2 * thumbRadius();
        // Before layout the width is zero or negative, so any touch maps to the minimum.
        if (width <= 0) return absoluteMin;
        // Rounds to the nearest whole value without clamping, and the setters clamp it. In the
        // same example x 170 gives round(150 / 300 * 100) = 50, and a touch left of the track
        // gives a negative value that is clamped up.
        return absoluteMin + Math.round((x - left) / width * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (3 * thumbRadius());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius(), y, getWidth() - thumbRadius(), y, paint);
        paint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
        canvas.drawLine(valueToX(selectedMin), y, valueToX(selectedMax), y, paint);
        canvas.drawCircle(valueToX(selectedMin), y, thumbRadius(), paint);
        canvas.drawCircle(valueToX(selectedMax), y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one the finger is past moves.
                float dMin = Math.abs(event.getX() - valueToX(selectedMin));
                float dMax = Math.abs(event.getX() - valueToX(selectedMax));
                // Thumbs at the same value share an x, so the distances tie. With both at x 100, a
                // touch at 90 takes the min thumb and a touch at 110 takes the max thumb.
                pressedThumb = dMin < dMax || (dMin == dMax && event.getX() < valueToX(selectedMin)) ? 1 : 2;
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged;
                // this is undone on up or cancel.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // Moves the chosen thumb to the touch point at once, so a tap alone moves it.
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(event.getX());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    private void moveThumb(float x) {
        int oldMin = selectedMin, oldMax = selectedMax;
        // With no thumb pressed (0), nothing moves and no event is sent.
        if (pressedThumb == 1) setSelectedMinValue(xToValue(x));
        else if (pressedThumb == 2) setSelectedMaxValue(xToValue(x));
        // Compared with the values before the move, so movement within one whole value or against
        // a clamp sends nothing. The ints are boxed to Integer for the Number parameters.
        if ((oldMin != selectedMin || oldMax != selectedMax) && listener != null)
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
    }
}
