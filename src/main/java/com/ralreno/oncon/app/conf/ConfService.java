package com.ralreno.oncon.app.conf;

import android.content.Context;

import unnamed.NetworkClient;

public class ConfService extends NetworkClient {

    public ConfService(Context context) {
        super(context);
    }
}
