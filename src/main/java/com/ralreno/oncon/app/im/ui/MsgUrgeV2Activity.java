/*
 * Lets the user choose which receivers of a message to urge, and sends the urge with editable
 * text. The receiver list from the intent is copied, and every entry starts selected in an
 * id-keyed map that the member list adapter shares. Sending joins the selected ids and calls
 * MsgManager. On result code "0" the activity returns the selected entries and finishes.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.UserSession;

/**
 * 催办：receiver 中的接收人(String[]: id, 名称, 拼音, 首字母)默认全选，可取消；发送后以 "receivers" 返回已催办的接收人
 */
public class MsgUrgeV2Activity extends BaseActivity {
    private ArrayList<String[]> receivers;
    /**
     * Keyed by receiver id, which is element 0. The LinkedHashMap keeps insertion order, so a
     * receiver toggled off and on again moves to the end of the send list.
     */
    private final LinkedHashMap<String, String[]> selected = new LinkedHashMap<String, String[]>();
    private SIXmppMessage message;
    private boolean isGroup;
    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copying the list keeps the adapter's positions independent of the list the caller
        // passed.
        receivers = new ArrayList<String[]>((List<String[]>) getIntent().getSerializableExtra("receiver"));
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        message = (SIXmppMessage) getIntent().getSerializableExtra("msg");
        for (String[] p : receivers) {
            selected.put(p[0], p);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        contentInput = new EditText(this);
        // The urge text starts as the original message text and can be edited before sending.
        contentInput.setText(message.textContent);
        root.addView(contentInput);
        TextView urge = new TextView(this);
        urge.setText(R.string.urge);
        urge.setOnClickListener(v -> sendUrge());
        root.addView(urge);
        ListView listView = new ListView(this);
        final MemberListAdapter adapter = new MemberListAdapter(this, receivers, selected);
        adapter.setListView(listView);
        // Toggles one receiver. remove returns null only when the id was not selected, and only
        // then is it put back, so each tap flips the state.
        adapter.selectionListener = position -> {
            String[] p = receivers.get(position);
            if (selected.remove(p[0]) == null) {
                selected.put(p[0], p);
            }
        };
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void sendUrge() {
        if (selected.isEmpty()) {
            toastToMessage(R.string.no_urge_receiver);
            return;
        }
        // This snapshot is taken before the asynchronous call, so the list returned as "receivers"
        // matches what was sent even if the selection changes while waiting.
        final ArrayList<String[]> persons = new ArrayList<String[]>(selected.values());
        StringBuilder to = new StringBuilder();
        for (String[] p : persons) {
            // Builds a comma-separated id list with no leading comma; for example, ids a and b
            // give "a,b".
            to.append(to.length() > 0 ? "," : "").append(p[0]);
        }
        showProgressDialog(R.string.wait, false);
        MsgManager.getInstance().urgent_notify(getPackageName(), message.id, contentInput.getText().toString(), "1",
                UserSession.getInstance().getUsername(), to.toString(),
                MyApplication.getInstance().settings.getEnterCode(), isGroup, result -> runOnUiThread(() -> {
                    // This callback body runs through runOnUiThread because it touches the dialog
                    // and toasts. Any code other than "0" shows the returned message and keeps the
                    // screen open for another try.
                    hideProgressDialog();
                    if ("0".equals(result.getCode())) {
                        toastToMessage(R.string.urge_arrived);
                        Intent data = new Intent();
                        data.putExtra("receivers", persons);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        toastToMessage(result.getMessage());
                    }
                }));
    }
}
