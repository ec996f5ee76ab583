/*
 * Feeds a list of topic strings to a RecyclerView, one text item per topic, and reports taps by
 * position through itemClickListener. The adapter keeps the caller's list itself, not a copy, so
 * changes to that list show once the adapter is notified.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.List;

import unnamed.ItemClickListener;

public class Msg212TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> topics;
    private Context context;
    public ItemClickListener itemClickListener;
    int selectedPosition = 0;

    public Msg212TopicsAdapter(Context context, List<String> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return topics != null ? topics.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((TopicViewHolder) holder).bind(topics.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_212_topic_item, parent, false);
        TopicViewHolder holder = new TopicViewHolder(view);
        return holder;
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        public TextView topicView;

        String topic;

        public TopicViewHolder(final View root) {
            super(root);
            topicView = root.findViewById(R.id.topic);
            // The holder is set as the root's plain tag; bind stores position and topic under
            // their own keys.
            root.setTag(this);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read from the tag that bind last set, so a recycled item reports
                    // the position it shows now; the unboxing cast needs that tag, which bind sets
                    // before the item is shown.
                    int position = (int) root.getTag(R.id.tag_position);
                    selectedPosition = position;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

        public void bind(String topic, int position) {
            this.topic = topic;
            itemView.setTag(R.id.tag_position, position);
            itemView.setTag(R.id.tag_code, topic);

            topicView.setText(topic);
        }
    }
}
