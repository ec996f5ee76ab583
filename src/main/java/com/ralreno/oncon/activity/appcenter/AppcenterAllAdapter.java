/*
 * Binds a list of app categories into RecyclerView rows, each row a title over a five-column
 * GridLayout of app cells built in code. Callers set the public fields (controller, flags,
 * listeners) and then call setup to rebind. A tap opens the app through appController; with
 * permissioned set, a long press asks appController to remove it and reports success to
 * deleteListener.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.AppcenterAdapter;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.glide.GlideImageLoader;

import java.util.List;

import unnamed.ApiResult;
import unnamed.ResultCallback;

/**
 * One full-width row per category: its title over a grid of its apps, so adapter positions match
 * the category list. Outside allMode a category shows one grid row of apps; with permissioned a
 * long press removes the app.
 */
public class AppcenterAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ResultListener {
        void onResult(Object value);
    }

    public static final int TYPE_CATEGORY = 2;
    /**
     * Used both as the grid's column count and to split the screen width into cell widths, so the
     * two stay in step.
     */
    private static final int COLUMNS = 5;

    private final Context context;
    /**
     * Typed as Object, but onBindViewHolder casts every entry to PersonAppCategoryData, so
     * anything else throws a ClassCastException when bound.
     */
    private final List<Object> items;
    /**
     * Must be set before any cell is tapped or long-pressed; the cell listeners call it without a
     * null check.
     */
    public AppController appController;
    /**
     * Read when a cell is built, so a change shows only after the rows are bound again.
     */
    public boolean permissioned;
    public boolean allMode;
    public AppcenterAdapter.DeleteListener deleteListener;
    /** Gets the value of a result that AppcenterItemCallback hands on. */
    public ResultListener resultListener;

    public AppcenterAllAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    /** Call once the public fields are set: rows are bound again with them. */
    public void setup() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Converts dp to pixels and truncates: 10 dp at density 2.75 is 27.5, which becomes 27.
     */
    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored because getItemViewType always returns TYPE_CATEGORY.
        return new AppcenterCallbackHolder(this, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppcenterCallbackHolder row = (AppcenterCallbackHolder) holder;
        PersonAppCategoryData category = (PersonAppCategoryData) items.get(position);
        row.titleView.setText(category.categoryName);
        // Holders are recycled, so the old cells must go before this category's cells are added.
        row.appGrid.removeAllViews();
        // A category with a null list shows only its title.
        if (category.list == null) {
            return;
        }
        // For example, with eight apps allMode adds all eight, which the grid wraps into rows of
        // five and three; otherwise only the first five are added.
        int count = allMode ? category.list.size() : Math.min(COLUMNS, category.list.size());
        // Based on the screen width, not the list's width: a screen 1080 px wide gives cells of
        // 216 px.
        int cellWidth = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (int i = 0; i < count; i++) {
            row.appGrid.addView(createAppCell(category.list.get(i)), new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private View createAppCell(final PersonAppData app) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, dp(10), 0, dp(10));
        ImageView logo = new ImageView(context);
        // A nonzero local resource id wins; only without one is the logo loaded from app_logo_url,
        // with defaultpic passed as the default drawable.
        if (app.app_logo_resid != 0) {
            logo.setImageResource(app.app_logo_resid);
        } else {
            GlideImageLoader.load(app.app_logo_url, "", R.drawable.defaultpic, logo);
        }
        cell.addView(logo, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        name.setText(app.app_name);
        cell.addView(name);
        // The badge appears only for a non-null count other than "0"; the string is shown as it is
        // and is not parsed.
        if (app.appNotiNum != null && !"0".equals(app.appNotiNum)) {
            TextView badge = new TextView(context);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setTextColor(0xffff3b30);
            badge.setText(app.appNotiNum);
            cell.addView(badge);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appController.openAppFromList(app, "");
            }
        });
        if (permissioned) {
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    appController.removeApp(app, new ResultCallback() {
                        @Override
                        public void onResult(ApiResult result) {
                            if (deleteListener != null) {
                                // A null result counts as failure.
                                deleteListener.onDeleted(result != null && result.isSuccess());
                            }
                        }
                    });
                    // Returning true consumes the long press, so the cell's click listener does
                    // not also fire.
                    return true;
                }
            });
        }
        return cell;
    }

    /** A category row; it keeps its adapter for the callbacks made from the row. */
    static class AppcenterCallbackHolder extends RecyclerView.ViewHolder {
        final AppcenterAllAdapter adapter;
        final TextView titleView;
        final GridLayout appGrid;

        AppcenterCallbackHolder(AppcenterAllAdapter adapter, Context context) {
            super(new LinearLayout(context));
            this.adapter = adapter;
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setPadding(adapter.dp(14), adapter.dp(12), adapter.dp(14), adapter.dp(6));
            row.addView(titleView);
            appGrid = new GridLayout(context);
            // Matches COLUMNS, so the grid wraps to a new row after five cells.
            appGrid.setColumnCount(COLUMNS);
            row.addView(appGrid);
        }
    }
}
