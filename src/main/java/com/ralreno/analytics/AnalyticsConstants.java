package com.ralreno.analytics;

/**
 * Constants of the analytics records.
 */
public class AnalyticsConstants {
    /** Wi-Fi signal is recorded as a level from 0 to SIGNAL_LEVEL_COUNT - 1. */
    public static final int SIGNAL_LEVEL_COUNT = 5;
}
