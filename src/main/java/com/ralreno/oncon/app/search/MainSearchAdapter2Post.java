/*
 * Shows only a SearchResultItem's HTML title, placed in the text view. The user, time and click
 * handling come from MainSearchAdapter2Site.
 */
package com.ralreno.oncon.app.search;

import android.text.Html;

import androidx.annotation.Nullable;

import com.ralreno.oncon.app.search.holder.BaseHolder;
import com.ralreno.oncon.app.search.holder.SiteHolder;

import java.util.List;

public class MainSearchAdapter2Post extends MainSearchAdapter2Site<Object, SiteHolder> {

    public MainSearchAdapter2Post(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseHolder holder, Object o) {
        super.convert(holder, o);
        SearchResultItem item = (SearchResultItem) o;
        SiteHolder siteHolder = (SiteHolder) holder;
        // The title goes into the text view, while the holder's title view is not set here.
        siteHolder.text.setText(Html.fromHtml(item.title));
    }
}
