/*
 * Sends a lucky or special packet in a group chat, with the two kinds as pages of a tabbed
 * ViewPager. Each view receives the group id from the "data" extra. The member count is first
 * shown from the locally held group object. MemberCountTask then queries the server for members
 * and rewrites the count in both views. A successful member-selection result is forwarded to the
 * special view, and the title's right button opens help through LuckyPacketManager.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.ViewPageAdapter;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 发红包/转账-群聊
 */
public class LuckyPacketGroupActivity extends BaseActivity {

    private TitleView titleView;

    private ViewPager viewPager;
    GroupPagerAdapter pagerAdapter;

    List<View> pages;

    LuckyPacketView luckyView;//拼手气红包/转账
    SpecialPacketView specialView;//专属红包/转账

    /**
     * Resolved from application resources when the activity is constructed; getPageTitle indexes
     * this array by position, so its order must match the order pages are added in initViews.
     */
    private String[] tabTitles = new String[]{MyApplication.getInstance().getResources().getString(R.string.luckypacket_lucky),
            MyApplication.getInstance().getResources().getString(R.string.luckypacket_special)
    };

    private ExtendedGroupInfo group;
    private String groupId = "";
    LuckyPacketManager packetHelper;

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);
        titleView.setRightImgVisible(false);

        pages = new ArrayList<>();
        luckyView = new LuckyPacketView(this);
        luckyView.data = this.getIntent().getStringExtra("data");
        pages.add(luckyView);
        specialView = new SpecialPacketView(this);
        specialView.data = this.getIntent().getStringExtra("data");
        pages.add(specialView);

        pagerAdapter = new GroupPagerAdapter(pages);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // With two pages, a limit of 2 keeps both views alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setValues() {
        groupId = LuckyPacketGroupActivity.this.getIntent().getStringExtra("data");
        group = ImData.getInstance().getGroup(groupId);
        // Shown at once from the locally held group, before the server query returns.
        String memberCount = group.getCount() + "";
        luckyView.setMemberCount(memberCount);
        specialView.setMemberCount(memberCount);

        // The task refreshes the group on a background thread, then rewrites both counts on the
        // main thread.
        new MemberCountTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_SELECT_MEMBER results with RESULT_OK reach the special view; cancelled or
        // other results are ignored.
        if (requestCode == LuckyPacketManager.REQUEST_SELECT_MEMBER && resultCode == RESULT_OK) {
            specialView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            packetHelper.openHelp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = false;
        setContentView(R.layout.app_luckypacket_send_group);
        // onClick uses packetHelper for help, so it is created right after the layout, before any
        // click can arrive.
        packetHelper = new LuckyPacketManager(this);
        initViews();
        setValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        luckyView.release();
    }

    class MemberCountTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // A failed query is only logged; onPostExecute still shows the count the group
                // currently holds.
                GroupManager.chatroom_members_query2(group);
            } catch (Exception e) {
                Log.error(e);
            }
            return "";
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            String memberCount = group.getCount() + "";
            luckyView.setMemberCount(memberCount);
            specialView.setMemberCount(memberCount);
        }
    }

    class GroupPagerAdapter extends ViewPageAdapter {

        public GroupPagerAdapter(List<View> pages) {
            super(pages);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the lucky page and position 1 is the special page, matching the pages
            // list.
            return tabTitles[position];
        }
    }
}
