package com.baoyz.swipemenulistview;

/**
 * Stand-in for SwipeMenuListView's menu builder (the library is not served): fills the menu of a
 * swiped row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
