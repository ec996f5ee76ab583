package com.ralreno.analytics;

/**
 * The analytics settings under the name the app's start-up code uses; it extends
 * AnalyticsSettings, so AnalyticsConfig.enabled and AnalyticsSettings.enabled are one field.
 */
public class AnalyticsConfig extends AnalyticsSettings {
}
