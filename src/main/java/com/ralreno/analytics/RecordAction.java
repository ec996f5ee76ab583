package com.ralreno.analytics;

/**
 * An action to record: its kind (for example RecordStore.exceptionType) and its text.
 */
class RecordAction {
    final String type;
    final String message;

    RecordAction(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
