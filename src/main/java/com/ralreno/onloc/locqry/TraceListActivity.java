/*
 * Shows one employee's location log for a chosen day, as either trace detail (type "1") or offline
 * analysis (type "2"), picked with two tabs. The mobile number, name and date come from the
 * intent. setValues runs the first query, and a tab or a tapped calendar date runs it again.
 * positionLogQuery calls NetInterface on a worker thread and posts the result, a failure or the
 * end of loading to UIHandler, which updates positionLog and the adapter on the main thread. The
 * isLoading flag lets only one query run at a time.
 */
package com.ralreno.onloc.locqry;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telnorio.calendarview.widget.CalendarView;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.LogConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.UserSession;

public class TraceListActivity extends BaseActivity {
    ListView traceListV;
    TitleView titleView;
    TextView lxfxV;
    TextView gjxqV;
    TextView nameV;
    TextView timeV;



    String empMobileNo;
    String queryDate;
    /**
     * Set to "1" by the detail tab and "2" by the offline tab; it starts at "1" to match the
     * detail tab being selected in initViews.
     */
    String queryType="1";

    /**
     * The adapter is handed this same list, so UIHandler fills it in place instead of replacing
     * it.
     */
    private List<LocInfo> positionLog =new ArrayList<LocInfo>();

    TraceListAdapter traceListAdapter;
    /** 当前是否正在加载信息 */
    private boolean isLoading = false;


    //消息定义
    private static final int MESSAGE_END_LOADING_ANIM = 1;
    private static final int MESSAGE_QRY_FAIL = 2;
    private static final int MESSAGE_QRY_NO_DATA = 3;
    private static final int MESSAGE_QRY_LOG = 5;

    /**
     * Built during activity construction on the main thread, so messages posted from the query
     * thread are handled there.
     */
    UIHandler mUIHandler = new UIHandler(this);
    private AnimationDrawable animationDrawable;

    /**
     * Holds the activity weakly, so a query still running after the activity is gone does not keep
     * it alive, and any message arriving then is dropped.
     */
    private static class UIHandler extends Handler {
        WeakReference<TraceListActivity> mActivity;
        UIHandler(TraceListActivity activity) {
            mActivity = new WeakReference<TraceListActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            TraceListActivity activity  = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_END_LOADING_ANIM:
                    activity.endLoadingAnim();
                    break;
                case MESSAGE_QRY_LOG:
                    // The rows are replaced, and the adapter gets the type current when the result
                    // arrives, so rows are drawn for the tab the user is on.
                    activity.positionLog.clear();
                    activity.positionLog.addAll((List<LocInfo>) msg.obj);
                    activity.traceListAdapter.queryType=activity.queryType;
                    activity.traceListAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_QRY_FAIL:
                    // A failed query empties the list, so no rows of the earlier date or type stay, and shows why.
                    activity.positionLog.clear();
                    activity.traceListAdapter.notifyDataSetChanged();
                    // An empty server message falls back to the generic fail string.
                    activity.showInfoDialogInUI(TextUtils.isEmpty((String) msg.obj) ? activity.getString(R.string.fail) : (String) msg.obj, null, null);
                    break;
            }

