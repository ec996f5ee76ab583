/*
 * Base binding for site-style search rows that hold SearchResultItem entries. It sets the user
 * name and creation time, and on click opens the item through a SearchManager. Subclasses call
 * super.convert first and then fill the title and text views.
 */
package com.ralreno.oncon.app.search;

import android.view.View;

import androidx.annotation.Nullable;

import com.ralreno.oncon.app.search.holder.BaseHolder;
import com.ralreno.oncon.app.search.holder.SiteHolder;

import java.util.List;

public class MainSearchAdapter2Site<V, K extends BaseHolder> extends MainSearchAdapter2<Object, SiteHolder> {
    /**
     * Created on the first row click and reused for later clicks on any row of this adapter.
     */
    private SearchManager searchManager;

    public MainSearchAdapter2Site(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseHolder holder, Object o) {
        super.convert(holder, o);
        // Items must be SearchResultItem; the item is final so the click listener can capture it.
        final SearchResultItem item = (SearchResultItem) o;
        SiteHolder siteHolder = (SiteHolder) holder;
        siteHolder.user.setText(item.userName);
        siteHolder.time.setText(item.createTime);

        // The listener is replaced on every bind, so a reused row opens its current item.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchManager == null) {
                    searchManager = new SearchManager(getContext());
                }
                searchManager.openSearchItem(item);
            }
        });
    }
}
