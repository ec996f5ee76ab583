/*
 * Shows a preview strip for the message being quoted in the input area and keeps that quote as
 * public state. setQuote stores the list position and message, builds the message's display text,
 * shows "sender:text" and makes the view visible. clearQuote, which the delete button also calls,
 * resets the state to no quote and hides the view.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;

/*
 * 引用消息预览
 */
public class IMMessageInputQuotedView  extends LinearLayout {

    @SuppressLint("NewApi")
    public IMMessageInputQuotedView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public IMMessageInputQuotedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IMMessageInputQuotedView(Context context) {
        super(context);

        initViews();
    }

    private TextView quotedText;
    private ImageView delButton;
    public SIXmppMessage quotedMsg;
    /**
     * Kept paired with quotedMsg: setQuote sets both together and clearQuote resets both together.
     */
    public int quotedPosition = -1;//-1表示无引用

    private void initViews() {

        // Passing this as the root attaches the layout's children directly to this view, so the
        // findViewById calls below search this view's own tree.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.app_im_message_input_quoted, this);
        quotedText = contentView.findViewById(R.id.quoted_msg_text);

        delButton = contentView.findViewById(R.id.del);
        delButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearQuote();
            }
        });

    }

    public void clearQuote() {
        this.quotedMsg = null;
        this.quotedPosition = -1;
        this.setVisibility(View.GONE);
    }

    public void setQuote(int position,SIXmppMessage message) {
        this.quotedPosition = position;
        this.quotedMsg = message;
        // The message must be non-null because its quoteDesc field is overwritten here, so the
        // caller's message object carries the quote text afterwards.
        this.quotedMsg.quoteDesc = MessageUtils.getMessageDisplayText(quotedMsg,ImData.getInstance().getImController(),false).toString();
        String displayName = ImData.getInstance().getImController().getDisplayName(this.quotedMsg.from);
        quotedText.setText(displayName+":"+quotedMsg.quoteDesc);
        this.setVisibility(View.VISIBLE);
    }

}
