package com.ralreno.oncon.controller;

/**
 * Runnable that logs in with the session filled by MobileBindPollTask, using its forceLogin flag,
 * the value 30000 and OneKey mode.
 */
class RetryOneKeyRunnable implements Runnable {
    final MobileBindPollTask owner;

    RetryOneKeyRunnable(MobileBindPollTask task) {
        this.owner = task;
    }

    @Override // java.lang.Runnable
    public void run() {
        MobileBindPollTask task = this.owner;
        task.controller.login(task.session, task.forceLogin, 30000, "", false, AccountController.LoginMode.OneKey);
    }
}
