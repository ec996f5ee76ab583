package com.ralreno.analytics;

/**
 * A recorded request (RecordedRequest) under the name its callers use.
 */
public class RequestLogger extends RecordedRequest {
}
