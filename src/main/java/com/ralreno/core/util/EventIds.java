package com.ralreno.core.util;

/**
 * Ids of the mobile binding events that AnalyticsAgent records; they follow those of
 * AnalyticsEvents.
 */
public class EventIds {
    public static final int BIND_MOBILE_SUCCESS = 2001;
    public static final int BIND_MOBILE_FAIL = 2002;
}
