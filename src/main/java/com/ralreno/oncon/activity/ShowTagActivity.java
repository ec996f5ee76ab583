/*
 * Shows the user's tags as a tappable list under an "add tag" row, all built in code rather than
 * from a layout. setValue rebuilds the list from the session's newline-separated labels, and
 * onClick and onItemClick each open a confirm dialog that hands the chosen text to the shared
 * AccountController, which does the add or delete.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;

import unnamed.UserSession;

/**
 * 我的标签：列出UserSession的标签（换行分隔），点一个标签确认后删除；删除结果由AccountController回调setValue。
 * 添加标签：输入后由AccountController.addTag提交，成功后关闭本页
 */
public class ShowTagActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private AccountController controller;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new AccountController(this);
		setTitle(R.string.tag);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView addView = new TextView(this);
		int padding = getResources().getDimensionPixelSize(R.dimen.dp15);
		addView.setPadding(padding, padding, padding, padding);
		addView.setText(R.string.addtag);
		// The activity is the click listener, and its onClick does not check which view was
		// tapped, so this row opens the add dialog.
		addView.setOnClickListener(this);
		root.addView(addView);
		root.addView(listView);
		setContentView(root);
		// Must run after the adapter is created above, since setValue writes into it.
		setValue();
	}

	/**
	 * Rebuilds the list from scratch, so it can be called again after any change; blank pieces are
	 * skipped, e.g. "a\n\nb\n" gives just the two rows a and b.
	 */
	public void setValue() {
		adapter.clear();
		String labels = UserSession.getInstance().getLabels();
		if (!TextUtils.isEmpty(labels)) {
			for (String label : labels.split("\n")) {
				if (!TextUtils.isEmpty(label)) {
					adapter.add(label);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		final EditText tagEdit = new EditText(this);
		tagEdit.setHint(R.string.tag);
		new AlertDialog.Builder(this).setTitle(R.string.addtag).setView(tagEdit)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the ends are trimmed; an empty string is still passed on, so any
						// check for it is left to addTag.
						controller.addTag(tagEdit.getText().toString().trim());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read at tap time and captured, so the dialog deletes exactly the tag shown in its
		// message.
		final String tag = adapter.getItem(position);
		new AlertDialog.Builder(this).setTitle(R.string.deltag).setMessage(tag)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						controller.removeTag(tag);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
