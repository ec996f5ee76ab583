/*
 * Shows a chat bubble for an offline web-app invocation: a title, an image and a brief inside a
 * content area two thirds of the screen wide. setMessage picks the outgoing or incoming bubble
 * background from the message's source type. Only for TYPE_INVOKE_OFFLINE_WEBAPP messages does it
 * parse the extended parameters from the text and Base64-decode the app name and content. The
 * title then comes from the local app database first, then the decoded name, then the app id.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppData;

import java.util.HashMap;

public class MsgOfflineWebappView extends LinearLayout implements MessageConsumer {

    public TextView titleView;
    public ImageView imageView;
    public TextView briefView;
    public Context context;
    public LinearLayout contentLayout;
    public LinearLayout wrapperLayout;

    public MsgOfflineWebappView(Context context) {
        super(context);
        initViews();
    }

    public MsgOfflineWebappView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgOfflineWebappView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgOfflineWebappView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        context = getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.message_offlinewebapp, this);
        titleView = (TextView) findViewById(R.id.title);
        imageView = (ImageView) findViewById(R.id.image);
        briefView = (TextView) findViewById(R.id.brief);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        // Width is two thirds of BaseActivity.screenWidth in integer arithmetic, e.g. 1080 px
        // gives 720 px; height wraps the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                BaseActivity.screenWidth * 2 / 3, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
    }

    @Override
    public void setMessage(SIXmppMessage message) {

        // A new AppController is built on every bind, only to reach the app database for the title
        // lookup.
        AppController ac = new AppController(getContext());

        // Every source type other than SEND_MESSAGE, including received messages, gets the
        // incoming background.
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
        } else {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
        }
        // For other content types nothing below runs, so the title and brief keep whatever text
        // they already had.
        String appid = "";
        if (message.contentType == SIXmppMessage.ContentType.TYPE_INVOKE_OFFLINE_WEBAPP) {
            HashMap<String, String> extendPamars = OnconIMMessage.parseExtMsg(message.textContent);
            // The app id comes from the appid1 key and is used both for the database lookup and in
            // the last-resort title.
            appid = extendPamars.get("appid1");
            String path = extendPamars.get("path");
            String appname = extendPamars.get("appname");
            // The name is decoded only when present; an absent or empty name is left as is so the
            // title fallback below can test it.
            if(!TextUtils.isEmpty(appname)){
                appname = new String(Base64.decode(appname, Base64.NO_WRAP));
            }
            // Content is decoded without a presence check, so the parameters must contain valid
            // Base64 under content, or Base64.decode throws and nothing here catches it.
            String content = new String(Base64.decode(extendPamars.get("content"), Base64.NO_WRAP));
            PersonAppData appData = ac.getAppDatabase().queryApp(appid);
            // Title priority: the stored app's name when the database knows the id, else the
            // decoded appname, else "AppId:" plus the id, e.g. "AppId:42" when neither name is
            // available.
            titleView.setText(appData == null ? (TextUtils.isEmpty(appname) ? "AppId:" + appid : appname) : appData.app_name);
            briefView.setText(content);
        }
    }

}
