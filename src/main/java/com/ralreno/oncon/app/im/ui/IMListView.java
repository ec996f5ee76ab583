/*
 * A ListView whose header (ad image, search bar and, when enabled, a message category bar) sits
 * hidden above the top through negative top padding. onTouchEvent routes down, move and up events
 * to onTouchDown, onTouchMove and onTouchUp. These drag the header down and step through
 * RefreshState, calling RefreshListener.onRefresh when the user lets go past the threshold.
 * onScroll records the first visible row, which gates the pull, and moves the category bar between
 * the header and a floating layout. titleView, noticeLayout, incallStatusBar and msgCatFloatLayout
 * are package fields that this class reads but never assigns.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.data.SessionFilter;
import com.ralreno.oncon.app.im.ui.common.IMMessageIncallStatusBar;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.SearchBar4Show;

import java.util.ArrayList;
import java.util.List;

/** 外框 支持下拉刷新
 */
public class IMListView extends ListView implements AbsListView.OnScrollListener{
    /**
     * Static, so one lock is shared by every instance; it guards only the lazy creation in
     * getAtPopup.
     */
    private static final Object LOCK = new Object();

    /**
     * Moves go NORMAL to PULL on a downward drag, PULL to RELEASE once the drag passes
     * headerOffset, back to PULL or NORMAL when dragged up again, and RELEASE to LOADING on finger
     * up. Only resetHeader leaves LOADING.
     */
    private enum RefreshState {
        LV_NORMAL,//正常
        LV_PULL_REFRESH,//下拉刷新
        LV_RELEASE_REFRESH,//释放刷新
        LV_LOADING//刷新中
    }

    private RefreshState state = RefreshState.LV_NORMAL;// 设置为默认状态
    private boolean pendingRefresh = false;//得到准备好刷新的状态
    /**
     * When false, onTouchEvent consumes events without handing them to ListView; onTouchUp sets it
     * back to true.
     */
    private boolean scrollEnabled = true;//是否交给ListView处理触摸事件

    private View headerView;//头部View,广告视图之类
    public SearchBar4Show searchBar;

    private int adHeight;
    private int searchBarHeight;
    /**
     * How far the header is pushed above the top. It starts at adHeight plus searchBarHeight
     * unless the search bar is pinned, e.g. 150 + 60 = 210, which gives padding -210.
     */
    private int headerOffset;
    private RefreshListener refreshListener;
    /**
     * Set during a pull that reaches searchBarHeight while the search bar is still hidden; on
     * release it shrinks headerOffset so the search bar stays shown.
     */
    private boolean readyToRefresh = false;

    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Updated by onScroll; a pull can only begin while this is 0, meaning the header row is at the
     * top.
     */
    private int firstVisibleItem = -1;
    AtPopup atPopup;

    private static final int SPAN_COUNT = 2;

    public IMListView(Context context) {
        this(context, null);
    }

    public IMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private int downY;
    private int moveY;
    private boolean touching = false;

    /** 头部位置旋转动画 */
    private void initAnimations() {
        // Both animations turn about their own center over 250 ms and keep their end angle, so
        // running up then down returns to 0 degrees.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);
    }

