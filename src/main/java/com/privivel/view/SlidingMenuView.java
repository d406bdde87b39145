/*
 * Places three panels side by side: the child holding R.id.sliding_tab_left left of the screen,
 * the one holding sliding_body filling it, and the one holding sliding_tab_right to its right.
 * Children without those ids are taken by position 0, 1 and 2. Side panels are shown by scrolling
 * the whole group horizontally, with no animation.
 */
package com.privivel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privivel.R;

/**
 * 左菜单在主体左边，右栏在主体右边，主体占满屏幕；滑动整个视图露出左菜单或右栏。
 */
public class SlidingMenuView extends ViewGroup {

	public SlidingMenuView(Context context) {
		super(context);
	}

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 含有该 id 的子视图，没有时按顺序取（左菜单、主体、右栏）
	private View child(int id, int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// findViewById also matches the child itself and any of its descendants, so the id may
			// sit anywhere inside a panel.
			if (getChildAt(i).findViewById(id) != null) {
				return getChildAt(i);
			}
		}
		return getChildAt(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the sizes handed down by the parent as they are, whatever the spec mode.
		setMeasuredDimension(w, h);
		View body = child(R.id.sliding_body, 1);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			int wSpec = c == body ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(widthMeasureSpec, 0, c.getLayoutParams().width);
			c.measure(wSpec, hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		View left = child(R.id.sliding_tab_left, 0);
		View right = child(R.id.sliding_tab_right, 2);
		// The left panel spans from minus its width to 0, off-screen until the group scrolls.
		left.layout(-left.getMeasuredWidth(), 0, 0, h);
		child(R.id.sliding_body, 1).layout(0, 0, w, h);
		right.layout(w, 0, w + right.getMeasuredWidth(), h);
	}

	// 显示左菜单，已显示则收回
	public void operateLeftBar(View view) {
		// A negative scrollX means the left panel is showing. With a 240 px panel, the first call
		// scrolls to -240 and the next one back to 0.
		scrollTo(getScrollX() < 0 ? 0 : -child(R.id.sliding_tab_left, 0).getWidth(), 0);
	}

	// 显示右栏，已显示则收回
	public void operateRightBar(View view) {
		// A positive scrollX means the right panel is showing, so the call toggles between its
		// width and 0.
		scrollTo(getScrollX() > 0 ? 0 : child(R.id.sliding_tab_right, 2).getWidth(), 0);
	}
}
