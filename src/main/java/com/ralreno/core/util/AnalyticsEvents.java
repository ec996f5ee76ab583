package com.ralreno.core.util;

/**
 * Ids of the account events that AnalyticsAgent records; they follow those of AnalyticsEvent.
 */
public class AnalyticsEvents {
    public static final int LOGIN = 1001;
    public static final int WEIBO_BIND = 1002;
}
