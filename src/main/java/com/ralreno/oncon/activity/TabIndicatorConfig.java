/*
 * Holds the settings for one bottom-tab indicator: its key, layout, icon, title, text color, click
 * listener, whether it can be selected, and some free-text labels. Each apply method sets the
 * layout, icon and title resource ids for one kind of tab, and the remaining fields are set
 * directly. Several kinds share a layout, an icon or a title string, so two tabs may look alike. A
 * few methods just call another kind's apply method.
 */
package com.ralreno.oncon.activity;

import android.view.View;

import com.ralreno.oncon.R;

public class TabIndicatorConfig {
	public String tabKey;
	public int layoutId;
	public View.OnClickListener clickListener;
	public int iconId;
	public int titleId;
	/**
	 * Starts with the shared indicator text color; no apply method changes it, so callers must set
	 * it themselves for a different color.
	 */
	public int textColorId = R.color.tab_main_indicator_text_color;
	/**
	 * New configs can be selected until a caller sets this to false.
	 */
	public boolean selectable = true;

	public String tabName;
	public String tabGroup;
	public String tabSubtitle;
	public String tabHint;
	public String tabType;

	/**
	 * Each apply method writes only layoutId, iconId and titleId. Every other field keeps its
	 * value, and calling a second apply method overwrites the first one's three values.
	 */
	public void applyOrganizationTab() {
		layoutId = R.layout.tab_main_indicator1;
		iconId = R.drawable.home_radio_button_tab1;
		titleId = R.string.tab_organization;
	}

	public void applyMessageTab() {
		layoutId = R.layout.tab_main_indicator2;
		iconId = R.drawable.home_radio_button_tab2;
		titleId = R.string.message;
	}

	public void applyAppStoreTab() {
		layoutId = R.layout.tab_main_indicator3;
		iconId = R.drawable.home_radio_button_tab3;
		titleId = R.string.appstore;
	}

	public void applyMeTab() {
		layoutId = R.layout.tab_main_indicator4;
		iconId = R.drawable.home_radio_button_tab4;
		titleId = R.string.me;
	}

	public void applyWebTab() {
		layoutId = R.layout.tab_main_indicator5;
		iconId = R.drawable.home_radio_button_tab5;
		titleId = R.string.web;
	}

	public void applyServiceTab() {
		layoutId = R.layout.tab_main_indicator6;
		iconId = R.drawable.home_radio_button_tab6;
		titleId = R.string.service;
	}

	public void applyConfTab() {
		layoutId = R.layout.tab_main_indicator7;
		iconId = R.drawable.home_radio_button_tab7;
		titleId = R.string.conf;
	}

	public void applyShoppingTab() {
		// Uses the same individuation layout as the four individuation tabs and the video channel
		// tab, so it differs from them only in icon and title.
		layoutId = R.layout.tab_main_indicator_individuation;
		iconId = R.drawable.home_radio_button_chanyeshangcheng;
		titleId = R.string.tab_chanyeshangcheng;
	}

	public void applyConfMngTab() {
		layoutId = R.layout.tab_main_indicator_confmng;
		// Uses the tab3 icon, the same one the app store tab uses, with its own layout and title.
		iconId = R.drawable.home_radio_button_tab3;
		titleId = R.string.confmng;
	}

	public void applyHomeTab() {
		layoutId = R.layout.tab_main_indicator_home;
		iconId = R.drawable.home_radio_button_home;
		titleId = R.string.home;
	}

	public void applyIndividuation1Tab() {
		layoutId = R.layout.tab_main_indicator_individuation;
		iconId = R.drawable.home_radio_button_individuation1;
		titleId = R.string.individuation1;
	}

	public void applyIndividuation2Tab() {
		layoutId = R.layout.tab_main_indicator_individuation;
		iconId = R.drawable.home_radio_button_individuation2;
		titleId = R.string.individuation2;
	}

	public void applyIndividuation3Tab() {
		layoutId = R.layout.tab_main_indicator_individuation;
		iconId = R.drawable.home_radio_button_individuation3;
		titleId = R.string.individuation3;
	}

	public void applyIndividuation4Tab() {
		layoutId = R.layout.tab_main_indicator_individuation;
		iconId = R.drawable.home_radio_button_individuation4;
		titleId = R.string.individuation4;
	}

	public void applyTripTab() {
		layoutId = R.layout.tab_main_indicator_lyg_trip;
		iconId = R.drawable.home_radio_button_lyg_trip;
		titleId = R.string.trip;
	}

	public void applyVideoChannelTab() {
		layoutId = R.layout.tab_main_indicator_individuation;
		iconId = R.drawable.home_radio_button_mylvideochannel;
		titleId = R.string.tab_mylvideochannel;
	}

	public void applyActivityTab() {
		layoutId = R.layout.tab_main_indicator_myyule_activity;
		iconId = R.drawable.home_radio_button_tabactivity;
		titleId = R.string.myyule_activity;
	}

	public void applyFindTab() {
		layoutId = R.layout.tab_main_indicator_myyule_find;
		iconId = R.drawable.home_radio_button_tabfind;
		titleId = R.string.tab_myyule_title;
	}

	public void applyIssueTab() {
		layoutId = R.layout.tab_main_indicator_myyule_issue;
		iconId = R.drawable.home_radio_button_tabissue;
		titleId = R.string.myyule_issue;
	}

	public void applyPublishTab() {
		layoutId = R.layout.tab_main_indicator_myyule_publish;
		iconId = R.drawable.home_radio_button_tabpublish;
		// Takes the web5 title string, so it shows the same text as the web5 tab.
		titleId = R.string.web5;
	}

	public void applyUserCenterTab() {
		// Has its own layout, but shares the tab4 icon with the me tab and the web title with the
		// web tab.
		layoutId = R.layout.tab_main_indicator_myyule_user_center;
		iconId = R.drawable.home_radio_button_tab4;
		titleId = R.string.web;
	}

	public void applyWeb2Tab() {
		layoutId = R.layout.tab_main_indicator_web2;
		iconId = R.drawable.home_radio_button_tab_web2;
		titleId = R.string.web2;
	}

	public void applyWeb3Tab() {
		layoutId = R.layout.tab_main_indicator_web3;
		iconId = R.drawable.home_radio_button_tab_web3;
		titleId = R.string.web3;
	}

	public void applyWeb4Tab() {
		layoutId = R.layout.tab_main_indicator_web4;
		iconId = R.drawable.home_radio_button_tab_web4;
		titleId = R.string.web4;
	}

	public void applyWeb5Tab() {
		layoutId = R.layout.tab_main_indicator_web5;
		iconId = R.drawable.home_radio_button_tab_web5;
		titleId = R.string.web5;
	}

	/**
	 * No web6 to web8 variants are defined, so the web9 resources follow straight after web5.
	 */
	public void applyWeb9Tab() {
		layoutId = R.layout.tab_main_indicator_web9;
		iconId = R.drawable.home_radio_button_tab_web9;
		titleId = R.string.web9;
	}

	/**
	 * Local web tabs look like the matching web tabs, and the conference tab like the conf tab.
	 */
	public void applyLocalWebTab() {
		applyWebTab();
	}

	/**
	 * Like the other aliases, this only forwards to the matching method, so any change to
	 * applyWeb2Tab also changes this tab.
	 */
	public void applyLocalWeb2Tab() {
		applyWeb2Tab();
	}

	public void applyLocalWeb3Tab() {
		applyWeb3Tab();
	}

	/**
	 * Forwards to applyConfTab, so this tab gets the tab7 layout and icon and the conf title.
	 */
	public void applyConferenceTab() {
		applyConfTab();
	}
}
