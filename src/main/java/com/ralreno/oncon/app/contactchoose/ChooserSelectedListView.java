package com.ralreno.oncon.app.contactchoose;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The bar of the contact chooser that shows who is chosen, in the order chosen, and the OK button
 * with their count. members maps each number to the item it was chosen from; the lists read it to
 * show their checks.
 */
public class ChooserSelectedListView extends LinearLayout {

	private final LinkedHashMap<String, Object> members = new LinkedHashMap<String, Object>();
	private final TextView namesView;
	private final Button okButton;

	public ChooserSelectedListView(Context context) {
		this(context, null);
	}

	public ChooserSelectedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		namesView = new TextView(context);
		namesView.setSingleLine(true);
		namesView.setEllipsize(TextUtils.TruncateAt.START);
		addView(namesView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		okButton = new Button(context);
		addView(okButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		refresh();
	}

	public Button getmOKButton() {
		return okButton;
	}

	public LinkedHashMap<String, Object> getMembers() {
		return members;
	}

	public int getMemberCount() {
		return members.size();
	}

	public ArrayList<String> getMemberNumber() {
		return new ArrayList<String>(members.keySet());
	}

	/** Adds the number once, then redraws the bar and the list it was chosen in (which may be null). */
	public void addMember(String mobile, Object data, BaseAdapter adapter) {
		if (!TextUtils.isEmpty(mobile) && !members.containsKey(mobile)) {
			members.put(mobile, data);
		}
		changed(adapter);
	}

	public void removeMember(String mobile, BaseAdapter adapter) {
		members.remove(mobile);
		changed(adapter);
	}

	private void changed(BaseAdapter adapter) {
		refresh();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void refresh() {
		StringBuilder names = new StringBuilder();
		for (String mobile : members.keySet()) {
			if (names.length() > 0) {
				names.append("、");
			}
			names.append(nameOf(members.get(mobile), mobile));
		}
		namesView.setText(names);
		okButton.setText(getContext().getString(R.string.ok) + "(" + members.size() + ")");
	}

	/** The name an item of the chooser's lists shows, or the number when it has none. */
	static String nameOf(Object item, String mobile) {
		String name = null;
		if (item instanceof MemberData) {
			name = ((MemberData) item).name;
		} else if (item instanceof FriendData) {
			name = ((FriendData) item).contactName;
		} else if (item instanceof PublicAccountData) {
			name = ((PublicAccountData) item).name;
		}
		return TextUtils.isEmpty(name) ? mobile : name;
	}
}
