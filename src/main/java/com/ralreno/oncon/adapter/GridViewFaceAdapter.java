/*
 * Shows the faces of one set as image cells in a RecyclerView and acts on a tap according to mode.
 * In MODE_INPUT a tap inserts "[name]" into the given EditText; in MODE_SEND it sends the face's
 * file name through MsgSender to the thread set by setThreadId, which must be set before a send
 * tap. Built-in faces come from a bundled resource found by name. Other faces load from suburl
 * plus the file name.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.EmojiResolver;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.data.GifFaceData;

import java.util.List;

import unnamed.ImageLoader;

/**
 * The faces of one face set in a grid. In input mode (0) a tap puts the face's code, "[name]",
 * into the message field; otherwise (1) a tap sends the face to the chat as a face message.
 */
public class GridViewFaceAdapter extends RecyclerView.Adapter<GridViewFaceAdapter.FaceHolder> {

    public interface Callback {
        void onFaceGroupChanged();
    }

    /** Told when the user's face sets change. */
    public interface FaceGroupListener extends Callback {
    }

    public static final int MODE_INPUT = 0;
    public static final int MODE_SEND = 1;

    private final Context context;
    private final String className;
    private final List<GifFaceData> faces;
    private final List<SIXmppMessage> messages;
    private final String username;
    private final SIXmppThreadInfo.Type chatType;
    private final int mode;
    private final EditText input;
    private final Callback callback;
    private SIXmppChat chat;
    private SIXmppGroupChat groupChat;
    private String threadId;
    /**
     * Shared by every cell; while it is null, long presses go unhandled.
     */
    private View.OnLongClickListener longClickListener;

    public GridViewFaceAdapter(Context context, String className, List<GifFaceData> faces, List<SIXmppMessage> messages,
                               String username, SIXmppThreadInfo.Type chatType, int mode, EditText input, Callback callback) {
        this.context = context;
        this.className = className;
        this.faces = faces;
        this.messages = messages;
        this.username = username;
        this.chatType = chatType;
        this.mode = mode;
        this.input = input;
        this.callback = callback;
    }

    public void setChat(SIXmppChat chat) {
        this.chat = chat;
    }

    public void setGroupChat(SIXmppGroupChat groupChat) {
        this.groupChat = groupChat;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public GifFaceData getFaceData(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < faces.size() ? faces.get(position) : null;
    }

    private static String stem(String name) {
        // Cuts at the first dot: "smile.gif" gives "smile", "a.b.png" gives "a", and a name
        // without a dot is kept whole.
        return name.indexOf('.') != -1 ? name.substring(0, name.indexOf('.')) : name;
    }

    @Override
    public FaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Square cells: 7 columns in input mode, 4 otherwise, as IMMessageFaceView lays them out.
        int size = parent.getMeasuredWidth() / (mode == MODE_INPUT ? 7 : 4);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new FaceHolder(view);
    }

    @Override
    public void onBindViewHolder(FaceHolder holder, int position) {
        final GifFaceData face = faces.get(position);
        ImageView view = (ImageView) holder.itemView;
        // The position is stored on the view under R.id.position for the long-click listener,
        // which receives only the view.
        view.setTag(R.id.position, position);
        String name = stem(face.image_name);
        // The file name is rebuilt from the stem plus extension_name, so any extension in
        // image_name is replaced: "smile.gif" with extension "png" gives "smile.png".
        final String fileName = name + "." + face.extension_name;
        // A built-in face maps its stem to a drawable; any other face loads from suburl plus the
        // file name.
        if (face.isDefault()) {
            view.setImageResource(EmojiResolver.getFaceResId(name));
        } else {
            ImageLoader.loadFace(context, face.suburl + fileName, 0, view, face);
        }
        view.setOnLongClickListener(longClickListener);
        // Set on every bind so the listener acts on the face now in this cell.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_INPUT) {
                    // With no cursor, getSelectionStart is -1, so the text goes in at position 0.
                    // A selection is not replaced; the code is inserted at its start.
                    int start = Math.max(input.getSelectionStart(), 0);
                    input.getText().insert(start, "[" + stem(face.image_name) + "]");
                } else {
                    // the face goes by its file name: the receiver finds it among its sets (GifStaticImageView)
                    MsgSender.getInstance().sendDynExpMessage(threadId, fileName, chatType, face.getDes());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no cells.
        return faces == null ? 0 : faces.size();
    }

    static class FaceHolder extends RecyclerView.ViewHolder {
        FaceHolder(View itemView) {
            super(itemView);
        }
    }
}
