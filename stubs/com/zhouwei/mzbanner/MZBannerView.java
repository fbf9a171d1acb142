/*
 * Pages one view per item, each made by a fresh holder from the creator, and redraws the indicator
 * dots whenever a page is selected; unlike the library, it has no looping, auto-play or cover-flow
 * mode.
 */
package com.zhouwei.mzbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MZBannerView (not served by any registry here): a ViewPager that pages the views made
 * by the holders of a MZHolderCreator, one per data item, with a row of indicator dots at the bottom
 * that follows the current page, and a click listener told which page was tapped.
 */
public class MZBannerView<T> extends FrameLayout {

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private int mIndicatorNormalRes;
    private int mIndicatorSelectedRes;
    private BannerPageClickListener mPageClickListener;

    public MZBannerView(@NonNull Context context, AttributeSet attrs) {
        // The attribute set only reaches FrameLayout; the library's own banner attributes, such as
        // canLoop, are not read.
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(12);
        addView(mIndicator, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setPages(List<T> pages, MZHolderCreator<? extends MZViewHolder<T>> creator) {
        mViewPager.setAdapter(new BannerAdapter(new ArrayList<>(pages), creator));
        mIndicator.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = dp(3);
            mIndicator.addView(dot, lp);
        }
        mViewPager.setCurrentItem(0, false);
        updateIndicator(0);
    }

    /** Drops the pages: the pager's adapter is detached and the indicator emptied. */
    public void remove() {
        mViewPager.setAdapter(null);
        mIndicator.removeAllViews();
    }

    public void setIndicatorRes(int normalRes, int selectedRes) {
        mIndicatorNormalRes = normalRes;
        mIndicatorSelectedRes = selectedRes;
        updateIndicator(mViewPager.getCurrentItem());
    }

    public void setIndicatorVisible(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        mPageClickListener = listener;
    }

    private void updateIndicator(int current) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            boolean selected = i == current;
            int res = selected ? mIndicatorSelectedRes : mIndicatorNormalRes;
            Drawable dot = res != 0 ? ContextCompat.getDrawable(getContext(), res) : defaultDot(selected);
            ((ImageView) mIndicator.getChildAt(i)).setImageDrawable(dot);
        }
    }

    private Drawable defaultDot(boolean selected) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(selected ? Color.WHITE : 0x88FFFFFF);
        dot.setSize(dp(6), dp(6));
        return dot;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private final class BannerAdapter extends PagerAdapter {
        private final List<T> mPages;
        private final MZHolderCreator<? extends MZViewHolder<T>> mCreator;

        BannerAdapter(List<T> pages, MZHolderCreator<? extends MZViewHolder<T>> creator) {
            mPages = pages;
            mCreator = creator;
        }

        @Override
        public int getCount() {
            // The count is the item count, so the pager stops at both ends, where the library by
            // default wraps around.
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            MZViewHolder<T> holder = mCreator.createViewHolder();
            View page = holder.createView(container.getContext());
            holder.onBind(container.getContext(), position, mPages.get(position));
            page.setOnClickListener(v -> {
                if (mPageClickListener != null) mPageClickListener.onPageClick(v, position);
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
