/*
 * Reminder entry whose delayed task finds the message by id in any known thread and reopens its
 * popup over the current top activity.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.PopupMessageDialog;
import com.ralreno.oncon.application.MyApplication;

/**
 * Remind-later entry of a popup message: when it expires the popup is shown again.
 */
public class RemindCacheEntry extends CacheEntry {

    /**
     * The key is the message id behind IM_PREFIX; the value is the bare id that run looks up in
     * each thread.
     */
    public RemindCacheEntry(String msgId) {
        key = IM_PREFIX + msgId;
        value = msgId;
    }

    @Override
    public DelayedTask getBody() {
        return new DelayedTask(this) {
            @Override
            public void run() {
                Activity activity = MyApplication.getInstance().activityStack.getTop();
                // With no activity on top, the reminder is dropped and not tried again.
                if (activity == null) return;
                for (String threadId : ImData.getInstance().getThreads().keySet()) {
                    SIXmppMessage msg = ImData.getInstance().getMessage(threadId, value);
                    if (msg != null) {
                        // runOnUiThread opens the dialog on the UI thread whichever thread runs
                        // the task, and only the first thread holding the message is used.
                        activity.runOnUiThread(() -> PopupMessageDialog.showFor(MessageParser.parse(msg), activity));
                        return;
                    }
                }
            }
        };
    }
}
