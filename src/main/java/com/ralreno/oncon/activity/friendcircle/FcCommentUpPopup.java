/*
 * Builds a focusable popup with two equal-width buttons, like (or cancel the like) and comment;
 * each button dismisses the popup before forwarding the post's position and id to the host
 * callback. The caller takes the window from getPopupWindow and places and shows it itself. The
 * liked flag given at construction decides both the like button's label and the value passed to
 * onUp.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The popup beside a post's comment-and-like button: like (or cancel the like) and comment, both
 * handed to the host with the post's position and id.
 */
public class FcCommentUpPopup {
    private final PopupWindow popupWindow;

    public FcCommentUpPopup(Context context, final FriendCircleActivity.ItemActionCallback host, final int position,
                            final String feedId, final boolean liked) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xff4c5154);
        // The final true makes the window focusable; its size comes from the same dimens the
        // adapter uses to place it beside the button.
        popupWindow = new PopupWindow(layout,
                context.getResources().getDimensionPixelSize(R.dimen.fc_commentorup_pop_w),
                context.getResources().getDimensionPixelSize(R.dimen.fc_commentorup_pop_h), true);
        // A non-null background, here fully transparent, works with setOutsideTouchable so a touch
        // outside the window dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        TextView up = newButton(context, liked ? R.string.fc_up_cancel : R.string.fc_up);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Passes the liked state captured at construction, so the host decides whether
                // this tap likes or cancels.
                host.onUp(position, feedId, liked);
            }
        });
        layout.addView(up, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        TextView comment = newButton(context, R.string.fc_comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // A null reply target means the comment is on the post itself.
                host.onComment(position, feedId, null);
            }
        });
        layout.addView(comment, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private static TextView newButton(Context context, int textRes) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xffffffff);
        button.setText(textRes);
        return button;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
