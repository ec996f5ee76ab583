/*
 * Receives OPPO data messages through the compatibility base service, handing it the application
 * context and each message, and then logs the message text.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.ralreno.core.util.Log;

public class PushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context.getApplicationContext(), message);
        Log.print("Oppo.PushMessageService.processMessage."+message.toString());
    }
}
