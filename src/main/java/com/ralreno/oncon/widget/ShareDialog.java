package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.activity.friendcircle.FriendCircleSendTxtActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;

import unnamed.ShareCallback;

/**
 * Shares a page inside the app: to friends, through the contact picker that sends it as a link
 * message, or to the friend circle, as a new post with the page's title and address.
 */
public class ShareDialog {

    public enum ShareDialogType {
        SEND_FRIEND, SEND_FRIEND_CIRCLE
    }

    private final Activity activity;
    private ShareDialogType type = ShareDialogType.SEND_FRIEND;
    public ShareCallback callback;
    private String sourceId, title, text, pubAccount, detailUrl, imageUrl;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setDialogType(ShareDialogType type) {
        this.type = type;
    }

    /** The author, visibility, launch type and last flag of ShareMenu's call do not change what is sent. */
    public void setShareData(String sourceId, String title, String text, String pubAccount, String author,
                             String detailUrl, String imageUrl, boolean isPublic, int launchType, boolean confirm) {
        this.sourceId = sourceId;
        this.title = title;
        this.text = text;
        this.pubAccount = pubAccount;
        this.detailUrl = detailUrl;
        this.imageUrl = imageUrl;
    }

    public void show() {
        if (callback != null) {
            callback.onStart();
        }
        Intent intent;
        if (type == ShareDialogType.SEND_FRIEND_CIRCLE) {
            intent = new Intent(activity, FriendCircleSendTxtActivity.class);
            intent.putExtra("content", TextUtils.isEmpty(detailUrl) ? title : title + " " + detailUrl);
        } else {
            intent = new Intent(activity, ContactMsgCenterActivity2.class);
            intent.putExtra(ContactMsgCenterActivity2.EXTRA_LAUNCH, ContactMsgCenterActivity2.LAUNCH_LINK);
            intent.putExtra("id", sourceId);
            intent.putExtra("title", title);
            intent.putExtra("brief", text);
            intent.putExtra("detail_url", detailUrl);
            intent.putExtra("image_url", imageUrl);
            intent.putExtra("pub_account", pubAccount);
        }
        activity.startActivity(intent);
    }
}
