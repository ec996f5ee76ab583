package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ralreno.oncon.adapter.FriendListAdapter;
import com.ralreno.oncon.data.FriendData;

import java.util.List;

import unnamed.ContactDao;

/**
 * List of friends matching a search filter. Rows come from ContactDao, and the adapter must be a
 * FriendListAdapter to show them.
 */
public class IMPerContactListView extends ListView {
    private Context context;
    private FriendListAdapter adapter;
    private List<FriendData> friends;
    private FriendAdapter.OnCheckChangedListener checkChangedListener;

    public IMPerContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    /**
     * 根据过滤条件过滤数据结果
     */
    public void filterFriends(String filter) {
        // Queries on every call. If the current adapter is not a FriendListAdapter, the results are
        // kept in friends but not displayed.
        friends = ContactDao.getInstance(context).searchFriends(filter);
        if (getAdapter() instanceof FriendListAdapter) {
            adapter = (FriendListAdapter)getAdapter();
            adapter.setList(friends);
            adapter.notifyDataSetChanged();
        }
        invalidate();
    }

    public void onFilterChanged(String filter){}

    public FriendAdapter.OnCheckChangedListener getmOnCheckChangedListener() {
        return checkChangedListener;
    }

    public void setmOnCheckChangedListener(FriendAdapter.OnCheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

}
