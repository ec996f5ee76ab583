package com.ralreno.oncon.run;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS service as far as the app uses it: Robolectric's SmsManager records what is sent but has no service
 * to divide a text into parts, which a device does (70 characters a part for a text in UCS-2, as Chinese text is).
 * Registered in robolectric.properties.
 */
@Implements(SmsManager.class)
public class DeviceSms extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 70) {
            parts.add(text.substring(i, Math.min(text.length(), i + 70)));
        }
        return parts;
    }
}
