package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for SwipeRecyclerView's SwipeMenuRecyclerView (not served by any registry here): rows slide
 * open on their swipe menus, footer views follow the items, and reaching the end asks for more.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int RIGHT_DIRECTION = -1;
    /** Footer views get view types from here on, one per view ever added. */
    private static final int FOOTER_TYPE = 0x40000000;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** A view (usually a footer) showing the load-more state. */
    public interface LoadMoreView {
        void onLoading();

        void onLoadFinish(boolean dataEmpty, boolean hasMore);
    }

    private SwipeMenuCreator mMenuCreator;
    private SwipeMenuItemClickListener mMenuClickListener;
    private final List<View> mFooters = new ArrayList<>();
    private final List<View> mFooterTypes = new ArrayList<>();
    private Wrapper mWrapper;

    private LoadMoreView mLoadMoreView;
    private LoadMoreListener mLoadMoreListener;
    private boolean mLoading;
    private boolean mDataEmpty;
    private boolean mHasMore;

    private final int mTouchSlop;
    private SwipeMenuLayout mOpenRow;
    private SwipeMenuLayout mTouchRow;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mSwiping;
    private boolean mSwallowing;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        mMenuClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapper != null) mWrapper.release();
        mOpenRow = null;
        mWrapper = adapter == null ? null : new Wrapper(adapter);
        super.setAdapter(mWrapper);
        spanFootersFully();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        spanFootersFully();
    }

    /**
     * Only footers are kept here; the library's list also takes header views ahead of the items.
     */
    public void addFooterView(View view) {
        mFooters.add(view);
        if (!mFooterTypes.contains(view)) mFooterTypes.add(view);
        if (mWrapper != null) mWrapper.notifyItemInserted(mWrapper.getItemCount() - 1);
    }

    public void removeFooterView(View view) {
        int index = mFooters.indexOf(view);
        if (index < 0) return;
        mFooters.remove(index);
        if (mWrapper != null) mWrapper.notifyItemRemoved(mWrapper.innerCount() + index);
    }

    public void setLoadMoreView(LoadMoreView view) {
        mLoadMoreView = view;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Ends a load (or sets the first state); load-more fires again only if hasMore and not dataEmpty. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        mLoading = false;
        mDataEmpty = dataEmpty;
        mHasMore = hasMore;
        if (mLoadMoreView != null) mLoadMoreView.onLoadFinish(dataEmpty, hasMore);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mLoadMoreListener == null || mLoading || mDataEmpty || !mHasMore || mWrapper == null) return;
        int items = mWrapper.innerCount();
        int lastShown = -1;
        for (int i = 0; i < getChildCount(); i++) {
            lastShown = Math.max(lastShown, getChildAdapterPosition(getChildAt(i)));
        }
        if (items == 0 || lastShown < items - 1) return;
        mLoading = true;
        post(() -> { // not from inside a layout pass
            if (mLoadMoreView != null) mLoadMoreView.onLoading();
            if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore();
        });
    }

    /** Opens the right menu of the row at this adapter position, if it is shown and has one. */
    public void smoothOpenRightMenu(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder == null || !(holder.itemView instanceof SwipeMenuLayout)) return;
        SwipeMenuLayout row = (SwipeMenuLayout) holder.itemView;
        if (row.rightWidth() == 0) return;
        if (mOpenRow != null && mOpenRow != row) mOpenRow.animateTo(0);
        row.animateTo(-row.rightWidth());
        mOpenRow = row;
    }

    public void smoothCloseMenu() {
        if (mOpenRow != null) closeRow(mOpenRow, true);
    }

    void closeRow(SwipeMenuLayout row, boolean animate) {
        if (animate) {
            row.animateTo(0);
        } else {
            row.setOffset(0);
        }
        if (mOpenRow == row) mOpenRow = null;
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        ViewHolder holder = getChildViewHolder(row);
        if (mMenuClickListener == null || holder == null) return;
        mMenuClickListener.onItemClick(
                new SwipeMenuBridge(this, row, index, holder.getAdapterPosition()));
    }

    /**
     * Only menu swipes are handled here; the library's long-press drag and swipe-away of items
     * aren't.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean listIntercepts = super.onInterceptTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mSwiping = false;
                mSwallowing = false;
                View child = findChildViewUnder(e.getX(), e.getY());
                mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                if (mOpenRow != null
                        && (mTouchRow != mOpenRow
                        || !mOpenRow.isOnMenu(e.getX() - mOpenRow.getLeft()))) {
                    // a touch off the open menu only closes it
                    closeRow(mOpenRow, true);
                    mSwallowing = true;
                    cancelListTouch(e);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!listIntercepts && startSwipe(e)) return true;
                break;
            default:
                break;
        }
        return listIntercepts;
    }

    /** A sideways move past the touch slop on a row that can slide that way starts a menu swipe. */
    private boolean startSwipe(MotionEvent e) {
        if (mTouchRow == null || mSwiping) return false;
        float dx = e.getX() - mDownX;
        float dy = e.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)
                || mTouchRow.clamp(mTouchRow.getOffset() + dx) == mTouchRow.getOffset()) {
            return false;
        }
        mSwiping = true;
        mDownX = e.getX();
        mStartOffset = mTouchRow.getOffset();
        mTouchRow.setOffset(mStartOffset);
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        cancelListTouch(e);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mSwiping && !mSwallowing) {
            // rows that take no touches leave the gesture to the list, past onInterceptTouchEvent
            boolean moving = e.getActionMasked() == MotionEvent.ACTION_MOVE
                    && getScrollState() != SCROLL_STATE_DRAGGING;
            if (moving && startSwipe(e)) return true;
            return super.onTouchEvent(e);
        }
        int action = e.getActionMasked();
        if (mSwiping && action == MotionEvent.ACTION_MOVE) {
            mTouchRow.setOffset(mTouchRow.clamp(mStartOffset + e.getX() - mDownX));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mSwiping) settle(mTouchRow);
            mSwiping = false;
            mSwallowing = false;
        }
        return true;
    }

    /** Past half its menu's width a row snaps open, else shut. */
    private void settle(SwipeMenuLayout row) {
        float offset = row.getOffset();
        float target = 0;
        if (-offset > row.rightWidth() / 2f) target = -row.rightWidth();
        row.animateTo(target);
        if (target != 0) {
            mOpenRow = row;
        } else if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    /** Lets the list's scrolling drop a gesture it won't see end. */
    private void cancelListTouch(MotionEvent e) {
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private static boolean isFooter(ViewHolder holder) {
        return holder.getItemViewType() >= FOOTER_TYPE;
    }

    private void spanFootersFully() {
        LayoutManager layout = getLayoutManager();
        if (!(layout instanceof GridLayoutManager)) return;
        GridLayoutManager grid = (GridLayoutManager) layout;
        if (grid.getSpanSizeLookup() instanceof FooterSpans) return;
        grid.setSpanSizeLookup(new FooterSpans(grid, grid.getSpanSizeLookup()));
    }

    private final class FooterSpans extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager mGrid;
        private final GridLayoutManager.SpanSizeLookup mItems;

        FooterSpans(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup items) {
            mGrid = grid;
            mItems = items;
        }

        @Override
        public int getSpanSize(int position) {
            if (mWrapper != null && position >= mWrapper.innerCount()) return mGrid.getSpanCount();
            return mItems.getSpanSize(position);
        }
    }

    /** The adapter the list really shows: the caller's items, each in its menu row, then the footers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private final class Wrapper extends Adapter<ViewHolder> {
        private final Adapter mInner;
        private final AdapterDataObserver mForward = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                if (count == 1) {
                    notifyItemMoved(from, to);
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        Wrapper(Adapter inner) {
            mInner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(mForward);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mForward);
        }

        int innerCount() {
            return mInner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return innerCount() + mFooters.size();
        }

        @Override
        public int getItemViewType(int position) {
            int items = innerCount();
            if (position < items) return mInner.getItemViewType(position);
            return FOOTER_TYPE + mFooterTypes.indexOf(mFooters.get(position - items));
        }

        @Override
        public long getItemId(int position) {
            int items = innerCount();
            return position < items ? mInner.getItemId(position)
                    : Long.MIN_VALUE + getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType >= FOOTER_TYPE) {
                View footer = mFooterTypes.get(viewType - FOOTER_TYPE);
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                if (footer.getLayoutParams() == null) {
                    footer.setLayoutParams(
                            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                return new ViewHolder(footer) { };
            }
            ViewHolder holder = mInner.onCreateViewHolder(parent, viewType);
            if (mMenuCreator != null) {
                SwipeMenu right = new SwipeMenu();
                mMenuCreator.onCreateMenu(new SwipeMenu(), right, viewType); // the left menu stays unshown
                if (!right.items.isEmpty()) {
                    setItemView(holder,
                            new SwipeMenuLayout(SwipeMenuRecyclerView.this, holder.itemView, right));
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position,
                @NonNull List<Object> payloads) {
            if (isFooter(holder)) return;
            if (holder.itemView instanceof SwipeMenuLayout) {
                closeRow((SwipeMenuLayout) holder.itemView, false);
            }
            mInner.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!isFooter(holder)) mInner.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            return isFooter(holder) ? super.onFailedToRecycleView(holder)
                    : mInner.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (!isFooter(holder)) mInner.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!isFooter(holder)) mInner.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView list) {
            mInner.onAttachedToRecyclerView(list);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView list) {
            mInner.onDetachedFromRecyclerView(list);
        }
    }

    /** The holder stays the adapter's own (its positions keep working); its root becomes the row. */
    private static void setItemView(ViewHolder holder, View row) {
        try {
            Field itemView = ViewHolder.class.getDeclaredField("itemView");
            itemView.setAccessible(true);
            itemView.set(holder, row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot put the row into its swipe menu", e);
        }
    }
}
