/*
 * Renders a video-conference invitation message as a card with title, content, image and an enter
 * button. setMessage clears the card and takes the room id that follows a marker in the message
 * text. It then asks VideoConfController for the conference data, shows what the controller
 * returns at once, and wires the enter button to start a call for that room. The controller may
 * also deliver data later through its callback; that update goes through UpdateHandler, so
 * updateView runs on the thread that built the view. messageId ties each late callback to the
 * message currently bound.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.VideoConfController;
import com.ralreno.oncon.data.VideoConfData;

import unnamed.UrlImageLoader;

public class MsgVideoConfView extends LinearLayout implements MessageConsumer {

    /**
     * Public padding sizes resolved once when the class loads, so MyApplication.getInstance must
     * return a live instance by then.
     */
    public static final int SMALL_PADDING_PX = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp3);
    public static final int MEDIUM_PADDING_PX = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp8);
    public static final int LARGE_PADDING_PX = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp10);

    public LinearLayout rootLayout;
    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;
    public TextView enterView;
    private VideoConfData confData;
    private String roomId;
    private String messageId;
    private String confUrl;


    private VideoConfController confController;

    /**
     * Replaced on every setMessage; the enter listener reads this field when clicked, so it uses
     * whichever dialog is current at that moment.
     */
    private AudioCallView sipCallDialog ;


    public MsgVideoConfView(Context context) {
        super(context);
        initView();
    }

    public MsgVideoConfView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgVideoConfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgVideoConfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_UPDATE:
                    updateView();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Bound to the constructing thread's Looper, so MSG_UPDATE runs updateView there, whatever
     * thread the controller's callback arrives on.
     */
    private UpdateHandler updateHandler = new UpdateHandler();

    private static final int MSG_UPDATE = 0;

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.message_videoconf, this);
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView)findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        enterView =  findViewById(R.id.enter);
        rootLayout = (LinearLayout) findViewById(R.id.rootLL);
        // One controller per view instance, reused for every message bound to it.
        confController = new VideoConfController(getContext());
    }

    /**
     * With null confData the card stays as setMessage cleared it.
     */
    private void updateView(){
        if(confData != null){
            titleView.setText(confData.title);
            contentView.setText(confData.content);

            if(!TextUtils.isEmpty(confData.image)){
                String url = confData.image;
                String filename = TextUtils.isEmpty(url) ? "" : MessageUtils.getFileName(url);
                // The cache path joins the image cache directory, the message id and the URL's
                // file name: message id "m1" and a URL ending in "a.png" give the cache directory
                // followed by "m1a.png", so each message caches its own copy.
                String path = PathUtils.getImageCachePath() + messageId + filename;
                UrlImageLoader.loadImage(getContext(), url, path, R.drawable.ic_msg_videoconf, imageView);
            }

        }


    }

    @Override
    public void setMessage(SIXmppMessage msg) {

        // Every field and child view is reset first, so a rebound row shows nothing of the
        // previous message when no marker is found or parsing fails.
        sipCallDialog = new AudioCallView(getContext());
        roomId = null;
        confData = null;
        enterView.setOnClickListener(null);
        titleView.setText("");
        contentView.setText("");
        imageView.setImageDrawable(null);
        // the room id is everything after the roomid= marker in the text content
        try {
            messageId = msg.id;
            String textContent = msg.textContent;
            // The 24 is the marker's length, so the substring starts just after it. A text
            // without the marker has no room id.
            int markerIndex = textContent.indexOf("1b5764c3687efbdf?roomid=");
            if (markerIndex < 0) {
                return;
            }
            roomId = textContent.substring(markerIndex+24);
            // The value returned here is shown immediately by updateView; the callback may replace
            // it later.
            confData = confController.getVideoConf(msg.id, roomId, new VideoConfController.VideoConfCallback() {
                @Override
                public void onVideoConfLoaded(VideoConfData data) {
                    // A row bound to another message since the load began keeps that message's data.
                    if (TextUtils.equals(msg.id, messageId)) {
                        confData = data;
                        updateHandler.sendEmptyMessage(MSG_UPDATE);
                    }
                }
            });
            updateView();
            enterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the roomId field at click time, so the click uses the room of the
                    // message bound then; the room id fills both of the first two arguments.
                    sipCallDialog.startConfCallDefault(roomId, roomId,"4");
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Long-click listeners set on this view are attached to rootLayout instead of this view.
        rootLayout.setOnLongClickListener(l);
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        // Tags are copied onto rootLayout as well, so a long-click listener that receives
        // rootLayout as its view can read the same tags set on this view.
        rootLayout.setTag(key, tag);
    }
}
