/*
 * Horizontal row of page dots: setCount sets how many, and generatePageControl rebuilds the whole
 * row. That method must be called again after the count or the current page changes.
 */
package com.privivel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privivel.R;

public class PageControlView extends LinearLayout {
	private int count;

	public PageControlView(Context context) {
		super(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int pages) {
		count = pages;
	}

	// 每页一个圆点，当前页选中
	public void generatePageControl(int current) {
		removeAllViews();
		// 3 dp on each side, converted to pixels: at density 2 that is 6 px, so neighbouring dots
		// sit 12 px apart.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		// A current index outside 0..count-1 leaves every dot unselected.
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(i == current ? R.drawable.circle_01 : R.drawable.circle_02);
			dot.setSelected(i == current);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(dot, lp);
		}
	}
}
