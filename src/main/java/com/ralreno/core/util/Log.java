/*
 * Sends every log call through two private paths. write drops a message whose priority is below
 * level unless AppSettings.logEnabled is on. throwable always writes the stack trace and then
 * notifies the listener set by init. The many public names are aliases that only choose a
 * priority, a tag or the exception flag before reaching those paths, and a null tag always falls
 * back to LogConfig.LOG_TAG. Throwables logged before init reach no listener.
 */
package com.ralreno.core.util;

import android.content.Context;

/**
 * The app's logger. Messages go to the Android log under LogConfig.LOG_TAG (or the tag given)
 * when their priority reaches level (android.util.Log priorities; AboutActivity switches it
 * between VERBOSE and ERROR), or always while AppSettings.logEnabled is on. Throwables are always
 * written, and handed to the ErrorListener set by init: error-style calls as onError,
 * exception-style calls as onException.
 */
public class Log {

    /**
     * Receives each non-null throwable after it has been written. onError and onException differ
     * only in which public method logged it.
     */
    public interface ErrorListener {
        void onError(Throwable e);

        void onException(Throwable e);
    }

    /**
     * Static and set only by init; a later init replaces the listener for all callers.
     */
    private static ErrorListener errorListener;
    private static Context appContext;

    public static void init(Context context, ErrorListener listener) {
        // The application context is kept rather than the one passed in, so an activity passed
        // here is not held.
        appContext = context == null ? null : context.getApplicationContext();
        errorListener = listener;
    }

    /**
     * Public and mutable. At the default ERROR (6), a debug call at priority 3 is dropped unless
     * logEnabled is set.
     */
    public static int level = android.util.Log.ERROR;

    private static void write(int priority, String tag, String msg) {
        // Both conditions must hold for a message to be dropped, so logEnabled overrides level for
        // every priority.
        if (priority < level && !AppSettings.logEnabled) {
            return;
        }
        // String.valueOf turns a null message into the text "null" instead of passing null to
        // println.
        android.util.Log.println(priority, tag == null ? LogConfig.LOG_TAG : tag, String.valueOf(msg));
    }

    private static void throwable(String tag, String msg, Throwable t, boolean asException) {
        // Without a throwable the call becomes a plain ERROR message. It is filtered by level like
        // any other message and is not sent to the listener.
        if (t == null) {
            write(android.util.Log.ERROR, tag, msg);
            return;
        }
        // This path skips the level check, so stack traces are written at any level. A null
        // message is replaced by the throwable's own message.
        android.util.Log.e(tag == null ? LogConfig.LOG_TAG : tag, msg == null ? String.valueOf(t.getMessage()) : msg, t);
        // The field is read once so that the null check and the call use the same listener, even
        // if init runs in the meantime.
        ErrorListener listener = errorListener;
        if (listener != null) {
            // Any throwable from the listener is swallowed, so that logging never throws into the
            // caller.
            try {
                if (asException) {
                    listener.onException(t);
                } else {
                    listener.onError(t);
                }
            } catch (Throwable ignored) {
                // a failing listener must not break the caller
            }
        }
    }

    // ---- throwables reported as errors
    public static void error(Throwable t) { throwable(null, null, t, false); }
    public static void error(String tag, Throwable t) { throwable(tag, null, t, false); }
    /**
     * Unlike the overloads that take a throwable, these message-only forms go through write and
     * are subject to level.
     */
    public static void error(String tag, String msg) { write(android.util.Log.ERROR, tag, msg); }
    public static void error(String msg) { write(android.util.Log.ERROR, null, msg); }
    public static void error(String tag, String msg, Throwable t) { throwable(tag, msg, t, false); }
    public static void e(Throwable t) { error(t); }
    public static void e(String tag, String msg) { error(tag, msg); }
    public static void e(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void logError(Throwable t) { error(t); }
    public static void printError(Throwable t) { error(t); }
    public static void logThrowable(Throwable t) { error(t); }
    public static void printThrowable(Throwable t) { error(t); }
    public static void printStackTrace(Throwable t) { error(t); }

    // ---- throwables reported as exceptions
    public static void exception(Throwable t) { throwable(null, null, t, true); }
    public static void exception(String tag, Throwable t) { throwable(tag, null, t, true); }
    public static void logException(Throwable t) { exception(t); }
    public static void printException(Throwable t) { exception(t); }

    // ---- warnings
    public static void w(String tag, String msg) { write(android.util.Log.WARN, tag, msg); }
    /**
     * A warning with a throwable bypasses level and never reaches the listener, unlike error and
     * exception.
     */
    public static void w(String tag, String msg, Throwable t) {
        android.util.Log.w(tag == null ? LogConfig.LOG_TAG : tag, msg, t);
    }
    public static void warn(String msg) { w(null, msg); }
    /**
     * The throwable's message becomes the log text, followed by its stack trace.
     */
    public static void warn(Throwable t) { w(null, t == null ? null : t.getMessage(), t); }
    public static void warn(String tag, String msg) { w(tag, msg); }
    public static void warn(String tag, String msg, Throwable t) { w(tag, msg, t); }
    public static void logWarning(Throwable t) { warn(t); }
    public static void printWarning(String msg) { warn(msg); }

    // ---- info
    public static void info(String msg) { write(android.util.Log.INFO, null, msg); }
    public static void info(String tag, String msg) { write(android.util.Log.INFO, tag, msg); }
    public static void i(String msg) { info(msg); }
    public static void i(String tag, String msg) { info(tag, msg); }
    public static void logInfo(String msg) { info(msg); }
    public static void logInfo(String tag, String msg) { info(tag, msg); }
    public static void logTagged(String tag, String msg) { info(tag, msg); }
    /**
     * String.valueOf accepts any object, so print(null) logs "null".
     */
    public static void print(Object msg) { info(String.valueOf(msg)); }
    public static void print(String tag, String msg) { info(tag, msg); }
    public static void printMessage(String msg) { info(msg); }
    public static void logMessage(String msg) { info(msg); }
    public static void logMessage(String tag, String msg) { info(tag, msg); }

    // ---- debug
    public static void debug(String msg) { write(android.util.Log.DEBUG, null, msg); }
    public static void debug(String tag, String msg) { write(android.util.Log.DEBUG, tag, msg); }
    public static void d(String msg) { debug(msg); }
    public static void d(String tag, String msg) { debug(tag, msg); }
    public static void debugWithTag(String tag, String msg) { debug(tag, msg); }
    public static void logWithTag(String tag, String msg) { debug(tag, msg); }
    public static void logDebug(String msg) { debug(msg); }
    /**
     * The int and boolean forms log only the value, as text, at DEBUG.
     */
    public static void debugInt(int value) { debug(String.valueOf(value)); }
    public static void logInt(int value) { debug(String.valueOf(value)); }
    public static void logValue(int value) { debug(String.valueOf(value)); }
    public static void debugBoolean(boolean value) { debug(String.valueOf(value)); }

    // ---- verbose
    public static void v(String tag, String msg) { write(android.util.Log.VERBOSE, tag, msg); }
    /**
     * VERBOSE is the lowest priority, so these messages appear only when level is VERBOSE or
     * logEnabled is set.
     */
    public static void verbose(String msg) { v(null, msg); }
}
