package com.ralreno.oncon.controller;

import android.app.Activity;

/**
 * The splash screen's part: refresh() fetches the current background picture in the background
 * (AccountController.updateLoadingBackground), for the next start.
 */
public class ScreenController {

    private final Activity activity;

    public ScreenController(Activity activity) {
        this.activity = activity;
    }

    public void refresh() {
        final AccountController controller = new AccountController(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                controller.updateLoadingBackground();
            }
        }).start();
    }
}
