/*
 * Routes with no layout of its own. It reads the picked receivers from the shared DataCenter and
 * clears it. One receiver opens a one-to-one chat, and several open a batch chat with the ids
 * joined by commas. The screen then finishes, and with no receivers it only closes.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.DataCenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新消息：联系人选择完成后打开，按 DataCenter 中选中的接收人进入单聊（一人）或群发会话（多人）
 */
public class IMNewMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, Object> selected = DataCenter.getInstance().getData();
        ArrayList<String> receivers = new ArrayList<>();
        if (selected != null) {
            // The map keys are the receiver ids; the values are not used.
            receivers.addAll(selected.keySet());
        }
        // Cleared before anything starts, even when nothing was picked, so the next pick begins
        // empty.
        DataCenter.getInstance().clearAll();
        if (receivers.size() == 1) {
            startActivity(new Intent(this, IMMessageListActivity.class).putExtra("data", receivers.get(0)));
        } else if (receivers.size() > 1) {
            startActivity(new Intent(this, IMBatchMessageListActivity.class).putExtra("data", TextUtils.join(",", receivers)));
        }
        finish();
    }
}
