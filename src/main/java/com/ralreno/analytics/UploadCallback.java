package com.ralreno.analytics;

import java.util.List;

/**
 * Told when a log upload ends: status 0 for success, and the files sent.
 */
public interface UploadCallback {
    void afterUpload(int status, List<String> files);
}
