/*
 * Hosts a group-list fragment in the fg_content container and lets that fragment take over the
 * back key. onCreate sets the layout and replaces the container with a new MgroupDataFragment.
 * onBackPressed takes the last fragment in the manager's list; if it is a DealOnBackBaseFragment
 * whose backKeyConsumed flag is true, it calls onBackKeyPressed instead of the default back
 * behaviour.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

public class MyGroupActivity extends BaseActivity {

	private void showGroupDataFragment() {
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fg_content, new MgroupDataFragment());
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = null;
		// The last entry of getFragments() is taken as the top fragment; with no fragments,
		// fragment stays null and the default back behaviour runs.
		if (this.getSupportFragmentManager().getFragments().size() > 0) {
			fragment = this.getSupportFragmentManager().getFragments()
					.get(this.getSupportFragmentManager().getFragments().size() - 1);
		}
		if (fragment != null
				&& fragment instanceof DealOnBackBaseFragment) {
			boolean dealBack = ((DealOnBackBaseFragment) fragment).backKeyConsumed;
			if(dealBack) {
				((DealOnBackBaseFragment) fragment).onBackKeyPressed();
				return;
			}
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);

		// 初始化标题栏
		TitleView titleView = (TitleView) findViewById(R.id.title_bar);

		// 添加群组列表界面Fragment
		this.showGroupDataFragment();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		if (id == R.id.common_title_TV_left) {
			finish();
		}
	}

}
