/*
 * Routes Smack connection debug output into the app's Log and filters out noise. Empty plain
 * messages are dropped, and reconnect countdown lines are kept only when they contain "will
 * reconnect in 0". Every other plain message is printed.
 */
package com.ralreno.oncon.api.util;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.AbstractDebugger;

public class IMDebugger extends AbstractDebugger {
    private static final String TAG = "SMACK";

    public IMDebugger(XMPPConnection connection) {
        super(connection);
    }

    @Override
    protected void log(String logMessage) {
        if(TextUtils.isEmpty(logMessage)){
            return;
        }
        if(logMessage.contains(" will reconnect in ")){
            if(logMessage.contains("will reconnect in 0")){
                Log.debug(TAG,logMessage);
            }
        }else {
			Log.print(logMessage);
        }
    }

    @Override
    protected void log(String logMessage, Throwable t) {
        if(t == null){
            Log.v(TAG, logMessage);
        }else {
            // An empty exception message logs a warning with the throwable. Otherwise the message
            // text is matched against common network failures, which are logged at verbose level
            // with that text appended and no stack trace; anything else is a warning with the
            // throwable.
            if (TextUtils.isEmpty(t.getMessage())) {
                Log.w(TAG, logMessage,t);
            }else if (t.getMessage().contains("Software caused connection abort")) {
                Log.v(TAG,logMessage+"\n"+t.getMessage());
            }else if(t.getMessage().contains("Parser got END_DOCUMENT event")){
                Log.v(TAG,logMessage+"\n"+t.getMessage());
            }else if(t.getMessage().contains("java.net.UnknownHostException")){
                Log.v(TAG,logMessage+"\n"+t.getMessage());
            }else if(t.getMessage().contains("java.net.SocketTimeoutException")){
                Log.v(TAG,logMessage+"\n"+t.getMessage());
            }else if(t.getMessage().contains("java.net.SocketException: Connection reset")){
                Log.v(TAG,logMessage+"\n"+t.getMessage());
            }else {
                Log.w(TAG, logMessage,t);
            }
        }
    }
}
