package com.ralreno.analytics;

import java.util.HashMap;

/**
 * The fields of a user message that an event payload carries.
 */
public class UserMessagePayload extends HashMap<String, String> {
}
