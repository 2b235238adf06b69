/*
 * Binds LoadActivity's start button to mBtHomeStart by id, failing with the field description if
 * the view is absent; reset sets the field back to null.
 */
package com.norvatix.sys.ui;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norvatix.sys.R;

public class LoadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norvatix.sys.ui.LoadActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_home_start, "field 'mBtHomeStart'");
    target.mBtHomeStart = (Button) view;
  }

  public static void reset(com.norvatix.sys.ui.LoadActivity target) {
    target.mBtHomeStart = null;
  }
}
