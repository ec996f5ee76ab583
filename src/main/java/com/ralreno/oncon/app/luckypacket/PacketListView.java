/*
 * Pull-to-refresh container that builds its own vertical RecyclerView filling the layout, with
 * overscroll effects off and a CommonListDecoration(0, 1). Both constructors call
 * setupRecyclerView, so instances made in code and instances inflated from XML both expose
 * recyclerView for callers to attach adapters and extra decorations.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.oncon.app.live.widget.CommonListDecoration;

public class PacketListView extends SwipeRefreshLayout {
    /**
     * Public so screens such as PacketPoolActivity can set its adapter and decorations directly.
     */
    public RecyclerView recyclerView;
    public PacketListView(@NonNull Context context) {
        super(context);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Callers cast this manager to LinearLayoutManager to read its orientation. The
        // scrollVerticallyBy override only forwards to the default.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false
        ) {
            @Override
            public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
                return super.scrollVerticallyBy(dx, recycler, state);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new CommonListDecoration(0, 1);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public PacketListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupRecyclerView();
    }
}
