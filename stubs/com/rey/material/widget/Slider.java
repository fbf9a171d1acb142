package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for rey material's Slider (not served by any registry here): a horizontal seek bar
 * drawn in code. Its position is a fraction 0..1 (value 0..100); dragging or tapping it moves the
 * thumb and reports the change, with fromUser true, to the OnPositionChangeListener.
 */
public class Slider extends View {

    public interface OnPositionChangeListener {
        void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue);
    }

    /**
     * Values are fixed to the range 0..100 here, so a position of 0.374 reports the value 37; the
     * library's Slider lets the range be set instead.
     */
    private static final int MAX_VALUE = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private float position;
    private OnPositionChangeListener listener;

    /**
     * The attributes go only to View here, so none of the library's own slider attributes are
     * read; colors come from the theme's colorAccent when it is a color, else from a fixed color.
     */
    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        trackHeight = 2 * density;
        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : 0xFF2196F3;
        progressPaint.setColor(color);
        trackPaint.setColor((color & 0x00FFFFFF) | 0x66000000);
        setMinimumHeight((int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom()));
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to pos (clamped to 0..1); animate is accepted but the move is immediate. */
    public void setPosition(float pos, boolean animate) {
        changePosition(pos, false);
    }

    private void changePosition(float pos, boolean fromUser) {
        if (Float.isNaN(pos)) return;
        pos = Math.max(0f, Math.min(1f, pos));
        if (pos == position) return;
        float oldPos = position;
        position = pos;
        invalidate();
        if (listener != null) {
            listener.onPositionChanged(this, fromUser, oldPos, pos,
                    Math.round(oldPos * MAX_VALUE), Math.round(pos * MAX_VALUE));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (width > 0) changePosition((event.getX() - left) / width, true);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = left + (right - left) * position;
        canvas.drawRect(left, cy - trackHeight / 2, right, cy + trackHeight / 2, trackPaint);
        canvas.drawRect(left, cy - trackHeight / 2, x, cy + trackHeight / 2, progressPaint);
        if (isEnabled()) canvas.drawCircle(x, cy, thumbRadius, progressPaint);
    }
}
