/*
 * Shows a placeholder for a snap picture message that reflects whether its image file is still on
 * disk: snap_display when FileUtils finds msg.imagePath, and snap_hide otherwise. The picture
 * itself is never loaded here.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.core.util.FileUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

public class MsgSnapPicView extends ImageView implements MessageConsumer {

    public MsgSnapPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMessage(SIXmppMessage msg) {
        if(FileUtils.isFileExists(msg.imagePath)){
            setImageResource(R.drawable.snap_display);
        }else{
            setImageResource(R.drawable.snap_hide);
        }
    }

    public MsgSnapPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgSnapPicView(Context context) {
        super(context);
    }
}
