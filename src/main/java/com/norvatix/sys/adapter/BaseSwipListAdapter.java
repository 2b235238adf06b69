/*
 * Adapter base that lets every row swipe unless a subclass overrides getSwipEnableByPosition.
 */
package com.norvatix.sys.adapter;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
    public boolean getSwipEnableByPosition(int position){
        return true;//默认所有的都能滑动此方法子类可以复写
    }
}
