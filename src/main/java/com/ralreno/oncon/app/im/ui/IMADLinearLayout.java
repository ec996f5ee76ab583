/*
 * Stacks a hidden header view, a search bar and an inflated list layout vertically. When the list
 * is at its top, the user can pull the header down, and it springs back on release. A negative top
 * margin equal to the header's measured height hides it, and dragging sets that margin plus half
 * the drag distance. onInterceptTouchEvent takes over a downward move only while the child at
 * LIST_CHILD_INDEX is at its top. onTouchEvent then drives handleDown, handleMove and handleUp
 * through the RefreshState values. On release, a Scroller animates the margin back to hidden, and
 * computeScroll reads it.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.SearchBar;

public class IMADLinearLayout extends LinearLayout {

    private View adView;

    public SearchBar searchBar;

    private View listView;

    private Scroller scroller;

    private enum RefreshState {
        NORMAL, PULL_REFRESH, RELEASE_REFRESH, LOADING,
    }

    public enum AdState {
        NORMAL, LOADING, OVER,
    }

    private RefreshState state = RefreshState.NORMAL;
    private AdState adState = AdState.NORMAL;

    /**
     * Measured header height in pixels, taken once in init.
     */
    private int headerHeight;
    /**
     * The negative of headerHeight, which is the top margin that fully hides the header.
     */
    private int hiddenMargin;
    /**
     * Y position, relative to this view, where the current drag started.
     */
    private int downY;
    /**
     * onInterceptTouchEvent stores raw screen Y here, while the handle methods store view-relative
     * Y.
     */
    private int lastY;
    private boolean dragging = false;
    private boolean moved = false;

    private Context context;

    /**
     * The header is added first, the search bar second and the list layout third.
     */
    private static final int LIST_CHILD_INDEX = 2;

    public IMADLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public IMADLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Counts as top: an empty ListView, a ListView at position 0 whose first row is within 3 px of
     * its top padding, or a ScrollView at scroll 0. Any other child counts as not at top.
     */
    private boolean isListAtTop() {

        if (getChildCount() > 1) {

            View childView = getChildAt(LIST_CHILD_INDEX);
            if (childView instanceof ListView) {
                ListView listView = (ListView) childView;
                if (listView.getChildCount() == 0) {
                    return true;
                }

                if (Math.abs(
                    listView.getChildAt(0).getTop() - listView.getListPaddingTop()) < 3
                    && listView.getFirstVisiblePosition() == 0) {
                    return true;
                }
            } else if (childView instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) childView;
                if (scrollView.getScrollY() == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    private void init() {

        scroller = new Scroller(context);

        searchBar = new SearchBar(context);

        listView = LayoutInflater.from(context).inflate(
            R.layout.app_im_thread_list_list, null);


        adView = LayoutInflater.from(context).inflate(
            R.layout.app_im_thread_list_ad, null);
        // The header is measured before it is attached, because its measured height is needed to
        // hide it.
        measureView(adView);

        headerHeight = adView.getMeasuredHeight();

        hiddenMargin = -1 * headerHeight;

        // The header gets exactly its measured height, and a matching negative margin hides it.
        // For example, a 120 px header gets a top margin of -120.
        LayoutParams params = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            -hiddenMargin );

        params.topMargin = hiddenMargin;
        params.gravity = Gravity.CENTER;
        addView(adView, params);

        addView(searchBar);
        addView(listView);
    }

    /**
     * Measures a detached view. Its width spec comes from getChildMeasureSpec against an
     * unspecified zero-size parent. Its height is exact when the params give a positive value, and
     * otherwise unspecified so the content decides.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                0, 0, p.width );
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void springBack() {

        // Starts from the header's current margin. invalidate triggers computeScroll, which
        // applies each animation step.
        int begin = ((LayoutParams) adView
                .getLayoutParams()).topMargin;

        // The end position is hiddenMargin. For example, begin -40 with hidden -120
        // scrolls by -80 to reach -120.
        scroller.startScroll(0, begin, 0, hiddenMargin - begin);
        invalidate();
    }

    private void setState(RefreshState state) {
        switch (state) {
            case NORMAL:
                this.state = RefreshState.NORMAL;
                break;
            case PULL_REFRESH:
                this.state = RefreshState.PULL_REFRESH;
                break;
            case RELEASE_REFRESH:
                this.state = RefreshState.RELEASE_REFRESH;
                break;
            case LOADING:
                this.state = RefreshState.LOADING;
            default:
                break;
        }
    }

    /**
     * A repeated down event during a drag is ignored, so the original start point is kept.
     */
    void handleDown(MotionEvent event) {

        if (dragging) {
            return;
        }

        int y = (int) event.getY();
        downY = y;
        lastY = (int) (event.getY());
        dragging = true;
    }

    void handleMove(MotionEvent event) {
        lastY = (int) (event.getY());
        if (!dragging) {
            dragging = true;
            downY = (int) event.getY();
        }
        if (!dragging) {
            return;
        }

        if (state == RefreshState.LOADING) {
            return;
        }

        int y = lastY;

        int deltaY = y - downY;

        // From NORMAL, any downward distance starts PULL_REFRESH. PULL_REFRESH follows the finger,
        // returns to NORMAL when pulled back above the start, and moves to RELEASE_REFRESH past
        // headerHeight. RELEASE_REFRESH no longer moves the header.
        switch (state) {
            case NORMAL:
                if (deltaY > 0) {
                    setRefreshViewLP(deltaY);
                    setState(RefreshState.PULL_REFRESH);
                }
                break;
            case PULL_REFRESH:
                // Clamped at 0 so the header never goes above its hidden position.
                setRefreshViewLP(Math.max(deltaY, 0));
                if (deltaY < 0) {
                    setState(RefreshState.NORMAL);
                } else if (deltaY > headerHeight) {
                    // The margin moves by only half the drag, so at this threshold the header is
                    // half shown. With a 120 px header, a 120 px drag gives a margin of -60.
                    setState(RefreshState.RELEASE_REFRESH);
                }
                break;

            case RELEASE_REFRESH:
                break;
            case LOADING:
            default:
                break;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int mcurrentY = scroller.getCurrY();

            LayoutParams params = (LayoutParams) adView
                    .getLayoutParams();

            int newTopMargin = mcurrentY;

            // Clamped so the animation never pushes the header above its hidden position.
            params.topMargin = Math.max(newTopMargin, hiddenMargin);
            adView.setLayoutParams(params);
            adView.invalidate();
            invalidate();
        }
    }

    /**
     * Ends the drag. Both pulling states go back to NORMAL and spring the header closed.
     */
    public void handleUp(MotionEvent event) {
        dragging = false;
        moved = false;

        if (state == RefreshState.LOADING) {
            return;
        }
        switch (state) {
            case NORMAL:
                break;
            case PULL_REFRESH:
                setState(RefreshState.NORMAL);
                springBack();
                break;
            case RELEASE_REFRESH:
                setState(RefreshState.NORMAL);
                springBack();
                break;
            case LOADING:
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A move of more than 6 px down since the last event takes over the gesture when the list
        // is at its top. Down events are never intercepted, so children still get taps.
        int y = (int) ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                return false;
            case MotionEvent.ACTION_MOVE:
                int dy = y - lastY;
                lastY = y;
                if (dy > 6 && isListAtTop()) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUp(event);
                break;
            default:
                break;
        }
        // Always consumes the event, so the rest of the gesture is delivered here.
        return true;
    }

    void setRefreshViewLP(int deltaY) {
        LayoutParams params = (LayoutParams) adView
                .getLayoutParams();

        // Integer division halves the drag. A 120 px header and an 81 px drag give -120 + 40 =
        // -80.
        int newTopMargin = (int) ((float) hiddenMargin + (deltaY / 2));

        params.topMargin = newTopMargin;
        adView.setLayoutParams(params);
        adView.invalidate();
        invalidate();
    }
}