            super.handleMessage(msg);
        }

    }

    @Override
    public void setKeyCodeBackAnim() {

    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_locqry_tracelist_activity);

    }

    @Override
    public void initViews() {
        traceListV = (ListView)findViewById(R.id.trace_list);
        titleView = (TitleView)findViewById(R.id.title);
        titleView.setTitle(getString(R.string.trace_detail));
        gjxqV= findViewById(R.id.gjxq);
        gjxqV.setSelected(true);
        lxfxV= findViewById(R.id.lxfx);
        lxfxV.setSelected(false);

        // queryDate starts as the raw "time" extra, and the end of this method overwrites it with
        // the text of timeV.
        empMobileNo = getIntent().getStringExtra("mobile");
        queryDate = getIntent().getStringExtra("time");

        traceListAdapter = new TraceListAdapter(TraceListActivity.this,positionLog,queryType);
        traceListV.setAdapter(traceListAdapter);
        traceListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        nameV = (TextView)findViewById(R.id.name);
        timeV = (TextView)findViewById(R.id.time);

        String name =  "";
        String time =  "";
        if(getIntent().hasExtra("name")){
            name = getIntent().getStringExtra("name");
        }
        // When the name or time extra is missing or empty, its view keeps the text from the
        // layout.
        if(!TextUtils.isEmpty(name)) {
            nameV.setText(name);
        }

        if(getIntent().hasExtra("time")){
            time = getIntent().getStringExtra("time");
        }
        if(!TextUtils.isEmpty(time)) {
            timeV.setText(time);
        }



        calendarView = findViewById(R.id.calendar_view);
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setIsOverflowDateVisible(true);
        Date firstDate = null;
        // firstDate is the intent date parsed as yyyy-MM-dd; an empty or unparsable value falls
        // back to today.
        if(!TextUtils.isEmpty(time)) {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                firstDate = format1.parse(time);
            } catch (ParseException e) {
                firstDate = new Date();
            }
        }else{
            firstDate = new Date();
        }
        // The calendar opens on today and the current month whatever firstDate is; firstDate only
        // affects the text shown below.
        calendarView.setCurrentDay(new Date());
        calendarView.setBackButtonColor(R.color.colorAccent);
        calendarView.setNextButtonColor(R.color.colorAccent);
        calendarView.refreshCalendar(Calendar.getInstance(Locale.getDefault()));
        calendarView.setOnDateClickListener(new CalendarView.OnDateClickListener() {
            @Override
            public void onDateClick(@NonNull Date date) {
                // A tapped date is shown as yyyy-MM-dd and stored without dashes. If a query is
                // already running, the tap still changes timeV and closes the calendar, but the
                // query is refused with a toast.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd" , Locale.getDefault());
                timeV.setText(format1.format(date));
                queryDate = timeV.getText().toString().replaceAll("-","");
                positionLogQuery(queryType);
                closeCalendarView();
            }
        });

        // timeV is rewritten from firstDate only when the calendar has a day view for that date;
        // otherwise it keeps the intent text or the layout text.
        if(calendarView.getDayView(firstDate) != null){
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd" , Locale.getDefault());
            timeV.setText(format1.format(firstDate));
        }
        // The first query asks for the date shown, as a tapped date does.
        queryDate = timeV.getText().toString();
    }

    CalendarView calendarView;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The left title button and confirm both just close the screen.
        if (view.getId() == R.id.common_title_TV_left || view.getId()== R.id.confirm) {
            finish();
        }
        else if (view.getId() == R.id.gjxq) {
            // Each tab sets queryType before querying, so the request and the later adapter update
            // use the new type, and the title follows the tab.
            queryType="1";
            gjxqV.setSelected(true);
            lxfxV.setSelected(false);
            titleView.setTitle(getString(R.string.trace_detail));
            positionLogQuery(queryType);
        }else if (view.getId() == R.id.lxfx) {
            queryType="2";
            gjxqV.setSelected(false);
            lxfxV.setSelected(true);
            titleView.setTitle(getString(R.string.offline_analysis));
            positionLogQuery(queryType);
        }
        else if (view.getId() == R.id.info) {

            // The info button toggles the calendar. When the calendar is hidden, it is made
            // visible and slides down over 500 ms from one view height above into place.
            if(calendarView.getVisibility()==View.GONE) {
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                RotateAnimation mHiddenAction = new RotateAnimation(0, 180,  Animation.RELATIVE_TO_SELF, 0.5f,   Animation.RELATIVE_TO_SELF, 0.5f);
                mHiddenAction.setFillAfter(true);
                mHiddenAction.setDuration(500);
                translateAnimation.setDuration(500);
                calendarView.startAnimation(translateAnimation);
                calendarView.setVisibility(View.VISIBLE);
            }else{
                closeCalendarView();
            }

        }
    }

    /**
     * Slides the calendar up by its own height over 500 ms and sets it GONE only when the
     * animation ends, so it stays visible while it moves.
     */
    private void closeCalendarView() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                calendarView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        RotateAnimation mHiddenAction = new RotateAnimation(180, 0,  Animation.RELATIVE_TO_SELF, 0.5f,   Animation.RELATIVE_TO_SELF, 0.5f);
        mHiddenAction.setFillAfter(true);
        mHiddenAction.setDuration(500);
        calendarView.startAnimation(translateAnimation);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void setValues() {
        positionLogQuery(queryType);
    }

    /** 位置日志查询 */
    private void positionLogQuery(final String queryType)
    {
        // A call made while a query is loading shows a wait toast and returns, leaving the running
        // query and its animation untouched.
        if(isLoading) {
            toastToMessage(R.string.loading_wait);
            return;
        }
        isLoading = true;
        startLoadingAnim();
        // The network call runs off the main thread; only handler messages reach the UI from here.
        new Thread()
        {
            @Override
            public void run()
            {
                try {
                    NetInterface netInterface = new NetInterface(TraceListActivity.this);
                    // The request carries the session username, the user's own mobile, the
                    // employee mobile, the date without dashes and the type passed in, which is
                    // queryType at the time of the call.
                    NetInterfaceStatusDataStruct interfaceStatusDataStruct = netInterface.
                            positionDetailLogQuery(UserSession.getInstance().getUsername(),
                                    MyApplication.getInstance().settings.getMobile(),
                                    empMobileNo,
                                    queryDate.replaceAll("-",""),
                                    queryType);
                    // Status "1" means success. A null or empty list still posts MESSAGE_QRY_LOG
                    // with an empty result, so the old rows are cleared.
                    if("1".equals(interfaceStatusDataStruct.getStatus())) {

                        List<LocInfo> result = new ArrayList<LocInfo>();
                        List<LocInfo> list = (List<LocInfo>) interfaceStatusDataStruct.getObj();
                        if(list != null && list.size() > 0) {

                            // The returned rows are copied into a new list before posting, so the
                            // handler gets its own list.
                            for (LocInfo locInfo : list) {
                                result.add(locInfo);
                            }
                            mUIHandler.obtainMessage(MESSAGE_QRY_LOG, result).sendToTarget();
                        }
                        else
                        {
                            mUIHandler.obtainMessage(MESSAGE_QRY_LOG, result).sendToTarget();
                        }
                    }
                    else // 调用失败
                        mUIHandler.obtainMessage(MESSAGE_QRY_FAIL, interfaceStatusDataStruct.getMessage()).sendToTarget();
                } catch (Throwable e) {
                    // A thrown error is only logged; no fail message is posted, so the list keeps
                    // its earlier rows.
                    Log.w(LogConfig.LOC_TAG,e.getMessage(), e);

                } finally
                {
                    // 回复状态，可以进行另一次点击了
                    isLoading = false;
                    // 结束动画
                    mUIHandler.sendEmptyMessage(MESSAGE_END_LOADING_ANIM);
                }
            }
        }.start();
    }

    /**
     * 在标题栏上显示加载动画
     */
    public void startLoadingAnim()
    {
        // The loading view must hold an AnimationDrawable, since its drawable is cast to one and
        // started before the view is shown.
        animationDrawable = (AnimationDrawable)titleView.loadingV.getDrawable();
        animationDrawable.start();
        titleView.loadingV.setVisibility(View.VISIBLE);
    }

    /**
     * 标题栏加载结束动画
     */
    public void endLoadingAnim()
    {
        // Called from UIHandler after each query. It hides the loading view and then stops its
        // animation.
        titleView.loadingV.setVisibility(View.INVISIBLE);
        animationDrawable = (AnimationDrawable)titleView.loadingV.getDrawable();
        animationDrawable.stop();
    }

    @Override
    public void initAbility()
    {

    }

    public static final int REQ = 20000;
    public static final int RES = 20001;
}
