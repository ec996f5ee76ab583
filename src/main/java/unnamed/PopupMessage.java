package unnamed;

import android.app.Activity;

import com.ralreno.oncon.app.im.ui.common.PopupMessageDialog;
import com.ralreno.oncon.application.MyApplication;

/**
 * A pushed message (TYPE_POPUP) that pops up over the screen in front as soon as it arrives.
 */
public class PopupMessage extends BaseMessageItem {

    /** Shows the popup over the current activity; without one there is nothing to show it on. */
    public void show() {
        final Activity activity = MyApplication.getInstance().activityStack.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupMessageDialog.showFor(PopupMessage.this, activity);
            }
        });
    }
}
