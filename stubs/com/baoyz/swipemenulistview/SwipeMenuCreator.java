/*
 * Replacement for the swipe-menu list library (not served): builds the menu of one row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
