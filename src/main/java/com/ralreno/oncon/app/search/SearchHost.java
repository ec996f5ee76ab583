/*
 * Declares what a search host must offer: reset, search state, word, type, parameter values and
 * hiding the tip.
 */
package com.ralreno.oncon.app.search;

import java.util.HashMap;

public interface SearchHost {

    public void resetSearch();

    public void updateSearchState(boolean isSearching);

    public void setSearchWord(String word);

    public int getSearchType();

    public HashMap<String, Object> getSearchParamsValues();

    public void hideSearchTip();
}
