package com.ralreno.camera;

import java.util.Set;

/**
 * The files the last CameraIMActivity session produced, for the screen that started it. Both
 * names hold the same set; a reader sets its name to null once it has taken them.
 */
public class CameraResultCache {
    public static Set<String> capturedPaths;
    public static Set<String> paths;
}
