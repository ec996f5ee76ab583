/*
 * Horizontal RecyclerView that shows the app strip above the chat input and hides itself when
 * there is nothing to show. The adapter is built once around this view's own items list. setData
 * refreshes the strip by clearing and refilling that list in place rather than by swapping
 * adapters.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.data.BizFuncData;

import java.util.ArrayList;
import java.util.List;

public class IMMessageAppInputAboveBar extends RecyclerView {
    IMMessageAppInputAboveAdapter adapter;
    /**
     * Shared with the adapter, so it must remain the same list instance.
     */
    List<BizFuncData> items = new ArrayList<>();

    public IMMessageAppInputAboveBar(@NonNull Context context) {
        this(context, null);
    }

    public IMMessageAppInputAboveBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageAppInputAboveBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    private void setup() {
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new IMMessageAppInputAboveAdapter(getContext(), items);
        setAdapter(adapter);
    }

    public void setData(String chatId, ChatConversation.ChatType chatType, List<BizFuncData> apps) {
        // The chat id and type are handed over before the refresh so that the rebind sees them.
        adapter.setChatId(chatId);
        adapter.setChatType(chatType);

        items.clear();
        if (apps != null) {
            items.addAll(apps);
        }

        // An empty or null list hides the whole bar without a notify; the next non-empty setData
        // refreshes the rows.
        if (items.size() > 0) {
            this.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            this.setVisibility(View.GONE);
        }
    }
}
