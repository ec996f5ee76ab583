package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SkinInflaterFactory;

/**
 * 主页（R.string.main_class_name）：底部标签（TabMainPageIndicator）切换组织、应用、我三个fragment
 */
public class FragmentMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/** 主页在前台时为true */
	public static boolean isForeground = false;
	public SkinInflaterFactory mSkinInflaterFactory = new SkinInflaterFactory();
	private ViewPager viewPager;
	private TabMainPageIndicator indicator;
	private final List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private final List<TabIndicatorConfig> tabConfigs = new ArrayList<TabIndicatorConfig>();
	/** 未登录时点了需登录的标签，登录后回到主页时带上的extras */
	private Bundle pendingExtras;
	private int currentTab;
	private int previousTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppSettings.showTeamTab) {
			TabIndicatorConfig org = new TabIndicatorConfig();
			org.applyOrganizationTab();
			addTab(new OrganizationFragment2(), org);
		}
		TabIndicatorConfig app = new TabIndicatorConfig();
		app.applyAppStoreTab();
		addTab(new AppCenterFragment(), app);
		TabIndicatorConfig me = new TabIndicatorConfig();
		me.applyMeTab();
		addTab(new MoreFragment(), me);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		viewPager = new ViewPager(this);
		viewPager.setId(R.id.pager);
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new MainPagerAdapter());
		root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		indicator = new TabMainPageIndicator(this);
		root.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(this);
	}

	private void addTab(BaseFragment fragment, TabIndicatorConfig config) {
		fragments.add(fragment);
		tabConfigs.add(config);
	}

	private class MainPagerAdapter extends FragmentPagerAdapter implements ItemProvider {
		MainPagerAdapter() {
			super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public TabIndicatorConfig getItem2(int position) {
			return tabConfigs.get(position);
		}
	}

	public void setPendingExtras(Bundle extras) {
		pendingExtras = extras;
	}

	/** 回到上一次选中的标签 */
	public void restoreSelectedTab() {
		indicator.setCurrentItem(previousTab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (pendingExtras != null) {
			intent.putExtras(pendingExtras);
			pendingExtras = null;
		}
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	public void onBackPressed() {
		BaseFragment current = fragments.get(viewPager.getCurrentItem());
		if (current instanceof DealOnBackBaseFragment && ((DealOnBackBaseFragment) current).backKeyConsumed) {
			((DealOnBackBaseFragment) current).onBackKeyPressed();
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		previousTab = currentTab;
		currentTab = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
