/*
 * Horizontally scrolling tab strip bound to a ViewPager. setViewPager makes this indicator the
 * pager's page listener, and a() rebuilds one TabView per adapter position from the
 * TabIndicatorConfig that the adapter supplies through ItemProvider. Tab taps pass a login check
 * and then either switch the page or run the tab's own click listener. Pager events return through
 * onPageSelected, which marks the matching tab and centers it with a posted runnable, and all page
 * events are forwarded to the listener given to setOnPageChangeListener. applyTabConfig fills a
 * TabIndicatorConfig from a TabInfo.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.team.NoEnterStatus;
import com.ralreno.oncon.application.AppUtil;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.b;

import java.util.ArrayList;
import java.util.List;

import unnamed.ComponentRegistry;
import unnamed.TabConstants;
import unnamed.DynamicSkinAttr;
import unnamed.TabInfo;
import unnamed.SkinInflaterFactory;
import unnamed.UserSession;

/**
 * This widget implements the dynamic action bar tab behavior that can change
 * across different configurations or circumstances.
 */
public class TabMainPageIndicator extends HorizontalScrollView implements
		PageIndicator {
	/**
	 * Interface definition for a callback to be invoked when a tab is
	 * selected.
	 */
	public interface OnTabReselectedListener {
		
		/**
		 * Callback when a tab that is already selected is chosen again by the
		 * user. Some applications may use this action to return to the top
		 * level of a category.
		 *
		 * @param position
		 *            Position of the current center item.
		 */
		void onTabReselected(int position);
	}

	private OnTabReselectedListener reselectedListener;
	/**
	 * Pending centering scroll; it is reposted on attach, removed on detach, and set to null once
	 * it runs.
	 */
	private Runnable scrollRunnable;
	/**
	 * Outside listener that receives the forwarded page events, since the pager's own listener
	 * slot holds this indicator.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	private ViewPager viewPager;
	/**
	 * Last selected position, kept across rebuilds and clamped in a().
	 */
	private int selectedIndex;
	/**
	 * Set in onMeasure from the width spec and the number of tabs.
	 */
	private int tabWidth;

	public final b tabContainer;

	/**
	 * Shared by every tab; the cast holds because only addTab installs this listener, and always
	 * on a TabView.
	 */
	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TabView tabView = (TabView) v;
			
			// A tab whose config is not selectable requires a login when skipLoginCheck is off and
			// no username is stored. In that case the login screen opens, the current intent
			// extras are kept on FragmentMainActivity through setPendingExtras under the new UI,
			// and the page does not change.
			if(!AppSettings.skipLoginCheck &&!tabView.tabInfo.selectable&& TextUtils.isEmpty(UserSession.getInstance().getUsername())){
				Intent intent= AppUtil.getLoginIntent(getContext());
				if(AppUtil.isNewUI(getContext())){//如果是新界面
					FragmentMainActivity context= (FragmentMainActivity) getContext();
					context.setPendingExtras(context.getIntent().getExtras());
				}
				getContext().startActivity(intent);
				return;
			}
			// While isNoEnterAccount is true, taps are ignored entirely.
			if (NoEnterStatus.isNoEnterAccount()) {
				return;
			}
			int oldSelected = viewPager.getCurrentItem();
			int newSelected = tabView.getIndex();
			// A tab with its own click listener keeps the pager on the current page and runs that
			// listener instead of switching.
			if(tabView.tabInfo.clickListener!=null) {//自定义点击事件，不切换页面
				viewPager.setCurrentItem(oldSelected);
				tabView.tabInfo.clickListener.onClick(v);
			}else {
				viewPager.setCurrentItem(newSelected);
			}
			// The reselect callback fires when the tapped tab's index equals the page already
			// showing, including for tabs with their own listener.
			if (oldSelected == newSelected && reselectedListener != null) {
				reselectedListener.onTabReselected(newSelected);
			}
		}
	};

	public TabMainPageIndicator(Context context) {
		this(context, null);
	}

	public TabMainPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Added with wrap-content width so the tabs can grow wider than the scroll view and be
		// scrolled.
		tabContainer = new b(context, R.attr.vpiTabPageIndicatorStyle);
		addView(tabContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * index is the adapter position the tab stands for and is set by addTab; tabInfo is read by
	 * the click listener.
	 */
	class TabView extends LinearLayout {
		private int index;
		int layoutResId;
		TabIndicatorConfig tabInfo;
		public TabView(Context context) {
			super(context);
		}

		public int getIndex() {
			return index;
		}

		public void inflateLayout(int layoutResId) {
			this.layoutResId = layoutResId;
			LayoutInflater.from(getContext()).inflate(layoutResId, this);
		}
	}

	private void addTab(int index, TabIndicatorConfig tabInfo) {
		
		
		final TabView tabView = new TabView(getContext());
		tabView.index = index;
		int layoutId = tabInfo.layoutId;
		tabView.inflateLayout(layoutId);
		tabView.setTag(tabInfo.tabName);
		tabView.tabInfo=tabInfo;
		tabView.setFocusable(true);
		
		TextView tabTV = (TextView) tabView.findViewById(R.id.tab_tv);
		ImageView tabIV  = (ImageView) tabView.findViewById(R.id.tab_iv);
	    // The text is set from tabKey first and then from titleId when that is non-zero, so the
	    // resource wins: a tabKey of "X" with a non-zero titleId shows the resource string.
	    if(!TextUtils.isEmpty(tabInfo.tabKey) && tabTV != null){
	    	tabTV.setText(tabInfo.tabKey);
	    }
	    if(tabInfo.titleId != 0 && tabTV != null) {
	    	tabTV.setText(tabInfo.titleId);
	    }
	    
		tabView.setOnClickListener(tabClickListener);
		// Under the new UI the context must be a FragmentMainActivity. The icon and text color
		// come from ComponentRegistry, and both views are registered with its SkinInflaterFactory
		// using the src, text and textColor attributes.
		if(AppUtil.isNewUI(this.getContext())){
			SkinInflaterFactory inflaterFactory = ((FragmentMainActivity) this.getContext()).mSkinInflaterFactory;
			List<DynamicSkinAttr> attrs = new ArrayList<DynamicSkinAttr>();
			attrs.add(new DynamicSkinAttr("src", tabInfo.iconId));
			tabIV.setImageDrawable(ComponentRegistry.getInstance().getDrawable(tabInfo.iconId));
			inflaterFactory.addSkinViews(this.getContext(), tabIV, attrs);
			attrs = new ArrayList<DynamicSkinAttr>();
			attrs.add(new DynamicSkinAttr("text", tabInfo.titleId));
			attrs.add(new DynamicSkinAttr("textColor", tabInfo.textColorId));
			if(tabTV!= null){
				tabTV.setTextColor(ComponentRegistry.getInstance().getColor(tabInfo.textColorId));
			}else{
				Log.v("TAG","tv ======== null");
			}
			inflaterFactory.addSkinViews(this.getContext(), tabTV, attrs);
		}
		// Fill size with weight 1, so the tabs split the container's width equally.
		tabContainer.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
	}

	/**
	 * Rebuilds all tabs from the pager's adapter. An adapter that is not an ItemProvider yields no
	 * tabs, and positions whose item is null are skipped, so tab indexes may have gaps while still
	 * naming adapter positions. selectedIndex is clamped to the last position: with 4 pages and a
	 * stored 6, it becomes 3.
	 */
	@Override
	public void a() {
		tabContainer.removeAllViews();

		PagerAdapter adapter = viewPager.getAdapter();
		ItemProvider pageListItemProvider = (adapter instanceof ItemProvider) ? (ItemProvider) adapter
				: null;
		TabIndicatorConfig tabInfos = null;
		int adapterCount = adapter.getCount();
		for (int i = 0; i < adapterCount; i++) {
			tabInfos = pageListItemProvider != null ? pageListItemProvider.getItem2(i) : null;
			if(tabInfos != null) {
				addTab(i, tabInfos);
			}
		}
		
		if (selectedIndex >= adapterCount) {
			selectedIndex = adapterCount - 1;
		}
		setCurrentItem(selectedIndex);

		requestLayout();
	}

	/**
	 * Reposts a centering scroll that a detach removed, since scrollRunnable stays set until it
	 * runs.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
	}
	/**
	 * fillViewport is on only for an exact width. With more than two tabs and an exact or at-most
	 * width, tabWidth is 40% of that width; with exactly two it is half, and otherwise it is -1.
	 * At 1080 px, four tabs give 432 and two give 540.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final boolean lockedExpanded = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);
		final int childCount = tabContainer.getChildCount();
		if (childCount > 1
				&& (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY || View.MeasureSpec
						.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				tabWidth = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				tabWidth = View.MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			tabWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrollable) size.
			setCurrentItem(selectedIndex);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}	
	
	@Override	
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	/**
	 * Requires a bound pager; stores the position so later rebuilds and re-measures select it
	 * again.
	 */
	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		selectedIndex = item;
		viewPager.setCurrentItem(item);

		final int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabContainer.getChildAt(i);
			// Tabs are matched by their stored index rather than their child position, because a()
			// may skip positions; the child position i is what scrollToTab needs.
			final boolean isSelected = (((TabView) child).getIndex() == item);
			child.setSelected(isSelected);
			if (isSelected) {
				scrollToTab(i);
			}
		}
	}

	private static final CharSequence EMPTY_TITLE = "";
	/**
	 * Only the latest request survives, because any earlier runnable is removed first. Posting
	 * lets layout finish before the tab's position is read, and scrollX centers the tab: a tab at
	 * left 600 and 200 wide, in a strip 1000 wide, gives 600 - (1000 - 200) / 2 = 200.
	 */
	private void scrollToTab(int item) {
		final View tabView = tabContainer.getChildAt(item);
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
		
		post(scrollRunnable = new Runnable() {
			@Override
			public void run() {
				final int scrollX = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollX, 0);
				scrollRunnable = null;
			}
		});
	}

	/**
	 * Binds the pager and then selects the given position.
	 */
	@Override
	public void b(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * Set a listener that will be invoked whenever a tab is selected. This
	 * offers an alternative to the popular action of adding a
	 * {@link ViewPager.OnPageChangeListener} to receive tab selection events through the
	 * {@link ViewPager.OnPageChangeListener#onPageSelected(int)} method. The
	 * <code>OnPageChangeListener</code> may be overridden for other purposes,
	 * using the modern idiom <code>new OnPageChangeListener() { ... }</code>.
	 * <p/>
	 * <p/>
	 * This is intended primarily for
	 * {@link OnTabReselectedListener#onTabReselected(int)} for applications
	 * wishing to respond to a "retapping" of the currently visible tab.
	 *
	 * @param listener
	 *            A listener to receive tab reselection events
	 * @see OnTabReselectedListener
	 */
	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		reselectedListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing. Before a different pager is bound, the old
		// one's listener is cleared, and a pager without an adapter is refused.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		// Assigned before a() because the rebuild reads the adapter through viewPager.
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		a();
	}

	/**
	 * tabKey is the title passed through EmojiResolver, or empty when there is no title. The four
	 * web types choose a preset by title (web2, web3, web4, web5 or web9, otherwise the generic
	 * web preset) and take the title as tabName. Only WEB_PAGE and WEB_APP also copy subtitle,
	 * type, hint and selectable, so other web tabs keep the config's existing selectable value.
	 */
	public void applyTabConfig(TabInfo tabInfo,TabIndicatorConfig conf2) {
		String tabName = tabInfo.name;
		conf2.tabKey = TextUtils.isEmpty(tabInfo.title) ? "" : EmojiResolver.resolve(getContext(), tabInfo.title);
		if(TabConstants.TYPE_WEB_PAGE.equals(tabInfo.type)|| TabConstants.TYPE_WEB_APP.equals(tabInfo.type)||TabConstants.TYPE_WEB_LINK.equals(tabInfo.type)|| TabConstants.TYPE_WEB_URL.equals(tabInfo.type)){
			if("web2".equals(tabInfo.title)) {
				conf2.applyWeb2Tab();
			}else if ("web3".equals(tabInfo.title)) {
				conf2.applyWeb3Tab();
			}else if ("web4".equals(tabInfo.title)) {
				conf2.applyWeb4Tab();
			}else if ("web5".equals(tabInfo.title)) {
				conf2.applyWeb5Tab();
			}else if ("web9".equals(tabInfo.title)) {
				conf2.applyWeb9Tab();
			}else {
				conf2.applyWebTab();
			}
			conf2.tabName = tabInfo.title;

			if(TabConstants.TYPE_WEB_PAGE.equals(tabInfo.type)|| TabConstants.TYPE_WEB_APP.equals(tabInfo.type)) {
				conf2.tabSubtitle = tabInfo.subtitle;
				conf2.tabType = tabInfo.type;
				conf2.tabHint = tabInfo.hint;
				conf2.selectable = tabInfo.selectable;
			}
		}else{
			// Other types are keyed by name: TAB_MY shares the me preset, TAB_HOME shares the web2
			// preset, and an unknown name leaves the presets untouched.
			conf2.tabName = tabInfo.name;
			if (TabConstants.TAB_ORGANIZATION.equals(tabName)) {
				conf2.applyOrganizationTab();
			} else if (TabConstants.TAB_MESSAGE.equals(tabName)) {
				conf2.applyMessageTab();
			} else if (TabConstants.TAB_APP_STORE.equals(tabName)) {
				conf2.applyAppStoreTab();
			} else if (TabConstants.TAB_ME.equals(tabName)) {
				conf2.applyMeTab();
			}else if (TabConstants.TAB_CONF.equals(tabName)) {
				conf2.applyConfTab();
			}else if (TabConstants.TAB_TRIP.equals(tabName)) {
				conf2.applyTripTab();
			}else if (TabConstants.TAB_SERVICE.equals(tabName)) {
				conf2.applyServiceTab();
			}else if (TabConstants.TAB_MY.equals(tabName)) {
				conf2.applyMeTab();
			}else if (TabConstants.TAB_LOCAL_WEB2.equals(tabName)) {
				conf2.applyLocalWeb2Tab();
			}else if (TabConstants.TAB_SHOPPING.equals(tabName)) {
				conf2.applyShoppingTab();
			}else if (TabConstants.TAB_LOCAL_WEB.equals(tabName)) {
				conf2.applyLocalWebTab();
			}else if (TabConstants.TAB_INDIVIDUATION1.equals(tabName)) {
				conf2.applyIndividuation1Tab();
			}else if (TabConstants.TAB_LOCAL_WEB3.equals(tabName)) {
				conf2.applyLocalWeb3Tab();
			}else if (TabConstants.TAB_CONF_MNG.equals(tabName)) {
				conf2.applyConfMngTab();
			}else if (TabConstants.TAB_HOME.equals(tabName)) {
				conf2.applyWeb2Tab();
			}else if (TabConstants.TAB_CONFERENCE.equals(tabName)) {
				conf2.applyConferenceTab();
			}else if (TabConstants.TAB_INDIVIDUATION2.equals(tabName)) {
				conf2.applyIndividuation2Tab();
			}else if (TabConstants.TAB_INDIVIDUATION3.equals(tabName)) {
				conf2.applyIndividuation3Tab();
			}else if (TabConstants.TAB_INDIVIDUATION4.equals(tabName)) {
				conf2.applyIndividuation4Tab();
			}else if (TabConstants.TAB_ACTIVITY.equals(tabName)) {
				conf2.applyActivityTab();
			}else if (TabConstants.TAB_USER_CENTER.equals(tabName)) {
				conf2.applyUserCenterTab();
			}else if (TabConstants.TAB_FIND.equals(tabName)) {
				conf2.applyFindTab();
			}
		}
	}
}
