/*
 * Receives OPPO push data messages, lets the SDK base service handle each one first, and then logs
 * the message text.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.ralreno.core.util.Log;

public class AppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        Log.print("Oppo.AppPushMessageService.processMessage."+message.toString());
    }
}
