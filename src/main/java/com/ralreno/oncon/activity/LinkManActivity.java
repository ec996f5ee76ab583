package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.FriendController;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人: the user's friend list (FriendController's linkman friends), sorted by index letter,
 * remark (or mobile) over mobile. A tap opens the person's page.
 */
public class LinkManActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    TitleView titleView;
    ListView linkmanListView;
    FriendController friendController;
    LinkManAdapter adapter;
    private List<LinkManFriend> friends = new ArrayList<LinkManFriend>();

    /**
     * Any change to the list (a sync, or a friend added, deleted or renamed on a person's page)
     * shows the list again; a change reloads it from the local store.
     */
    FriendController.FriendListener friendListener = new FriendController.FriendListener() {
        @Override
        public void onFriendsLoaded(List<LinkManFriend> list) {
            hideProgressDialog();
            if (list == null) {
                return;
            }
            List<LinkManFriend> sorted = new ArrayList<LinkManFriend>(list);
            friendController.sortFriends(sorted);
            friends = sorted;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFriendAdded(LinkManFriend friend) {
            friendController.loadFriends(false);
        }

        @Override
        public void onFriendDeleted(LinkManFriend friend) {
            friendController.loadFriends(false);
        }

        @Override
        public void onRemarkChanged(LinkManFriend friend) {
            friendController.loadFriends(false);
        }
    };

    public void initContentView() {
        setContentView(R.layout.activity_linkman);
    }

    public void initController() {
        friendController = new FriendController(this);
    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.linkman_title);
        titleView.setTitle(getString(R.string.top_contact));
        linkmanListView = (ListView) findViewById(R.id.linkman_LV);
        linkmanListView.setEmptyView(findViewById(R.id.linkman_empty));
        adapter = new LinkManAdapter();
        linkmanListView.setAdapter(adapter);
    }

    public void setListeners() {
        linkmanListView.setOnItemClickListener(this);
        // Paired with removeListener in onDestroy.
        FriendController.addListener(friendListener);
    }

    public void setValues() {
        showProgressDialog(R.string.wait, true);
        friendController.loadFriends(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactHelper.openContactDetail(this, friends.get(position).mobile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FriendController.removeListener(friendListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initController();
        initContentView();
        initViews();
        setListeners();
        setValues();
    }

    /** One row per friend: the remark, or the colleague's name, or the mobile, over the mobile. */
    class LinkManAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int pad = (int) (14 * getResources().getDisplayMetrics().density);
                row = new LinearLayout(LinkManActivity.this);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                row.addView(new TextView(LinkManActivity.this));
                row.addView(new TextView(LinkManActivity.this));
            }
            LinkManFriend friend = friends.get(position);
            MemberData member = TextUtils.isEmpty(friend.remark) ? ContactHelper.getMemberByMobile(friend.mobile) : null;
            ((TextView) row.getChildAt(0)).setText(!TextUtils.isEmpty(friend.remark) ? friend.remark
                    : member != null ? member.name : friend.mobile);
            ((TextView) row.getChildAt(1)).setText(friend.mobile);
            return row;
        }
    }
}
