/*
 * Callbacks told when the conference service starts and when it stops.
 */
package com.ralreno.oncon.app.conf;

/**
 * 会议服务启动、停止的通知
 */
public interface ConfLifecycleListener {

    void onConfStarted();

    void onConfStopped();
}
