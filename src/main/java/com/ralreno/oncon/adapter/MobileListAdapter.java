/*
 * Lists a person's numbers, building a new row on every getView call. setShowAction switches Call
 * and Chat texts on or off for all rows and calls notifyDataSetChanged, so the list redraws with
 * the new setting. Each row's content description is the person's name given to the constructor.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.ContactHelper;

import java.util.List;

/**
 * The numbers of a person, one row each. With actions shown, a row offers a phone call and a chat
 * to that number.
 */
public class MobileListAdapter extends EntryListAdapter<String> {

    private final String name;
    private boolean showAction;

    public MobileListAdapter(Context context, List<String> mobiles, String name) {
        super(context, mobiles);
        this.name = name;
    }

    public void setShowAction(boolean showAction) {
        this.showAction = showAction;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the two click listeners below capture this row's own number.
        final String mobile = list.get(position);
        int pad = dp(14);
        // convertView is never reused; the row is built again each time, so the number of children
        // always matches the current showAction.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView numberView = new TextView(context);
        numberView.setPadding(pad, pad, pad, pad);
        numberView.setText(mobile);
        // Zero width with weight 1 gives the number all the space the action texts leave, pushing
        // them to the right edge.
        row.addView(numberView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (showAction) {
            TextView callView = new TextView(context);
            callView.setPadding(pad, pad, pad, pad);
            callView.setText(R.string.gsm_call);
            callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the
                    // user still places the call.
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
                }
            });
            row.addView(callView);
            TextView chatView = new TextView(context);
            chatView.setPadding(pad, pad, pad, pad);
            chatView.setText(R.string.chat);
            chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a chat with this number through ContactHelper, using the adapter's
                    // context.
                    ContactHelper.openChat(context, mobile);
                }
            });
            row.addView(chatView);
        }
        row.setContentDescription(name);
        return row;
    }
}
