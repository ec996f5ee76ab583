/*
 * Shows a menu of ways to add contacts, groups, teams and business cards. initViews shows or hides
 * each entry from AppSettings flags, the URLs AccountController has, and whether the current
 * company's data marks the user as an EIP admin. onClick sends each entry to its own activity or
 * controller call. A scanned card image comes back through onActivityResult, is recognized by
 * BusiCardManager, and is shown when recognition succeeds.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.busicard.BusiCardManager;
import com.ralreno.oncon.app.conf.ConfUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.BusiCard;
import com.ralreno.oncon.data.CompanyData;

import unnamed.ChatOpener;
import unnamed.CompanyCache;
import unnamed.UserSession;

/**
 * 
 * 添加联系人
 *
 */
public class AddContactActivity extends BaseActivity {

	public static final int TYPE_PERSONAL = 0;
	public static final int TYPE_COMPANY = 1;

	PublicAccountController controller;
	BusiCardManager busiCardManager;
	CompanyCache dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new PublicAccountController(this);
		busiCardManager = new BusiCardManager(this);
		// The company cache is keyed by the current session's username; initViews uses it to look
		// up the company for the current enter code.
		dataManager = new CompanyCache(UserSession.getInstance().getUsername());
		initContentView(R.layout.add_contact);
		initViews();
		setValues();
		setListeners();
	}

	/**
	 * Rows that are only ever set to VISIBLE here, such as add_conf and join_team, otherwise keep
	 * whatever visibility the layout gives them.
	 */
	public void initViews() {
		if (AccountController.hasCreateTeamUrl()) {
			findViewById(R.id.creat_my_company).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.creat_my_company).setVisibility(View.GONE);
		}
		if (AppSettings.addBusiCardEnabled) {
			findViewById(R.id.add_busi_card).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.add_busi_card).setVisibility(View.GONE);
		}
		// Group creation and group search appear only when needsSyncCheck is true and their own
		// flag is also set.
		if (AppSettings.needsSyncCheck()) {
			if (AppSettings.createGroupEnabled) {
				findViewById(R.id.creat_my_group).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.creat_my_group).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.creat_my_group).setVisibility(View.GONE);
		}
		if (AppSettings.needsSyncCheck()) {
			if (AppSettings.searchGroupEnabled) {
				findViewById(R.id.search_add_my_group).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.search_add_my_group).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.search_add_my_group).setVisibility(View.GONE);
		}
		if (AppSettings.searchFriendEnabled) {
			findViewById(R.id.search_friend).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.search_friend).setVisibility(View.GONE);
		}
		if (AppSettings.confEnabled) {
			if (AppSettings.confAddEnabled) {
				findViewById(R.id.add_conf).setVisibility(View.VISIBLE);
			}
		}
		if (AccountController.hasJoinTeamUrl()) {
			findViewById(R.id.join_team).setVisibility(View.VISIBLE);
		}
		CompanyData companyData = dataManager.getCompany(MyApplication.getInstance().settings.getEnterCode());
		// The coop company entries are changed only for an EIP admin; each then depends on whether
		// its URL is available.
		if (CompanyData.isEipAdmin(companyData)) {
			findViewById(R.id.create_coop_company_space).setVisibility(
					AccountController.hasCoopCompanyCreateUrl() ? View.VISIBLE : View.GONE);
			findViewById(R.id.create_coop_company).setVisibility(
					AccountController.hasCoopCompanyManageUrl() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// Only a RESULT_OK with request code 1002 is handled; the image path is read from the
			// "path" extra.
			if (1002 == requestCode)
				busiCardManager.recognizeCard(data.getStringExtra("path"), new BusiCardManager.ScanCallback() {
					@Override
					public void scanBusiCard(boolean result, BusiCard card) {
						if (result) {
							// The card is shown only when recognition reports success; a failed
							// scan gives no feedback here.
							BusiCardManager.showCard(AddContactActivity.this,card,"1");
						}
					}
				});
		}
	}

	public void setValues() {

	}

	public void setListeners() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		} else if (v.getId() == R.id.search_friend) {
			Intent search = new Intent(this, SearchAddLinkmanActivity.class);
			startActivity(search);
		} else if (v.getId() == R.id.add_mobile_contact) {
			try {
				// Any exception, such as no app handling the insert intent, is swallowed, so the
				// tap simply does nothing.
				startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.creat_my_group) {
			startActivity(ChatOpener.createGroupIntent(this));
		} else if (v.getId() == R.id.search_add_my_group) {
			Intent intent = new Intent(this, SearchGroupActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.creat_my_company) {
			AccountController.openCreateTeam(this);
		} else if (v.getId() == R.id.add_busi_card) {
			BusiCardManager.startScan(this);
		} else if (v.getId() == R.id.add_conf) {
			ConfUtils.launchConfEnter(this);
		} else if (v.getId() == R.id.join_team) {
			AccountController.openJoinTeam(this);
		} else if (v.getId() == R.id.create_coop_company_space) {
			AccountController.openCreateCoopSpace(this);
		} else if (v.getId() == R.id.create_coop_company) {
			AccountController.openCoopCompany(this);
		}
	}

}
