/*
 * Lets the user pick which of their companies is current and switch to it. The list comes from a
 * per-user CompanyCache if it is less than a day old, otherwise from a network fetch that refills
 * the cache. Both paths mark the current company's row in selectedIndex and may show the
 * apply-for-registration layout. Taps move selectedIndex, and the confirm button sends
 * changeOrganization for that row. The reply reaches OrganizationHandler, which finishes with
 * RESULT_OK on success, and local notifications rerun setValues through the same handler.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.CompanyAdapter;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unnamed.ApiResult;
import unnamed.CompanyCache;
import unnamed.OrganizationRequest;
import unnamed.RequestDialogHelper;
import unnamed.UserSession;

public class ChooseOrganizationActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnNotiReceiver.NotiListener {
	/**
	 * Apply status that makes the apply-for-registration layout visible for the current company.
	 */
	private static final String SELECTED_TYPE = "2";
	private ListView listView;
	private CompanyCache companyCache;
	private ArrayList<CompanyData> companies;
	private CompanyAdapter adapter;
	
	private final static int MSG_REFRESH = 1002;
	private final static int MSG_SET_RESULT = 1003;
	private final static int MSG_LIST_LOADED = 1004;

	private OrganizationHandler handler = new OrganizationHandler(this);
	private LinearLayout applyLayout;
	/**
	 * Starts at 0, is set to the current company's row whenever a list is built and moved by taps;
	 * the confirm button uses the company at this index.
	 */
	private int selectedIndex;

	private static class OrganizationHandler extends Handler {
		WeakReference<ChooseOrganizationActivity> activityRef;

		OrganizationHandler(ChooseOrganizationActivity activity) {
			this.activityRef = new WeakReference<ChooseOrganizationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChooseOrganizationActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_REFRESH: {
				activity.setValues();
				break;
			}
			case MSG_SET_RESULT:{
				ApiResult result=(ApiResult)msg.obj;
				// On success the stored company was already updated by the request callback, so
				// the activity can finish right away; on failure the server message is shown, or a
				// default one if it is empty.
				if (result.isSuccess()) {
					activity.toastToMessage(R.string.set_organization_success);
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					if(TextUtils.isEmpty(result.getMessage())){
						activity.toastToMessage(R.string.set_organization_fail);
					}else{
						activity.toastToMessage(result.getMessage());
					}
				}
				break;
			}
			case MSG_LIST_LOADED: {
				if (activity.companies != null) {
					// If no company matches the current enter code, selectedIndex keeps its
					// earlier value, 0 on first load.
					for (int i = 0; i < activity.companies.size(); i++) {
						CompanyData data = activity.companies.get(i);
						if (data.enterCode.equals(MyApplication.getInstance().settings.getEnterCode())) {
							activity.selectedIndex = i;
							// check if apply for organization
							String value = activity.companyCache.getApplyStatus(data.enterCode);
							if (SELECTED_TYPE.equals(value)) {
								activity.applyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
					// A loaded list may be a new object, so the adapter is rebuilt with it and the
					// selected index.
					activity.adapter = new CompanyAdapter(activity, activity.companies, activity.selectedIndex);
					activity.listView.setAdapter(activity.adapter);
				} else {
					activity.toastToMessage(R.string.inexistent_company);
				}
				break;
			}

			}

		}
	}

	

	public void initViews() {
		listView = (ListView) this.findViewById(R.id.org_listview);
		listView.setCacheColorHint(0);
		applyLayout = (LinearLayout) findViewById(R.id.applyfor_reg_ll);
	}

	OnNotiReceiver notiReceiver;

	@Override
	public void finishNoti(String action) {
		super.finishNoti(action);
		// Routed through the handler so setValues runs on the handler's thread; of the three
		// actions, setListeners registers the receiver and this listener only for
		// ONCON_NOTI_DIALOG.
		if("ONCON_NOTI_DIALOG".equals(action) || "ONCON_FRIEND_CHANGED".equals(action) || "ONCON_MYATTENTION_CHANGEED".equals(action)
				){
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}

	public void loadCompanyList() {
		try {
			RequestDialogHelper helper = new RequestDialogHelper(
					this, new RequestDialogHelper.ResultListener() {
				@Override
				public void finish(ApiResult result) {
					// The field takes the returned data whether or not the request succeeded; only
					// a success saves it to the cache and posts MSG_LIST_LOADED.
					companies = (ArrayList<CompanyData>) result.getData();
					if (result.isSuccess()) {

						companyCache.saveCompanies(companies);
						Message msg = Message.obtain();
						msg.what = MSG_LIST_LOADED;
						handler.sendMessage(msg);
					}
				}
			});
			helper.fetchIfEnabled(true, UserSession.getInstance().getMobile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_right) {
			// Guards the index lookup below when no list has loaded or it is empty.
			if (companies == null || companies.isEmpty()) {
				toastToMessage(R.string.inexistent_company);
				return;
			}
			String orgId = companies.get(selectedIndex).enterCode;
			// Compared ignoring case, so a code that differs only in letter case counts as the
			// current company and nothing is sent.
			if (orgId.equalsIgnoreCase(MyApplication.getInstance().settings.getEnterCode())) {
				toastToMessage(R.string.organization_no_update);
				return;
			}
			// 变更企业
			new OrganizationRequest(ChooseOrganizationActivity.this,
					result -> {
						// Name and code are stored and data synced before MSG_SET_RESULT is
						// posted, so the new company is in place when the activity finishes; a
						// failure stores nothing.
						if (result.isSuccess()) {
							MyApplication.getInstance().settings.setEnterName(companies.get(selectedIndex).enterName);
							MyApplication.getInstance().settings.setEnterCode(orgId);
							// 请求成功后同步数据
							AppUtil.syncDataWhenChangeOrg();
						}
						handler.obtainMessage(MSG_SET_RESULT, result)
								.sendToTarget();
					}).changeOrganization(orgId);
		} else if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.applyfor_reg_btn) {
			HashMap<String, String> map=new HashMap<String, String>();
			// The analytics event carries the user's name and mobile number before the
			// registration screen opens.
			map.put("用户名", UserSession.getInstance().getUsername());
			map.put("用户电话号码", UserSession.getInstance().getMobile());
			MobclickAgent.onEvent(ChooseOrganizationActivity.this, "enter_register_now", map);
			startActivity(new Intent(ChooseOrganizationActivity.this,
					SecretActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initContentView(R.layout.activity_choose_orgnization);
		// initViews must run before setListeners and setValues, which use listView and
		// applyLayout.
		initViews();
		setListeners();
		setValues();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy so no notification reaches a
		// destroyed activity.
		AppUtil.unregisterLocalReceiver(this, notiReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		// Only the highlight and index change here; nothing is sent until the confirm button is
		// pressed.
		adapter.setSelection(position);
	}

	public void setListeners() {
		listView.setOnItemClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ONCON_NOTI_DIALOG");
		notiReceiver = new OnNotiReceiver();
		notiReceiver.addListener("ONCON_NOTI_DIALOG", this);
		AppUtil.registerLocalReceiver(this, notiReceiver, filter);

	}

	public void setValues() {

		try {
			if (companyCache == null) {
				// One cache per user name, created on the first setValues and reused on refreshes.
				companyCache = new CompanyCache(UserSession.getInstance().getUsername());
			}
			String cacheTime = companyCache.getCacheTime(MyApplication.getInstance().settings.getEnterCode());
			if (!StringUtils.isEmpty(cacheTime)) { // 读取缓存时间
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dt = format.parse(cacheTime);

				// e.g. a cache written 25 hours ago gives 90,000,000 ms, above the 86,400,000 ms
				// day, so the list is fetched again.
				long cacheInt = System.currentTimeMillis() - dt.getTime();
				long dayTime = 24 * 60 * 60 * 1000;
				if (cacheInt > dayTime) { // 超出缓存时间重新请求一次
					loadCompanyList();
				} else { // 从缓存中取出企业列表
					// The cached companies are copied into the existing companies list, cleared
					// first, so it holds no duplicates across refreshes.
					ArrayList<CompanyData> result = companyCache.getCompanies();
					if(companies == null) {
						companies = new ArrayList<>();
					}
					else {
						companies.clear();
					}
					for (int i = 0; i < result.size(); i++) {
						CompanyData data = result.get(i);
						
						if (data.enterCode.equals(MyApplication.getInstance().settings.getEnterCode())) {
							selectedIndex = i;
							// check if apply for organization
							String value = companyCache.getApplyStatus(data.enterCode);
							if (SELECTED_TYPE.equals(value)) {// 是否申请注册
								applyLayout.setVisibility(View.VISIBLE);
							}
						}
						companies.add(data);
					
					}
					// The first cache read creates the adapter; later reads refill the same
					// companies list and only notify the existing adapter.
					if (adapter == null) {
						adapter = new CompanyAdapter(this, companies, selectedIndex);
						
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// No cache time for the current company means nothing usable is cached, so the
				// list is fetched.
				loadCompanyList();
			}
		} catch (Exception e) {
			// A cache time that fails to parse ends here with nothing shown and no fetch.
			e.printStackTrace();
		}

	}
}
