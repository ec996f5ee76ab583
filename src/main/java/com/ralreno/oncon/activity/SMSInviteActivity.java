/*
 * Lets the user send an invitation message to mobile numbers passed in a comma-separated intent
 * extra. onCreate splits that extra into receivers, and refreshBubbles draws a label plus one
 * deletable bubble per receiver in the wrapping members layout and sets up the message input bar
 * in batch mode. Deleting a bubble removes it from receivers and rewrites the input bar's id list.
 * The send button checks for at least one receiver and non-blank text before handing both to the
 * invite controller, whose success callback clears the text and closes the screen. A delayed
 * LayoutHeightAdjuster later sets the members area to two lines high.
 */
package com.ralreno.oncon.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.core.util.BitmapUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.ui.common.ContactBubbleView;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.InviteController;
import com.ralreno.oncon.widget.AutoWrapViewGroup;

import java.util.ArrayList;

public class SMSInviteActivity extends
        BaseActivity implements View.OnClickListener {
    /**
     * EXTRA_MOBILE holds the comma-separated numbers read in onCreate.
     */
    public static final String EXTRA_MESSAGE = "msg";
    public static final String EXTRA_MOBILE = "mobile";
    /**
     * Package-visible so LayoutHeightAdjuster and LineHeightRetry can read its line height.
     */
    AutoWrapViewGroup membersLayout;
    private IMMessageInputBar messageInputBar;

    private int paddingPx;
    private InviteController inviteController;
    private ContactController contactManager;

    private String mobiles;
    /**
     * Ordered and may hold duplicates; each entry gets its own bubble and is passed to the invite
     * as a target.
     */
    private ArrayList<String> receivers = new ArrayList<String>();

    /**
     * The label sits in its own LinearLayout as the first child of the wrapping layout, padded by
     * the 5 dp value computed in onCreate.
     */
    private void addReceiverLabel() {
        LinearLayout ll = new LinearLayout(SMSInviteActivity.this);
        TextView label = new TextView(SMSInviteActivity.this);
        label.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        label.setTextColor(Color.BLACK);
        label.setText(getString(R.string.receiver) + ":");
        label.setTextSize(20);
        label.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = paddingPx;
        label.setLayoutParams(lp);
        ll.addView(label);
        membersLayout.addView(ll);
    }

    private void addContactBubble(String mobile, String displayName) {
        final ContactBubbleView bubble = new ContactBubbleView(SMSInviteActivity.this);
        bubble.addBubble(mobile, displayName);
        bubble.setOnDeleteItemListener(new ContactBubbleView.OnDeleteItemListener() {
            @Override
            public void onDelete(String item) {
                // receivers.remove(item) drops only the first matching entry, so with a duplicated
                // number the other copy stays.
                membersLayout.removeView(bubble);
                receivers.remove(item);
                // Rebuilds the id list as a comma-joined string: receivers ["111", "222"] give
                // "111,222", and an empty list gives an empty string.
                StringBuffer sb = new StringBuffer();
                int i = 0;
                for (String r : receivers) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(r);
                    i++;
                }
                messageInputBar.setmOnconId(sb.toString());
            }

            @Override
            public void onCancel() {
            }
        });
        membersLayout.addView(bubble);
    }

    private void refreshBubbles() {
        // Clears everything first so the label is always the first child and bubbles are not added
        // twice.
        membersLayout.removeAllViews();
        addReceiverLabel();
        if (receivers != null && receivers.size() > 0) {
            for (String id : receivers) {
                String displayName;
                    displayName = contactManager.getDisplayName(id);
                addContactBubble(id, displayName);
            }
        }
        // The input bar starts with no earlier messages and is given the original mobiles string,
        // not the current receivers list.
        ArrayList<SIXmppMessage> s = new ArrayList<SIXmppMessage>();
        messageInputBar.init(ChatConversation.ChatType.BATCH, mobiles, "", s, false);
    }

    private void initView() {
        setContentView(R.layout.activity_sms_invite);
        membersLayout = (AutoWrapViewGroup) findViewById(R.id.membersV);
        messageInputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_layout);
        refreshBubbles();
        findViewById(R.id.im_message__send).setOnClickListener(this);
        messageInputBar.changeModeButton.setVisibility(View.GONE);
        messageInputBar.moreButton.setVisibility(View.GONE);
        // Places the cursor at the end of any preset text.
        messageInputBar.setTextSelection(messageInputBar.getText().length());
        ScrollView sv = (ScrollView) findViewById(R.id.members_sv);

        // The scroll view's own layout params go to the adjuster, which edits their height; it is
        // posted with a delay because the line height is zero until the members layout has been
        // laid out, and the adjuster checks for that and retries once.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sv.getLayoutParams();
        new Handler().postDelayed(
                new LayoutHeightAdjuster(this,
                        lp,
                        sv
                ), 100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.im_message__send) {
            // Receivers are checked before the text; trim is used only for the emptiness test,
            // while the untrimmed text is what gets sent.
            if (receivers.size() == 0) {
                toastToMessage("没有联系人");
                return;
            }

            String hideText = messageInputBar.getText().trim();
            if (hideText == null || hideText.equals("")) {
                toastToMessage("消息不能为空");
                return;
            }
            inviteController.sendInvite(receivers,  messageInputBar.getText());


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paddingPx = BitmapUtils.dpToPx(this, 5);
        contactManager = ContactController.getInstance(SMSInviteActivity.this);
        inviteController = new InviteController(this);
        // The screen closes only on success; on failure the text and receivers are kept so the
        // user can send again.
        inviteController.callback = new InviteController.InviteCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    messageInputBar.setText("");
                    finish();
                }
            }
        };
        // A missing extra becomes "", so TextUtils.isEmpty leaves receivers empty; "111,222"
        // yields two receivers.
        mobiles = getIntent().hasExtra(EXTRA_MOBILE) ? getIntent().getStringExtra(EXTRA_MOBILE) : "";
        if (!TextUtils.isEmpty(mobiles)) {
            String temp[] = mobiles.split(",");
            if (temp != null && temp.length > 0) {
                for (String id : temp) {
                    receivers.add(id);
                }

            }
        }
        initView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The text watcher is removed while paused and added back in onResume, so the two calls
        // must stay paired.
        messageInputBar.removeTextWatcher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        messageInputBar.addTextWatcher();
    }
}
