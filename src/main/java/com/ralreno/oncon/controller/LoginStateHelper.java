package com.ralreno.oncon.controller;

/** Whether the current login reached the server (online) or was an offline login from the stored account. */
public class LoginStateHelper {

    private static volatile boolean online;

    public static void setOnline(boolean value) {
        online = value;
    }

    public static boolean isOnline() {
        return online;
    }
}
