/*
 * Feeds a RecyclerView from a mixed list: each String item becomes a plain text row, and any other
 * item becomes a row with a check box, an avatar and a name. Binding takes an id and a label from
 * the item according to its class. It shows the label, or the display name for the id when the
 * label is empty. The box is checked when the hosting ContactMsgCenterActivity2 reports that id as
 * held. Text rows, full rows and boxes all send clicks to one listener, which finds the item
 * through the position tag.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * The rows of the contact chooser's department page: plain texts (the path, section titles,
 * actions; view id itemalyout) and people, departments or groups (view id llx_layout, with a
 * chooser box, checked when the chooser screen holds them, unless it picks just one). Clicks go to
 * the ItemClickListener with the row position as tag.
 */
public class DeprtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view types returned by getItemViewType: a String item is text, and anything else is a
     * row.
     */
    private static final int TYPE_TEXT = 0, TYPE_ROW = 1;

    protected final Context context;
    protected List items;
    protected boolean singleChoice;
    private OrganRecycleAdapter.ItemClickListener listener;

    public DeprtAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(OrganRecycleAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and rebinds every row. A null list shows nothing, because
     * getItemCount treats it as empty.
     */
    public void setData(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? TYPE_TEXT : TYPE_ROW;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * One shared listener for text rows, full rows and boxes; a click that comes before
     * setItemClickListener is called is dropped. The clicked view carries the position as its tag,
     * and its id (chooser or llx_layout) tells a box click from a row click.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v);
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 12dp in pixels; the avatar is three times this, 36dp.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        View view;
        if (viewType == TYPE_TEXT) {
            TextView text = new TextView(context);
            text.setId(R.id.itemalyout);
            text.setPadding(pad, pad, pad, pad);
            text.setOnClickListener(clickListener);
            view = text;
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setId(R.id.llx_layout);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setOnClickListener(clickListener);
            // Child order matters: onBindViewHolder reads the box at index 0, the avatar at 1 and
            // the name at 2.
            CheckBox chooser = new CheckBox(context);
            chooser.setId(R.id.chooser);
            chooser.setOnClickListener(clickListener);
            row.addView(chooser);
            int size = pad * 3;
            row.addView(new HeadImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setPadding(pad, 0, 0, 0);
            row.addView(name);
            view = row;
        }
        // RecyclerView needs its own LayoutParams on item views; here every row spans the full
        // width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        // The tag holds the position at bind time; setData rebinds every row, so the tags follow a
        // new list.
        view.setTag(position);
        if (item instanceof String) {
            ((TextView) view).setText((String) item);
            return;
        }
        LinearLayout row = (LinearLayout) view;
        CheckBox chooser = (CheckBox) row.getChildAt(0);
        HeadImageView head = (HeadImageView) row.getChildAt(1);
        TextView name = (TextView) row.getChildAt(2);
        // The box carries its own tag, because a box click reaches the listener with the box, not
        // the row, as the view.
        chooser.setTag(position);
        String id;
        String label;
        // Departments and groups get the fixed group icon; only the remaining item kinds load an
        // avatar from their id.
        if (item instanceof DepartmentData) {
            id = ((DepartmentData) item).getSelectId();
            label = ((DepartmentData) item).deptname;
            head.setImageResource(R.drawable.groupren);
        } else if (item instanceof SIXmppGroupInfo) {
            id = ((SIXmppGroupInfo) item).groupid;
            label = ((SIXmppGroupInfo) item).name;
            head.setImageResource(R.drawable.groupren);
        } else {
            if (item instanceof MemberData) {
                id = ((MemberData) item).mobile;
                label = ((MemberData) item).name;
            } else if (item instanceof CurrentData) {
                id = ((CurrentData) item).mobile;
                label = ((CurrentData) item).name;
            } else if (item instanceof FriendData) {
                id = ((FriendData) item).mobile;
                label = ((FriendData) item).contactName;
            } else if (item instanceof LinkManFriend) {
                id = ((LinkManFriend) item).mobile;
                label = ((LinkManFriend) item).remark;
            } else if (item instanceof PublicAccountData) {
                id = ((PublicAccountData) item).id;
                label = ((PublicAccountData) item).getName();
            } else {
                // Items of an unknown class show their String.valueOf text and get an empty id.
                id = "";
                label = String.valueOf(item);
            }
            head.setMobile(id);
        }
        // A null or empty label falls back to the IM display name for the id.
        name.setText(TextUtils.isEmpty(label) ? ImData.getInstance().getImController().getDisplayName(id) : label);
        // In single choice the box is GONE, so it takes no space in the row.
        chooser.setVisibility(singleChoice ? View.GONE : View.VISIBLE);
        // The checked state is recomputed on every bind, so a recycled row does not keep an
        // earlier check. Outside ContactMsgCenterActivity2, no box is checked.
        chooser.setChecked(context instanceof ContactMsgCenterActivity2
                && ((ContactMsgCenterActivity2) context).containsMobile(id));
    }
}
