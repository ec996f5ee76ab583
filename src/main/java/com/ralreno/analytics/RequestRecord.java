package com.ralreno.analytics;

/**
 * A recorded request (RecordedRequest) under the name its callers use.
 */
public class RequestRecord extends RecordedRequest {
}
