package com.lantouzi.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for lantouzi's WheelView (not served by any registry here): a horizontal picker drawn in
 * code that settles on the item nearest its centre mark; the centre item carries the addition mark.
 */
public class WheelView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final float itemWidth;
    private final float textSize;
    private List<String> items = new ArrayList<>();
    private String additionCenterMark = "";
    private int selectedPosition;
    private float offset; // scroll distance in px from item 0 to the centre
    private float lastX;
    private VelocityTracker velocityTracker;

    /**
     * attrs goes only to View, so the library's XML styling attributes have no effect in this
     * stub, and item width, text size and colours are fixed here.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemWidth = 48 * density;
        textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF666666);
        markPaint.setColor(0xFFE91E63);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setTextSize(textSize * 0.8f);
        scroller = new OverScroller(context);
        setMinimumHeight((int) (64 * density));
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        selectedPosition = Math.max(0, Math.min(selectedPosition, this.items.size() - 1));
        offset = selectedPosition * itemWidth;
        invalidate();
    }

    public List<String> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setAdditionCenterMark(String mark) {
        additionCenterMark = mark == null ? "" : mark;
        invalidate();
    }

    private float maxOffset() {
        return Math.max(0, items.size() - 1) * itemWidth;
    }

    private void scrollToOffset(float newOffset) {
        offset = Math.max(0, Math.min(maxOffset(), newOffset));
        selectedPosition = Math.round(offset / itemWidth);
        invalidate();
    }

    private void settle() {
        int target = Math.round(selectedPosition * itemWidth);
        scroller.startScroll(Math.round(offset), 0, target - Math.round(offset), 0, 200);
        postInvalidateOnAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollToOffset(offset + lastX - event.getX());
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > 300) {
                    scroller.fling(Math.round(offset), 0, -velocity, 0, 0, Math.round(maxOffset()), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (velocityTracker == null && Math.abs(offset - selectedPosition * itemWidth) > 0.5f) {
            settle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx, 0, cx, getHeight() * 0.2f, markPaint);
        for (int i = 0; i < items.size(); i++) {
            float x = cx + i * itemWidth - offset;
            if (x < -itemWidth || x > getWidth() + itemWidth) continue;
            boolean selected = i == selectedPosition;
            textPaint.setTextSize(selected ? textSize * 1.3f : textSize);
            textPaint.setColor(selected ? markPaint.getColor() : 0xFF666666);
            canvas.drawText(items.get(i), x, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        if (!additionCenterMark.isEmpty() && selectedPosition < items.size()) {
            textPaint.setTextSize(textSize * 1.3f);
            float halfText = textPaint.measureText(items.get(selectedPosition)) / 2;
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            float x = cx + selectedPosition * itemWidth - offset;
            canvas.drawText(additionCenterMark, x + halfText + 2, baseline, markPaint);
        }
    }
}
