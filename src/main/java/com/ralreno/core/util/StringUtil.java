package com.ralreno.core.util;

/**
 * The string helpers (StringUtils) under the name some data classes use.
 */
public class StringUtil extends StringUtils {
}
