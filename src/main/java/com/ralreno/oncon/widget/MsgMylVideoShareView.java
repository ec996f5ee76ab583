/*
 * Renders a shared-video chat bubble: a cover image sized for landscape or portrait, a nickname
 * line, and a description area whose width follows the cover. Every constructor inflates the
 * layout and looks up the child views, so the fields are set before any public method runs.
 * setMessage records whether the message was received, then passes the message to MessageParser
 * and binds the parsed result to this view. loadCover reads that incoming flag to pick its
 * placeholder colour, so it shows the receive-side colour only after setMessage has run for the
 * same message.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.application.MyApplication;

import unnamed.MessageParser;

public class MsgMylVideoShareView extends FrameLayout implements MessageConsumer {

    public BubbleImageView coverImage;
    public TextView nicknameView;
    private LinearLayout descLayout;
    private SIXmppMessage message;
    /**
     * True when the current message's source type is RECEIVE_MESSAGE; it stays false until
     * setMessage runs, so earlier covers get the outgoing placeholder colour.
     */
    private boolean isIncoming;

    public MsgMylVideoShareView(Context context) {
        super(context);
        initViews();
    }

    public MsgMylVideoShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgMylVideoShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgMylVideoShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly to this
        // FrameLayout, which is why the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.message_mylvideoshare, this);
        coverImage = (BubbleImageView) findViewById(R.id.cover);
        nicknameView = (TextView) findViewById(R.id.nickname);
        descLayout = (LinearLayout) findViewById(R.id.desc_layout);
    }

    public void loadCover(String cover, boolean isVertical) {
        try {
            coverImage.cornerType = -1;
            // Landscape dimensions are the default and isVertical swaps in the portrait pair; the
            // chosen resource ids are resolved to pixel sizes only after that choice.
            int baseWidth = R.dimen.app_im_msg_mylvideoshare_landscape_w;
            int baseHeight = R.dimen.app_im_msg_mylvideoshare_landscape_h;
            if (isVertical) {
                baseWidth = R.dimen.app_im_msg_mylvideoshare_portrait_w;
                baseHeight = R.dimen.app_im_msg_mylvideoshare_portrait_h;
            }
            int width = getContext().getResources().getDimensionPixelSize(baseWidth);
            int height = getContext().getResources().getDimensionPixelSize(baseHeight);
            // The cover gets a fixed pixel width and height, and the description area is given the
            // same width so it spans exactly the cover's width.
            LayoutParams layoutParams = new LayoutParams(width, height);
            coverImage.setLayoutParams(layoutParams);
            descLayout.getLayoutParams().width = width;
            // The placeholder is a plain colour matching the bubble side and shows until Glide
            // delivers the image; fitCenter scales the cover to fit inside the fixed box without
            // cropping.
            RequestOptions options = new RequestOptions()
                    .placeholder(isIncoming ? R.color.color_bg_msg_incoming : R.color.color_bg_msg_outgoing)
                    .fitCenter();
            // Glide is bound to the application rather than to this view's context, so the request
            // follows the application lifecycle, not an activity's.
            Glide.with(MyApplication.getInstance())
                    .load(cover)
                    .apply(options)
                    .into(coverImage);
        } catch (Exception e) {
            // Any failure while sizing or loading only prints the stack trace, and the view keeps
            // whatever changes were applied before it.
            e.printStackTrace();
        }
    }

    public void setChannelName(String title) {
        // The title goes through StringUtils.toDisplayText rather than being set as the raw
        // string.
        nicknameView.setText(StringUtils.toDisplayText(title));
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // The message and the incoming flag are stored before parsing, so any loadCover call made
        // during binding already sees the right side.
        this.message = message;
        isIncoming = SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType;
        MessageParser.parse(message)
                .bindView(this);
    }

}
