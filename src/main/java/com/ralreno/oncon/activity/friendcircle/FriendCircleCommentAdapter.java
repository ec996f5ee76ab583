/*
 * Shows one post's comments as plain TextView rows built in code, with user names resolved through
 * the IM controller's display names, and sends taps to the host callback. The click handler reads
 * the public position field when the tap happens, not when the row is bound, so the host's current
 * value goes out with the comment.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.List;

/**
 * The comments under a post: "name: text", or "name 回复 name: text" for a reply. A tap on a
 * comment hands it to the host as the one to reply to; position is the post's position in the
 * feed.
 */
public class FriendCircleCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept as passed in, not copied, so the row count follows the caller's list.
     */
    private final List<BlogComment> comments;
    private final FriendCircleActivity.ItemActionCallback host;
    public int position;

    public FriendCircleCommentAdapter(Context context, List<BlogComment> comments,
                                      FriendCircleActivity.ItemActionCallback host) {
        this.context = context;
        this.comments = comments;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // Converts 2dp to pixels, e.g. density 2.75 gives 5.5, which the cast cuts to 5.
        int pad = (int) (2 * context.getResources().getDisplayMetrics().density);
        text.setPadding(0, pad, 0, pad);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, so an empty anonymous subclass is needed.
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        final BlogComment comment = comments.get(index);
        String name = ImData.getInstance().getImController().getDisplayName(comment.mobile);
        String text = name;
        // A null or empty toMobile marks a plain comment, so no reply segment is added.
        if (!TextUtils.isEmpty(comment.toMobile)) {
            text += " " + context.getString(R.string.fc_reply) + " " + ImData.getInstance().getImController().getDisplayName(comment.toMobile);
        }
        ((TextView) holder.itemView).setText(text + ": " + comment.content);
        // The listener is replaced on each bind, so a recycled row reports the comment it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a host, taps do nothing.
                if (host != null) {
                    host.onComment(position, comment.feedId, comment);
                }
            }
        });
    }
}
