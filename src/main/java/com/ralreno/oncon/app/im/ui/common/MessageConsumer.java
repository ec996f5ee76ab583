package com.ralreno.oncon.app.im.ui.common;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * 消息消费者
 */
public interface MessageConsumer {

    /**
     * 处理消息
     * @param message
     */
    void setMessage(SIXmppMessage message);
}
