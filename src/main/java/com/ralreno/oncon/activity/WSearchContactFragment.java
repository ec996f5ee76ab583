/*
 * Displays a searchable list of contacts in which each row can be marked or unmarked, and reports
 * every mark change to an outside Handler. The host supplies the full list through bindDatas and
 * the search text through bindQueryText. A query that arrives before the list is kept and applied
 * once the list is bound. Every filter pass runs against the full list and replaces the adapter's
 * visible items. Whether a row shows as selected is read from the shared ContactChooserData by
 * mobile number. Taps only update the row and send a message; the fragment itself never changes
 * ContactChooserData.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.ContactChooserData;
import com.ralreno.onloc.locqry.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class WSearchContactFragment extends Fragment {

    /**
     * Full, unfiltered list supplied by the host. It stays null until bindDatas runs, and
     * bindQueryText uses that to tell whether data has arrived.
     */
    private List<ContactInfo> contacts;
    private ContactAdapter adapter;
    private String pendingQuery;
    private TextView noResultView;
    private RecyclerView recyclerView;
    /**
     * Receives the select and deselect messages, so the host must assign it before any row is
     * tapped.
     */
    public Handler handler;

    /**
     * onCreateView must have run first, since this configures recyclerView. A new adapter starts
     * with every contact shown, and a stored pendingQuery is applied straight away.
     */
    public void bindDatas(List<ContactInfo> contacts) {
        this.contacts = contacts;
        adapter = new ContactAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        if (pendingQuery != null) {
            adapter.getFilter().filter(pendingQuery);
        }
    }

    public void bindQueryText(String s) {
        if (this.contacts == null) {
            // data not bound yet, filter once it arrives
            pendingQuery = s.toLowerCase();
            return;
        }
        // Once data is bound, an empty query is ignored, so the list keeps its last filtered
        // result instead of returning to all contacts.
        if (!TextUtils.isEmpty(s)) {
            adapter.getFilter().filter(s.toLowerCase());
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_contact, container, false);
        noResultView = (TextView) view.findViewById(R.id.tv_no_result);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        return view;
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> implements Filterable {
        private List<ContactInfo> items;

        public ContactAdapter() {
            items = new ArrayList<>();
            items.clear();
            // items starts as a copy of the full list, so every contact is shown before the first
            // search.
            items.addAll(contacts);
        }

        private Filter filter;

        @Override
        public Filter getFilter() {
            if (filter != null) {
                return filter;
            }
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<ContactInfo> newItems = new ArrayList<ContactInfo>();
                    String filterString = constraint.toString();
                    for (final ContactInfo contactInfo : contacts) {
                        if (contactInfo.pinyin.startsWith(filterString) ||
                                contactInfo.name.contains(filterString)
                        ) {
                            newItems.add(contactInfo);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.count = newItems.size();
                    results.values = newItems;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. It replaces the shown items with the result and shows
                    // the no-result text only when the count is zero.
                    ArrayList<ContactInfo> tempItem = (ArrayList<ContactInfo>) results.values;
                    items.clear();
                    items.addAll(tempItem);
                    if (results.count == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        noResultView.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
            return filter;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, int position) {
            final ContactInfo contact = items.get(position);

            holder.headView.setText(contact.getShowName());
            holder.nameView.setText(contact.name);
            // Row state comes from the shared selection rather than the checkbox, so a recycled
            // view shows the correct mark.
            if (ContactChooserData.getInstance().isSelected(contact.mobile)) {
                holder.checkBox.setChecked(true);
                holder.headView.setSelected(true);
            } else {
                holder.checkBox.setChecked(false);
                holder.headView.setSelected(false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is updated immediately and the change is sent with the contact as
                    // obj: 3004 when the row was selected, 3003 otherwise.
                    if (ContactChooserData.getInstance().isSelected(contact.mobile)) {
                        holder.checkBox.setChecked(false);
                        holder.headView.setSelected(false);

                        // deselect the member
                        Message message = new Message();
                        message.what = 3004;
                        message.obj = contact;
                        handler.sendMessage(message);
                    } else {
                        holder.checkBox.setChecked(true);
                        holder.headView.setSelected(true);

                        // select the member
                        Message message = new Message();
                        message.what = 3003;
                        message.obj = contact;
                        handler.sendMessage(message);
                    }
                }
            });
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.w_locqry_contactlist_item, parent, false));
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {

            TextView headView, nameView;
            CheckBox checkBox;

            public ContactViewHolder(View itemView) {
                super(itemView);
                headView = (TextView) itemView.findViewById(R.id.member_head);
                nameView = (TextView) itemView.findViewById(R.id.member_name);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
