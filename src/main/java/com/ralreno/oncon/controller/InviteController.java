package com.ralreno.oncon.controller;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.List;

/**
 * Sends an SMS invitation to each receiver's number from the phone, then reports whether all
 * were handed to the SMS service.
 */
public class InviteController {

    public interface InviteCallback {
        void onResult(boolean success);
    }

    private final Context context;
    public InviteCallback callback;

    public InviteController(Context context) {
        this.context = context;
    }

    public void sendInvite(List<String> receivers, String text) {
        boolean success = true;
        try {
            SmsManager sms = SmsManager.getDefault();
            for (String number : receivers) {
                sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
            }
        } catch (Exception e) {
            success = false;
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
