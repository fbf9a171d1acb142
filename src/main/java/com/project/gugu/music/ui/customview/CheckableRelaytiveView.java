/*
 * Builds its children in code: a cover image at the start, a check mark at the end, and a
 * single-line title between them. The checked flag lives in mChecked, and setChecked mirrors it
 * onto the check mark's selected state so the mark's drawable can differ by state. setCover shows
 * the cover for a URL and hides it without one.
 */
package com.project.gugu.music.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;

/**
 * A list row (cover, title, check mark) that a ListView in a choice mode checks and unchecks: as
 * the row's root it gets setChecked from the list. Without a cover URL no cover is shown.
 */
public class CheckableRelaytiveView extends RelativeLayout implements Checkable {

    private final ImageView mCover;
    private final TextView mTitle;
    private final ImageView mCheckMark;
    private boolean mChecked;

    public CheckableRelaytiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One padding value is used on all four sides and also as the gap between the cover and
        // the title.
        int pad = getResources().getDimensionPixelSize(R.dimen.uibase_row_padding);
        int coverSize = getResources().getDimensionPixelSize(R.dimen.uibase_row_cover);
        setPadding(pad, pad, pad, pad);

        mCover = new ImageView(context);
        // The ids are set because the title's END_OF and START_OF rules find the cover and the
        // check mark by id, not by the order in which they are added.
        mCover.setId(R.id.uibase_row_cover);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover starts hidden, so a row whose setCover is never called shows none.
        mCover.setVisibility(GONE);
        LayoutParams coverParams = new LayoutParams(coverSize, coverSize);
        coverParams.addRule(CENTER_VERTICAL);
        coverParams.rightMargin = pad;
        addView(mCover, coverParams);

        mCheckMark = new ImageView(context);
        mCheckMark.setId(R.id.uibase_row_check);
        mCheckMark.setImageResource(R.drawable.uibase_check_mark);
        LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkParams.addRule(ALIGN_PARENT_END);
        checkParams.addRule(CENTER_VERTICAL);
        addView(mCheckMark, checkParams);

        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(END_OF, R.id.uibase_row_cover);
        titleParams.addRule(START_OF, R.id.uibase_row_check);
        titleParams.addRule(CENTER_VERTICAL);
        addView(mTitle, titleParams);

        // Puts the check mark into its unchecked state, so a new row starts unchecked.
        setChecked(false);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setCover(String url) {
        // A null or empty URL hides the cover; this also hides the previous cover on a row that is
        // reused for an item without one.
        if (url == null || url.isEmpty()) {
            mCover.setVisibility(GONE);
            return;
        }
        mCover.setVisibility(VISIBLE);
        // Glide.with(view) ties the load to the view's host. A new load into the same ImageView
        // takes the place of an earlier request for it on a reused row.
        Glide.with(mCover).load(url).placeholder(R.drawable.uibase_image_placeholder).into(mCover);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        mCheckMark.setSelected(checked);
        // Asks the row to recompute its drawable state after the change.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
