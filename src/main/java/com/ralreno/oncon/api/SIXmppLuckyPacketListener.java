/*
 * Callbacks for the four lucky packet events, one method per message class: sent, overtime,
 * entered into the account, and disbursed. Each receives the parsed message object.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

/**
 * 红包消息，由LuckyPacketManager分发。
 */
public interface SIXmppLuckyPacketListener {

	public void luckyPacketMessageSend(LuckyPackeSendMessage message);

	public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage message);

	public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage message);

	public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage message);
}
