// Stand-in for BaseRecyclerViewAdapterHelper's com.chad.library.adapter.base.module.LoadMoreModule: an adapter that implements it gets a load-more footer.
package com.chad.library.adapter.base.module;

public interface LoadMoreModule {
}
