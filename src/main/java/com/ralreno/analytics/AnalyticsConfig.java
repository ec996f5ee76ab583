package com.ralreno.analytics;

/**
 * The analytics settings under the name the app's start-up code uses; it extends
 * ChatCacheManager, so AnalyticsConfig.enabled and ChatCacheManager.enabled are one field.
 */
public class AnalyticsConfig extends ChatCacheManager {
}
