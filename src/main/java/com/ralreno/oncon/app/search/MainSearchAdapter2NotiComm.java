/*
 * Puts the HTML of a SearchResultItem's title and viewContent into the title and text views, on
 * top of the user, time and click binding done by MainSearchAdapter2Site.
 */
package com.ralreno.oncon.app.search;

import android.text.Html;

import androidx.annotation.Nullable;

import com.ralreno.oncon.app.search.holder.BaseHolder;
import com.ralreno.oncon.app.search.holder.SiteHolder;

import java.util.List;

public class MainSearchAdapter2NotiComm extends MainSearchAdapter2Site<Object, SiteHolder> {

    public MainSearchAdapter2NotiComm(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseHolder holder, Object o) {
        super.convert(holder, o);
        // Every item in this adapter must be a SearchResultItem; any other object fails this cast.
        SearchResultItem item = (SearchResultItem) o;
        SiteHolder siteHolder = (SiteHolder) holder;
        siteHolder.title.setText(Html.fromHtml(item.title));
        siteHolder.text.setText(Html.fromHtml(item.viewContent));
    }
}
