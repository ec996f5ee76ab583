/*
 * Fronts group-chat operations for callers. Listener registration and removal go to the
 * ListenerManager singleton, and group edits, searches and sync go to the GroupManager singleton.
 * The only local state is a map from group id to chat object, which gives each group id one shared
 * chat instance.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SIXmppGroupChatManager {
    
    /**
     * Keyed by group id and filled only by createChat. getChats hands out this same map, so
     * changes made through it affect later createChat lookups.
     */
    private HashMap<String, SIXmppGroupChat> mChats = new HashMap<String, SIXmppGroupChat>();
	
	protected SIXmppGroupChatManager() {
	}
    
    /**
     * 添加监听，监听群组列表变化(组管理，成员变化等)
     * @param listener
     */
    public void addGroupManagerListener(SIXmppGroupManagerListener listener) {
        ListenerManager.getInstance().addGroupManagerListener(listener);
    }
    
    /**
     * 修改群名称
     * @param groupInfo   groupid 群组号
     *                          name群名称
     * @return   true  操作成功  false 操作失败
     */
    public boolean changeGroupSubject(SIXmppGroupInfo groupInfo) {
        return GroupManager.getInstance().changeGroupSubject(groupInfo);
    }
    
    /**
     * 创建新的聊天对象，已存在则返回已有的
     * @param groupid  群组号
     * @return
     */
    public SIXmppGroupChat createChat(String groupid) {
        // A repeat call returns the cached object. For example, calling createChat("g1") twice
        // creates and stores one chat on the first call and returns that same instance on the
        // second.
        SIXmppGroupChat chat;
        if(mChats.containsKey(groupid)) {
            chat = mChats.get(groupid);
        }
        else {
            chat = new SIXmppGroupChat(groupid);
            mChats.put(groupid, chat);
        }
        return chat;
    }
    
    public HashMap<String, SIXmppGroupChat> getChats() {
        return mChats;
    }
    
    /**
     * 获取监听列表
     */
    public ArrayList<SIXmppGroupManagerListener> getGroupManagerListener() {
        return ListenerManager.getInstance().getGroupManagerListener();
    }

    /**
     * 查询群组
     */
    public synchronized List<SIXmppGroupInfo> group_search(String roomtype, int size, int count) {
        return GroupManager.getInstance().group_search(roomtype, size, count);
    }
	
    /**
     * 删除监听
     * @param listener 
     */
	public void removeGroupManagerListener(
			SIXmppGroupManagerListener listener) {
	    ListenerManager.getInstance().removeGroupManagerListener(listener);
	}
    
    /**
     * 同步群组
	 */
    public synchronized void synGroups() {
        GroupManager.getInstance().synGroups();
    }
}
