/*
 * Shows the user's own packet records: a header with avatar, display name and bound account, and
 * two pull-to-refresh tabs for received and sent packets. In onCreate, initViews builds the pages,
 * then setValues creates LuckyPacketManager and UserInfoLoader and fills the header.
 * refreshAccountInfo uses packetHelper, so it must run after setValues. The activity is a
 * PacketListener registered under "LISTENER_LUCKYPACKET" until onDestroy. Loaded pages go to the
 * tab matching their type, and account or bind-state changes switch between the info area and the
 * bind prompt.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.MobileUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.adapter.ViewPageAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadRoundImageView;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.PacketItem;
import unnamed.PacketPage;
import unnamed.UserInfoLoader;

/**
 * 个人的页面
 */
public class MyPacketActivity extends BaseActivity implements PacketListener {

    private TitleView titleView;
    private HeadRoundImageView headImage;
    private TextView nameText;

    private View infoLayout;//信息区域
    private TextView accountText;
    private View bindLayout;//没有绑定的提示
    private TextView bindButton;

    private ViewPager viewPager;
    PacketPagerAdapter pagerAdapter;

    List<View> pages;
    MyReceivedPacketView receivedView;
    MySendPacketView sendView;

    ArrayList<PacketItem> packets = new ArrayList<>();
    /**
     * Index order matches the order the received and sent views are added to pages.
     */
    private String[] tabTitles = new String[]{MyApplication.getInstance().getResources().getString(R.string.luckypacket_my_received),
            MyApplication.getInstance().getResources().getString(R.string.luckypacket_my_send)
    };

    LuckyPacketManager packetHelper;
    UserInfoLoader dataHelper;

    /**
     * Same layout switch as onAccountChanged and onBindStateChanged, except that an unbound
     * account also calls verifyAccountAuth with null; a null or empty account counts as unbound.
     */
    private void refreshAccountInfo() {
        String accountName = MyApplication.getInstance().settings.getAccount();

        if (TextUtils.isEmpty(accountName)) {//未绑定账号，显示提示绑定
            infoLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);

            packetHelper.verifyAccountAuth(null);
        } else {//已经绑定了账号，显示基本信息
            accountText.setText(accountName);
            infoLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
        }
    }


    private void initViews() {
        infoLayout = findViewById(R.id.info_layout);
        bindLayout = findViewById(R.id.bind_layout);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);
        titleView.setTitle(getResources().getString(R.string.transfer_detail_title));
        titleView.setRightImgVisible(false);
        nameText = (TextView) findViewById(R.id.name);
        headImage = (HeadRoundImageView) findViewById(R.id.head);
        accountText = (TextView) findViewById(R.id.account);

        bindButton = (TextView) findViewById(R.id.bind);

        pages = new ArrayList<>();
        receivedView = new MyReceivedPacketView(this);
        pages.add(receivedView);
        sendView = new MySendPacketView(this);
        pages.add(sendView);

        pagerAdapter = new PacketPagerAdapter(pages);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps both tab views alive whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // 切换到还没有数据的页时开始加载
                if (position == 0) {
                    if (!receivedView.listView.isRefreshing()) {
                        PacketPage page = receivedView.packetData;
                        if (page == null
                                || page.items.size() == 0) {
                            receivedView.listView
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                } else {
                    if (!sendView.listView.isRefreshing()) {
                        PacketPage page = sendView.packetData;
                        if (page == null
                                || page.items.size() == 0) {
                            sendView.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // packetHelper is created in setValues after this listener is set, but onCreate
                // finishes before any click arrives.
                packetHelper.bindLuckyPacket();
            }
        });
    }

    private void setValues() {
        packetHelper = new LuckyPacketManager(this);
        dataHelper = new UserInfoLoader(AccountManager.getInstance().getSession());

        // Only the received tab, which shows first, is put into PULL_FROM_START here; the sent tab
        // gets that mode when it is selected while empty.
        receivedView.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        headImage.setMobile(AccountManager.getInstance().getMobile());
        // The lookup uses the normalized mobile, while the avatar gets the raw one; element 0 of
        // the result is the display name.
        String[] carryInfo = dataHelper.queryByMobile(MobileUtil.normalizeMobile(AccountManager.getInstance().getMobile()));
        // A null or empty name leaves the name text as the layout set it.
        if (carryInfo[0] != null && !"".equals(carryInfo[0])) {
            nameText.setText(carryInfo[0]);
        }
    }

    @Override
    public void onPacketsLoaded(String type, PacketPage page) {
        // Any type other than RECEIVED_TYPE, null included, goes to the sent view.
        if (MyPacketView.RECEIVED_TYPE.equals(type)) {
            receivedView.onPacketsLoaded(type, page);
        } else {
            sendView.onPacketsLoaded(type, page);
        }
    }

    @Override
    public void onAccountChanged() {
        String accountName = MyApplication.getInstance().settings.getAccount();

        if (TextUtils.isEmpty(accountName)) {//未绑定账号，显示提示绑定
            infoLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        } else {//已经绑定了账号，显示基本信息
            accountText.setText(accountName);
            infoLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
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
        setContentView(R.layout.app_luckypacket_my);
        initViews();
        setValues();
        refreshAccountInfo();

        // Registered after the views exist, since every callback writes to them.
        MyApplication.getInstance().addListener("LISTENER_LUCKYPACKET", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate under the same key.
        MyApplication.getInstance().removeListener("LISTENER_LUCKYPACKET", this);
    }

    @Override
    public void onBindStateChanged() {
        String accountName = MyApplication.getInstance().settings.getAccount();

        if (TextUtils.isEmpty(accountName)) {//未绑定账号，显示提示绑定
            infoLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        } else {//已经绑定了账号，显示基本信息
            accountText.setText(accountName);
            infoLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
        }
    }

    class PacketPagerAdapter extends ViewPageAdapter {

        public PacketPagerAdapter(List<View> pages) {
            super(pages);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
