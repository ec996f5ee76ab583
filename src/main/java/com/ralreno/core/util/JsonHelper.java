package com.ralreno.core.util;

/**
 * The null-safe JSON reads (JsonUtils) under the name some data classes use.
 */
public class JsonHelper extends JsonUtils {
}
