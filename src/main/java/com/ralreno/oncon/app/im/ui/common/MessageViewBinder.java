/*
 * Connects chat message rows to their views and fills them from SIXmppMessage data. Each bind
 * method first looks up the head image, name, time and content views that every row shares, then
 * the views for its own message type, and stores the holder as the row view's tag. The matching
 * update method later writes one message into a holder that is already bound. Updates format byte
 * sizes as B, KB or MB and turn forwarded chat records into a title plus up to two preview lines.
 * controller must be set before forwarded messages are shown, because their sender names and
 * bodies are resolved through it.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.text.TextUtils;
import android.view.View;

import com.ralreno.core.util.FileUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.MessageHolders;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.ContactController;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppMessage;
import unnamed.MessageParser;

public class MessageViewBinder {

    /**
     * Used without a null check by translateText and updateForwardMessage.
     */
    public ContactController controller;

    /**
     * Text that carries the embedded message marker is parsed into a temporary SIXmppMessage and
     * replaced by its display text; any other text is returned unchanged. A null text throws at
     * contains.
     */
    private String translateText(String text, boolean isTalkGroup) {
        if (text.contains("@@@" + "ralreno-oncon" + "@@@")) {
            SIXmppMessage imMessage = new SIXmppMessage();
            OnconIMMessage.parseMsgBody(imMessage, text);
            // String.valueOf converts whatever display value MessageUtils returns into a String.
            return String.valueOf(MessageUtils.getMessageDisplayText(imMessage, controller, isTalkGroup));
        } else {
            return text;
        }
    }

    /**
     * Every bind method calls this first, so all holder types share these four views.
     */
    private void bindBaseViews(MessageHolders.BaseMessageHolder holder, View itemView) {
        holder.headImage = itemView.findViewById(R.id.headImg);
        holder.nameView = itemView.findViewById(R.id.name);
        holder.timeView = itemView.findViewById(R.id.time);
        holder.contentLayout = itemView.findViewById(R.id.imContent);
    }

    /**
     * The formatted file size, not a duration, is what videoTimeView shows here.
     */
    public void updateVideoFileSize(SIXmppMessage message,  MessageHolders.VideoMessageHolder viewHolder) {
        viewHolder.videoView.setMessage(message);
        DecimalFormat df1 = new DecimalFormat("0.##");
        // Fallback for sizes up to 1024 bytes: the float is printed as it is, so 500 bytes reads
        // "500.0B".
        String filesize = (float) message.videoFileSize + "B";

        float fileSize = (float) message.videoFileSize;
        // Both thresholds are strict, so exactly 1024 bytes stays in bytes. Example: 1536 becomes
        // 1.5 and reads "1.5KB", and 3145728 becomes 3 and reads "3MB". The "0.##" pattern keeps
        // at most two decimals and drops trailing zeros.
        if (fileSize > 1024*1024) {
            fileSize = fileSize / 1024 / 1024;
            filesize = df1.format(fileSize)  + "MB";
        } else if (fileSize > 1024) {
            fileSize = fileSize / 1024;
            filesize = df1.format(fileSize) + "KB";
        }
        viewHolder.videoTimeView.setText(filesize);
    }

    public void bindSystemHolder(MessageHolders.SystemMessageHolder holder, View itemView) {
        // The holder is kept as the row view's tag so it can be retrieved from that view later.
        bindBaseViews(holder, itemView);
        itemView.setTag(holder);
    }

    public void bindTimeHolder(MessageHolders.TimeMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        itemView.setTag(holder);
    }

    public void bindRecallHolder(MessageHolders.RecallMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        itemView.setTag(holder);
    }

    public void bindGifHolder(MessageHolders.GifMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        holder.gifImage = itemView.findViewById(R.id.gifimg);
        itemView.setTag(holder);
    }

    public void bindFileHolder(MessageHolders.FileMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        holder.fileTypeImage = itemView.findViewById(R.id.fileTypeImg);
        holder.fileNameView = itemView.findViewById(R.id.fileName);
        holder.fileSizeView = itemView.findViewById(R.id.fileSize);
        itemView.setTag(holder);
    }

    public void bindImageHolder(MessageHolders.ImageMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        holder.image = itemView.findViewById(R.id.img);
        itemView.setTag(holder);
    }

    public void bindForwardHolder(MessageHolders.ForwardMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        holder.whoAndWhoView = itemView.findViewById(R.id.who_and_who);
        holder.msg1View = itemView.findViewById(R.id.msg1);
        holder.msg2View = itemView.findViewById(R.id.msg2);
        itemView.setTag(holder);
    }

    public void bindVideoShareHolder(MessageHolders.VideoShareMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        holder.shareView = itemView.findViewById(R.id.myl_share_video);
        itemView.setTag(holder);
    }

    public void bindHtmlHolder(MessageHolders.HtmlMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        holder.htmlView = itemView.findViewById(R.id.htmltext);
        itemView.setTag(holder);
    }

    public void bindTextHolder(MessageHolders.TextMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        holder.textView = itemView.findViewById(R.id.txt);
        itemView.setTag(holder);
    }

    public void bindNoticeHolder(MessageHolders.NoticeMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        itemView.setTag(holder);
    }

    public void bindTipHolder(MessageHolders.TipMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        itemView.setTag(holder);
    }

    public void bindVideoHolder(MessageHolders.VideoMessageHolder holder, View itemView) {
        bindBaseViews(holder, itemView);
        holder.videoView = itemView.findViewById(R.id.videomsg);
        holder.videoTimeView = itemView.findViewById(R.id.video_time);
        itemView.setTag(holder);
    }

    public void updateSystemMessage(SIXmppMessage message, MessageHolders.SystemMessageHolder holder) {

    }

    public void updateGifMessage(SIXmppMessage message, MessageHolders.GifMessageHolder holder) {
        holder.gifImage.setMessage(message);
    }

    /**
     * Any exception is swallowed. The three views are written only at the end, so a failure while
     * computing the size or the icon leaves them showing their previous contents.
     */
    public void updateFileMessage(SIXmppMessage message, MessageHolders.FileMessageHolder holder) {
        try{
            // The file size is read from imageFileSize and formatted with the same rules as
            // updateVideoFileSize.
            float fileSize = (float) message.imageFileSize;

            DecimalFormat df1 = new DecimalFormat("0.##");
            String filesize = (float) message.imageFileSize + "B";
            if (fileSize > 1024*1024) {
                fileSize = fileSize / 1024 / 1024;
                filesize = df1.format(fileSize) + "MB";
            } else if (fileSize > 1024) {
                fileSize = fileSize / 1024;
                filesize = df1.format(fileSize) + "KB";
            }
            //文件类型图片
            int resId;
            // Type 108 messages are parsed as an AppMessage; when it reports an unknown file type,
            // the icon lookup uses "." instead of the name's extension. Every other case looks up
            // the icon from the lowercased extension of imageName.
            if(SIXmppMessage.ContentType.TYPE_108 == message.contentType){
                AppMessage appMsg = (AppMessage) MessageParser.parse(message);
                if(appMsg.isUnknownFileType()){//读取不到文件类型统一显示文件icon
                    resId = MessageUtils.getFileIconRes(".");
                }else{
                    resId = MessageUtils.getFileIconRes(FileUtils.getExtension(message.imageName).toLowerCase());
                }
            } else {
                resId = MessageUtils.getFileIconRes(FileUtils.getExtension(message.imageName).toLowerCase());
            }
            holder.fileTypeImage.setImageResource(resId);
            holder.fileNameView.setText(message.imageName);
            holder.fileSizeView.setText(filesize);
        } catch (Exception e) {

        }
    }

    public void updateImageMessage(SIXmppMessage message, MessageHolders.ImageMessageHolder holder) {
        // The content description carries the file name, so accessibility services have text for
        // the image.
        holder.image.bindThumbnail(message, 9);
        holder.image.setContentDescription(message.imageName);
    }

    public void updateForwardMessage(SIXmppMessage message, MessageHolders.ForwardMessageHolder holder) {
        // textContent holds key/value extensions. The title and content values are Base64 and are
        // decoded before use.
        Map<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        try {
            holder.whoAndWhoView.setText(MessageUtils.base64Decode(map.get("title")));
            //处理聊天记录 聊天中forwardMessage
            boolean isGroup = TextUtils.equals(MessageUtils.base64Decode(map.get("title")), holder.whoAndWhoView.getContext().getString(R.string.group_tip));
            // content decodes to a JSON array of records, each with senderName and body. An empty
            // array makes getJSONObject(0) throw; this is caught below and leaves both preview
            // lines with their previous text.
            JSONArray array = new JSONArray(MessageUtils.base64Decode(map.get("content")));
             // One record fills the first line and clears the second. Two or more records fill
             // both lines from the first two and ignore the rest. Each line reads "display
             // name:translated body".
             if (array.length() == 1) {
                JSONObject object = array.getJSONObject(0);
                holder.msg1View.setText(controller.getDisplayName(object.getString("senderName")) + ":" + translateText(object.getString("body"), isGroup));
                holder.msg2View.setText("");
            } else {
                JSONObject object = array.getJSONObject(0);
                holder.msg1View.setText(controller.getDisplayName(object.getString("senderName")) + ":" + translateText(object.getString("body"), isGroup));
                JSONObject object1 = array.getJSONObject(1);
                holder.msg2View.setText(controller.getDisplayName(object1.getString("senderName")) + ":" + translateText(object1.getString("body"), isGroup));
            }
        } catch (Exception e) {
            // If a later step fails, the title may already have been set.
            e.printStackTrace();
        }
    }

    public void updateVideoShareMessage(SIXmppMessage message, MessageHolders.VideoShareMessageHolder holder) {
        holder.shareView.setMessage(message);
    }

    public void updateHtmlMessage(SIXmppMessage message, MessageHolders.HtmlMessageHolder holder) {
        holder.htmlView.setMessage(message);
        holder.htmlView.setRecordBG(R.color.white);
    }

    public void updateTextMessage(SIXmppMessage message, MessageHolders.TextMessageHolder holder) {
        holder.textView.setMessage(message);
    }

    public void updateRecallMessage(SIXmppMessage message, MessageHolders.RecallMessageHolder holder) {

    }

    public void updateTimeMessage(SIXmppMessage message, MessageHolders.TimeMessageHolder holder) {

    }

    public void updateTipMessage(SIXmppMessage message, MessageHolders.TipMessageHolder holder) {

    }
}
