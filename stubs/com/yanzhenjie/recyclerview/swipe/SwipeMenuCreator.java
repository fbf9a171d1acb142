package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for SwipeRecyclerView's SwipeMenuCreator (not served by any registry here): fills the menus
 * of the rows of one view type; the list shows the right one only (no caller fills the left).
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
