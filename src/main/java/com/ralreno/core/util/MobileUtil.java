package com.ralreno.core.util;

/**
 * The phone-number forms of StringUtils under the name some screens use.
 */
public class MobileUtil extends StringUtils {
}
