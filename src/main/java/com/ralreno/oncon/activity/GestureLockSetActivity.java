/*
 * Settings screen for the gesture lock. A toggle turns the lock on or off, two rows choose between
 * hand lock (type 1) and auto lock (type 0), and a third row opens the pattern screen. Each choice
 * is written straight to the application's settings, and getLockMode reads them back as -1 or the
 * stored type. Each time the screen resumes, refreshLockState sets the toggle and options from
 * that mode, then queues a message that LockModeHandler uses to rewrite the type and mark the
 * matching row. When opened with the first extra, the title's right-hand action moves on to the
 * main or login screen.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.ToggleButton;
import com.ralreno.oncon.widget.lockpattern.LockPatternUtils;

import java.lang.ref.WeakReference;

public class GestureLockSetActivity extends BaseActivity {


    private ToggleButton lockToggle;
    private LinearLayout lockOptionsLayout;
    private ImageView handLockSelectIcon;
    private ImageView handLockExplainIcon;
    private ImageView autoLockSelectIcon;
    private ImageView autoLockExplainIcon;
    private RelativeLayout modifyLockLayout;

    private static final int MSG_HAND_LOCK = 1;
    private static final int MSG_AUTO_LOCK = 2;
    private TitleView titleView;


    /**
     * 获取是否开启解锁功能
     *
     * @return -1未开启，0自动锁，1手动锁
     */
    public static int getLockMode() {
        // The stored type is returned unchanged when the lock is on, which is why refreshLockState
        // has a default branch for values other than 0 and 1.
        if (MyApplication.getInstance().settings
                .isOpenHandLockModel()) {
            return MyApplication.getInstance().settings
                    .getHandLockType();
        } else {
            return -1;
        }
    }

    /**
     * Created with the activity on the main thread; its messages set the lock type and row icons
     * there.
     */
    private LockModeHandler lockHandler = new LockModeHandler(this);

    /**
     * Syncs the screen with the stored mode: -1 hides the options and unchecks the toggle; 0 and 1
     * show the options, check the toggle and queue the matching message to mark the row. Any other
     * value shows the options checked but marks no row.
     */
    private void refreshLockState() {
        switch (GestureLockSetActivity.getLockMode()) {
            case -1:// 未开启
                lockOptionsLayout.setVisibility(View.GONE);
                lockToggle.setChecked(false);
                break;
            case 0:// 自动锁
                lockOptionsLayout.setVisibility(View.VISIBLE);
                lockToggle.setChecked(true);
                lockHandler
                        .sendEmptyMessage(MSG_AUTO_LOCK);
                break;
            case 1:// 手动锁
                lockOptionsLayout.setVisibility(View.VISIBLE);
                lockToggle.setChecked(true);
                lockHandler
                        .sendEmptyMessage(MSG_HAND_LOCK);
                break;

            default:
                lockOptionsLayout.setVisibility(View.VISIBLE);
                lockToggle.setChecked(true);
                break;
        }
    }

    private void setValue() {
        // Writes the stored mode back through the queue, which also sets the selection icons. If
        // onResume runs before this is handled, refreshLockState queues the same stored mode
        // after this one.
        lockHandler.sendEmptyMessage(MyApplication.getInstance().settings.getHandLockType() == 1
                ? MSG_HAND_LOCK : MSG_AUTO_LOCK);
        // The first extra, which defaults to false, shows the right title action and hides the
        // back image; with no intent, the right action is hidden.
        if (getIntent() != null) {
            boolean first = getIntent().getBooleanExtra("first", false);
            titleView.setRightValueVisible(first);
            titleView.setLeftImgVisible(!first);
        } else {
            titleView.setRightValueVisible(false);


        }
    }


    /**
     * Checks a weak reference before acting but reaches views through the outer instance; each
     * handled code rewrites the stored type as well as the icons.
     */
    private class LockModeHandler extends Handler {
        WeakReference<GestureLockSetActivity> activityRef = null;

        LockModeHandler(GestureLockSetActivity activity) {
            activityRef = new WeakReference<GestureLockSetActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            GestureLockSetActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case GestureLockSetActivity.MSG_HAND_LOCK:
                    MyApplication.getInstance().settings
                            .setHandLockType(
                                    1);
                    GestureLockSetActivity.this.handLockSelectIcon
                            .setVisibility(View.VISIBLE);
                    GestureLockSetActivity.this.autoLockSelectIcon
                            .setVisibility(View.INVISIBLE);
                    break;
                // setValue sends this code for any stored type other than 1, so handling it
                // rewrites such a value to 0.
                case GestureLockSetActivity.MSG_AUTO_LOCK:
                    MyApplication.getInstance().settings
                            .setHandLockType(
                                    0);
                    GestureLockSetActivity.this.handLockSelectIcon
                            .setVisibility(View.INVISIBLE);
                    GestureLockSetActivity.this.autoLockSelectIcon
                            .setVisibility(View.VISIBLE);
                    break;
            }

        }

    }


    /**
     * Looks up the views and attaches the toggle listener; this must run after setContentView and
     * before setValue, which uses titleView.
     */
    public void initLockViews() {
        lockToggle = (ToggleButton) findViewById(R.id.gestruelock_openclose);
        lockToggle.setOnCheckedChangeListener(new ToggleButton.CheckedChangeListener() {

            @Override
            public void onCheckedChanged(ToggleButton toggleButton,
                                              boolean isChecked) {
                // The new state is saved first and then read back to decide what to show. Turning
                // the lock on with no saved pattern clears the receiver's static needLock flag and
                // opens LockPatternActivity to record one. Turning it off only hides the options
                // and keeps any saved pattern.
                MyApplication.getInstance().settings.setOpenHandLockModel(isChecked);
                if (MyApplication.getInstance().settings.isOpenHandLockModel()) {
                    lockOptionsLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(new LockPatternUtils(
                            GestureLockSetActivity.this).getSavedPattern())) {
                        // 跳转到下一个页面
                        ScreenOrHomeReceiver.needLock = false;
                        startActivity(new Intent(
                                GestureLockSetActivity.this,
                                LockPatternActivity.class));
                    }

                } else {
                    lockOptionsLayout.setVisibility(View.GONE);

                }
            }
        });
        lockOptionsLayout = (LinearLayout) findViewById(R.id.gestruelock_ll);
        handLockSelectIcon = (ImageView) findViewById(R.id.hand_lock_select_iv);
        handLockExplainIcon = (ImageView) findViewById(R.id.hand_lock_explain_iv);
        autoLockSelectIcon = (ImageView) findViewById(R.id.automatic_lock_select_iv);
        autoLockExplainIcon = (ImageView) findViewById(R.id.automatic_lock_explain_iv);
        modifyLockLayout = (RelativeLayout) findViewById(R.id.modify_gestruelock_rl);
        titleView = (TitleView) findViewById(R.id.gesture_title);
    }


    public void initContentView() {
        setContentView(R.layout.activity_gesture_lock);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();// 返回按钮
        } else if (v.getId() == R.id.common_title_TV_right) {
            // A build setting chooses the next screen: the app's main intent, or a login activity
            // loaded by class name through reflection. A missing class is only printed, and the
            // activity still finishes below.
            if (!AppSettings.LAUNCH_BY_CLASS_NAME) {
                startActivity(AppUtil.getMainIntent(this));
                finish();
            } else {
                String className = AppUtil.getLoginClassName();
                try {
                    startActivity(new Intent(this, Class.forName(className)));
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
            finish();
        } else if (v.getId() == R.id.hand_lock_rl) {
            // Tapping a row saves the type at once and marks the row, without going through the
            // handler.
            MyApplication.getInstance().settings.setHandLockType(
                            1);
            handLockSelectIcon.setVisibility(View.VISIBLE);
            autoLockSelectIcon.setVisibility(View.INVISIBLE);

        } else if (v.getId() == R.id.automatic_lock_rl) {
            MyApplication.getInstance().settings.setHandLockType(
                            0);
            handLockSelectIcon.setVisibility(View.INVISIBLE);
            autoLockSelectIcon.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.modify_gestruelock_rl) {
            Intent intent = new Intent(this, LockPatternActivity.class);
            // isChange is true only when a pattern is already saved, so the pattern screen is told
            // whether one exists.
            intent.putExtra(
                    "isChange", !TextUtils.isEmpty(new LockPatternUtils(
                            getApplicationContext()).getSavedPattern())
                            );
            startActivity(intent);

        }

    }

    /**
     * setValue needs the views from initLockViews; refreshLockState runs later from onResume on
     * every return to the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initLockViews();
        setValue();
    }

    /**
     * Resyncs on every return, for example after LockPatternActivity closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshLockState();
    }

}
