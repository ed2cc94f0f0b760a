/*
 * Adds a code-built pull header and a tappable footer to ListView and drives both from
 * onTouchEvent. Downward moves at the top grow the header, and release either starts a refresh or
 * collapses it. Upward moves with the footer in view add to a distance that triggers load more on
 * release. refreshing and loadingMore block repeat triggers until the owner calls stopRefresh, or
 * stopLoadMore or reset.
 */
package com.obdera.chinaacc.bank.caishui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的列表。
 * 列表头部始终占第 0 行(数据行从 1 开始),底部显示提示文字。
 */
public class XListView extends ListView {

	/**
	 * 刷新和加载更多的监听
	 */
	public interface PullRefreshListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}

	private static final String HINT_PULL = "下拉刷新";
	private static final String HINT_READY = "松开刷新数据";
	private static final String HINT_REFRESHING = "正在刷新...";
	private static final String FOOT_HINT = "点击查看更多";

	private PullRefreshListener listener;
	private LinearLayout headerView;
	private TextView headerHint;
	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	/** 头部完全展开的高度,超过此高度松手即刷新 */
	private int headerFullHeight;
	private int headerHeight = 0;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * -1 means no gesture is in progress; the first move then takes its own position, giving a
	 * delta of 0.
	 */
	private float lastY = -1;
	private float pullUpDistance = 0;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// 50 dp in pixels; this is the hint height, the threshold for both refresh and load more,
		// and the footer's minimum height.
		headerFullHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				context.getResources().getDisplayMetrics());
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerHint = new TextView(context);
		headerHint.setGravity(Gravity.CENTER);
		headerHint.setText(HINT_PULL);
		headerView.addView(headerHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, headerFullHeight));
		// 列表按内容测量高度为 0 的头部,所以头部本身包住内容,下拉时改变的是其中 headerView 的高度
		LinearLayout header = new LinearLayout(context);
		header.addView(headerView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header row takes no clicks or selection.
		addHeaderView(header, null, false);

		LinearLayout footerView = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setMinimumHeight(headerFullHeight);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerContent.addView(footerProgress);
		footerHint = new TextView(context);
		footerHint.setText(FOOT_HINT);
		footerContent.addView(footerHint);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A tap goes through the same guard as a pull-up, so tapping while loading does nothing.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			// Disabling collapses an open header but leaves refreshing unchanged.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Only the footer content is hidden; the footer row stays in the list, so counts and
		// positions still include it.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 只显示正在刷新的头部,不调用 onRefresh()
	 */
	public void startRefresh() {
		refreshing = true;
		headerHint.setText(HINT_REFRESHING);
		setHeaderHeight(headerFullHeight);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(HINT_PULL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * 底部回到初始状态
	 */
	public void reset() {
		stopLoadMore();
		footerHint.setText(FOOT_HINT);
	}

	public void setFootText(String text) {
		footerHint.setText(text);
	}

	public void setFootHintViewVisi(int visibility) {
		footerHint.setVisibility(visibility);
	}

	private void startLoadMore() {
		// With no listener, neither a release nor a tap shows the spinner or sets loadingMore.
		if (!enablePullLoad || loadingMore || listener == null) {
			return;
		}
		loadingMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		listener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(0, height);
		// Works because the header was added with explicit layout params in initView; the new
		// height applies at the next layout pass.
		headerView.getLayoutParams().height = headerHeight;
		headerView.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Applies only at the top and while not refreshing; once the header is open, upward
			// moves shrink it too because headerHeight is above 0.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// Movement is divided by 1.8 as resistance; a 90 px drag adds 50 px to the header.
				setHeaderHeight(headerHeight + (int) (deltaY / 1.8f));
				headerHint.setText(headerHeight > headerFullHeight ? HINT_READY : HINT_PULL);
				// Holding the list at the header row and returning true without calling super
				// stops the list from scrolling while the header is pulled.
				setSelection(0);
				return true;
			}
			// The last position is the footer row, so only moves made with the footer in view
			// count; deltaY is negative when moving up, so subtracting it adds.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				pullUpDistance -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (enablePullRefresh && !refreshing && headerHeight > 0) {
				// Refresh needs the header pulled past its full height and a listener; in every
				// other case the header collapses to 0.
				if (headerHeight > headerFullHeight && listener != null) {
					startRefresh();
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (pullUpDistance > headerFullHeight) {
				// Reached only when the header branch did not apply and upward movement with the
				// footer in view passed the threshold.
				startLoadMore();
			}
			pullUpDistance = 0;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
