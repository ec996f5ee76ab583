package com.ralreno.analytics;

/**
 * A recorded request (confName) under the name its callers use.
 */
public class RequestEvent extends confName {
}
