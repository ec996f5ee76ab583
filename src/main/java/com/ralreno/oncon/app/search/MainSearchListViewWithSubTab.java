/*
 * Builds the "all" search tab as one scrolling column of text sections, rebuilt from nothing on
 * each showSearchResults call. Each non-empty category becomes a tappable header plus at most
 * MAX_ITEMS rows. Any tap passes that section's viewType to itemClickListener, so the host can
 * open the matching category page. The SearchHost methods only store values or empty the column.
 */
package com.ralreno.oncon.app.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.widget.ElasticScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索页的“全部”分类：按类别各列出前几条结果，点击类别跳到该类别的分页（viewType 与分页的 searchType 相同）
 */
public class MainSearchListViewWithSubTab extends ElasticScrollView implements SearchHost {

    public interface ItemClickListener {
        void onItemClick(int viewType);
    }

    /** 每个类别最多列出的条数 */
    private static final int MAX_ITEMS = 3;

    /**
     * Optional; while null, taps on headers and rows do nothing.
     */
    public ItemClickListener itemClickListener;
    private final LinearLayout content;
    private int searchType;
    private String searchWord = "";
    private final HashMap<String, Object> searchParamValues = new HashMap<>();

    public MainSearchListViewWithSubTab(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);
    }

    public void setSearchType(int type) {
        searchType = type;
    }

    /**
     * Section order is contacts (-1), groups (7), conversations then messages (6), posts (1), then
     * each SearchResultGroup of all in list order; other objects in all are skipped.
     */
    public void showSearchResults(List<Object> all, List<SIXmppMessage> messages, List<Object> threads,
                                  List<SearchResultItem> contacts, List<SearchResultItem> groups,
                                  List<SearchResultItem> publics) {
        content.removeAllViews();
        addItemSection(R.string.app_search_main_titles_person, -1, contacts);
        addItemSection(R.string.app_search_main_titles_group, 7, groups);
        // Conversation names come before message texts under one header, so with three matching
        // conversations no message text is shown.
        List<String> texts = new ArrayList<>();
        for (Object thread : threads) {
            if (thread instanceof ChatConversation) {
                texts.add(((ChatConversation) thread).getDisplayName());
            } else if (thread instanceof SIXmppGroupInfo) {
                texts.add(((SIXmppGroupInfo) thread).name);
            }
        }
        for (SIXmppMessage msg : messages) {
            texts.add(String.valueOf(MessageUtils.getMessageDisplayText(msg, ImData.getInstance().getImController(), false)));
        }
        addSection(getContext().getString(R.string.app_search_main_titles_msg), 6, texts);
        addItemSection(R.string.app_search_main_titles_post, 1, publics);
        for (Object o : all) {
            if (o instanceof SearchResultGroup) {
                SearchResultGroup group = (SearchResultGroup) o;
                List<String> items = new ArrayList<>();
                for (SearchResultItem item : group.items) {
                    items.add(item.title);
                }
                // A typeId of digits only becomes the viewType, so "12" gives 12, while an empty
                // or non-numeric one such as "a1" gives 0.
                int viewType = TextUtils.isDigitsOnly(group.typeId) && !TextUtils.isEmpty(group.typeId)
                        ? Integer.parseInt(group.typeId) : 0;
                addSection(group.typeName, viewType, items);
            }
        }
    }

    private void addItemSection(int titleRes, int viewType, List<SearchResultItem> items) {
        List<String> texts = new ArrayList<>();
        for (SearchResultItem item : items) {
            // An empty title falls back to userName, so contacts without a title still get a
            // readable row.
            texts.add(TextUtils.isEmpty(item.title) ? item.userName : item.title);
        }
        addSection(getContext().getString(titleRes), viewType, texts);
    }

    /** 一个类别：标题行（点击进入该类别）和前 MAX_ITEMS 条结果 */
    private void addSection(String title, final int viewType, List<String> texts) {
        // An empty category adds no header either, so the column lists only categories with hits.
        if (texts.isEmpty()) {
            return;
        }
        // 12 dp in pixels; headers get it on three sides and half at the bottom, rows get half
        // above and below.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setPadding(pad, pad, pad, pad / 2);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewType);
                }
            }
        });
        content.addView(header);
        // Stops at MAX_ITEMS, so five texts give three rows.
        for (int i = 0; i < texts.size() && i < MAX_ITEMS; i++) {
            TextView row = new TextView(getContext());
            // Texts are parsed as HTML, so markup in a title or message renders instead of showing
            // as text.
            row.setText(Html.fromHtml(String.valueOf(texts.get(i))));
            row.setPadding(pad, pad / 2, pad, pad / 2);
            // Rows forward taps to their header, so a row opens the same category as its title.
            row.setOnClickListener(header.hasOnClickListeners() ? v -> header.performClick() : null);
            content.addView(row);
        }
    }

    @Override
    public void resetSearch() {
        searchWord = "";
        content.removeAllViews();
    }

    @Override
    public void updateSearchState(boolean isSearching) {
        // false empties the column; true leaves the shown sections in place.
        if (!isSearching) {
            content.removeAllViews();
        }
    }

    @Override
    public void setSearchWord(String word) {
        searchWord = word == null ? "" : word;
    }

    @Override
    public int getSearchType() {
        return searchType;
    }

    @Override
    public HashMap<String, Object> getSearchParamsValues() {
        return searchParamValues;
    }

    @Override
    public void hideSearchTip() {
    }
}
