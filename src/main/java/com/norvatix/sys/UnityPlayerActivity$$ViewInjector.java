/*
 * Binds the views of UnityPlayerActivity: inject finds each required view by resource id in the
 * source through the Finder and casts it into the matching field of the target, and reset nulls
 * those same seven fields. inject only works once the layout is set, which is why onCreate calls
 * ButterKnife.inject right after setContentView.
 */
package com.norvatix.sys;

import android.view.View;

import butterknife.ButterKnife;

public class UnityPlayerActivity$$ViewInjector {
  /**
   * Each cast assumes the view with that id has the field's type; the quoted text names the field
   * in the error findRequiredView raises when the id is missing.
   */
  public static void inject(ButterKnife.Finder finder, final com.norvatix.sys.UnityPlayerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menuImageRe, "field 'mMenuImageRe'");
    target.mMenuImageRe = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.logText, "field 'mLogText'");
    target.mLogText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.saoImageRe, "field 'mSaoImageRe'");
    target.mSaoImageRe = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.unity_frame, "field 'mUnityFrame'");
    target.mUnityFrame = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.tv_icon_main, "field 'mTvIconMain'");
    target.mTvIconMain = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_left_screen_main, "field 'mTvLeftScreenMain'");
    target.mTvLeftScreenMain = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_right_screeen_main, "field 'mTvRightScreeenMain'");
    target.mTvRightScreeenMain = (android.widget.TextView) view;
  }

  /**
   * Clears exactly the fields inject assigned, so the activity stops holding the views.
   */
  public static void reset(com.norvatix.sys.UnityPlayerActivity target) {
    target.mMenuImageRe = null;
    target.mLogText = null;
    target.mSaoImageRe = null;
    target.mUnityFrame = null;
    target.mTvIconMain = null;
    target.mTvLeftScreenMain = null;
    target.mTvRightScreeenMain = null;
  }
}
