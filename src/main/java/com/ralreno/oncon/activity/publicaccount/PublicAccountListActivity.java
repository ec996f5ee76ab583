/*
 * Runs a search when the keyboard's search action or the Enter key is pressed. search calls
 * controller.searchPublicAccounts on the UI thread and refills results and names together, in the
 * same order. A tap on a row opens the account at the same index in results. A search with no
 * matches clears the list and opens the typed text as an account id.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加公众号：按名称或帐号查找。找到的公众号列在下面，点击打开其主页；
 * 没有匹配时直接按输入的帐号打开，由主页提供关注。
 */
public class PublicAccountListActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private PublicAccountController controller;
    private EditText searchEdit;
    private final List<PublicAccountData> results = new ArrayList<PublicAccountData>();
    /**
     * This is the adapter's backing list; it stays parallel to results, so index i in one matches
     * index i in the other.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_account_list);
        controller = new PublicAccountController(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(this);
        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter wraps names directly, so clearing names, refilling it and calling
        // notifyDataSetChanged updates the rows.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because names is built from results in the same order.
                controller.openPublicAccount(results.get(position).id);
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the soft keyboard's search action and a hardware Enter key-down trigger a search;
        // returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            search(v.getText().toString().trim());
            return true;
        }
        return false;
    }

    private void search(String key) {
        // Blank or whitespace-only input does nothing, and the previous results stay on screen.
        if (key.length() == 0) {
            return;
        }
        results.clear();
        names.clear();
        // The search runs synchronously on the UI thread.
        results.addAll(controller.searchPublicAccounts(key));
        for (PublicAccountData data : results) {
            names.add(data.getName());
        }
        adapter.notifyDataSetChanged();
        if (results.isEmpty()) {
            // The typed key is used directly as the account id.
            controller.openPublicAccount(key);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
