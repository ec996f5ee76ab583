/*
 * ImageView that shows a chat message's face image. displayFace takes the face name from the
 * message text and looks the face up locally, then either loads a built-in resource, loads from
 * the face's suburl, or starts a remote lookup. The remote path sets a loading image and posts a
 * GifLoadTask on a new handler; that task's callback later posts the final load on the same
 * handler. setMessage runs this for the view itself.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.data.GifFaceData;

import unnamed.ImageLoader;
import unnamed.UserSession;

@SuppressLint("AppCompatCustomView")
public class GifStaticImageView extends ImageView implements MessageConsumer {

	public GifStaticImageView(Context context) {
		super(context);
	}

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one, and the task and the later posts run there. With no logged-in user nothing is posted,
     * and the loading image stays.
     */
    private static void loadRemoteGif(Context context, String face, ImageView image) {
        String userId = UserSession.getInstance().getUsername();
        image.setImageResource(R.drawable.face_loading);
        try {
            if (!TextUtils.isEmpty(userId)) {
                Handler mainHandler = new Handler();
                mainHandler.post(new GifLoadTask(context, face, mainHandler, image, userId));
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public static void displayFace(Context context, SIXmppMessage msg, ImageView image) {
        String gifName = MsgTextHelper.getExtendName(msg.textContent);
        String gifId = "";
        // The face id is the part before the first dot, so "smile.gif" gives "smile". A name
        // without a dot leaves the id empty.
        if (gifName.indexOf(".") >= 0)
            gifId = gifName.substring(0, gifName.indexOf("."));

        GifFaceData gifFace = ImageLoader.findFace(gifId);
        if (gifFace == null) {
            loadRemoteGif(context, gifName, image);
        } else if (gifFace.isDefault()) {
            try {
                ImageLoader.loadFace(context, null, EmojiResolver.resolveResId(gifId), image, gifFace);
            } catch (Exception e) {
                Log.logThrowable(e);
            }
        } else {
            // With id "smile" and extension_name "png", the path is "smile.png", appended to
            // suburl. The remote branch instead passes the full name from the message.
            String path = gifId.concat(".").concat(gifFace.extension_name);
            ImageLoader.loadFace(context, gifFace.suburl.concat(path), 0, image, gifFace);
        }
    }

    @Override
    public void setMessage(SIXmppMessage msg){
		displayFace(getContext(), msg, this);
	}

    public GifStaticImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GifStaticImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GifStaticImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
