package com.ralreno.oncon.controller;

import unnamed.UserSession;

/**
 * Calls showLongTimeNoLoginDialog later; the session's country code is read when this runs, not when
 * constructed.
 */
class DeferredCallRunnable implements Runnable {
    final AccountController target;
    final UserSession source;
    final String key;

    DeferredCallRunnable(AccountController controller, UserSession session, String key) {
        this.target = controller;
        this.source = session;
        this.key = key;
    }

    @Override
    public void run() {
        this.target.showLongTimeNoLoginDialog(source.getCountryCode(), this.key, true);
    }
}
