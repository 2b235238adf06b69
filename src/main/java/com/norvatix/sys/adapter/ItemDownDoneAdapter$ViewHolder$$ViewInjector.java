/*
 * Binds the title text and thumbnail image of ItemDownDoneAdapter.ViewHolder to views found by id
 * in the row, and clears them in reset. findRequiredView throws when an id is absent, naming the
 * field in its message.
 */
package com.norvatix.sys.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatix.sys.R;

public class ItemDownDoneAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ItemDownDoneAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_lv_down_done_list, "field 'mTvTitleLvDownDoneList'");
    target.mTvTitleLvDownDoneList = (TextView) view;
    view = finder.findRequiredView(source, R.id.img_video_theme_down, "field 'mImgVideoThemeDown'");
    target.mImgVideoThemeDown = (ImageView) view;
  }

  public static void reset(ItemDownDoneAdapter.ViewHolder target) {
    target.mTvTitleLvDownDoneList = null;
    target.mImgVideoThemeDown = null;
  }
}
