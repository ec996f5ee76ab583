/*
 * Shows a draggable floating button while a conference is active, with the conference's elapsed
 * time as its label. Conference events are posted to timerHandler, which shows or hides the
 * button. Showing it starts a one-second Timer whose ticks are also posted to timerHandler to
 * refresh the text. Touch handling moves the button inside its parent, snaps it to the nearer side
 * edge on release, and fades it after two seconds. A tap rejoins the conference.
 * unregisterListener removes the conference listener and stops the timer.
 */
package com.ralreno.oncon.app.sip.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfEventListener;
import com.ralreno.oncon.app.conf.ConfEventAdapter;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.application.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ConfDragFloatButton extends LinearLayout {

    /**
     * This is read from application resources when the class loads, so MyApplication must already
     * exist by then.
     */
    public static int EDGE_MARGIN = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp10);
    Timer timer;
    TimerTask timerTask;
    ConfEventListener confListener;

    private static final int MSG_UPDATE_TIMER = 1001;
    private static final int MSG_HANDLE_STATUS = 1002;
    TextView statusText;

    public ConfDragFloatButton(Context context) {
        super(context);
        initView();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so startTimer always builds a new Timer
     * and task.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Rechecks for an active conference at tap time; if there is none, the button is hidden
     * instead of starting a call.
     */
    private void onCallClicked() {
        try {
            if (!ConferenceManager.hasActiveConf()) {
                hideButton();
                return;
            }
            ConfInfo confInfo = ConferenceManager.getCurrentConf();
            AudioCallView audioCallView=new AudioCallView(getContext());
            audioCallView.startConfCallWithType(confInfo.confName, confInfo.confId,confInfo.meetingId, BaseCallView.CallType.VIDEO,"");
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    private void hideButton() {
        this.setVisibility(GONE);
        // Stopping the timers here ends the once-a-second label updates while the button is gone.
        cancelTimers();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_sip_callstatus_dragfloatbtn, this);
        statusText = findViewById(R.id.content);
        // The button starts hidden and only appears after a conference event reports an active
        // conference.
        hideButton();

        // The callbacks may arrive on any thread, so each one only posts MSG_HANDLE_STATUS;
        // handleStatus then runs on timerHandler's thread. Field initializers run before the
        // constructor body, so timerHandler already exists here.
        ConferenceManager.addConfLiveListener(confListener = new ConfEventAdapter() {
            @Override
            public void onConfError(String confId) {
                timerHandler.sendEmptyMessage(MSG_HANDLE_STATUS);
            }

            @Override
            public void onConfStateChanged(String confId, String confState) {
                timerHandler.sendEmptyMessage(MSG_HANDLE_STATUS);
            }

            @Override
            public void onMemberChanged(ConfInfo info) {
                timerHandler.sendEmptyMessage(MSG_HANDLE_STATUS);
            }
        });
    }


    private int lastRawX;                       //滑动时上次X坐标
    private int lastRawY;                       //滑动时上次Y坐标
    private int parentHeight;                   //父容器高 px
    private int parentWidth;                    //父容器宽 px
    private ViewGroup parentView;               //父容器
    private int downRawX;                       //down事件的RawX 用于判断点击和滑动
    private int downRawY;                       //down事件的RawY 用于判断点击和滑动
    private boolean dragging;                   //是否在拖动


    /**
     * At an edge only when no drag is in progress and x is exactly 0 or exactly the parent width
     * minus this width.
     */
    private boolean isAtEdge() {
        return ((!dragging) && (getX() == 0 || getX() == parentWidth - getWidth()));
    }

    /**
     * For example, with a parent 1080 px wide, a release at rawX 700 is at or past 540, so the
     * button animates to 1080 minus its width minus EDGE_MARGIN. A release at 300 animates x to
     * EDGE_MARGIN. Both slides last 500 ms and then schedule the fade.
     */
    private void snapToEdge(int rawX) { // 将视图移动到外部左边或右边，具体取决于哪个更接近。
        if (rawX >= parentWidth / 2) {
            this.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500)
                    .xBy(parentWidth - getWidth() - getX() - EDGE_MARGIN).start();
            scheduleFade();
        } else {
            final ObjectAnimator xAnimator =
                    ObjectAnimator.ofFloat(this, "x", getX(), EDGE_MARGIN);
            xAnimator.setInterpolator(new DecelerateInterpolator());
            xAnimator.setDuration(500);
            xAnimator.start();
            scheduleFade();
        }
    }

    Handler hideHandler = new Handler();
    Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            setAlpha(0.3f);
        }
    };

    /**
     * Removing the pending runnable first means repeated calls restart the two-second countdown
     * instead of stacking fades.
     */
    private void scheduleFade() {
        hideHandler.removeCallbacks(fadeRunnable);
        hideHandler.postDelayed(fadeRunnable, 2000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { // 用于处理拖动影响的触摸事件。
        final int rawX =(int)event.getRawX();
        final int rawY =(int)event.getRawY();

        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.9f);
                setPressed(true);
                dragging = false;
                // Stops the parent from intercepting the following MOVE events, so scrolling
                // containers cannot take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;        // 记录开始触摸到屏幕的坐标
                lastRawY = rawY;
                downRawX = rawX;
                downRawY = rawY;

                // The parent's size is captured on each touch-down and used to clamp the position
                // during moves.
                if (getParent() != null) {
                    parentView = (ViewGroup) getParent();
                    parentHeight = parentView.getHeight();
                    parentWidth=parentView.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A parent that has not been laid out yet reports zero size, so nothing is moved.
                if ((parentHeight <= 0.2) || (parentWidth <= 0.2)) {
                    dragging = false;
                    break;
                }
                dragging = true;

                setAlpha(0.9f);
                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // The distance is truncated to an int, so only a move with dx and dy both zero
                // counts as no movement.
                if (distance == 0) { // 处于点击移动范围内,不移动,下次touch事件开始坐标未变
                    dragging = false;
                    break;
                }
                // The position is clamped to the parent. For example, with a parent 1080 wide, a
                // button 200 wide and a computed x of 950, x becomes 880.
                float x = getX() + dx;
                float y = getY() + dy;

                //检测是否到达边缘 左右滑动的时候
                if (x < 0) {
                    x = 0;
                } else if (x > parentWidth - getWidth()) {
                    x = parentWidth - getWidth();
                }
                if (y < 0) {
                    y = 0;
                } else if ((y + getHeight()) > parentHeight) {
                    y = parentHeight - getHeight();
                }
                setX(x);
                setY(y);
                lastRawX = rawX;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                if(!this.isAtEdge()){
                    setPressed(false);
                    snapToEdge(rawX);
                }else{
                    scheduleFade();
                }
                // A tap is counted only when the up position equals the down position to the
                // pixel; any drift, even one that was dragged back, is not a tap.
                int dx1 = rawX - downRawX;
                int dy1 = rawY - downRawY;
                int distance1 = (int) Math.sqrt(dx1 * dx1 + dy1 * dy1);
                if (distance1 == 0) { // 判断是否为点击事件
                    onCallClicked();
                }
                break;
            default:
                break;
        }

        //不在边界时直接消费事件，在边界时调用super做常规处理
        return !this.isAtEdge() || super.onTouchEvent(event)
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;
    }

    /**
     * Created with the constructing thread's looper, so view updates from Timer and listener
     * threads run there.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIMER:
                    updateText();
                    break;
                case MSG_HANDLE_STATUS:
                    handleStatus();
                    break;
            }
        }
    };

    private void handleStatus() {
        if (ConferenceManager.hasActiveConf()) {
            showButton();
        } else {
            hideButton();
        }
    }

    /**
     * An empty elapsed time is treated as the conference having ended, and the button hides.
     */
    private void updateText() {
        try {
            String text = ConferenceManager.getElapsedTime();
            if (TextUtils.isEmpty(text)) {
                hideButton();
                return;
            }
            statusText.setText(text);
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    public void unregisterListener() {
        if (confListener != null) {
            ConferenceManager.removeConfLiveListener(confListener);
        }
        cancelTimers();
    }

    private void showButton() {
        this.setVisibility(VISIBLE);
        updateText();
        // Cancelling before starting leaves at most one running timer, however many times
        // showButton is called.
        cancelTimers();
        startTimer();
    }

    private void startTimer() {
        // A non-daemon timer whose first tick runs at once and then every 1000 ms. The ticks only
        // post messages, because TimerTask runs on the Timer's own thread.
        timer = new Timer(false);

        timerTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


    public ConfDragFloatButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConfDragFloatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ConfDragFloatButton(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}
