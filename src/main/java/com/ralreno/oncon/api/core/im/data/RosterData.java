/*
 * Keeps one shared map from jid to presence status, plus a list of listeners. setStatus and
 * clearAllStatus write the map and send each listener a new SIXmppPresence for every change.
 * getStatus only reads the map, and any jid missing from it counts as offline. Only getInstance is
 * synchronized; the map and the list are not.
 */
package com.ralreno.oncon.api.core.im.data;

import com.ralreno.oncon.api.SIXmppPresence;
import com.ralreno.oncon.api.SIXmppPresence.Status;
import com.ralreno.oncon.api.SIXmppRosterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class RosterData {
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static RosterData instance = null;
	
	private HashMap<String, Status> mDatas = null;
	private ArrayList<SIXmppRosterListener> mRosterListeners = null;
	
	private RosterData() {
		this.mDatas = new HashMap<String, SIXmppPresence.Status>();
		this.mRosterListeners = new ArrayList<SIXmppRosterListener>();
	}

	public static synchronized RosterData getInstance() {
        if (instance == null) {
        	instance = new RosterData();
        }
        return instance;
	}
	
	public void addRosterListener(SIXmppRosterListener rosterListener) {
		mRosterListeners.add(rosterListener);
	}
	
	public void clearAllStatus() {
		// Overwriting the value of a key that already exists is not a structural change, so the
		// HashMap iteration can go on. Listeners hear only about entries that were not already
		// OFFLINE.
		for (Entry<String, Status> entry : mDatas.entrySet()) {
			Status from = entry.getValue();
			if (from != Status.OFFLINE) {
				mDatas.put(entry.getKey(), Status.OFFLINE);
				for (SIXmppRosterListener listener : mRosterListeners) {
					listener.presenceChanged(new SIXmppPresence(entry.getKey(), Status.OFFLINE));
				}
			}
		}
	}
	
	/**
	 * Both iterators are live views, so removing through them changes the stored data.
	 */
	public Iterator<Entry<String, Status>> getDatasIterator() {
		return mDatas.entrySet().iterator();
	}
	
	public Iterator<SIXmppRosterListener> getRosterListenerIterator() {
		return mRosterListeners.iterator();
	}
	
	/**
	 * The argument may hold several ids separated by ";". The result is ONLINE if any one of them
	 * is ONLINE; for example, with "a;b" and only b online, it returns ONLINE. Any other status
	 * gives OFFLINE.
	 */
	public SIXmppPresence.Status getStatus(String jid) {
		if (jid == null) {
			return Status.OFFLINE;
		}
		
		String[] jids = jid.split(";");
		for (String from : jids) {
			Status status = getSingleStatus(from);
			if (Status.ONLINE == status) {
				return Status.ONLINE;
			}
		}
		return Status.OFFLINE;
	}
	
	private Status getSingleStatus(String jid) {
		if (mDatas.containsKey(jid)) {
			return mDatas.get(jid);
		} else {
			return Status.OFFLINE;
		}
	}
	
	public void removeRosterListener(SIXmppRosterListener rosterListener) {
		mRosterListeners.remove(rosterListener);
	}
	
	/**
	 * Every listener is notified even when the status has not changed.
	 */
	public void setStatus(String jid, SIXmppPresence.Status status) {
			mDatas.put(jid, status);
		
		for (SIXmppRosterListener listener : mRosterListeners) {
			listener.presenceChanged(new SIXmppPresence(jid, status));
		}
	}
	
}
