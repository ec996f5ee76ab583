package com.ralreno.oncon.app.contactchoose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The phone-book list of the contact chooser; PhoneContactAdapter fills its rows. */
public class PerContactListView extends ListView {

	public PerContactListView(Context context) {
		super(context);
	}

	public PerContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
