package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.manager.GroupManager;

/**
 * 入群申请的审核：operateType "1" 同意，"2" 拒绝；blacklist 1 拒绝并拉黑。resultMsg takes the server's
 * description of the outcome.
 */
public class SIXmppGroupJoinInfo {
	public String msgId;
	public String groupId;
	public String joiner;
	public String auditor;
	public String operateType;
	public int blacklist;
	public String resultMsg;

	/** @return the server status, 0 when the audit was accepted */
	public int group_audit() {
		return GroupManager.getInstance().group_audit(this);
	}
}
