/*
 * Takes a mobile number typed by the user and opens that person's detail page through
 * ContactHelper; the title's left button closes the screen.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.widget.TitleView;

/**
 * 查找联系人：输入手机号码，打开此人的资料页（FriendDetailBaseActivity），在那里加为好友；未注册的号码由资料页显示邀请。
 */
public class SearchAddLinkmanActivity extends BaseActivity {

	private EditText inputView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_search_add_linkman);
		((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.add_contact));
		inputView = (EditText) findViewById(R.id.search_add_linkman_input);
	}

	private void search() {
		String mobile = inputView.getText().toString().trim();
		// Input of only spaces is empty after the trim and is rejected with a toast, so no detail
		// page opens.
		if (TextUtils.isEmpty(mobile)) {
			toastToMessage(R.string.find_pwd_numberempty);
			return;
		}
		// The trimmed number is passed on unchanged, with no format check here.
		ContactHelper.showPersonDetail(this, mobile);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		} else if (v.getId() == R.id.search_add_linkman_search) {
			search();
		}
	}
}
