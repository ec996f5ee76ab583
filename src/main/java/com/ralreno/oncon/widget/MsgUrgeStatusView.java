/*
 * Shows an urge action or urge state under a sent message and opens the urge screen when its
 * caption offers urging. bindMessage stores the message and contact id and sets visibility from
 * the send status. The view is hidden for draft, error and null, visible for sent and arrived, and
 * visible for read only once urged. updateUrgeText picks the caption from the urge status, and
 * onClick acts only while that caption is the urge string.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.MsgUrgeV2Activity;

import me.yokeyword.indexablerv.k;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 消息催办状态指示控件
 * 
 * 
 */

public class MsgUrgeStatusView extends LinearLayout implements View.OnClickListener{
    private SIXmppMessage message;
    private TextView memoView;
    private String contactId;
    private int position;
    public MsgUrgeStatusView(Context context) {
        super(context);
        initView();
    }
    public MsgUrgeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MsgUrgeStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.message_urgestatus, this);
        // The whole view takes clicks; onClick filters them by the current caption.
        setOnClickListener(this);
        memoView = (TextView)findViewById(R.id.memo);
    }

    private void updateVisibility(){
        switch (message.status) {
        case STATUS_DRAFT:
        case STATUS_ERROR:
        case STATUS_NULL:
            setVisibility(View.GONE);
            break;
        case STATUS_ARRIVED:
        case STATUS_SENT:
            setVisibility(View.VISIBLE);  
            updateUrgeText();
            break;
        case STATUS_READED:
            if(message.urgestatus != SIXmppMessage.UrgeStatus.UNURGE){
                setVisibility(View.VISIBLE); 
                updateUrgeText();
            }else{
                setVisibility(View.GONE); 
            }
            break;
        default:
            break;
        }
    }
    
    private void updateUrgeText(){
        switch (message.urgestatus) {
        case UNURGE:
            memoView.setText(R.string.urge);
            break;
        case URGE:
            memoView.setText(R.string.urged);
            break;
        case URGE_ARRIVED:
            memoView.setText(R.string.urge_arrived);
            break;
        default:
            break;
        }
    }
    
    public void bindMessage(SIXmppMessage msg, String id) {
        this.message = msg;
        this.contactId = id;
        updateVisibility();
    }
    
    @Override
    public void onClick(View v) {
        // The click is keyed on the displayed caption, not the status, so only the caption set for
        // UNURGE starts the urge screen.
        if(getResources().getString(R.string.urge).equals(memoView.getText())){
            Intent intent = new Intent(getContext(),MsgUrgeV2Activity.class);
            List<String[]> datas = new ArrayList<String[]>();
            // The contact name for contactId is passed to k.b, and the first character of that
            // result, upper-cased, becomes the initial.
            String name = ImData.getInstance().getImController(
            ).getContactName(contactId);
            String pinyin = k
                    .b(name);
            String initial = String.valueOf(
                    Character.toUpperCase(pinyin
                            .charAt(0)));

            // The list holds one row: {message.to, name, result of k.b, initial}.
            datas.add(new String[] {
                    message.to, name, pinyin,
                    initial });
            // The list is cast so that putExtra stores it as a Serializable extra; the message
            // itself goes along as "msg", with isGroup false.
            intent.putExtra("receiver", (Serializable)datas);
            intent.putExtra("isGroup", false);
            intent.putExtra("msg", message);
            // Started with startActivity on the context, so unlike the send-status view no result
            // is awaited.
            getContext().startActivity(intent);
        }
    }
    public void setPosition(int position) {
        this.position = position;
    }
}
