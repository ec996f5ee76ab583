// Stand-in for BaseRecyclerViewAdapterHelper's com.chad.library.adapter.base.BaseQuickAdapter: one row layout bound by convert(), plus the load-more footer.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int LOAD_MORE_VIEW = 0x10000555;

    /**
     * None of these three layouts is ever added as a row or counted by getItemCount, so no header,
     * footer or empty view shows here, unlike the library.
     */
    public LinearLayout mHeaderLayout;
    public LinearLayout mFooterLayout;
    public FrameLayout mEmptyLayout;

    private final int layoutResId;
    private final List<T> data;
    private final BaseLoadMoreModule loadMoreModule;
    private Context context;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
        this.loadMoreModule = this instanceof LoadMoreModule ? new BaseLoadMoreModule(this) : null;
    }

    protected abstract void convert(VH holder, T item);

    public List<T> getData() {
        return data;
    }

    public Context getContext() {
        return context;
    }

    public int getItemPosition(T item) {
        return item != null && !data.isEmpty() ? data.indexOf(item) : -1;
    }

    public BaseLoadMoreModule getLoadMoreModule() {
        if (loadMoreModule == null) {
            throw new IllegalStateException("Please first implements LoadMoreModule");
        }
        return loadMoreModule;
    }

    private boolean hasLoadMore() {
        return loadMoreModule != null && loadMoreModule.hasLoadMoreView();
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() && hasLoadMore() ? LOAD_MORE_VIEW : 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = viewType == LOAD_MORE_VIEW ? loadMoreModule.getLoadMoreView().getRootView(parent)
                : LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return createBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            loadMoreModule.convert(holder);
        } else {
            convert(holder, data.get(position));
        }
    }

    /**
     * Makes the holder type that the nearest parameterized superclass names among its type arguments (the
     * adapter's own class first), through its (View) constructor.
     */
    @SuppressWarnings("unchecked")
    protected VH createBaseViewHolder(View view) {
        try {
            for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
                Type superType = type.getGenericSuperclass();
                if (superType instanceof ParameterizedType) {
                    for (Type holderType : ((ParameterizedType) superType).getActualTypeArguments()) {
                        if (holderType instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) holderType)) {
                            // Only a public (View) constructor is used, and any reflection failure
                            // throws IllegalStateException. The library also reaches non-public
                            // constructors, passes the adapter to a non-static inner holder class,
                            // and falls back to a plain BaseViewHolder when creation fails.
                            return (VH) ((Class<?>) holderType).getConstructor(View.class).newInstance(view);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return (VH) new BaseViewHolder(view);
    }
}
