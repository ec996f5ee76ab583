/*
 * Implements every group listener callback with an empty body. A subclass can therefore override
 * only the events it needs before being registered with addGroupManagerListener.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

public class SIXmppGroupManagerListenerImpl implements SIXmppGroupManagerListener{

	@Override
	public void queryAllGroups() {
		
	}
	
	@Override
	public void updGroupName(String groupid, String groupName) {
		
	}

	@Override
	public void updMemberNickname(String groupid, String userJID,
			String memberNickname) {
		
	}

	@Override
	public void updRoleType(String groupid, String userJID, SIXmppGroupInfo.RoleType role) {
		
	}

	@Override
	public void removeMember(String groupid, String userJID) {
		
	}
	
	@Override
	public void leaveGroup(String groupid, String userJID) {
		
	}

	@Override
	public void joinNewGroup(SIXmppGroupInfo group) {
		
	}
	
	@Override
	public void joinMember(String groupid, ArrayList<String> userJIDs) {
		
	}

	@Override
	public void queryMember(String groupid) {
		
	}
}
