package com.ralreno.oncon.activity.connections.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout around one scrolling view T. Dragging down while T is at its top (or up while
 * it is at its bottom) opens an indicator; releasing it past its full height starts a refresh and
 * tells the listener. onRefreshComplete closes the indicator again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The "last updated" label of the start and end indicators. */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			headerLayout.label.setText(label);
			footerLayout.label.setText(label);
		}
	}

	static class LoadingLayout extends LinearLayout {
		final TextView label;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			label = new TextView(context);
			addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private final T refreshableView;
	private final LoadingLayout headerLayout, footerLayout;
	private final int indicatorHeight, touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	/** The end being pulled or refreshed; null when idle. */
	private Mode currentMode;
	private boolean refreshing, dragging;
	private float initialY;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		indicatorHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children given in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return new LoadingLayoutProxy();
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the start indicator as refreshing, without calling the listener. */
	public final void startRefresh() {
		showRefreshing(Mode.PULL_FROM_START);
	}

	/**
	 * Shows the indicator as refreshing, without calling the listener: at the end when the mode
	 * allows only pulling from the end, else at the start. The indicator opens without animation,
	 * so doScroll (animate it open) makes no difference here.
	 */
	public final void setRefreshing(boolean doScroll) {
		showRefreshing(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		dragging = false;
		currentMode = null;
		setIndicatorHeight(headerLayout, 0);
		setIndicatorHeight(footerLayout, 0);
	}

	private void showRefreshing(Mode end) {
		refreshing = true;
		currentMode = end;
		setIndicatorHeight(end == Mode.PULL_FROM_END ? footerLayout : headerLayout, indicatorHeight);
	}

	private void setIndicatorHeight(View indicator, int height) {
		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		params.height = height;
		indicator.setLayoutParams(params);
	}

	private void callRefreshListener() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (currentMode == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - initialY;
			if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				currentMode = Mode.PULL_FROM_START;
				dragging = true;
			} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				currentMode = Mode.PULL_FROM_END;
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return false;
		}
		// The indicator follows half of the finger's distance.
		int distance = (int) Math.abs(event.getY() - initialY) / 2;
		LoadingLayout indicator = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setIndicatorHeight(indicator, distance);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (distance >= indicatorHeight && event.getAction() == MotionEvent.ACTION_UP) {
				showRefreshing(currentMode);
				callRefreshListener();
			} else {
				onRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}
}
