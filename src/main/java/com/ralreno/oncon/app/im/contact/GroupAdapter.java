/*
 * Shows the user's groups as rows with a member head image, a width-capped name, a type badge
 * chosen by roomtype and, when checkable is set, a checkbox. Selection is kept as group ids in
 * checkedGroupIds rather than as positions. Checkbox changes update that list and call
 * checkedListener only when an id is really added or removed. getView also looks up each group in
 * ImData, and when one is missing it asks the hosting IMGroupListActivity to reload the list
 * instead of binding the row.
 */
package com.ralreno.oncon.app.im.contact;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

	/**
	 * When false, getView hides every checkbox; it is read on each bind, so changing it needs a
	 * notifyDataSetChanged to take effect.
	 */
	public boolean checkable = false;
	public ArrayList<String> checkedGroupIds = new ArrayList<String>();

	public ArrayList<SIXmppGroupInfo> groups;
	public Context context;
	/**
	 * Computed once when the class loads, so later changes to screenWidth are not picked up; for
	 * example, a 1080px screen with dp160 equal to 480px caps names at 600px.
	 */
	private static int maxNameWidth = BaseActivity.screenWidth
			- MyApplication.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.dp160);

	public GroupAdapter(Context context, ArrayList<SIXmppGroupInfo> users) {
		this.context = context;
		this.groups = users;
	}
	
	/**
	 * A non-small icon gets a 24dp by 12dp box and a small one gets a 13.5dp square; the layout
	 * params are changed in place on the existing object.
	 */
	private void setIconImage(ImageView img, int iconId, boolean isSmall) {
		if(!isSmall){
			Resources res = context.getResources();
			int iconWidth = res.getDimensionPixelSize(R.dimen.dp12);
			int iconHeight = res.getDimensionPixelSize(R.dimen.dp24);

			ViewGroup.LayoutParams params = img.getLayoutParams();

			params.width = iconHeight;
			params.height = iconWidth;
		} else {
			Resources res = context.getResources();
			int iconWidthHeight = res.getDimensionPixelSize(R.dimen.dp13p5);

			ViewGroup.LayoutParams params = img.getLayoutParams();

			params.width = iconWidthHeight;
			params.height = iconWidthHeight;
		}
		img.setImageResource(iconId);
	}

	public ArrayList<SIXmppGroupInfo> getGroups() {
		return groups;
	}

	/**
	 * The contains check keeps ids unique. When the rows rebind, the ids are already present, so
	 * the checkbox listeners add nothing and checkedListener is not told about these additions.
	 */
	public void selectAll() {
		for (SIXmppGroupInfo group : groups) {
			if (!checkedGroupIds.contains(group.groupid))
				checkedGroupIds.add(group.groupid);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (groups == null) {
			return 0;
		} else {
			return groups.size();
		}
	}

	/**
	 * Does not call notifyDataSetChanged, and checkedGroupIds keeps ids from the old list.
	 */
	public void setGroups(ArrayList<SIXmppGroupInfo> groups) {
		this.groups = groups;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null guard, but it is reached only when getCount reported
		// rows.
		return groups.get(position);
	}

	/**
	 * Called with the row position and its new state only when checkedGroupIds actually changed.
	 */
	public interface OnItemCheckedListener {
		void onItemChecked(int position, boolean checked);
	}

	public OnItemCheckedListener checkedListener;

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.activity_group_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.org_name);
			holder.nameView.setMaxWidth(maxNameWidth);
			holder.headView = (HeadImageView) view.findViewById(R.id.header);
			holder.typeIconView = (ImageView) view.findViewById(R.id.circle_type_iv);
			holder.typeTextView = (TextView) view.findViewById(R.id.im_thread_listitem_grouptype);
			holder.checkBox = (CheckBox) view.findViewById(R.id.check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// If the group is gone from ImData, the row is returned unbound after the activity
		// reloads. With any other context the cast fails, the error is logged and the row binds
		// normally.
		SIXmppGroupInfo groupInfo = groups.get(position);
		// The group is no longer known locally: reload the list instead
		if (ImData.getInstance().getGroup(groupInfo.groupid) == null) {
			try {
				((IMGroupListActivity) context).setValues();
				return view;
			} catch (Exception e) {
				Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
			}
		}
		holder.nameView.setText(groupInfo.name);
		holder.headView.setGroup(groupInfo.groupid,
				groupInfo.getMembers4Head());

		// The text badge starts hidden and only roomType_1 and roomType_2 show it, each with its
		// own colour, background and label; the icon view ends up hidden in every branch.
		holder.typeTextView.setVisibility(View.GONE);
		if (SIXmppGroupInfo.roomType_1.equals(groupInfo.roomtype)) {
			holder.typeIconView.setVisibility(View.GONE);
			holder.typeTextView.setVisibility(View.VISIBLE);
			holder.typeTextView
					.setTextColor(context.getResources().getColor(
							R.color.app_im_thread_listitem_grouptype_textcolor_2));
			holder.typeTextView
					.setBackgroundResource(R.drawable.bg_app_im_thread_listitem_grouptype_2);
			holder.typeTextView.setText(R.string.app_im_thread_listitem_grouptype_2);
		} else if (SIXmppGroupInfo.roomType_2.equals(groupInfo.roomtype)) {
			holder.typeIconView.setVisibility(View.GONE);
			holder.typeTextView.setVisibility(View.VISIBLE);
			holder.typeTextView
					.setTextColor(context.getResources().getColor(
							R.color.app_im_thread_listitem_grouptype_textcolor_1));
			holder.typeTextView
					.setBackgroundResource(R.drawable.bg_app_im_thread_listitem_grouptype_1);
			holder.typeTextView.setText(R.string.app_im_thread_listitem_grouptype_1);
		} else if (SIXmppGroupInfo.roomType_3.equals(groupInfo.roomtype)) {
			holder.typeIconView.setVisibility(View.GONE);
		} else {
			holder.typeIconView.setVisibility(View.GONE);
		}

		if (checkable) {
			holder.checkBox.setVisibility(View.VISIBLE);

			// The group id and position travel on the checkbox's tags, so the listener reads the
			// values of the row currently bound to this recycled view.
			holder.checkBox.setTag(R.id.group_info_id, groupInfo.groupid);
			holder.checkBox.setTag(R.id.position, position);

			// setChecked runs before the new listener is attached, so the previous row's listener
			// may fire. The tags are already updated and the state matches the list, so it changes
			// nothing.
			if (checkedGroupIds != null)
				holder.checkBox.setChecked(checkedGroupIds
						.contains(groupInfo.groupid));
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					String id = (String) v.getTag(R.id.group_info_id);
					int position = (Integer)v.getTag(R.id.position);
					// Adding only absent ids and removing only present ones keeps the list free of
					// duplicates and stops repeated events from notifying twice.
					if (isChecked) {
						if (!checkedGroupIds.contains(id)) {
							checkedGroupIds.add(id);
							if (checkedListener != null)
								checkedListener.onItemChecked(position,
										isChecked);
						}
					} else {
						if (checkedGroupIds.contains(id)) {
							checkedGroupIds.remove(id);
							if (checkedListener != null)
								checkedListener.onItemChecked(position,
										isChecked);
						}
					}
				}
			});
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CheckBox checkBox;
		TextView nameView;
		HeadImageView headView;
		ImageView typeIconView;
		TextView typeTextView;
	}
}
