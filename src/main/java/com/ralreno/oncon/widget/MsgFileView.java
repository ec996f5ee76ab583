/*
 * Shows a file message as an icon, a name and a readable size. setMessage hands TYPE_108 content
 * to its parsed model. For other types it formats the size, picks an icon from the file extension
 * and chooses the send or receive icon slot by source type. Both branches then cap the name width
 * to fit the bubble. setFile fills the same views from a FileInfo. Every constructor runs initView
 * first, because both setters write to the inflated child views.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.FileUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.text.DecimalFormat;

import unnamed.BaseMessage;
import unnamed.MessageParser;

/**
 * 文件消息视图
 */

public class MsgFileView extends LinearLayout implements MessageConsumer{

    /**
     * sendIcon and receiveIcon are alternative icon slots, and the non-TYPE_108 paths show at most
     * one of them.
     */
    public ImageView sendIcon;
    public TextView nameText;
    public TextView sizeText;
    public ImageView receiveIcon;

    public MsgFileView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_file, this);
        sendIcon = findViewById(R.id.message_file_image);
        nameText = findViewById(R.id.message_file_name);
        sizeText = findViewById(R.id.message_file_size);
        receiveIcon = findViewById(R.id.message_file_image2);
    }


    public void setFile(com.ralreno.core.util.FileInfo fileInfo){
        try {
            float fileSize = fileInfo.size;
            String fileSizeStr = "";
            DecimalFormat df = new DecimalFormat("0.##");
            // The thresholds are strict, and "0.##" drops trailing zeros. For example, 1536 gives
            // "1.5KB" and 3145728 gives "3MB". Exactly 1024 is not above 1024, so the float is
            // concatenated as is and prints "1024.0B".
            if (fileSize > 1024 * 1024)
                fileSizeStr = df.format(fileSize / 1024 / 1024) + "MB";
            else if (fileSize > 1024)
                fileSizeStr = df.format(fileSize / 1024) + "KB";
            else
                fileSizeStr = fileSize + "B";
            // Lowercasing the extension makes "PDF" and "pdf" pick the same icon.
            int iconResId = MessageUtils.getFileIconRes(FileUtils.getFileExtension(fileInfo.name).toLowerCase());
            // A FileInfo carries no direction, so setFile always uses the send-side icon slot.
            receiveIcon.setVisibility(GONE);
            sendIcon.setVisibility(VISIBLE);
            sendIcon.setImageResource(iconResId);
            nameText.setText(fileInfo.name);
            sizeText.setText(fileSizeStr);
        }catch (Exception e){}

    }

    @Override
    public void setMessage(SIXmppMessage message) {
        try {
            // TYPE_108 content skips the size and icon logic here. Its parsed model fills this view
            // through bindView.
            if(message.contentType == SIXmppMessage.ContentType.TYPE_108){
                BaseMessage parsed = MessageParser.parse(message);
                parsed.bindView(this);
            }else {
                // Uses the same size formatting as setFile, but the size is taken from
                // imageFileSize.
                float fileSize = message.imageFileSize;
                String fileSizeStr = "";
                DecimalFormat df = new DecimalFormat("0.##");
                if (fileSize > 1024 * 1024)
                    fileSizeStr = df.format(fileSize / 1024 / 1024) + "MB";
                else if (fileSize > 1024)
                    fileSizeStr = df.format(fileSize / 1024) + "KB";
                else
                    fileSizeStr = fileSize + "B";
                int iconResId = MessageUtils.getFileIconRes(FileUtils.getFileExtension(message.imageName).toLowerCase());
                // Any source type other than receive or send leaves both icons hidden.
                if(message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE){
                    receiveIcon.setVisibility(VISIBLE);
                    receiveIcon.setImageResource(iconResId);
                    sendIcon.setVisibility(GONE);
                }else if(message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE){
                    receiveIcon.setVisibility(GONE);
                    sendIcon.setVisibility(VISIBLE);
                    sendIcon.setImageResource(iconResId);
                }else {
                    sendIcon.setVisibility(GONE);
                    receiveIcon.setVisibility(GONE);
                }
                nameText.setText(message.imageName);
                sizeText.setText(fileSizeStr);
            }
            // This applies after either branch. The name may use the message width minus the
            // icon's width and its left margin, so that the icon and the name together fit in that
            // width.
            nameText.setMaxWidth(MsgTextHelper.getMsgWidthWithChooser(getContext())
                    - getResources().getDimensionPixelSize(R.dimen.app_im_message_file_image_width)
                    - getResources().getDimensionPixelSize(R.dimen.app_im_message_file_image_margin_left));
        }catch (Exception e){
            // On any failure the text and icons are cleared, so the view does not keep data from
            // an earlier setMessage call.
            Log.e("MsgFileView", "setMessage failed", e);
            nameText.setText("");
            sizeText.setText("");
            sendIcon.setVisibility(GONE);
            receiveIcon.setVisibility(GONE);
        }
    }

    public MsgFileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgFileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgFileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}
