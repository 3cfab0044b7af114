/*
 * Stand-in for SwipeMenuListView's (not served) SwipeMenuCreator.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
