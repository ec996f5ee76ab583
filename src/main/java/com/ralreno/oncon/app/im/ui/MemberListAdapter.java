/*
 * Adapter for a member list with a selection check on each row and alphabetical section headers.
 * Each row is a String array whose index 0 is the member id and index 3 the sort key;
 * buildSectionIndex records the first row of every distinct sort key, which scrollToSection uses
 * to move the list. getView shows a header only when a row's first sort-key character differs,
 * ignoring case, from the previous row's, so rows should already be ordered by sort key. Tapping a
 * check flips its look and reports the position to selectionListener, while selectedItems, keyed
 * by member id, sets the checked state on every bind.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ChatOpener;
import unnamed.ItemSelectionListener;

public class MemberListAdapter extends BaseAdapter {

    private ArrayList<String[]> items;// 成员数据, [0]为OnconId, [3]为sortKey
    private LayoutInflater inflater;
    /**
     * Only read in this class, to set each row's check state.
     */
    private Map<String, String[]> selectedItems;
    private LoadingDialog loadingDialog;
    private ContactController dataManager;
    private ArrayList<String> sectionKeys;
    private HashMap<String, Integer> indexByKey;
    private ListView listView;
    private String[] sortKeys;

    ChatOpener iconLoader;

    Context context;

    public MemberListAdapter(Context context,
                             ArrayList<String[]> items, Map<String, String[]> selectedItems
    ) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedItems = selectedItems;
        this.context = context;

        dataManager = ImData.getInstance().getImController();

        buildSectionIndex();

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loading));


        iconLoader = new ChatOpener(context);

    }

    private String getSortKey(String[] person) {
        return person[3];
    }

    /**
     * Rebuilds all three lookups from items in one pass, and the first occurrence of a key wins:
     * keys ["A","A","B"] give indexByKey {A:0, B:2}, sectionKeys [A, B] and sortKeys [A, A, B]. It
     * must run again whenever items changes, which notifyDataSetChanged does.
     */
    private void buildSectionIndex() {
        indexByKey = new HashMap<String, Integer>();
        sectionKeys = new ArrayList<String>();

        sortKeys = new String[items.size()];

        for (int i = 0; i < items.size(); i++) {
            String key = getSortKey(items.get(i));
            if (!indexByKey.containsKey(key)) {
                indexByKey.put(key, i);
                sectionKeys.add(key);
            }

            sortKeys[i] = key;
        }
    }

    public ArrayList<String> getSectionKeys() {
        return sectionKeys;
    }


    public HashMap<String, Integer> getIndexByKey() {
        return indexByKey;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String onconId = items.get(position)[0];

        MemberViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_im_message_urge_mem_item, null);
            holder = new MemberViewHolder();
            holder.indexLayout = (RelativeLayout) convertView.findViewById(R.id.indexLayout);
            holder.firstCharHint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.chooseCheck = (ImageView) convertView.findViewById(R.id.choose);
            holder.iconView = (HeadImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        // The first row compares against a space, so it gets a header unless its key starts with a
        // space.
        char preChar = ' ';
        if ((position - 1) >= 0) {
            preChar = getSortKey(items.get(position - 1)).charAt(0);
        }
        String name = getSortKey(items.get(position));
        char curChar = name.charAt(0);

        if (Character.toUpperCase(curChar) != Character.toUpperCase(preChar)) {
            holder.indexLayout.setVisibility(View.VISIBLE);

            // A sort key of exactly "#" gets a string resource as its header text instead of the
            // character.
            if ("#".equalsIgnoreCase(name)) {
                holder.firstCharHint.setText(R.string.group_info_master);
            } else {
                holder.firstCharHint.setText(String.valueOf(Character.toUpperCase(curChar)));
            }

        } else {
            holder.indexLayout.setVisibility(View.GONE);
        }

        holder.nameText.setText(dataManager.getDisplayName(onconId));

        String mobile = StringUtils.toMobile(onconId);
        holder.iconView.setMobile(mobile);

        // Set on every bind because a recycled row would otherwise keep the previous row's check
        // state.
        holder.chooseCheck
                .setSelected(selectedItems.containsKey(onconId));
        holder.chooseCheck.setTag(R.id.tag_position, position);
        final MemberViewHolder finalHolder = holder;
        holder.chooseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing. The adapter never changes
                // selectedItems, so the next bind shows whatever the listener leaves there.
                if (selectionListener != null) {
                    Integer position = (Integer) view.getTag(R.id.tag_position);
                    ImageView checkView = finalHolder.chooseCheck;
                    checkView.setSelected(!checkView.isSelected());
                    selectionListener.onItemSelected(position);
                }
            }
        });

        return convertView;
    }

    public String[] getSortKeyArray() {
        return sortKeys;
    }

    /**
     * Empty list, empty selection or unknown key does nothing; setListView must have been called
     * first.
     */
    public void scrollToSection(String selection) {
        if (items == null || items.isEmpty()) return;
        if (TextUtils.isEmpty(selection)) return;

        Integer position = indexByKey.get(selection);
        if (position != null) {
            listView.setSelection(position);
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Lookups are rebuilt before observers are told, so rows bound afterwards see the new
        // index.
        buildSectionIndex();
        super.notifyDataSetChanged();
    }

    ItemSelectionListener selectionListener;

    public static class MemberViewHolder {
        public TextView firstCharHint;
        public TextView nameText;
        public HeadImageView iconView;
        public ImageView chooseCheck;
        RelativeLayout indexLayout;
    }
}
