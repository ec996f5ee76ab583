/*
 * Shows menu items as icons in a RecyclerView and reports taps by position through
 * itemClickListener. The item whose key is TTS shows an animated icon while IMAudioPlayer is
 * playing for sessionId, and its static iconResId otherwise. An AudioPlayListener is added to the
 * player when the adapter attaches to a RecyclerView and removed on detach. Play start or stop for
 * the same session posts WHAT_REFRESH, and the handler redraws every item with
 * notifyDataSetChanged.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.IMAudioPlayer;
import com.ralreno.oncon.app.im.ui.common.MenuItem2;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

import unnamed.AudioPlayListener;
import unnamed.ItemClickListener;

public class Msg213MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int WHAT_REFRESH = 1001;

    private List<MenuItem2> items;
    private Context context;
    public ItemClickListener itemClickListener;
    int selectedPosition = 0;

    /**
     * Must be set before items bind; the TTS icon check and the player listener both compare
     * against it, and a null value matches only a null session id.
     */
    public String sessionId;
    /**
     * Created without a Looper argument, so it runs on the thread that built the adapter; player
     * callbacks go through it so that notifyDataSetChanged runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_REFRESH) {
                Msg213MenuAdapter.this.notifyDataSetChanged();
            }
        }
    };
    public  AudioPlayListener listener;

    public Msg213MenuAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
        this.listener = new AudioPlayListener() {
            @Override
            public void onPlayStart(String sType, String sId) {
                // Only events for this adapter's session refresh the list; sType is ignored.
                if (TextUtils.equals(sId, sessionId)) {
                    handler.sendEmptyMessage(WHAT_REFRESH);
                }
            }

            @Override
            public void onPlayStop(String sType, String sId) {
                if (TextUtils.equals(sId, sessionId)) {
                    handler.sendEmptyMessage(WHAT_REFRESH);
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((MenuViewHolder) holder).bind(items.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_213_menu_item, parent, false);
        MenuViewHolder holder = new MenuViewHolder(view);
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Each registration here is paired with a removal in onDetachedFromRecyclerView, tied to
        // the list that shows the adapter.
        IMAudioPlayer.getInstance().addListener(listener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        IMAudioPlayer.getInstance().removeListener(listener);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        MenuItem2 item;

        public MenuViewHolder(final View root) {
            super(root);
            iconView = root.findViewById(R.id.menu);
            root.setTag(this);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position comes from the tag set in bind, so it follows the item this holder
                    // shows now.
                    int position = (int) root.getTag(R.id.tag_position);
                    selectedPosition = position;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

        public void bind(MenuItem2 item, int position) {
            this.item = item;
            itemView.setTag(R.id.tag_position, position);
            itemView.setTag(R.id.tag_code, item);

            // The check runs on every bind, so the refresh after play start or stop switches the
            // icon.
            if ("TTS".equals(this.item.key) && IMAudioPlayer.getInstance().isPlayingMessage(sessionId)) {
                Glide.with(MyApplication.getInstance()).asGif().load(R.drawable.app_im_msg_213_menu_ttsing).into(iconView);
            } else {
                // Clearing Glide's request first keeps a GIF load started for this recycled view
                // from replacing the static icon.
                Glide.with(MyApplication.getInstance()).clear(iconView);
                iconView.setImageResource(this.item.iconResId);
            }
        }
    }
}
