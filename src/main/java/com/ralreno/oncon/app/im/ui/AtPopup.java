/*
 * A dialog whose list mirrors the messages list. show refills both from ImData before the dialog
 * appears. A tap uses the row position to pick the message, then opens its group chat at that
 * message.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "@我"弹窗：列出近7天群聊中@我的消息（ImData.getRecentAtMessages），点击打开该群并定位到这条消息。
 * 每次显示时重新查询。
 */
public class AtPopup extends Dialog {

    private final ListView listView;
    private final TextView emptyView;
    private final ArrayAdapter<CharSequence> adapter;
    /**
     * Index-aligned with the adapter rows, so a position maps straight back to its message.
     */
    private final List<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();

    public AtPopup(Context context) {
        super(context);
        setTitle(R.string.im_list_at_title);
        setContentView(R.layout.app_im_at_popup);
        listView = findViewById(R.id.at_list);
        emptyView = findViewById(R.id.at_empty);
        // The empty view appears whenever the adapter holds no rows.
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SIXmppMessage msg = messages.get(position);
                Intent intent = new Intent(getContext(), IMGroupMessageListActivity.class);
                // The thread id goes under "data" and the message id under "Key_selected_msg_id".
                // The dialog closes after starting the activity.
                intent.putExtra("data", msg.threadId);
                intent.putExtra("Key_selected_msg_id", msg.id);
                getContext().startActivity(intent);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Both lists are rebuilt before super.show, so a reopened popup shows fresh results.
        messages.clear();
        messages.addAll(ImData.getInstance().getRecentAtMessages(SIXmppMessage.SourceType.RECEIVE_MESSAGE));
        adapter.clear();
        for (SIXmppMessage msg : messages) {
            ExtendedGroupInfo group = ImData.getInstance().getGroup(msg.threadId);
            // When ImData has no group for the id, the generic group-chat label is used.
            String groupName = group != null ? group.getDisplayName() : getContext().getString(R.string.groupchat);
            // The row text reads: group name, two spaces, sender name, a colon, then the message
            // text.
            adapter.add(groupName + "  " + ImData.getInstance().getImController().getDisplayName(msg.from) + ": "
                    + MessageUtils.getMessageDisplayText(msg, ImData.getInstance().getImController(), false));
        }
        super.show();
    }
}
