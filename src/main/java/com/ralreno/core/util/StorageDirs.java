package com.ralreno.core.util;

/**
 * The app's folders (PathUtils) under the name some screens use.
 */
public class StorageDirs extends PathUtils {
}
