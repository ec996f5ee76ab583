package com.ralreno.oncon.controller;

import com.ralreno.oncon.data.PersonInfoLoader;

import unnamed.PublicAccountManager;

/** On logout, forgets what this part kept in memory for the user: public accounts and person records. */
public class LogoutController {

    private static final LogoutController instance = new LogoutController();

    public static LogoutController getInstance() {
        return instance;
    }

    public void clear() {
        PublicAccountManager.getInstance().getAccountMap().clear();
        PersonInfoLoader.clear();
    }
}
