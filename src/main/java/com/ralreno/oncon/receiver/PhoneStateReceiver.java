/*
 * Shows a floating caller-ID overlay for outgoing calls and for the app's phone-state broadcast,
 * filled from the logged-in user's member directory. onReceive checks the feature flag, keeps the
 * context and lazily builds the shared window objects. It then sends outgoing calls straight to
 * showCallerInfo; phone-state broadcasts go through handleCallState, and on API 23+ only after a
 * READ_CALL_LOG permission request. showCallerInfo resolves the number to a member and an
 * "organization/department" line, then queues MSG_SHOW, whose handler checks overlay permission
 * before adding the view. The view is hidden on idle, on answer after ringing, from its close
 * button, or 8 seconds after a non-ringing display.
 */
package com.ralreno.oncon.receiver;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.widget.CallerIDView;

import java.util.ArrayList;

import unnamed.CategoryStore;
import unnamed.DepartmentDao;
import unnamed.MemberHelper;
import unnamed.PermissionCallback;
import unnamed.UserSession;

/**
 * 处理开启自定义来去电弹窗
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Static, so one overlay view, one layout and one set of system services are created by
     * initView and reused by every receiver instance.
     */
    private static TelephonyManager telephonyManager;
    private static WindowManager windowManager;
    private static CallerIDView callerIdView;
    private static LayoutParams layoutParams;
    /**
     * Set in onReceive before anything is queued; the MSG_SHOW handler reads it later.
     */
    private Context context;
    /**
     * Set true on ringing and false after an outgoing call; it decides whether going offhook hides
     * the view and whether showView schedules the 8-second auto-hide.
     */
    private static boolean callRinging;

    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;

    /**
     * Messages are queued on this handler's looper, so adding and removing the overlay run after
     * the sending call has returned rather than inside it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    try{
                        //判断版本--
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On API 23+, drawing over other apps needs a user grant; without it,
                            // this package's overlay settings screen is opened and nothing is
                            // shown for this call.
                            if (Settings.canDrawOverlays(context.getApplicationContext())) {
                                showView();
                            } else {
                                //若没有权限，提示获取--
                                //该方法更好，因为能够打开此app设置权限页面
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + context.getPackageName()));
                                // The new-task flag is required because this is a receiver
                                // context, not an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        } else {
                            //6.0以前
                            showView();
                        }
                    }catch(Exception ex){
                        // Any failure while adding the view is logged, and this show request is
                        // dropped.
                        Log.error(ex);
                    }
                    break;
                case MSG_HIDE:
                    hideView();
                    break;
            }
        }
    };


    private void handleCallState(final String incomingNumber) {
        // The state is read live from TelephonyManager, so it is current even when the permission
        // callback runs later.
        int state = telephonyManager.getCallState();
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                //空闲状态，取消悬浮窗（接听或拒绝接听）
                hideView();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                callRinging = true;
                //local judge--
                showCallerInfo(context, true, incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //不管是来电还是去电，接通状态时均取消当前视图--
                if (callRinging) {
                    hideView();
                }
                break;
        }
    }

    private void initView(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Half the screen height; with a 1920 px display this is 960, so the overlay is 1060 px
        // tall from the top edge.
        int y = metrics.heightPixels / 2;
        if(telephonyManager == null){
            telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
        }
        if(windowManager == null){
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if(layoutParams == null){
            layoutParams = new LayoutParams();
            // Apps on API 26+ must use TYPE_APPLICATION_OVERLAY for overlays; older releases use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
                layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // Not focusable, so keys go to the window beneath; not touch modal, so touches outside
            // pass through while touches inside reach the view.
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;//		可以获取点击事件
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = y+100;//尽量少挡住
            layoutParams.format = PixelFormat.RGBA_8888;
        }
        if (callerIdView == null) {
            // Built once with the first broadcast's context and kept for later calls.
            callerIdView = new CallerIDView(context);
            callerIdView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideView();
                }
            });
        }
    }

    // 隐藏视图
    private void hideView() {
        if (windowManager != null && callerIdView != null) {
            try {
                // removeView throws when the view is not attached, for example on idle after a
                // hide on answer; swallowing it makes repeated hides no-ops.
                windowManager.removeView(callerIdView);
            } catch (Exception e) {

            }
        }
    }

    // 显示视图
    private void showView() {
        // Relies on initView having set windowManager, callerIdView and layoutParams.
        windowManager.addView(callerIdView, layoutParams);

        // 非来电时8秒后自动隐藏视图
        if(!callRinging){
            // A background thread sleeps 8000 ms and then queues MSG_HIDE; if it is interrupted,
            // the hide is simply sent early.
            new Thread(){
                @Override
                public void run() {
                    try {
                        sleep(8000);
                    } catch (InterruptedException e1) {}
                    try{
                        handler.sendEmptyMessage(MSG_HIDE);
                    }catch(Exception ex){
                        Log.error(ex);
                    }
                }
            }.start();
        }
    }

    /**
     * 展示通话者信息
     *
     * @param context         上下文实例
     * @param isInCall        标识来电还是去电
     * @param incomingnumber  来电/去电电话号码
     */
    private void showCallerInfo(Context context, boolean isInCall, String incomingnumber) {
        // Without a logged-in user there is no directory to search, so nothing is shown.
        if(TextUtils.isEmpty(UserSession.getInstance().getUsername())){//未登录，不搞了，只不过无法显示名字
            return;
        }
        MemberHelper memberHelper = new MemberHelper(UserSession.getInstance().getUsername());
        // Members are listed by the raw number and then filtered against its formatted form.
        ArrayList<MemberData> datas = memberHelper.listByMobile(incomingnumber);
        MemberData data = null;
        if (datas == null || datas.size() == 0) {
            return;
        }
        String mobile = StringUtils.formatMobile(incomingnumber);
        // The first pass prefers a record whose enterprise code matches the current one; with
        // matches in enterprises A and B and current code A, the A record wins.
        for (MemberData md : datas) {
            if (!mobile.equals(md.mobile)) {
                continue;
            }
            if(MyApplication.getInstance().settings.getEnterCode().equals(md.enter_code)){
                data = md;
                break;
            }
        }
        // 没有公司
        if(data == null){
            // The fallback takes the first mobile match in list order when no record belongs to
            // the current enterprise.
            for (MemberData md : datas) {
                if (!mobile.equals(md.mobile)) {
                    continue;
                }
                // 存在多个电话号码匹配，优先选择第一个
                data = md;
                break;
            }
        }
        if (data == null) {// 通讯录无此人
            return;
        }
        // 所属单位
        Orgnization orgInfo =
                new CategoryStore(UserSession.getInstance().getUsername()).getOrganization(data.enter_code);
        // A member whose organization is unknown gets no overlay.
        if (orgInfo == null) {
            return;
        }
        DepartmentDao departmentDao = new DepartmentDao(UserSession.getInstance().getUsername());
        StringBuffer orgStr = new StringBuffer();
        orgStr.append(orgInfo.real_name);
        orgStr.append("/");
        // 所在部门
        orgStr.append(departmentDao.getDepartmentPath(data.enter_code, data.deptid));
        if (isInCall) {
            callerIdView.setMobile(incomingnumber);
            callerIdView.setName(data.name);
            callerIdView.setDept(orgStr.toString());
        } else {
            callerIdView.setMobile(incomingnumber);
            callerIdView.setName(data.name);
            callerIdView.setDept(orgStr.toString());
        }
        // Only queues the show; the permission check and addView happen in the handler.
        handler.sendEmptyMessage(MSG_SHOW);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With the feature off, the broadcast is ignored and no window objects are built.
        if(!AppSettings.callerIdEnabled){//未开启
            return;
        }
        this.context = context;
        // Must run before routing, because both paths use telephonyManager and callerIdView.
        initView(context);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            //去电可无需判断权限
            final String incomingNumber = intent.getStringExtra(android.content.Intent.EXTRA_PHONE_NUMBER);
            showCallerInfo(context, false, incomingNumber);
            // Cleared after MSG_SHOW is queued; showView reads the flag when that message is
            // handled.
            callRinging = false;
        } else if ("com.ralreno.oncon.PHONE_STATE".equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // If the permission is denied, the call state is not handled and no overlay
                // appears.
                DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        handleCallState(incomingNumber);
                    }
                    @Override
                    public void onDenied(String[] permissions) {}
                }, Manifest.permission.READ_CALL_LOG);
            } else {
                //6.0以前
                final String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                handleCallState(incomingNumber);
            }
        }
    }
}
