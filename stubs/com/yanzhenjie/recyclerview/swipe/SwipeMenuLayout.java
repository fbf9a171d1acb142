package com.yanzhenjie.recyclerview.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Part of the SwipeRecyclerView stand-in: a row of SwipeMenuRecyclerView holding the adapter's item
 * view over its right menu (callers fill no left one). The offset slides the item to the left; the
 * menu follows it in from outside the row's bounds (where the list clips it away).
 */
final class SwipeMenuLayout extends ViewGroup {
    private final View mContent;
    private final LinearLayout mRight;
    private float mOffset;
    private ValueAnimator mAnimator;

    SwipeMenuLayout(SwipeMenuRecyclerView list, View content, SwipeMenu right) {
        super(content.getContext());
        mRight = menuView(list, right);
        addView(mRight);
        ViewGroup.LayoutParams rowParams = content.getLayoutParams();
        int height = LayoutParams.WRAP_CONTENT;
        if (rowParams != null) {
            height = rowParams.height;
            setLayoutParams(rowParams);
        }
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height)); // drawn over the menu
    }

    private LinearLayout menuView(SwipeMenuRecyclerView list, SwipeMenu menu) {
        Context context = getContext();
        LinearLayout box = new LinearLayout(context);
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            // Each button gets no background here, while the library's SwipeMenuItem can give each
            // one a background.
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            if (item.image != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.image);
                button.addView(icon);
            }
            if (item.text != null) {
                TextView label = new TextView(context);
                label.setText(item.text);
                label.setTextColor(item.textColor);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSizeSp);
                label.setGravity(Gravity.CENTER);
                button.addView(label);
            }
            final int index = i;
            button.setOnClickListener(v -> list.onMenuItemClick(this, index));
            box.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
        }
        return box;
    }

    int rightWidth() {
        return mRight.getMeasuredWidth();
    }

    float getOffset() {
        return mOffset;
    }

    /** Negative opens the right menu. */
    float clamp(float offset) {
        return Math.max(-rightWidth(), Math.min(0, offset));
    }

    /** x in this row's coordinates falls on an uncovered part of the menu. */
    boolean isOnMenu(float x) {
        return x > getWidth() + mOffset;
    }

    void setOffset(float offset) {
        stopAnimation();
        applyOffset(offset);
    }

    void animateTo(float offset) {
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(mOffset, offset).setDuration(200);
        mAnimator.addUpdateListener(a -> applyOffset((Float) a.getAnimatedValue()));
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = null;
    }

    private void applyOffset(float offset) {
        mOffset = offset;
        mContent.setTranslationX(offset);
        mRight.setTranslationX(offset + mRight.getMeasuredWidth());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChild(mContent, widthSpec, heightSpec);
        setMeasuredDimension(resolveSize(mContent.getMeasuredWidth(), widthSpec),
                resolveSize(mContent.getMeasuredHeight(), heightSpec));
        if (mContent.getMeasuredWidth() != getMeasuredWidth()
                || mContent.getMeasuredHeight() != getMeasuredHeight()) {
            mContent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        int menuHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        int anyWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRight.measure(anyWidth, menuHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContent.layout(0, 0, width, height);
        mRight.layout(width - mRight.getMeasuredWidth(), 0, width, height);
        applyOffset(mOffset);
    }
}
