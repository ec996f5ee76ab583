package com.ralreno.core.util;

/**
 * The bitmap and media helpers (BitmapUtils) under the name some views use.
 */
public class ImageMediaUtils extends BitmapUtils {
}
