/*
 * Receives vivo push callbacks: pass-through messages and registration IDs are only logged, while
 * a tapped notification hands its skip content to ThirdIMCore.pushClicked.
 */
package com.ralreno.oncon.api.vivo.push;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * 描述：PushMessage接收器
 */
public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    /**
     * 传透消息的回调方法
     * @param context 应用的上下文
     * @param message 传透消息实体
     */
    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        Log.print("vivo.PushMessageReceiverImpl.onTransmissionMessage:" + message.unpackToJson());
    }

    /**
     * 接收vivoPushToken
     * @param context 应用的上下文
     * @param regId vivoPushToken
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The ID is not forwarded from here; VivoPushDealer fetches it with getRegId and reports
        // it to its ThirdPushCoreListener.
        Log.print("vivo.PushMessageReceiverImpl.onReceiveRegId:" + regId);
    }

    /**
     * 通知点击回调。
     *
     * @param context 应用的上下文
     * @param message 通知内容
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        // Only the notification's skip content is passed on, and the context is not used.
        ThirdIMCore.pushClicked(message.getSkipContent());
    }
}
