/*
 * Binds the six views of DownListActivity's layout to its fields by id, and clears them again.
 * inject looks up each id through the ButterKnife finder in the given source and casts the result
 * to the field's widget type. reset nulls the same six fields.
 */
package com.norvatix.sys.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norvatix.sys.R;

public class DownListActivity$$ViewInjector {
  /**
   * Each lookup is required, so a missing id makes the finder fail with the quoted field
   * description rather than leave a null. Each cast assumes the layout uses that widget type; a
   * different type throws ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.norvatix.sys.ui.DownListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_down_ing_frame, "field 'mLvDownResource'");
    target.mLvDownResource = (SwipeMenuListView) view;
    view = finder.findRequiredView(source, R.id.img_back_down_activity, "field 'mImgBackDownActivity'");
    target.mImgBackDownActivity = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rb_down_ing_list, "field 'mRbDownIngList'");
    target.mRbDownIngList = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.rg_choose_down, "field 'mRgChooseDown'");
    target.mRgChooseDown = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.lv_down_done_list, "field 'mLvDownDoneList'");
    target.mLvDownDoneList = (SwipeMenuListView) view;
    view = finder.findRequiredView(source, R.id.img_emply, "field 'mImgEmply'");
    target.mImgEmply = (ImageView) view;
  }

  /**
   * Sets every field that inject filled back to null, so the activity no longer holds the views.
   */
  public static void reset(com.norvatix.sys.ui.DownListActivity target) {
    target.mLvDownResource = null;
    target.mImgBackDownActivity = null;
    target.mRbDownIngList = null;
    target.mRgChooseDown = null;
    target.mLvDownDoneList = null;
    target.mImgEmply = null;
  }
}
