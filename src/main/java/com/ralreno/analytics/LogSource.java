package com.ralreno.analytics;

/**
 * Whose logs an upload carries.
 */
public enum LogSource {
    APP, ONLOC
}
