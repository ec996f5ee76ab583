package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * Callbacks for messages delivered through a third-party push channel, called on arrival and when
 * the user taps the notification.
 */
public interface ThirdPushListener {

    //消息送达,由第三方通道送达
    public void onThirdPushArrived(SIXmppMessage message);

    //用户点击了通知
    public void onThirdPushClicked(SIXmppMessage message);
}
