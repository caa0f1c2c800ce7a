/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. Pulling down at the top grows the header text by half the finger movement;
 * releasing at or past mPullDistance starts a refresh, and otherwise the header collapses. Pulling
 * up at the last row adds to mPullUpDistance, and a release past the same distance, or a tap on
 * the footer, starts a load when enabled. Each cycle calls the listener once, and the caller ends
 * it with stopRefresh or stopLoadMore.
 */
package com.yw.platform.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.platform.utils.ImageUtils;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的 ListView。
 * It always has one header row at position 0 and one footer row, neither selectable, so item
 * positions are data index + 1.
 */
public class YWListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;

	private TextView mHeaderText;

	private TextView mFooterText;

	/**
	 * Shown under the state text in the header; empty until setRefreshTime is called.
	 */
	private String mRefreshTime = "";

	private boolean mEnablePullLoad = false;

	private boolean mPullRefreshing = false;

	private boolean mPullLoading = false;

	/**
	 * -1 means there is no previous touch point; a MOVE then takes its own position as the base,
	 * so its first delta is 0.
	 */
	private float mLastY = -1;

	private int mHeaderHeight = 0;

	private float mPullUpDistance = 0;

	/** pull distance that starts a refresh or a load */
	private int mPullDistance;

	public YWListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp, which is 90 px at density 1.5.
		mPullDistance = ImageUtils.dip2px(context, 60);

		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		// The header text starts at height 0, so the header takes no space until it is pulled.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so header and footer are not clickable list items.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, ImageUtils.dip2px(context, 10), 0, ImageUtils.dip2px(context, 10));
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Shows or hides the footer; loading more works only while it is shown.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeader();
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterText.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// rawY is measured on the screen, so deltas stay correct while the list scrolls under
			// the finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while no refresh is running and the first row is visible; once
			// open it follows moves both ways, so dragging back up shrinks it.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
				// Halving gives resistance: a 120 px drag raises the header by 60 px, still short
				// of 90 at density 1.5.
				setHeaderHeight((int) (mHeaderHeight + deltaY / 2));
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting adds the upward distance.
				mPullUpDistance -= deltaY;
			}
			break;
		// UP, CANCEL and every other action end the gesture.
		default:
			mLastY = -1;
			if (!mPullRefreshing) {
				if (mHeaderHeight >= mPullDistance) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// Checked separately from the header, then reset so the next gesture starts from 0.
			if (mPullUpDistance >= mPullDistance) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		// super still gets every event, so normal scrolling keeps working alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// The header stays at exactly the threshold height until stopRefresh sets it back to 0.
		setHeaderHeight(mPullDistance);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A footer tap or a pull-up while a load is running, or before loading is enabled, does
		// nothing.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterText.setText("加载中...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		// A negative height from an upward drag is clamped to 0.
		mHeaderHeight = height < 0 ? 0 : height;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		params.height = mHeaderHeight;
		mHeaderText.setLayoutParams(params);
		updateHeader();
	}

	private void updateHeader() {
		String state;
		// Refreshing takes priority over height, since during a refresh the height equals the
		// threshold and would otherwise show the release text.
		if (mPullRefreshing) {
			state = "正在刷新...";
		} else if (mHeaderHeight >= mPullDistance) {
			state = "松开刷新";
		} else {
			state = "下拉刷新";
		}
		mHeaderText.setText(state + "\n最后更新：" + mRefreshTime);
	}
}
