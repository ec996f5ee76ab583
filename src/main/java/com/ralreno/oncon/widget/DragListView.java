/*
 * A ListView with a pull-down refresh header and a footer tapped to load more. onScroll records
 * the first visible position, and a pull is tracked only while it is 0; onTouchEvent routes down,
 * move and up to handlers that stretch the header's top padding and step HeadState through NORMAL,
 * PULL_REFRESH, RELEASE_REFRESH and LOADING. Releasing past the header height calls
 * RefreshListener.onRefresh, and a footer tap in NORMAL or RETRY calls onLoadMore. Neither part
 * leaves LOADING by itself: the caller must call resetHead, and setFooterState or
 * setLoadMoreComplete, when its work ends.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

/**
 * 下拉刷新 上拉加载更多
 */

public class DragListView extends ListView implements
        AbsListView.OnScrollListener, View.OnClickListener {

    private final static int LOAD_MORE_THRESHOLD = 2;

    /**
     * First visible adapter position from onScroll, where position 0 is the header; it stays -1
     * until the first callback, so no pull can start before then.
     */
    private int scrollFirstVisible = -1;

    // 正在下拉标志位
    private boolean touchTracking = false;

    /**
     * Y where the pull began and the latest Y, in view pixels; the pull distance is their
     * difference.
     */
    private int touchStartY;
    private int touchCurrentY;

    /**
     * Natural header height, measured once in initHead; a top padding of -headHeight hides the
     * header exactly.
     */
    private int headHeight;
    private View headView;

    public TextView headTextView;
    public ImageView headProgress;
    private ImageView headArrowImage;

    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    private View footerView;
    public ImageView footerProgress;
    public TextView footerText;
    private RefreshListener refreshListener;

    public static enum HeadState {
        /*
         * 下拉距离小于0，则下拉状态恢复为这个状态
         */
        LV_NORMAL,
        /*
         * 下拉距离小于一个head高度，显示该状态
         */
        LV_PULL_REFRESH,
        /*
         * 下拉距离超过一个head高度，显示该状态
         */
        LV_RELEASE_REFRESH,
        /**
         * Entered on release past the header height; the header stays fully shown and moves are
         * ignored until resetHead.
         */
        LV_LOADING
    }

    // 下拉状态变更标志
    private HeadState headState = HeadState.LV_NORMAL;

    public static enum FooterState {
        LV_NORMAL, LV_LOADING, LV_OVER, LV_RETRY
    }

    /**
     * onClick starts a load only from NORMAL or RETRY, so taps in LOADING or OVER do nothing.
     */
    private FooterState footerState = FooterState.LV_NORMAL;

    // 下拉状态箭头翻转标志
    private boolean arrowFlipped = false;

    /**
     * 控制 ListView 的滚动
     */
    private boolean scrollEnabled = true;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragListView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Registers itself as the scroll listener so onScroll keeps scrollFirstVisible current;
     * another setOnScrollListener call would replace it and pulls could no longer start.
     */
    public void init(Context context) {
        initHead(context);
        initFooter(context);
        this.setOnScrollListener(this);
    }

    private void hideHeadProgress() {
        headProgress.setVisibility(View.GONE);
        headProgress.clearAnimation();
    }

    private void hideFooterProgress() {
        footerProgress.setVisibility(View.GONE);
        footerProgress.clearAnimation();
    }

    private void createAnimations() {

        // The arrow turns 180° about its centre in 250 ms; fillAfter holds it flipped until
        // rotateDownAnim runs or the animation is cleared.
        rotateUpAnim = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(250);
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(250);
        rotateDownAnim.setFillAfter(true);
    }

    private void initFooter(Context context) {

        // Inflated without a parent and attached through addFooterView; the whole footer row is
        // the click target.
        footerView = LayoutInflater.from(context).inflate(
                R.layout.moreapp_loading, null);

        footerText = (TextView) footerView.findViewById(R.id.footTV);
        footerProgress = (ImageView) footerView.findViewById(R.id.footprogress);

        footerView.setOnClickListener(this);

        addFooterView(footerView);
    }

    /**
     * The header is measured before it is attached so its height is known. Width is unconstrained;
     * height is exact when the layout params give a positive size, otherwise UNSPECIFIED, so the
     * view reports its natural height.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void showFooterProgress() {

        // R.anim.loading_sync_msg with a linear interpolator, so the spinner turns at an even
        // speed.
        Animation rotateAnim = AnimationUtils.loadAnimation(
                this.getContext(), R.anim.loading_sync_msg);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);

        footerProgress.setVisibility(View.VISIBLE);
        footerProgress.startAnimation(rotateAnim);
    }

    private void showHeadProgress() {

        Animation rotateAnim = AnimationUtils.loadAnimation(
                this.getContext(), R.anim.loading_sync_msg);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);

        headProgress.setVisibility(View.VISIBLE);
        headProgress.startAnimation(rotateAnim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                handleTouchDown(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev);
                break;

            case MotionEvent.ACTION_UP:
                handleTouchUp(ev);
                break;

            // Cancel resets the flags like a release, but only snaps the header back when no
            // refresh is running, and it never calls onRefresh.
            case MotionEvent.ACTION_CANCEL:
                touchTracking = false;
                scrollEnabled = true;
                arrowFlipped = false;
                if (headState != HeadState.LV_LOADING) {
                    resetHead();
                }
                break;

            default:
                break;
        }

        // While scrollEnabled is false the event is consumed without ListView scrolling; up and
        // cancel turn scrolling back on.
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    void handleTouchDown(MotionEvent ev) {

        // A pull starts only at the top of the list and only once per gesture.
        if (touchTracking || scrollFirstVisible != 0) {
            return;
        }

        touchStartY = (int) ev.getY();
        touchTracking = true;
    }

    void handleTouchMove(MotionEvent ev) {

        touchCurrentY = (int) ev.getY();

        // A gesture begun mid-list becomes a pull once the list reaches the top, measured from
        // that move rather than from the first touch.
        if (!touchTracking) {
            if (scrollFirstVisible == 0) {
                touchStartY = (int) ev.getY();
                touchTracking = true;
            } else {
                return;
            }
        }

        if (headState == HeadState.LV_LOADING) {
            return;
        }

        // The header offset is half the finger travel. With headHeight 100, a 60 px drag gives 30
        // and a top padding of -70; a 260 px drag gives 130, which is over 100, so the state
        // becomes RELEASE_REFRESH.
        int deltaY = touchCurrentY - touchStartY;
        int headTopPadding = deltaY / 2;

        switch (headState) {

            case LV_NORMAL:

                if (headTopPadding > 0) {
                    headView.setPadding(0, headTopPadding - headHeight, 0, 0);
                    setHeadState(HeadState.LV_PULL_REFRESH);
                }
                break;

            case LV_PULL_REFRESH:

                // Pins the list at the top so the stretching header is not scrolled away.
                setSelection(0);
                headView.setPadding(0, headTopPadding - headHeight, 0, 0);

                // Pushing above the starting point returns to NORMAL and stops ListView scrolling
                // for the rest of the gesture.
                if (headTopPadding < 0) {
                    scrollEnabled = false;
                    // 由下拉刷新状态，变到普通状态
                    setHeadState(HeadState.LV_NORMAL);
                    Log.v("jj", "isScroller=" + scrollEnabled);

                } else if (headTopPadding > headHeight) {
                    // 由下拉刷新状态，变到松开刷新状态
                    setHeadState(HeadState.LV_RELEASE_REFRESH);
                }
                break;

            case LV_RELEASE_REFRESH:

                setSelection(0);
                headView.setPadding(0, headTopPadding - headHeight, 0, 0);

                if (headTopPadding >= 0 && headTopPadding <= headHeight) {
                    // Set before the state change so setHeadState plays rotateDownAnim and turns
                    // the arrow back.
                    arrowFlipped = true;
                    // 由松开刷新状态，转变到下拉刷新状态
                    setHeadState(HeadState.LV_PULL_REFRESH);
                } else if (headTopPadding < 0) {
                    // 由松开刷新状态，转变到普通状态
                    setHeadState(HeadState.LV_NORMAL);
                }
                break;
        }
    }

    public void handleTouchUp(MotionEvent ev) {

        touchTracking = false;

        scrollEnabled = true;

        arrowFlipped = false;

        // Only a release in RELEASE_REFRESH refreshes: the header is shown in full with padding 0
        // and stays in LOADING. A release while still pulling snaps the header back out of sight.
        switch (headState) {

            case LV_PULL_REFRESH:
                headView.setPadding(0, headHeight * -1, 0, 0);
                setHeadState(HeadState.LV_NORMAL);
                break;
            case LV_RELEASE_REFRESH:
                headView.setPadding(0, 0, 0, 0);
                setHeadState(HeadState.LV_LOADING);
                notifyRefresh();
                break;
            default:
                break;
        }
    }

    public void initHead(Context context) {

        headView = LayoutInflater.from(context).inflate(
                R.layout.moreapp_loading_head, null);

        headArrowImage = (ImageView) headView.findViewById(R.id.headIV);
        headArrowImage.setMinimumWidth(60);

        headProgress = (ImageView) headView.findViewById(R.id.headprogress);
        headTextView = (TextView) headView.findViewById(R.id.headTV);

        // Measured, then added with a negative top padding equal to its height, so it starts
        // hidden; isSelectable false keeps it out of item selection and clicks.
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
        addHeaderView(headView, null, false);
        headView.setPadding(0, headHeight * -1, 0, 0);

        createAnimations();
    }

    // 加载更多完成标志 complete true=没有加载更多 false=有加载更多
    public void setLoadMoreComplete(boolean complete) {

        if (complete) {
            setFooterState(FooterState.LV_OVER);
        } else {
            setFooterState(FooterState.LV_NORMAL);
        }
    }

    /**
     * 重置刷新头
     */
    public void resetHead() {
        // Callers use this to end a refresh; it is the only way out of LOADING for the header.
        headView.setPadding(0, headHeight * -1, 0, 0);
        setHeadState(HeadState.LV_NORMAL);
    }

    /**
     * 触发加载
     */
    @Override
    public void onClick(View v) {

        if (refreshListener == null)
            return;

        // Taps during LOADING or after OVER are ignored, so onLoadMore is not called twice for one
        // load.
        if (footerState == FooterState.LV_NORMAL || footerState == FooterState.LV_RETRY) {
            setFooterState(FooterState.LV_LOADING);
            refreshListener.onLoadMore();
        }
    }

    /**
     * 改变头下拉状态
     */
    public void setHeadState(HeadState state) {

        // Each case updates only the arrow, text and spinner, while callers set the header
        // padding; the field is written after the views change.
        switch (state) {
            case LV_NORMAL:
                headArrowImage.clearAnimation();
                headArrowImage.setImageResource(R.drawable.arrow);
                break;
            case LV_PULL_REFRESH:
                hideHeadProgress();
                headArrowImage.setVisibility(View.VISIBLE);
                headTextView.setVisibility(View.VISIBLE);
                headTextView.setText("下拉刷新");
                headArrowImage.clearAnimation();
                // The arrow turns back only on a RELEASE_REFRESH to PULL_REFRESH move, the only
                // place where handleTouchMove sets arrowFlipped.
                if (arrowFlipped) {
                    arrowFlipped = false;
                    headArrowImage.clearAnimation();
                    headArrowImage.startAnimation(rotateDownAnim);
                }
                break;
            case LV_RELEASE_REFRESH:
                hideHeadProgress();
                headArrowImage.setVisibility(View.VISIBLE);
                headTextView.setVisibility(View.VISIBLE);
                headTextView.setText("松开刷新");
                headArrowImage.clearAnimation();
                headArrowImage.startAnimation(rotateUpAnim);
                break;
            case LV_LOADING:
                showHeadProgress();
                headArrowImage.clearAnimation();
                headArrowImage.setVisibility(View.GONE);
                headTextView.setVisibility(View.VISIBLE);
                headTextView.setText(R.string.moreapp_downloading);
                break;
        }
        headState = state;
    }

    /**
     * 改变底部加载更多状态
     *
     */
    public void setFooterState(FooterState state) {

        // OVER hides the footer text and spinner, but the footer row stays in the list and still
        // takes taps, which onClick then ignores.
        switch (state) {
            case LV_NORMAL:
                hideFooterProgress();
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.look_for_more);
                break;
            case LV_LOADING:
                showFooterProgress();
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.moreapp_downloading);
                break;
            case LV_RETRY:
                hideFooterProgress();
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.retry);
                break;
            case LV_OVER:
                hideFooterProgress();
                footerText.setVisibility(View.GONE);
                footerText.setText("");
                break;
        }
        footerState = state;
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only the first visible position is kept; it gates pull tracking in handleTouchDown and
        // handleTouchMove.
        scrollFirstVisible = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
