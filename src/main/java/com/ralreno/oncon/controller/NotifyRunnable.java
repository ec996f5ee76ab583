/*
 * Runnable that, when run, asks the controller to show the new-device dialog with the session's
 * country code and the held device description.
 */
package com.ralreno.oncon.controller;

import unnamed.UserSession;

class NotifyRunnable implements Runnable {
    final UserSession session;
    final AccountController controller;
    final String deviceInfo;

    NotifyRunnable(AccountController controller, UserSession session, String deviceInfo) {
        this.controller = controller;
        this.session = session;
        this.deviceInfo = deviceInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.controller.showNewDeviceDialog(this.session.getCountryCode(), this.deviceInfo);
    }
}
