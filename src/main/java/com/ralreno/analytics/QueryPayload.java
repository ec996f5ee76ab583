package com.ralreno.analytics;

import java.util.HashMap;

/**
 * The fields of the query that an event payload carries.
 */
public class QueryPayload extends HashMap<String, String> {
}
