/*
 * Callbacks for intercom sessions: the first set of threads, a new session with its message,
 * member changes, and a session that has ended.
 */
package com.ralreno.oncon.api;

import java.util.List;

/**
 * 对讲事件，由IntercomManager分发。
 */
public interface SIXmppIntercomManageListener {

	public void initIntercom(List<SIXmppThreadInfo> threads);

	public void newIntercom(SIXmppThreadInfo thread, SIXmppMessage msg);

	public void updIntercomMems(SIXmppThreadInfo thread);

	public void destoryIntercom(SIXmppThreadInfo thread);
}
