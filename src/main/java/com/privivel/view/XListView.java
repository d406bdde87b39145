/*
 * A ListView with a pull-down header that triggers a refresh and a footer that loads more when
 * pulled up or tapped. onTouchEvent turns finger travel into the header's height and the footer's
 * bottom margin, and on release decides whether to refresh or load; setHeaderHeight and
 * setFooterMargin apply those sizes and pick the hint text. mRefreshing and mLoading stay set
 * until the owner calls stopRefresh or stopLoadMore. While a flag is set, drags do not resize that
 * part and no second callback fires.
 */
package com.privivel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privivel.R;

/**
 * 头部下拉刷新、底部加载更多的列表。头部是列表的第 0 行。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onMoveUp();
	}

	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private View mHeader, mHeaderProgress, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	/**
	 * Height of the header content taken from its layout: the size a pull must pass to refresh,
	 * and the height kept while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true, mEnablePullLoad = true;
	private boolean mRefreshing, mLoading;
	/**
	 * -1 means no known last position; a move without a preceding down then starts from its own
	 * position, so its first step is zero.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部的可见高度就是 mHeader 的高度，外层包一层以便高度为 0
		LinearLayout headerBox = new LinearLayout(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		headerBox.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderHeight = mHeader.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(headerBox, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterMargin(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// Clamped so that dragging back past the top never gives a negative height; the hint turns
		// to the release text once the height passes mHeaderHeight.
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
		mHeaderProgress.setVisibility(mRefreshing ? VISIBLE : GONE);
		mHeaderHint.setText(mRefreshing ? R.string.pull_to_refresh_refreshing_label
				: lp.height > mHeaderHeight ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
		mFooterProgress.setVisibility(mLoading ? VISIBLE : GONE);
		mFooterHint.setText(mLoading ? R.string.xml_loading
				: lp.bottomMargin > PULL_LOAD_MORE_DELTA ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
	}

	private void startLoadMore() {
		// Guards both the footer tap and the release path, so a second load cannot start while one
		// is still running.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		setFooterMargin(0);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int headerHeight = mHeader.getLayoutParams().height;
		int footerMargin = ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (dy < 0 && mListener != null) {
				mListener.onMoveUp();
			}
			// Finger travel is divided by 1.8, so a 90 px downward drag adds 50 px of header. Once
			// the header is open, an upward drag shrinks it, and setSelection(0) keeps the list at
			// its top in the meantime.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || dy > 0)) {
				setHeaderHeight(headerHeight + (int) (dy / OFFSET_RADIO));
				setSelection(0);
			} else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin > 0 || dy < 0)) {
				setFooterMargin(footerMargin - (int) (dy / OFFSET_RADIO));
			}
			break;
		// Any other action, such as up or cancel, ends the drag: the header either settles at
		// mHeaderHeight and refreshes, or collapses to 0.
		default:
			mLastY = -1;
			if (!mRefreshing && headerHeight > 0) {
				// 拉过头部高度松手即刷新
				mRefreshing = mEnablePullRefresh && headerHeight > mHeaderHeight;
				setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
				if (mRefreshing && mListener != null) {
					mListener.onRefresh();
				}
			}
			if (footerMargin > 0) {
				setFooterMargin(0);
				if (footerMargin > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
