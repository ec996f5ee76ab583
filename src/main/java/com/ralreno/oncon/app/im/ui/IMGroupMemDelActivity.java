/*
 * Lists a group's other members as multiple-choice rows and, when the delete button is pressed,
 * kicks the checked ones on a background thread. memberIds and the adapter's names are filled in
 * the same loop, so list position i always refers to memberIds.get(i). A result code of "0" closes
 * the screen; any other code shows a failure toast and leaves the screen open.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.ApiResult;

/**
 * Removes members from a group (extra "groupId"): the members but oneself, each with a check;
 * the delete button takes the checked ones out of the group.
 */
public class IMGroupMemDelActivity extends BaseActivity {

    private ExtendedGroupInfo groupInfo;
    /**
     * Parallel to the adapter's rows: index i here is row i in the list.
     */
    private final ArrayList<String> memberIds = new ArrayList<String>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_group_mem_del);
        // An unknown group id leaves both lists empty, so the screen shows no rows and the button
        // does nothing.
        groupInfo = ImData.getInstance().getGroup(getIntent().getStringExtra("groupId"));
        ArrayList<String> names = new ArrayList<String>();
        if (groupInfo != null) {
            for (String member : groupInfo.members) {
                // Compared with the account AccountManager reports now, so the signed-in user
                // never appears among the rows.
                if (!member.equals(AccountManager.getInstance().getAccount())) {
                    memberIds.add(member);
                    names.add(ImData.getInstance().getImController().getDisplayName(member));
                }
            }
        }
        listView = findViewById(R.id.im_group_mem_del_list);
        // Multiple-choice mode is what lets isItemChecked report each row's check in onClick.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.im_group_mem_del_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.im_group_mem_del_button) {
            final ArrayList<String> checked = new ArrayList<String>();
            // Walks memberIds rather than the adapter, relying on the shared indexing.
            for (int i = 0; i < memberIds.size(); i++) {
                if (listView.isItemChecked(i)) {
                    checked.add(memberIds.get(i));
                }
            }
            // With nothing checked, no dialog appears and no request is sent.
            if (checked.isEmpty()) {
                return;
            }
            showProgressDialog(R.string.wait, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // kickMember runs on the new thread; dialog and toast changes are posted back
                    // to the UI thread.
                    final ApiResult result = groupInfo.kickMember(checked);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            if ("0".equals(result.getCode())) {
                                finish();
                            } else {
                                toastToMessage(R.string.leftout_group_del_member_fail);
                            }
                        }
                    });
                }
            }).start();
        }
        // Runs for every click, after the branches above.
        super.onClick(v);
    }
}
