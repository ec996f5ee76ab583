/*
 * Lists the chosen members in a RecyclerView, reading from a map that the caller owns and keeps
 * changing. Positions come from a key list copied out of that map. After every change the caller
 * must call refresh and then notify the adapter, because refresh alone changes nothing on screen.
 */
package com.ralreno.oncon.app.im.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 建群页面的已选成员（键为号码），成员表变化后调用 refresh
 */
public class CreateGroupMembersAdapter extends RecyclerView.Adapter<CreateGroupMembersAdapter.MemberHolder> {
    public static final int BASE_COLUMNS = 3;

    private final Context context;
    /**
     * Shared with the caller, not copied. Values may be FriendData, MemberData or anything else.
     */
    private final HashMap<String, Object> members;
    /**
     * The order follows HashMap iteration, not the order in which members were added.
     */
    private final ArrayList<String> keys = new ArrayList<>();

    public CreateGroupMembersAdapter(Context context, HashMap<String, Object> members) {
        this.context = context;
        this.members = members;
        refresh();
    }

    public void refresh() {
        keys.clear();
        // Without this rebuild, added keys stay hidden and removed keys bind a null value, which
        // shows just the number.
        keys.addAll(members.keySet());
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.forward_headimg_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
        String mobile = keys.get(position);
        Object value = members.get(mobile);
        holder.head.setMobile(mobile);
        // The name falls back to the number when the value is neither FriendData nor MemberData.
        holder.name.setText(value instanceof FriendData ? ((FriendData) value).contactName
                : value instanceof MemberData ? ((MemberData) value).name : mobile);
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        HeadImageView head;
        TextView name;

        MemberHolder(View view) {
            super(view);
            head = view.findViewById(R.id.head);
            name = view.findViewById(R.id.name);
        }
    }
}
