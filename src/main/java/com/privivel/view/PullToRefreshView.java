/*
 * The first child declared in XML is the content, and onFinishInflate inserts the header before it
 * and the footer after it. Measuring makes the content exactly this view's size, and layout puts
 * the header above the top edge and the footer below the bottom edge, so both stay hidden until
 * scrollTo shifts the whole view. onInterceptTouchEvent takes vertical drags that start at the
 * content's top or bottom, and onTouchEvent scrolls by half the finger distance. On release, a
 * pull past the header or footer height locks the view in refreshing state and calls the listener.
 * The owner must then call onHeaderRefreshComplete or onFooterRefreshComplete to unlock it and
 * scroll back.
 */
package com.privivel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privivel.R;

/**
 * 内容（AdapterView 或 ScrollView）占满本视图，头部在其上方、底部在其下方，
 * 在内容顶端下拉或底端上拉时滑动整个视图露出头部或底部。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	// 最近一次触发刷新的拖动距离：下拉为正（头部），上拉为负（底部）
	public static int deltaY = 0;

	private View mHeaderView, mFooterView, mContent, mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mHeaderUpdated, mFooterText;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private final int mTouchSlop;
	private float mDownY;
	/**
	 * While true, touch events are ignored until one of the complete methods calls reset.
	 */
	private boolean mRefreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is inserted at index 0, so it is the first child declared in XML.
		mContent = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mFooterProgress = mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		addView(mHeaderView, 0);
		addView(mFooterView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
		mHeaderUpdated.setText(getResources().getString(R.string.pull_to_refresh_update_when) + lastUpdated);
		mHeaderUpdated.setVisibility(VISIBLE);
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	private void reset() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(GONE);
		mFooterProgress.setVisibility(GONE);
		// With mRefreshing cleared, pull(0) both scrolls back and restores the pull labels.
		pull(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the content fills the height, which leaves the footer none
		measureChild(mFooterView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The content is forced to exactly this view's measured size, so the header and footer can
		// only appear by scrolling.
		mContent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), w, 0);
		mContent.layout(0, 0, w, h);
		mFooterView.layout(0, h, w, h + mFooterView.getMeasuredHeight());
	}

	private boolean atTop() {
		if (mContent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContent;
			View first = list.getChildAt(0);
			// An empty list counts as at the top. Otherwise the first item must be shown and its
			// top must not be above the top padding; && binds tighter than ||.
			return first == null || list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
		}
		return mContent.getScrollY() <= 0;
	}

	// 底部隐藏时（没有更多数据）不能上拉
	private boolean atBottom() {
		if (mFooterView.getVisibility() != VISIBLE) {
			return false;
		}
		if (mContent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContent;
			View last = list.getChildAt(list.getChildCount() - 1);
			// An empty list counts as at the bottom. Otherwise the last item must be shown with
			// its bottom inside the bottom padding.
			return last == null || list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (mContent instanceof ScrollView) {
			View child = ((ScrollView) mContent).getChildAt(0);
			// A ScrollView is at its end when its child's height fits within the scroll offset
			// plus the viewport height.
			return child == null || child.getHeight() <= mContent.getScrollY() + mContent.getHeight();
		}
		// Any other content counts as being at its bottom whenever the footer is visible.
		return true;
	}

	private void pull(int scroll) {
		scrollTo(0, scroll);
		if (!mRefreshing) {
			// A negative scroll shows the header. With an 80 px header, scroll -90 shows the
			// release label and -50 shows the pull label; the footer uses positive scroll the same
			// way.
			mHeaderText.setText(-scroll >= mHeaderView.getHeight() ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			mFooterText.setText(scroll >= mFooterView.getHeight() ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Computed before ACTION_DOWN records the new start, so the value is unused for that
		// event.
		float dy = e.getRawY() - mDownY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag is taken only past the touch slop, and only in a direction where the content
			// is already at its edge.
			return !mRefreshing && (dy > mTouchSlop && atTop() || dy < -mTouchSlop && atBottom());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		float dy = e.getRawY() - mDownY;
		// Half the finger distance with the sign flipped: dragging down 200 px gives scroll -100,
		// which moves the view down to show the header.
		int scroll = (int) (-dy / 2);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull toward an edge the content has not reached is held at 0, so inner scrolling
			// is never mixed with the pull.
			if (scroll < 0 && !atTop() || scroll > 0 && !atBottom()) {
				scroll = 0;
			}
			pull(scroll);
			break;
		// Covers ACTION_UP and ACTION_CANCEL, among other actions, and decides whether the
		// released pull refreshes.
		default:
			int header = mHeaderView.getHeight(), footer = mFooterView.getHeight();
			// With an 80 px header, releasing at scroll -100 locks the view at -80, shows the
			// progress and calls the listener.
			if (getScrollY() < 0 && -getScrollY() >= header && mOnHeaderRefreshListener != null) {
				deltaY = (int) dy;
				mRefreshing = true;
				scrollTo(0, -header);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				mHeaderProgress.setVisibility(VISIBLE);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (getScrollY() > 0 && getScrollY() >= footer && mOnFooterRefreshListener != null) {
				deltaY = (int) dy;
				mRefreshing = true;
				scrollTo(0, footer);
				mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				mFooterProgress.setVisibility(VISIBLE);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				// A pull shorter than the header or footer, or one with no listener set, springs
				// back.
				pull(0);
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
