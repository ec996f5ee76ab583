package com.ralreno.oncon.controller;

import unnamed.UserSession;

/**
 * Calls showLongTimeNoLogin later; the session's account is read when this runs, not when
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
        this.target.showLongTimeNoLogin(source.getAccount(), this.key, true);
    }
}
