/*
 * Renders a parsed card message as a vertical stack: an optional text bubble first, then one child
 * per attached file, where image children open a batch image viewer on tap and other files open a
 * file viewer. setMessage clears the stack on every call, so a reused view shows only its latest
 * message. Each child gets its top margin from whether the stack already has children, copies this
 * view's position tag, and picks up the long-click listener stored by setOnLongClickListener. A
 * listener set after setMessage reaches only this view, not the children already added.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreno.core.util.FileInfo;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMMessageClickListener;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import unnamed.CardContent;
import unnamed.MessageParser;

public class Msg218View extends LinearLayout implements MessageConsumer {

    /**
     * 布局
     */
    public LinearLayout rootLayout;
    
    /**
     * Stored so that children created later in setMessage share the long-click handler given to
     * this view.
     */
    private OnLongClickListener longClickListener;
    
    public Msg218View(Context context) {
        super(context);
        initView();
    }

    public Msg218View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Msg218View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    /**
     * Sets the layout of one child before it is added. The first child in the stack gets no top
     * margin and every later one gets dp10, so the gap falls only between items. When the flag is
     * true, which callers pass for image and file items, a right margin is added too. Call this
     * before addView, because getChildCount is what tells the first child from later ones.
     */
    private void applyItemStyle(View view, boolean isTextLayout) {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (this.rootLayout.getChildCount() > 0) {
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp10);
        } else {
            layoutParams.topMargin = 0;
        }
        if (isTextLayout) {
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.app_im_message_attach_item_margin_right);
        }
        view.setLayoutParams(layoutParams);
        // The tag is copied from this view and then unboxed to int, so this view must carry a
        // non-null Integer under tag_position before setMessage runs. Otherwise the read throws
        // and setMessage's catch stops adding items.
        view.setTag(R.id.tag_position, getTag(R.id.tag_position));
        int position = (Integer) view.getTag(R.id.tag_position);
        if (null != longClickListener) {
            view.setOnLongClickListener(longClickListener);
        }
    }
    
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_218, this);
        this.rootLayout = (LinearLayout) this.findViewById(R.id.msg218_layout);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        try {
            // Cleared before parsing, so a null card or a parse failure leaves an empty stack
            // rather than the previous message's items.
            this.rootLayout.removeAllViews();
            // If the parsed result is not a CardContent, the cast throws and the catch below logs
            // it.
            CardContent card = (CardContent) MessageParser.parse(message);
            if (card == null) {
                return;
            }
            if (!TextUtils.isEmpty(card.text)) {
                MsgTextView textView = new MsgTextView(getContext());
                textView.setMessage(card.text);
                textView.setBackgroundResource(R.drawable.bg_msg_outgoing);
                applyItemStyle(textView, false);
                this.rootLayout.addView(textView);
            }
            // A null or empty file list ends the render after the optional text bubble.
            if (card.files == null || card.files.size() <= 0) {
                return;
            }
            for (FileInfo info : card.files) {
                View view;
                if (info.isImage()) {
                    MsgImageView imageView = new MsgImageView(getContext());
                    view = imageView;
                    imageView.bubbleImage.layoutWidth = LayoutParams.MATCH_PARENT;
                    // The local path and key are used until the file has a remote key, and from
                    // then on the remote pair is loaded.
                    if (TextUtils.isEmpty(info.remoteKey)) {
                        imageView.loadImage(info.filePath, info.fileKey, false);
                    } else {
                        imageView.loadImage(info.remotePath, info.remoteKey, false);
                    }

                    // The handler reads path and id from tags at tap time; they are set at the
                    // bottom of this loop, so they only need to exist before a tap.
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), Fc_ImageBatchShowActivity.class);
                            intent.putExtra("filepath", (String) v.getTag(R.id.tag_filepath));
                            intent.putExtra("fileid", (String) v.getTag(R.id.tag_fileid));
                            getContext().startActivity(intent);
                        }
                    });
                    applyItemStyle(view, true);
                    this.rootLayout.addView(view);
                } else {
                    MsgFileView fileView = new MsgFileView(getContext());
                    view = fileView;
                    fileView.setFile(info);
                    view.setBackgroundResource(R.drawable.bg_app_im_message_attach);
                    applyItemStyle(view, true);
                    this.rootLayout.addView(view);

                    // 打开详情
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IMMessageClickListener.openFileShow(getContext(),
                                    (String) v.getTag(R.id.tag_filepath),
                                    (String) v.getTag(R.id.tag_fileid),
                                    (String) v.getTag(R.id.tag_filename));
                        }
                    });
                }
                // Set for both kinds of item, and both click handlers read these three tags.
                view.setTag(R.id.tag_filepath, info.filePath);
                view.setTag(R.id.tag_fileid, info.fileId);
                view.setTag(R.id.tag_filename, info.fileName);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Passes the listener to this view and keeps it for children that later calls to setMessage
     * create.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        this.longClickListener = l;
    }
}
