/*
 * Sizes the members scroll view of SMSInviteActivity to two lines of its wrapping members layout
 * once that layout reports a line height, and hands off to LineHeightRetry for one later attempt
 * while the height is still zero.
 */
package com.ralreno.oncon.activity;

import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

class LayoutHeightAdjuster implements Runnable{
    final SMSInviteActivity activity;
    final RelativeLayout.LayoutParams params;
    final ScrollView scrollView;

    LayoutHeightAdjuster(SMSInviteActivity activity, RelativeLayout.LayoutParams params, ScrollView scrollView) {
        this.activity = activity;
        this.params = params;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        int lineHeight = activity.membersLayout.getLineHeight();
        if (lineHeight > 0) {
            // For example, a line height of 48 px gives a scroll view 96 px tall.
            params.height = lineHeight * 2;
            scrollView.setLayoutParams(params);
        } else {
            new Handler().postDelayed(
                    new LineHeightRetry(this),
                    200);
        }
    }
}
