/*
 * Draws dividers: getItemOffsets reserves one pixel below each row but the last, and onDraw paints
 * a line into that gap under each laid-out row that qualifies. Both use the same test on the
 * adapter position, so the gaps and the lines match.
 */
package com.project.gugu.music.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel translucent line under every row but the last.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    public MyItemDecoration() {
        // An ARGB value: white with an alpha of 0x33, so the line is faint on any background.
        mPaint.setColor(0x33FFFFFF);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // position < count - 1 leaves out the last row; with one item, count - 1 is 0 and no row
        // gets a gap. A view being removed has position -1 and gets no offset.
        if (adapter != null && position >= 0 && position < adapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, 1);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter == null || position < 0 || position >= adapter.getItemCount() - 1) continue;
            // The rectangle spans the child's width and runs from its bottom down one pixel, which
            // is exactly the gap reserved in getItemOffsets.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, mPaint);
        }
    }
}
