/*
 * Hidden label that load fills by querying the conversation's claimable packets and reveals only
 * when at least one is returned; clicking passes a copy of the list, with the chat type and id, to
 * the packet pool. release stops later query results from changing the view.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ChatConversation;

import java.util.ArrayList;
import java.util.List;

import unnamed.BankCardInfo;

/**
 * 会话中的红包池入口：有可领取的红包时显示，点击打开红包池
 */
public class PacketPoolPopView extends TextView {

    private final List<BankCardInfo> packets = new ArrayList<>();
    private String type;
    private String onconId;
    /**
     * Checked on the UI thread when a result arrives; once set, results are ignored.
     */
    private boolean released = false;

    public PacketPoolPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.luckypacket);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy, so clearing or reloading packets afterwards does not alter the pool's
                // list.
                new LuckyPacketManager(getContext()).openPacketPool(type, onconId, new ArrayList<>(packets));
            }
        });
    }

    /** 查询会话中可领取的红包，群聊类型为 "1"，单聊为 "2" */
    public void load(ChatConversation.ChatType chatType, String onconId) {
        this.type = ChatConversation.ChatType.GROUP == chatType ? "1" : "2";
        this.onconId = onconId;
        new LuckyPacketManager(getContext()).fetchPacketList(type, onconId, new LuckyPacketManager.PacketListCallback() {
            @Override
            public void onResult(final boolean success, final List<BankCardInfo> list) {
                // post runs the update on the view's UI thread, where visibility may be changed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed query leaves the previous list and visibility as they were.
                        if (released || !success) {
                            return;
                        }
                        packets.clear();
                        if (list != null) {
                            packets.addAll(list);
                        }
                        setVisibility(packets.isEmpty() ? GONE : VISIBLE);
                    }
                });
            }
        });
    }

    /** 页面销毁后不再处理查询结果 */
    public void release() {
        released = true;
        packets.clear();
    }
}
