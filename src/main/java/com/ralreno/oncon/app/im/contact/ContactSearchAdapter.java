/*
 * Binds a mixed list of search results to rows that each show a head image, a name, optional
 * department and position text, and a check mark. The check mark is on when DataCenter holds the
 * row's key, which is a mobile number or, for public accounts, an id. Tapping a row reads its
 * position from the ViewHolder stored as the view's tag and finds the key the same way. It then
 * flips the check image and posts message 3009 or 3010 to the supplied handler. The adapter itself
 * never writes DataCenter, so the handler's owner must keep it in step for later binds to show the
 * right state.
 */
package com.ralreno.oncon.app.im.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Receives every select and deselect message built in clickListener; it is required to be
	 * non-null once a row is clicked.
	 */
	Handler handler;
	/**
	 * Raw list holding objects of several unrelated types; each branch below picks its fields with
	 * instanceof, and types that match no branch get an empty name and key.
	 */
	private List items;

	public ContactSearchAdapter(Context context, List items, Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
	}

	public List getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows and getItem is never
		// reached with a null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	/**
	 * One listener is shared by all rows; it relies on each row's tag being the ViewHolder set in
	 * getView and on holder.position being the last position bound to that view.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			Message message = Message.obtain();
			String mobile = "";

			// Group results open through the activity instead of toggling selection, and only when
			// the context is a ContactMsgCenterActivity2.
			if (items.get(holder.position) instanceof SIXmppGroupInfo
					&& context instanceof ContactMsgCenterActivity2) {
				((ContactMsgCenterActivity2) context)
						.onGroupItemClick((SIXmppGroupInfo) items.get(holder.position));
				return;
			}

			// The key chosen per type matches the one getView tests for the check mark, so a click
			// toggles the same DataCenter entry the row displays.
			if (items.get(holder.position) instanceof MemberData) {
				mobile = ((MemberData) items.get(holder.position)).mobile;
			} else if (items.get(holder.position) instanceof FriendData) {
				mobile = ((FriendData) items.get(holder.position)).mobile;
			} else if (items.get(holder.position) instanceof CurrentData) {
				mobile = ((CurrentData) items.get(holder.position)).mobile;
			} else if (items.get(holder.position) instanceof TopContactData) {
				mobile = ((TopContactData) items.get(holder.position)).contact_mobile;
			} else if (items.get(holder.position) instanceof LinkManFriend) {
				mobile = ((LinkManFriend) items.get(holder.position)).mobile;
			} else if (items.get(holder.position) instanceof PublicAccountData) {
				mobile = ((PublicAccountData) items.get(holder.position)).id;
			}

			// 3009 selects the item, 3010 deselects it
			if (!DataCenter.getInstance().containsKey(mobile)) {
				message.what = 3009;
				holder.chooserView.setImageResource(R.drawable.btn_check_on_new);
				// Select sends the whole item so the receiver has its full data, while deselect
				// sends only the key string; for example, a FriendData with mobile "138..." sends
				// the object on 3009 and the string on 3010.
				message.obj = items.get(holder.position);
			} else {
				message.what = 3010;
				holder.chooserView
						.setImageResource(R.drawable.btn_check_off_new);
				message.obj = mobile;
			}
			handler.sendMessage(message);
		}
	};

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled, so the ViewHolder is created once per inflated view and read back
		// from the tag afterwards.
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.g_search_lv_item, null);
			holder = new ViewHolder();
			holder.chooserView = (ImageView) view
					.findViewById(R.id.addgroup_chooser);
			holder.headView = (HeadImageView) view
					.findViewById(R.id.search_head);
			holder.nameView = (TextView) view
					.findViewById(R.id.search_name);
			holder.positionView = (TextView) view
					.findViewById(R.id.search_position);
			holder.depView = (TextView) view
					.findViewById(R.id.search_dep);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Must be refreshed on every bind, because a recycled view still carries its previous
		// row's position and the click listener uses it to index items.
		holder.position = position;

		// These resets undo state left by a recycled row, such as a hidden check mark from a group
		// row or stale position and department text.
		holder.chooserView.setVisibility(View.VISIBLE);
		holder.positionView.setText("");
		holder.depView.setText("");
		String name = "";
		String mobile = "";

		if (items.get(position) instanceof MemberData) {
			MemberData contact = (MemberData) items.get(position);
			name = contact.name;
			mobile = contact.mobile;

			if (StringUtils.isEmpty(contact.deptname)) {
				holder.depView.setText("");
			} else {
				holder.depView.setText(contact.deptname);
			}
			holder.positionView.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(contact.position)) {
				holder.positionView.setText("");
			} else {
				holder.positionView.setText(contact.position);
			}
			holder.headView.setMobile(mobile);
		} else if (items.get(position) instanceof FriendData) {
			FriendData t = (FriendData) items.get(position);
			name = t.contactName;
			mobile = t.mobile;
			holder.headView.setMobile(mobile);
		} else if (items.get(position) instanceof CurrentData) {
			CurrentData t = (CurrentData) items.get(position);
			// Only P2P and GROUP conversations are filled in; any other chat type leaves the name
			// and key empty and the head image as it was.
			if (t.mType == ChatConversation.ChatType.P2P) {
				name = ContactController.getInstance(context).getDisplayName(
						t.mobile);
				mobile = t.mobile;
				holder.headView.setMobile(mobile);
			} else if (t.mType == ChatConversation.ChatType.GROUP) {
				ExtendedGroupInfo group = ImData.getInstance().getGroup(
						t.mobile);
				if (group != null) {
					name = group.getDisplayName();
				} else {
					name = context.getString(R.string.groupchat);
				}
				// A group missing from ImData still gets a generic name and a default group icon,
				// so the row never shows a blank head.
				if (group != null) {
					holder.headView.setGroup(t.mobile, group.getMembers4Head());
				} else {
					holder.headView.setImageResource(R.drawable.groupren);
				}
				mobile = t.mobile;
			}
		} else if (items.get(position) instanceof LinkManFriend) {
			LinkManFriend t = (LinkManFriend) items.get(position);
			name = t.remark;
			mobile = t.mobile;
			holder.headView.setMobile(mobile);
		} else if (items.get(position) instanceof PublicAccountData) {
			PublicAccountData topContact = (PublicAccountData) items
					.get(position);
			name = topContact.name;
			mobile = topContact.id;
			holder.headView.setMobile("");
		} else if (items.get(position) instanceof SIXmppGroupInfo) {
			SIXmppGroupInfo t = (SIXmppGroupInfo) items.get(position);
			name = t.name;
			holder.headView.setGroup(t.groupid, t.getMembers4Head());
			// Group rows hide the check mark because clicking them opens the group instead of
			// toggling a selection.
			holder.chooserView.setVisibility(View.INVISIBLE);
		}

		// The check mark reflects DataCenter only at bind time, so a change made elsewhere shows
		// up once the list is redrawn.
		if (DataCenter.getInstance().containsKey(mobile)) {
			holder.chooserView.setImageResource(R.drawable.btn_check_on_new);
		} else {
			holder.chooserView.setImageResource(R.drawable.btn_check_off_new);
		}
		holder.nameView.setText(name);

		view.setOnClickListener(clickListener);

		return view;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller has to do so for the new list to appear.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * Caches the row's child views plus the bound position, which the shared click listener
	 * depends on.
	 */
	static class ViewHolder {
		int position;
		TextView nameView;
		ImageView chooserView;
		HeadImageView headView;
		TextView positionView;
		TextView depView;
	}
}
