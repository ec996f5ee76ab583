package com.ralreno.oncon.api.core.im.data;

/**
 * IM内核常量。LOG_TAG is set to the package name by OnconIMCore.init.
 */
public class Constants {
	public static String LOG_TAG = "OnconIM";
}
