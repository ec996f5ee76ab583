/*
 * Performs the delayed task's work on the UI thread, passing its stored activity, fragment, app id
 * and version to openAppWithUrl.
 */
package com.ralreno.oncon.controller;

class RunDelayedInstallTask implements Runnable {
    final DelayedInstallTask task;

    RunDelayedInstallTask(DelayedInstallTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.appController.openAppWithUrl(task.activity, task.fragment, task.appId, task.appVersion);
    }
}
