package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for SwipeRecyclerView's SwipeMenuBridge (not served by any registry here): which menu item
 * of which row was clicked, and a way to close that row's menu.
 */
public class SwipeMenuBridge {
    private final SwipeMenuRecyclerView mList;
    private final SwipeMenuLayout mRow;
    private final int mPosition;
    private final int mAdapterPosition;

    SwipeMenuBridge(SwipeMenuRecyclerView list, SwipeMenuLayout row, int position, int adapterPosition) {
        mList = list;
        mRow = row;
        mPosition = position;
        mAdapterPosition = adapterPosition;
    }

    /** SwipeMenuRecyclerView.RIGHT_DIRECTION: rows show their right menu only. */
    public int getDirection() {
        return SwipeMenuRecyclerView.RIGHT_DIRECTION;
    }

    /** The item's index in its menu. */
    public int getPosition() {
        return mPosition;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    public void closeMenu() {
        mList.closeRow(mRow, true);
    }
}
