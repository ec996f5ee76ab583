/*
 * Displays a public-account business card in a chat: a round head image and the account name, in a
 * card half the screen wide that opens the account when tapped. The constructors inflate the
 * layout, set the default head image and attach the click listener once. setMessage parses the
 * extended parameters from the message text, stores the account id and name, and shows them. The
 * click listener reads the stored id at tap time, so it always opens the account from the latest
 * bind.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.controller.PublicAccountController;

import java.util.HashMap;

public class MsgPublicAccountNameCardView extends LinearLayout implements MessageConsumer {

    public RoundHeadImageView headImage;
    public TextView nameView;

    private LinearLayout cardLayout;
    /**
     * Both are set by setMessage and default to an empty string when their key is missing from the
     * message.
     */
    private String accountId, accountName;
    private PublicAccountController accountController;

    public MsgPublicAccountNameCardView(Context context) {
        super(context);
        initViews();
    }

    public MsgPublicAccountNameCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgPublicAccountNameCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgPublicAccountNameCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {

        // The controller is created once per view and reused by every tap on the card.
        accountController = new PublicAccountController(getContext());

        LayoutInflater.from(getContext()).inflate(R.layout.message_publicaccount_namecard, this);
        headImage = (RoundHeadImageView) findViewById(R.id.head);
        // The public-account default head is set at construction, ahead of any bound account.
        headImage.setDefaultImage(R.drawable.head_publicaccount);
        nameView = (TextView) findViewById(R.id.name);
        cardLayout = (LinearLayout) findViewById(R.id.publicaccount_namecard_LL);
        // Card width is half of BaseActivity.screenWidth, e.g. 1080 px gives 540 px; height wraps
        // the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                BaseActivity.screenWidth * 1 / 2, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardLayout.setLayoutParams(params);
        setCardClickListener();

    }

    private void setCardClickListener() {
        cardLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                accountController.openAccount(accountId);
            }
        });
    }

    @Override
    public void setMessage(SIXmppMessage message) {

        HashMap<String, String> extendPamars = MsgTextHelper
                .parseExtendParams(message.textContent);

        // containsKey guards each lookup, so a missing key yields an empty string rather than
        // null.
        accountId = extendPamars.containsKey("pubaccount_id") ? extendPamars
                .get("pubaccount_id") : "";
        accountName = extendPamars.containsKey("pubaccount_name") ? extendPamars
                .get("pubaccount_name") : "";

        nameView.setText(accountName);
        // The head image is keyed by the account id, passed in as its mobile, not by the account
        // name.
        headImage.setMobile(accountId);
    }

    /**
     * The long-press listener goes to the card alone, the same view that holds the click listener,
     * so a caller attaching one to this view gets it on the card.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        cardLayout.setOnLongClickListener(l);
    }

    /**
     * The tag is kept on this view and mirrored onto the card, so a handler that receives the card
     * as its view can read the same keyed tag.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        cardLayout.setTag(key, tag);
    }

}
