package com.ralreno.core.util;

/**
 * The fast-click guard of AppUtils under the name some screens use.
 */
public class ClickUtils extends AppUtils {
}