    private LayoutInflater inflater;
    private ImageView adImageView;
    private void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initHeaderView(context);
        // Listens to its own scrolling so firstVisibleItem, scrollState and the category bar
        // position stay current.
        this.setOnScrollListener(this);
    }

    private void initHeaderView(Context context){
        //header view
        headerView = inflater.inflate(R.layout.image_imlistviewcenter_ad,null);

        adImageView = (ImageView) headerView.findViewById(R.id.im_ad_iv);
        searchBar = (SearchBar4Show) headerView.findViewById(R.id.im_search);

        msgCatView = (IMListMsgCatView) headerView.findViewById(R.id.msg_category);
        // msgCatLayout is assigned only in this branch, so it stays null when categories are
        // disabled, and onScroll checks for that.
        if(AppSettings.msgCategoryEnabled){
            LinearLayoutManager manager = new LinearLayoutManager(this.getContext(),LinearLayoutManager.HORIZONTAL,false);
            msgCatView.categoryList.setLayoutManager(manager);
            msgCatView.popupButton.setOnClickListener(popupClickListener);
            msgCatLayout = (LinearLayout) headerView.findViewById(R.id.msg_category_layout);
        }else{
            msgCatView.setVisibility(View.GONE);
        }

        adHeight = context.getResources().getDimensionPixelSize(R.dimen.im_ad_height);
        searchBarHeight = context.getResources().getDimensionPixelSize(R.dimen.im_searchbar_height);
        headerOffset = adHeight + (AppSettings.searchBarPinned ? 0 : searchBarHeight);
        // Added as a non-selectable header, so it takes adapter position 0 and data rows start at
        // 1.
        addHeaderView(headerView,null,false);
        headerView.setPadding(0, -1 * headerOffset, 0, 0);

        initAnimations();
    }

    private AtPopup getAtPopup() {
        if (atPopup == null) {
            synchronized (LOCK) {
                if (atPopup == null) {
                    atPopup = new AtPopup(getContext());
                }
            }
        }
        return atPopup;
    }

    LinearLayout noticeLayout;
    IMMessageIncallStatusBar incallStatusBar;

    /**
     * Adds the title bar height and the heights of the notice and in-call bars when visible, e.g.
     * 120 + 80 = 200. onScroll compares this with the category bar's window y.
     */
    private int getMsgCatFloatShowY() {
        int y = 0;
        if(titleView!=null){
            y += titleView.getHeight();
        }
        if(noticeLayout!=null && noticeLayout.getVisibility() == View.VISIBLE){
            y += noticeLayout.getHeight();
        }
        if(incallStatusBar!=null && incallStatusBar.getVisibility() == View.VISIBLE){
            y += incallStatusBar.getHeight();
        }
        return y;
    }

    /**
     * 触发刷新方法
     */
    private void triggerRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     *  刷新状态设置
     * @param state
     */
    private void setState(RefreshState state) {
        // Every case just stores the new state, except PULL, which also clears pendingRefresh.
        switch (state) {
            case LV_NORMAL:
                break;
            case LV_PULL_REFRESH:
                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                break;
            case LV_RELEASE_REFRESH:
                break;
            case LV_LOADING:
                break;
            default:
                return;
        }
        this.state = state;
    }


    void onTouchDown(MotionEvent evt) {
        // Records the start point once per gesture, and only while the list is at its top.
        if (!touching && firstVisibleItem == 0) {
            downY = (int) evt.getY();
            touching = true;
        }
    }

    void onTouchMove(MotionEvent evt) {
        moveY = (int) evt.getY();
        // A drag that began lower in the list can still start a pull once it scrolls back to item
        // 0, because the start point is taken here on the first such move.
        if (!touching && firstVisibleItem == 0) {
            downY = (int) evt.getY();
            touching = true;
        }
        if (!touching || state == RefreshState.LV_LOADING) {
            return;
        }
        // Halved so the header moves at half the finger's speed: a 300 px drag gives y = 150, so
        // with headerOffset 210 the padding is -60 and part of the header shows.
        int y = (moveY - downY) / 2;
        switch (state) {
            case LV_NORMAL:
                if (y > 0) {
                    headerView.setPadding(0, y - headerOffset, 0, 0);
                    setState(RefreshState.LV_PULL_REFRESH);
                }
                break;
            case LV_PULL_REFRESH:
                // Keeps the list pinned to its top while the header padding grows.
                setSelection(0);
                headerView.setPadding(0, y - headerOffset, 0, 0);
                if (y < 0) {
                    // Dragged back above the start point: the rest of the gesture is consumed
                    // without scrolling the list, until finger up.
                    scrollEnabled = false;
                    setState(RefreshState.LV_NORMAL);
                    Log.v("jj", "isScroller=" + scrollEnabled);
                } else {
                    // headerOffset differs from adHeight only while the search bar is still hidden
                    // in the offset.
                    if(headerOffset != adHeight){
                        if(y>=searchBarHeight){
                            readyToRefresh = true;
                        }
                    }

                    // With headerOffset 210, a y of 211 switches to RELEASE.
                    if (y > headerOffset) {
                        setState(RefreshState.LV_RELEASE_REFRESH);
                    }
                }
                break;
            case LV_RELEASE_REFRESH:
                setSelection(0);
                headerView.setPadding(0, y - headerOffset, 0, 0);
                // Pulled back within the threshold, so it drops back to PULL, or to NORMAL once
                // above the start.
                if ((y >= 0 && y <= headerOffset)) {
                    pendingRefresh = true;
                    setState(RefreshState.LV_PULL_REFRESH);
                } else if (y < 0) {
                    setState(RefreshState.LV_NORMAL);
                }
                break;
            case LV_LOADING:
                break;
            default:
                return;
        }
    }

    public void onTouchUp(MotionEvent evt) {
        // Per-gesture flags are cleared whatever the state.
        touching = false;
        scrollEnabled = true;
        pendingRefresh = false;
        switch (state) {
            case LV_PULL_REFRESH:
                // Release before the threshold: no refresh. If readyToRefresh is set, the offset
                // becomes adHeight, so the padding is -150 instead of -210 and the search bar
                // stays visible.
                if(readyToRefresh){
                    headerOffset = adHeight;
                    readyToRefresh = false;
                }
                headerView.setPadding(0, -1 * headerOffset, 0, 0);
                setState(RefreshState.LV_NORMAL);
                break;
            case LV_RELEASE_REFRESH:
                // Past the threshold: the whole header shows and LOADING blocks further pulls
                // until resetHeader is called.
                headerView.setPadding(0, 0, 0, 0);
                setState(RefreshState.LV_LOADING);
                triggerRefresh();
                break;
            case LV_LOADING:
                break;
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    private ArrayList<ChatConversation> data;

    public void setData(ArrayList<ChatConversation> data) {
        this.data = data;
    }

    private int unreadCursor = -1;
    /**
     * Only acts when the notifier reports unread messages. It rebuilds the list of conversations
     * with a positive badge and advances the cursor, wrapping to 0. With unread rows at indices 3
     * and 7, successive calls select 4, then 8, then 4; the +1 skips the header. An empty list
     * throws inside, and the catch logs it.
     */
    public void selectNextUnread(){
        try {
            if (MsgNotifier.getInstance().getTotalUnread() > 0) {
                ArrayList<ChatConversation> unreadList = new ArrayList<>();
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        ChatConversation convo = data.get(i);
                        if (convo.badgeCount.get() > 0) {
                            unreadList.add(convo);
                        }
                    }
                }
                if (unreadCursor < unreadList.size() - 1) {
                    unreadCursor = unreadCursor + 1;
                } else {
                    unreadCursor = 0;
                }
                setSelection(data.indexOf(unreadList.get(unreadCursor)) + 1);
            }
        }catch (Throwable t){
            Log.logThrowable(t);
        }
    }

    public void resetHeader() {
        // Hides the header by the current offset; call this when a refresh finishes.
        headerView.setPadding(0, -1 * headerOffset, 0, 0);
        setState(RefreshState.LV_NORMAL);
    }

    public void notifyDataChanged(){
        // setCategorys must have run first, since it creates categoriesAdapter.
        categoriesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        int floatShowY = getMsgCatFloatShowY();
        if(AppSettings.msgCategoryEnabled){
            if(msgCatView!=null && msgCatLayout!=null && msgCatFloatLayout!=null){
                int[] mclLocation = new int[2];
                msgCatLayout.getLocationInWindow(mclLocation);
                // 分类栏滚动到顶部区域时移入悬浮布局，离开时移回列表头部
                if(mclLocation[1]<=floatShowY){
                    ViewParent parent = msgCatView.getParent();
                    if(parent instanceof LinearLayout && ((LinearLayout) parent).getId()==R.id.msg_category_layout){
                        msgCatLayout.removeViewAt(0);
                        msgCatFloatLayout.addView(msgCatView);
                    }
                }else{
                    ViewParent parent = msgCatView.getParent();
                    if(parent instanceof LinearLayout && ((LinearLayout) parent).getId()==R.id.msg_category_float_layout){
                        msgCatFloatLayout.removeViewAt(0);
                        msgCatLayout.addView(msgCatView);
                    }
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** 下拉释放后触发刷新时调用 */
    public interface RefreshListener {
        public void onRefresh();
    }

    IMListMsgCatView msgCatView;
    LinearLayout msgCatLayout;
    LinearLayout msgCatFloatLayout;

    IMMsgCategoriesAdapter categoriesAdapter;
    private List<SessionFilter> categories = new ArrayList<>();

    /**
     * Replaces the list and builds a new adapter on every call.
     */
    public void setCategorys(List<SessionFilter> categorys){
        this.categories = categorys;
        categoriesAdapter = new IMMsgCategoriesAdapter(getContext(),categories);
        msgCatView.categoryList.setAdapter(categoriesAdapter);
    }

    CustomWebTitleView titleView;

    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One popup is created on first click and reused; a click while it shows does nothing.
            AtPopup popup = getAtPopup();
            if (popup.isShowing()) {
                return;
            } else {
                popup.show();
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only when hosted by a BaseActivity does a size change rebuild that activity's watermark.
        if(getContext() instanceof BaseActivity){
            ((BaseActivity) getContext()).buildWatermark();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // A disabled view neither pulls nor scrolls.
        if (!isEnabled()) {
            return false;
        }
        switch(evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(evt);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(evt);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(evt);
                break;
        }
        // While a pull is being dragged back above the start, events are consumed here so the list
        // does not scroll.
        if (scrollEnabled) {
            return super.onTouchEvent(evt);
        }
        return true;
    }

}
