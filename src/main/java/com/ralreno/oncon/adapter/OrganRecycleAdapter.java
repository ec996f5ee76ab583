/*
 * Builds the organization page's rows from a mixed list, choosing each row's type from the item's
 * class. A String at position 0 is the search row and any other String is a text row; a List is
 * the organization block; an OrgShortData is a shortcut row; anything else is a chat. Views are
 * made in code, and the ones with ids share clickListener, which forwards to the
 * ItemClickListener. The same file also declares the click interfaces the group-list and
 * other-companies adapters use.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.data.OrgShortData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * The rows of the organization page: the search row (the first String), the user's organization
 * (its list: structure, other enterprises, management), the action rows (create enterprise,
 * company space), section titles (other Strings), the shortcut rows (OrgShortData) and recent
 * chats (ChatConversation). Every row passes its view, with the row's position as tag, to the
 * ItemClickListener, which tells the rows apart by view id.
 */
public class OrganRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View v);

        /**
         * A default body, so implementers need not handle long clicks. Nothing in this adapter
         * calls it.
         */
        default void onItemLongClick(View v) {
        }
    }

    /** The same click contract, for the group list's adapter. */
    public interface ItemViewListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }

    /** Click and long click of a row, for the other-companies list's adapter. */
    public interface OnItemViewClickListener {
        void onViewClick(View view);

        void onViewLongClick(View view);
    }

    private static final int TYPE_SEARCH = 0, TYPE_ORG = 1, TYPE_TEXT = 2, TYPE_SHORT = 3, TYPE_CHAT = 4;

    private final Context context;
    private final List<Object> items;
    private ItemClickListener listener;

    public OrganRecycleAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof String) {
            // The same String gives a search row only at position 0; anywhere else it is a text
            // row.
            return position == 0 ? TYPE_SEARCH : TYPE_TEXT;
        } else if (item instanceof List) {
            return TYPE_ORG;
        } else if (item instanceof OrgShortData) {
            return TYPE_SHORT;
        }
        // Any item that is not a String, List or OrgShortData falls here. onBindViewHolder then
        // casts it to ChatConversation, which throws a ClassCastException for any other type.
        return TYPE_CHAT;
    }

    /**
     * An id of 0 leaves the view with no id and no click listener; the chat name and plain text
     * rows are made this way.
     */
    private TextView row(int id) {
        TextView view = new TextView(context);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (id != 0) {
            view.setId(id);
            view.setOnClickListener(clickListener);
        }
        return view;
    }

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
        View view;
        if (viewType == TYPE_ORG) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // This row has no text until binding sets the organization's name.
            layout.addView(row(R.id.zzjg));
            TextView other = row(R.id.other_qy);
            other.setText(R.string.my_other_company);
            layout.addView(other);
            TextView manage = row(R.id.qy_man);
            manage.setText(R.string.enterprise_manage);
            layout.addView(manage);
            view = layout;
        } else if (viewType == TYPE_CHAT) {
            LinearLayout layout = new LinearLayout(context);
            layout.setId(R.id.llx_layout);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOnClickListener(clickListener);
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            layout.addView(new HeadImageView(context), new LinearLayout.LayoutParams(size, size));
            // The name has no id or listener, so in a chat row only the outer llx_layout reports
            // clicks.
            layout.addView(row(0));
            view = layout;
        } else if (viewType == TYPE_SEARCH) {
            view = row(R.id.search_bar);
            ((TextView) view).setText(R.string.search);
        } else {
            // Shortcut rows get itemalyout and a click listener here. Text rows start with no id,
            // and onBindViewHolder decides theirs.
            view = row(viewType == TYPE_SHORT ? R.id.itemalyout : 0);
        }
        // Replaces the params set in row() with RecyclerView's own type on each root view.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        // Reset on every bind, because holders move between positions.
        view.setTag(position);
        switch (getItemViewType(position)) {
            case TYPE_ORG:
                List orgs = (List) item;
                // Only the first organization in the list is shown; an empty list leaves the name
                // blank.
                Orgnization org = orgs.isEmpty() ? null : (Orgnization) orgs.get(0);
                ((TextView) view.findViewById(R.id.zzjg)).setText(org == null ? "" : org.real_name);
                break;
            case TYPE_TEXT:
                String text = (String) item;
                // The text is compared with the localized strings: create-enterprise gets creat_qy
                // and company-space gets coop_company_space. A section title that matches neither
                // gets 0.
                int id = text.equals(context.getString(R.string.community_create_enterprise)) ? R.id.creat_qy
                        : text.equals(context.getString(R.string.app_team_company_space)) ? R.id.coop_company_space : 0;
                // NO_ID and a null listener clear what a reused holder may still carry from an
                // earlier action row.
                view.setId(id == 0 ? View.NO_ID : id);
                view.setOnClickListener(id == 0 ? null : clickListener);
                ((TextView) view).setText(text);
                break;
            case TYPE_SHORT:
                OrgShortData data = (OrgShortData) item;
                ((TextView) view).setText(data.txtResId);
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(data.imgResId, 0, 0, 0);
                break;
            case TYPE_CHAT:
                ChatConversation chat = (ChatConversation) item;
                LinearLayout layout = (LinearLayout) view;
                HeadImageView head = (HeadImageView) layout.getChildAt(0);
                // Group chats get the fixed group icon; for any other chat the session id is
                // passed to the head as a mobile.
                if (chat.getChatType() == ChatConversation.ChatType.GROUP) {
                    head.setImageResource(R.drawable.groupren);
                } else {
                    head.setMobile(chat.getSessionId());
                }
                ((TextView) layout.getChildAt(1)).setText(chat.getDisplayName());
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
