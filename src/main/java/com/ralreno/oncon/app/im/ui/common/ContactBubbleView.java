/*
 * Shows a row of contact name bubbles whose background reflects whether each contact is
 * registered, and lets the user delete a bubble by long-pressing it. Each bubble is a TextView
 * tagged with the contact id, and both the long-press popup and the roster status updates find
 * their bubble through that tag. The roster manager is created for the signed-in user and reports
 * status changes through the RosterListener callbacks. Those callbacks post to the handler, so the
 * restyle runs on the handler's thread.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImRosterManager;
import com.ralreno.oncon.widget.ActionPopup;

import java.util.List;

import unnamed.UserSession;

public class ContactBubbleView extends LinearLayout implements View.OnLongClickListener, ImRosterManager.RosterListener {
    /**
     * Holds only the most recently added bubble; earlier bubbles are reached through their id
     * tags.
     */
    private TextView bubble;
    private ImRosterManager dataManager;
    private ActionPopup deleteDialog;
    private OnDeleteItemListener deleteListener;
    private Context context;
    private int padding;

    private static final int MSG_SET_BACKGROUND = 1;
    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that created this view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The bubble restyled is the one whose tag is the contact id the update names.
            View bubble = findViewWithTag(msg.obj);
            if (msg.what == MSG_SET_BACKGROUND && bubble != null) {
                bubble.setBackgroundResource(R.drawable.bg_contact_bubble_oncon);
                // Padding is reapplied after the background because setting a background resource
                // can replace the view's padding with the drawable's own padding.
                bubble.setPadding(padding, padding, padding, padding);
            }
        }
    };

    public ContactBubbleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ContactBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Roster lookups are scoped to the current session's user name, and this view registers
        // itself so that status changes come back to onStatusChanged.
        dataManager = new ImRosterManager(context, UserSession.getInstance().getUsername());
        dataManager.setListener(this);
        // 5 dp converted to pixels, used both for bubble padding and for the left and top margins
        // between bubbles.
        padding = ImageMediaUtils.dpToPx(context, 5);
    }

    public interface OnDeleteItemListener {
        abstract void onCancel();

        abstract void onDelete(String id);
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag is the contact id that addBubble stored on the bubble.
        final String id = (String) v.getTag();
        // The constructor's context must be an Activity, because the popup is built from it and
        // anchored to that Activity's root view.
        deleteDialog = new ActionPopup((Activity) context);
        deleteDialog.setTitle(R.string.delete_receiver);
        deleteDialog.addButton(R.string.delete, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no delete listener is set, the tap neither reports the deletion nor
                // dismisses the popup.
                if (deleteListener != null) {
                    deleteListener.onDelete(id);
                    deleteDialog.dismiss();
                }
            }
        }, false);
        deleteDialog
                .showAtLocation((View) ((Activity) getContext()).findViewById(R.id.root),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void addBubble(String id, String name) {
        bubble = new TextView(context);
        bubble.setText(name);
        bubble.setTextColor(Color.BLACK);
        bubble.setTextSize(20);
        bubble.setTag(id);
        bubble.setOnLongClickListener(this);
        bubble.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = padding;
        lp.topMargin = padding;
        bubble.setLayoutParams(lp);

        // Registered contacts get the oncon bubble and everyone else gets the sms bubble;
        // onStatusChanged can later switch a bubble to the oncon style.
        if (dataManager.getRegisterStatus(id).equals(ImRosterManager.REG_YES)) {
            bubble.setBackgroundResource(R.drawable.bg_contact_bubble_oncon);
        } else {
            bubble.setBackgroundResource(R.drawable.bg_contact_bubble_sms);
        }
        bubble.setPadding(padding, padding, padding, padding);

        addView(bubble);
    }

    @Override
    public void onStatusChanged(String userId, String status) {
        // A REG_YES update restyles the bubble of userId, and REG_NO changes nothing.
        if (ImRosterManager.REG_YES.equals(status)) {
            handler.obtainMessage(MSG_SET_BACKGROUND, userId).sendToTarget();
        } else if (ImRosterManager.REG_NO.equals(status)) {

        }
    }

    @Override
    public void onStatusBatchChanged(List<String[]> list) {

    }

    /**
     * The listener receives the contact id of the bubble the user chose to delete.
     */
    public void setOnDeleteItemListener(OnDeleteItemListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
