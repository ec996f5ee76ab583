package com.ralreno.core.util.js.handler;

import org.json.JSONObject;

/**
 * Gets the result a screen opened for a JS call produced, null when there is none.
 */
public interface JSHandlerListener {
    void dealed(JSONObject result);
}
