/*
 * Wraps every layout passed to setContentView in a RelativeLayout, with the title bar from
 * R.layout.title_bar on top and the content placed below it. It then offers setters for the center
 * and right title texts. The title view fields are assigned only inside setContentView, so the
 * setters and setLeftBack work only after it has run.
 */
package com.norvatix.sys.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatix.sys.R;

public class BaseActivityWithTitle extends BaseActivity {

	public TextView mTextView_title_center, mTextView_title_right;// 中间和右面标题
	public Button mbt_goback;// 后退按钮
	public RelativeLayout mLayout_title_left;

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		View mtitleBar = inflater.inflate(R.layout.title_bar, relativeLayout,
				false);

		mTextView_title_center = mtitleBar.findViewById(R.id.tv_title_bar_center);
		mTextView_title_right = mtitleBar.findViewById(R.id.tv_title_bar_right);
		mLayout_title_left = mtitleBar.findViewById(R.id.tv_title_bar_left);
		mbt_goback = mtitleBar.findViewById(R.id.bt_goback);

		// Inflating against the RelativeLayout without attaching it gives the content
		// RelativeLayout.LayoutParams, which the BELOW rule casts to. That rule needs the title
		// bar's root to carry the id layout_title_bar.
		View content = inflater.inflate(layoutResID, relativeLayout, false);

		relativeLayout.addView(mtitleBar);
		relativeLayout.addView(content);

		// 内容区放在标题栏下方
		((RelativeLayout.LayoutParams) content.getLayoutParams()).addRule(
				RelativeLayout.BELOW, R.id.layout_title_bar);

		mtitleBar.requestFocus();
		setLeftBack();
		super.setContentView(relativeLayout);
	}
	public void setRightTitleTv(int id, View.OnClickListener onClickListener) {
		String str = getResources().getString(id);
		setRightTitleTv(str, onClickListener);
	}
	public void setCenterTitleTv(int id) {
		String str = getResources().getString(id);
		setCenterTitleTv(str);
	}

	// 添加回退按钮的响应事件
	public void setLeftBack() {
		// Both the left area and the back button finish the activity through killSelf, without the
		// back transition.
		mLayout_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				killSelf();
			}
		});
		mbt_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				killSelf();
			}
		});
	}

	/**
	 * Makes the right text visible on each call and replaces any earlier click listener.
	 */
	public void setRightTitleTv(String title, View.OnClickListener onClickListener) {
		mTextView_title_right.setVisibility(View.VISIBLE);
		mTextView_title_right.setText(title);
		mTextView_title_right.setOnClickListener(onClickListener);
	}

	public void setCenterTitleTv(String title) {
		mTextView_title_center.setText(title);
	}

}
