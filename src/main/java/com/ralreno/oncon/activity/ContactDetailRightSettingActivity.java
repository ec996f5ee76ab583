/*
 * Contact settings with a single toggle; the contact's number comes from the "mobile" extra.
 * onCreate starts a background read of the relation, and each toggle change starts a background
 * add or cancel call. Both worker threads report through the handler, which changes the toggle on
 * the main thread.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.ToggleButton;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.JsonUtils;
import unnamed.UserSession;

/**
 * 好友详情右上角的设置: 不看他(她)的同事圈. 开关即本人到 extra "mobile" 的同事圈关系
 * (circle_add_relation / circle_cancel_relation), 进入时以 circle_get_relation 读出; 不看的号码即黑名单
 * (BlackListActivity, 设置 > 黑名单, 其行打开此人的页面).
 */
public class ContactDetailRightSettingActivity extends BaseActivity {
	/**
	 * Message codes shared by the worker threads and the handler. In both cases obj carries a
	 * Boolean.
	 */
	private static final int MSG_RELATION_LOADED = 1;
	private static final int MSG_SAVE_FAILED = 2;

	private String mobile;
	private ToggleButton notSeeToggle;

	/**
	 * Built while the activity is constructed on the main thread, so messages sent from the worker
	 * threads are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RELATION_LOADED) {
				// True means the relation exists, so the toggle shows "not seeing" as on.
				notSeeToggle.setChecked((Boolean) msg.obj);
			} else if (msg.what == MSG_SAVE_FAILED) {
				// 未保存成功, 开关回到原来的状态
				notSeeToggle.setChecked(!(Boolean) msg.obj);
				toastToMessage(R.string.fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_right_setting);
		mobile = getIntent().getStringExtra("mobile");

		TitleView titleView = (TitleView) findViewById(R.id.contact_detail_right_setting_title);
		titleView.setTitle(getString(R.string.btn_setting));
		notSeeToggle = (ToggleButton) findViewById(R.id.contact_detail_right_setting_not_see);
		notSeeToggle.setOnCheckedChangeListener(new ToggleButton.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(ToggleButton toggleButton, boolean isChecked) {
				saveRelation(isChecked);
			}
		});
		// Started only after the change listener is attached.
		loadRelation();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}

	private void loadRelation() {
		new Thread() {
			public void run() {
				ApiResult result = new CircleBlogApi(ContactDetailRightSettingActivity.this)
						.getCircleRelation(UserSession.getInstance().getMobile(), mobile);
				// 查询成功且回复带有关系时, 开关为开
				handler.obtainMessage(MSG_RELATION_LOADED, result.isSuccess() && result.getData() != null).sendToTarget();
			}
		}.start();
	}

	/**
	 * notSee true adds the relation and false cancels it. Only a failure posts a message, so after
	 * a success the toggle stays as the user set it.
	 */
	private void saveRelation(final boolean notSee) {
		new Thread() {
			public void run() {
				CircleBlogApi api = new CircleBlogApi(ContactDetailRightSettingActivity.this);
				String myMobile = UserSession.getInstance().getMobile();
				JSONObject resObj = notSee ? api.addCircleRelation(myMobile, mobile) : api.cancelCircleRelation(myMobile, mobile);
				JSONObject repObj = JsonUtils.getJSONObject(resObj, "response");
				// A missing "response" object counts as failure, the same as any result other than
				// "0". For example, result "1" turns the toggle back.
				if (repObj == null || !"0".equals(repObj.optString("result"))) {
					handler.obtainMessage(MSG_SAVE_FAILED, notSee).sendToTarget();
				}
			}
		}.start();
	}
}
