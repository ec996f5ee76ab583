/*
 * Customises the sub-tab search list for group results. It swaps in a group-specific layout and
 * keeps the search tip hidden while a search is running or the tip is dismissed. Once results
 * arrive it shows a count line, but only when a word or a parameter is set. Setting the search
 * type rebuilds the parameter bar around one group-member key, whose selection opens the contact
 * picker with launch code 32.
 */
package com.ralreno.oncon.app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;

import java.util.ArrayList;

public class MainSearchListViewWithSubTab2Group extends MainSearchListViewWithSubTab2 {

    public MainSearchListViewWithSubTab2Group(Context context) {
        super(context);
    }

    public MainSearchListViewWithSubTab2Group(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainSearchListViewWithSubTab2Group(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MainSearchListViewWithSubTab2Group(Context context, AttributeSet attrs, int defStyleAttr,
                                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void inflateLayout() {
        // Set before delegating so the inflation done by super.inflateLayout() can use the group
        // layout.
        layoutResId = R.layout.app_search_main_listview_with_subtab2_group;
        super.inflateLayout();
    }

    @Override
    public void hideSearchTip() {
        super.hideSearchTip();
        // Runs after super so the tip stays hidden whatever the base class did with it.
        searchTipView.setVisibility(GONE);
    }

    @Override
    public void updateSearchState(boolean isSearching) {
        super.updateSearchState(isSearching);
        searchTipView.setVisibility(GONE);
    }

    @Override
    public void onResultsLoaded(ArrayList results) {
        super.onResultsLoaded(results);
        // The tip stays hidden when there is neither a typed word nor any chosen parameter; for
        // example, an empty word and an empty map give GONE.
        if (TextUtils.isEmpty(searchWord) && searchParamValues.isEmpty()) {
            searchTipView.setVisibility(GONE);
        } else {
            searchTipView.setVisibility(VISIBLE);
            // Builds the count text from the result size, a unit string and the group title
            // string; 5 results give "5" followed by both strings.
            resultCountView.setText(results.size() + getResources().getString(R.string.app_search_main_search_record_unit_ge) + getResources().getString(R.string.app_search_main_titles_group));
        }
        // Hidden on both branches, so loading ends whenever results come back.
        loadingView.setVisibility(GONE);
    }


    @Override
    public void setSearchType(int type) {
        super.setSearchType(type);
        // Each call to setSearchType rebuilds the parameter bar, so the base type setup is always
        // followed by the group-member key.
        bindGroupMemberParam();
    }

    private void bindGroupMemberParam() {
        // The list is cleared first because the adapter shares it; without this, repeated calls
        // would add duplicate keys.
        searchParams.clear();
        searchParams.add("Search_Param_Key_GroupMember");
        paramAdapter = new MainSearchParamAdapter(getContext(), this.searchParams, this.searchParamValues, new MainSearchParamAdapter.ParamListener() {
            @Override
            public void onParamSelected(String key) {
                if ("Search_Param_Key_GroupMember".equals(key)) {
                    Intent intent = new Intent(getContext(), ContactMsgCenterActivity2.class);
                    intent.putExtra("launch", 32);
                    getContext().startActivity(intent);
                }
            }
        });
        paramBar.setAdapter(paramAdapter);
    }
}
