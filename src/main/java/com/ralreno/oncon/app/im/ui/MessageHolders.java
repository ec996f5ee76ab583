/*
 * Plain holder types for chat rows. MessageListAdapter picks one per row kind, MessageViewBinder
 * fills its fields from the inflated layout, and the adapter then reads the shared fields through
 * BaseMessageHolder whatever the concrete type. Several subclasses add no fields; their distinct
 * types only decide which binder method and which cast in updateRow apply.
 */
package com.ralreno.oncon.app.im.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.widget.GifStaticImageView;
import com.ralreno.oncon.widget.MsgHtmlTextView;
import com.ralreno.oncon.widget.MsgImageView;
import com.ralreno.oncon.widget.MsgMylVideoShareView;
import com.ralreno.oncon.widget.MsgTextView;
import com.ralreno.oncon.widget.MsgVideoView;

/**
 * 聊天消息行的 ViewHolder，按消息类型各一个；MessageViewBinder 查找并填充其中的控件
 */
public class MessageHolders {

    /** 每种消息行都有的控件：头像、发送人、时间、消息内容区 */
    public static class BaseMessageHolder {
        public ImageView headImage;
        public TextView nameView;
        public TextView timeView;
        /**
         * What this view is depends on the row. It is a TextView in tip-style rows, written by
         * showSummary, a ViewGroup hosting a message view in ROW_VIEW rows, and a MessageConsumer
         * in lucky-packet rows. It is also the click target unless the holder type supplies a more
         * specific one.
         */
        public View contentLayout;
    }

    public static class SystemMessageHolder extends BaseMessageHolder {
    }

    public static class TimeMessageHolder extends BaseMessageHolder {
    }

    public static class RecallMessageHolder extends BaseMessageHolder {
    }

    public static class NoticeMessageHolder extends BaseMessageHolder {
    }

    public static class TipMessageHolder extends BaseMessageHolder {
    }

    public static class GifMessageHolder extends BaseMessageHolder {
        public GifStaticImageView gifImage;
    }

    public static class FileMessageHolder extends BaseMessageHolder {
        public ImageView fileTypeImage;
        public TextView fileNameView;
        public TextView fileSizeView;
    }

    public static class ImageMessageHolder extends BaseMessageHolder {
        public MsgImageView image;
    }

    public static class ForwardMessageHolder extends BaseMessageHolder {
        public TextView whoAndWhoView;
        public TextView msg1View;
        public TextView msg2View;
    }

    public static class VideoShareMessageHolder extends BaseMessageHolder {
        public MsgMylVideoShareView shareView;
    }

    public static class HtmlMessageHolder extends BaseMessageHolder {
        public MsgHtmlTextView htmlView;
    }

    public static class TextMessageHolder extends BaseMessageHolder {
        /**
         * Text rows register clicks and long presses on this view instead of on contentLayout.
         */
        public MsgTextView textView;
    }

    public static class VideoMessageHolder extends BaseMessageHolder {
        /**
         * Video rows use this view instead of contentLayout as their click and long-press target.
         */
        public MsgVideoView videoView;
        public TextView videoTimeView;
    }
}
