package com.ralreno.core.util;

/**
 * DialogUtils under the name some screens use.
 */
public class DialogUtil extends DialogUtils {
}
