/*
 * Builds one row per system message. It parses the message's textContent into key/value extend
 * parameters and picks the row text from the "subtype" key. Each tap opens the detail screen for a
 * result, and each bound holder is recorded under its message id. Rows are inflated once and
 * reused through the ViewHolder stored in the view's tag.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the system-message list (group-join requests and their audit results). A tap opens
 * IMSysMessageDetailActivity for result 1001; the holder of each row is kept by message id in
 * viewHolders, so the list can mark the row's status when the detail screen returns.
 */
public class MessageAdapter extends BaseAdapter {
	private Activity activity;
	private List<SIXmppMessage> messages;
	/**
	 * Entries are added in getView as rows are bound, so the map only holds messages whose rows
	 * have been shown. It is public, so code outside the adapter can reach a row's views by
	 * message id.
	 */
	public HashMap<String, ViewHolder> viewHolders = new HashMap<String, ViewHolder>();

	public MessageAdapter(Activity activity, List<SIXmppMessage> messages) {
		this.activity = activity;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled convertView already carries its holder in the tag set below, so the four text
		// views are looked up only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.app_im_sys_message_item, parent, false);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.im_sys_item_time);
			holder.groupNameView = (TextView) convertView.findViewById(R.id.im_sys_item_group_name);
			holder.msgView = (TextView) convertView.findViewById(R.id.im_sys_item_msg);
			holder.statusView = (TextView) convertView.findViewById(R.id.im_sys_item_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SIXmppMessage message = messages.get(position);
		viewHolders.put(message.id, holder);
		HashMap<String, String> map = MsgTextHelper.parseExtendParams(message.textContent);
		holder.timeView.setText(MessageUtils.formatListTime(message.time));
		holder.groupNameView.setText(map.get("groupName"));
		// The status label is hidden first because the row may be recycled from a message that
		// showed an audit result. Only subtype "1" with operateType "1" or "2" shows it again.
		holder.statusView.setVisibility(View.GONE);
		String subType = map.get("subtype");
		// Subtype "1" uses join_group_msg with joinerName and groupName, "2" uses audit_ok_msg and
		// "3" uses audit_refuse_msg, both with adminName. Any other or missing subtype clears the
		// text, so a recycled row keeps no stale message.
		if ("1".equals(subType)) {
			holder.msgView.setText(activity.getString(R.string.join_group_msg, map.get("joinerName"), map.get("groupName")));
			if ("1".equals(map.get("operateType"))) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.audit_pass);
			} else if ("2".equals(map.get("operateType"))) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.audit_refuse);
			}
		} else if ("2".equals(subType)) {
			holder.msgView.setText(activity.getString(R.string.audit_ok_msg, map.get("adminName")));
		} else if ("3".equals(subType)) {
			holder.msgView.setText(activity.getString(R.string.audit_refuse_msg, map.get("adminName")));
		} else {
			holder.msgView.setText("");
		}
		// The listener is replaced on each bind, so it always captures the message now at this
		// position. 1001 is the request code the activity receives in onActivityResult.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, IMSysMessageDetailActivity.class);
				intent.putExtra("msg", message.textContent);
				intent.putExtra("msgId", message.id);
				activity.startActivityForResult(intent, 1001);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView timeView;
		public TextView groupNameView;
		public TextView msgView;
		public TextView statusView;
	}
}
