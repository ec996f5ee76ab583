/*
 * Shows a short-lived tip beside a sent message, driven by its send status and urge status.
 * updateVisibility shows the view for SENT and ARRIVED messages and for READED ones already urged,
 * then updateUrgeVisibility decides whether it stays. For an unurged message, the one-shot
 * urge-tip setting shows the tip for four seconds, and shownPosition with showTime lets the same
 * list position show it again if it is rebound within that window. setPosition has to run before
 * setMessage for that position check to use the current row.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

/**
 * 
 * 消息提示控件
 * 根据消息的状态，展示不同的提示信息
 * 
 */
public class MsgTipView extends LinearLayout {
    private TextView tipText;
    private SIXmppMessage message;
    private int position;//消息的位置
    private int shownPosition = -1;//显示的消息位置
    private long showTime = 0;//显示的开始时间

    public MsgTipView(Context context) {
        super(context);
        initView();
    }
    public MsgTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MsgTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.message_msg_tip, this);
        tipText = (TextView)findViewById(R.id.tip);
    }

    private void updateVisibility(){
        switch (message.status) {
        case STATUS_ARRIVED:
        case STATUS_SENT:
                setVisibility(View.VISIBLE);  
                updateUrgeVisibility();
            break;
        case STATUS_READED:
            if(message.urgestatus != SIXmppMessage.UrgeStatus.UNURGE){
                setVisibility(View.VISIBLE); 
                updateUrgeVisibility();
            }
            break;
        default:
            break;
        }
    }
    
    private void updateUrgeVisibility(){
        switch (message.urgestatus) {
        case UNURGE:
            // The setting is cleared right after use, so the tip appears once, at the first
            // qualifying row bound, whose position and start time are recorded.
            if(MyApplication.getInstance().settings.getUrgeTip()){
                shownPosition = position;
                showTime = System.currentTimeMillis();
                setVisibility(View.VISIBLE); 
                MyApplication.getInstance().settings.clearUrgeTip();
                // The Handler is made on the binding thread and hides this view 4000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.GONE);
                    }
                }, 4000);
            }else{
                if(position == shownPosition){
                    // Rebinding the recorded position inside the window keeps the tip up: shown at
                    // t=10000 and rebound at t=12500 gives 2500 < 4000, so it stays and a fresh
                    // 4000 ms hide is posted, while a rebind at t=15000 hides it and resets
                    // showTime; requiring showTime < now rules out a clock that moved backward.
                    if(showTime != 0 &&
                            showTime < System.currentTimeMillis() && 
                            System.currentTimeMillis() - showTime < 4 * 1000){
                        setVisibility(View.VISIBLE); 
                        MyApplication.getInstance().settings.clearUrgeTip();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(View.GONE);
                            }
                        }, 4000);
                    }else{
                        showTime = 0;
                        setVisibility(View.GONE);
                    }
                }else{
                    // Any other position hides the tip and resets showTime, so a recycled row does
                    // not carry the tip over.
                    showTime = 0;
                    setVisibility(View.GONE);
                }
            }
            break;
        case URGE:
            break;
        case URGE_ARRIVED:
            // Posted rather than run directly, so the hide happens after the current binding pass
            // has made the view visible.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                }
            });
            break;
        default:
            break;
        }
    }

    public void setMessage(SIXmppMessage msg) {
        this.message = msg;
        updateVisibility();
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
