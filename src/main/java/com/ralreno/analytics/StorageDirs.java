package com.ralreno.analytics;

/**
 * An action to record: its kind (for example ConnectionLoopThread.exceptionType) and its text.
 */
class StorageDirs {
    final String type;
    final String message;

    StorageDirs(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
