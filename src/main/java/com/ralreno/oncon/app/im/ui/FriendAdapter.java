package com.ralreno.oncon.app.im.ui;

/**
 * Friend rows that can be checked; IMPerContactListView keeps the listener told of a friend's
 * check change.
 */
public class FriendAdapter {

    public interface OnCheckChangedListener {
        void onCheckChanged(String mobile, boolean checked);
    }
}
