package unnamed;

import android.app.Activity;

import com.ralreno.oncon.app.im.ui.common.PopupMessageDialog;
import com.ralreno.oncon.application.MyApplication;

/**
 * Remind-later entry of a popup message: when it expires the popup is shown again.
 */
public class RemindCacheEntry extends CacheEntry {

    public RemindCacheEntry(String msgId) {
        key = IM_PREFIX + msgId;
        value = msgId;
    }

    @Override
    public DelayedTask getBody() {
        return new DelayedTask(this) {
            @Override
            public void run() {
                PopupMessageDialog dialog = PopupMessageDialog.getCurrent();
                Activity activity = MyApplication.getInstance().activityStack.getTop();
                if (dialog == null || activity == null) return;
                activity.runOnUiThread(() -> {
                    if (!dialog.isShowing()) dialog.show();
                });
            }
        };
    }
}
