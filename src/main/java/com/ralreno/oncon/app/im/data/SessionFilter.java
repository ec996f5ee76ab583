/*
 * Holds one filter entry with a key, title, type and unread counter, plus fixed string names such
 * as all, unread, p2p and group.
 */
package com.ralreno.oncon.app.im.data;

import java.util.concurrent.atomic.AtomicInteger;

public class SessionFilter {
    public static final String FILTER_ALL = "all";
    public static final String FILTER_UNREAD = "unread";
    public static final String FILTER_P2P = "p2p";
    public static final String FILTER_GROUP = "group";
    public static final String FILTER_NO_DISTURB = "noDisturb";
    public static final String FILTER_AT_ME = "atMe";
    public static final String FILTER_NOTICE = "notice";
    public String key;
    public String title;
    public String type;
    /**
     * An AtomicInteger, so the count can be updated from several threads without locking.
     */
    public AtomicInteger unreadCount = new AtomicInteger(0);
}
