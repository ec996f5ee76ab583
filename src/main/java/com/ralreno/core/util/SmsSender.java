/*
 * Opens a messaging app with the recipient and a prefilled body, and falls back to a toast when
 * the intent cannot be started; a failing toast is swallowed.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ralreno.oncon.R;

public class SmsSender {


    public static void sendSms(Context context, String number, String content) {
        try {
            Intent smsIntent = new Intent();
            smsIntent.setAction(Intent.ACTION_SENDTO);
            // smsto: plus the number addresses the recipient, and messaging apps read the
            // prefilled text from the sms_body extra.
            smsIntent.setData(Uri.parse("smsto:" + number));
            smsIntent.putExtra("sms_body", TextCodec.convert(content));
            context.startActivity(smsIntent);
        } catch (Exception e) {
            try {
                Toast.makeText(context, R.string.no_right_sendsms, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        }
    }
}
