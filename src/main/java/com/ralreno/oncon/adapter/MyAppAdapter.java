/*
 * Turns the user's app items and categories into the cells of a grid with COLUMNS columns.
 * reloadData fills cells before the grid shows anything. For each category it adds a header cell
 * padded with nulls to a full row, then the matching apps padded the same way, and adds to
 * rowCount. getItemViewType, isEnabled and getView read cells by position. The two public listener
 * fields open an app on tap and remove it on long press, and the removal result goes to
 * deleteListener.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiResult;
import unnamed.MemberHelper;
import unnamed.ResultCallback;
import unnamed.UserSession;

/**
 * My apps by category, for a grid of COLUMNS columns: each category is a header row (its title in
 * the first cell) followed by its apps, the last row filled up with blank cells. The apps are the
 * given items (apps, and groups whose apps are shown one by one) whose categoryId is the
 * category's. A tap opens the app for the member of the current enterprise; a long press removes
 * it and tells deleteListener. The lists given are read again by each reloadData.
 */
public class MyAppAdapter extends BaseAdapter {

    public interface OnDeleteListener {
        void onDeleteResult(boolean result);
    }

    /**
     * The padding in fillRow and the header check in getItemViewType both divide by this. If the
     * grid shows a different column count, the headers leave column 0.
     */
    public static final int COLUMNS = 4;
    /**
     * The types run 0 to 2, within the 3 that getViewTypeCount reports, so views are only reused
     * between cells of the same type.
     */
    private static final int TYPE_HEADER = 0, TYPE_APP = 1, TYPE_BLANK = 2;

    private final Context context;
    private final List<Object> appItems;
    private final List<PersonAppCategoryData> categories;
    /**
     * Notification counts keyed by app_id, read in bindApp to fill the badge text.
     */
    private final Map<String, PersonAppNotiData> notiMap;
    /** The installed packages, as the fragment keeps them (for native apps). */
    private final List<PackageInfo> installedPackages;
    private final AppController appController;
    /**
     * Looked up again on every reloadData, and passed to openAppDefault when an app cell is
     * tapped.
     */
    private MemberData currentMember;
    /** A category (header cell), an app, or null (blank cell). */
    private final List<Object> cells = new ArrayList<>();
    /** Rows of apps, header rows not counted. */
    private int rowCount;

    public OnDeleteListener deleteListener;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes cells directly. Header and blank cells are not PersonAppData,
            // so tapping them does nothing.
            Object cell = cells.get(position);
            if (cell instanceof PersonAppData) {
                appController.openAppDefault((PersonAppData) cell, currentMember);
            }
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object cell = cells.get(position);
            // Returning false leaves the long press unhandled on header and blank cells.
            if (!(cell instanceof PersonAppData)) {
                return false;
            }
            // deleteListener is read when the result arrives, so a listener set after the press
            // still hears it. A null result counts as a failure.
            appController.removeApp((PersonAppData) cell, new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteResult(result != null && result.isSuccess());
                    }
                }
            });
            return true;
        }
    };

    public MyAppAdapter(Context context, List<Object> appItems, List<PersonAppCategoryData> categories,
                        Map<String, PersonAppNotiData> notiMap, List<PackageInfo> installedPackages) {
        this.context = context;
        this.appItems = appItems;
        this.categories = categories;
        this.notiMap = notiMap;
        this.installedPackages = installedPackages;
        this.appController = new AppController(context);
    }

    /** Rebuilds the cells from the lists, and rereads the member apps are opened for. */
    public void reloadData() {
        // Finds the member by the session's username and mobile and the enter code in the
        // settings, so every reload picks up the current session and enterprise.
        currentMember = new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(
                MyApplication.getInstance().settings.getEnterCode(), UserSession.getInstance().getMobile());
        // Both are cleared first, so calling reloadData again rebuilds the grid instead of
        // appending to it.
        cells.clear();
        rowCount = 0;
        // An app whose categoryId matches no category is never shown. Apps inside a group are
        // checked one by one. An app listed both on its own and inside a group is added twice.
        for (PersonAppCategoryData category : categories) {
            List<PersonAppData> apps = new ArrayList<>();
            for (Object item : appItems) {
                if (item instanceof PersonAppData) {
                    addIfInCategory(apps, (PersonAppData) item, category);
                } else if (item instanceof PersonAppGroupData) {
                    for (PersonAppData app : ((PersonAppGroupData) item).subApps) {
                        addIfInCategory(apps, app, category);
                    }
                }
            }
            // With COLUMNS 4 and 5 matching apps, the header is at cell 0, nulls fill 1 to 3, the
            // apps take 4 to 8, and nulls fill 9 to 11, giving 12 cells.
            cells.add(category);
            fillRow();
            cells.addAll(apps);
            fillRow();
            // Rounds up: 5 apps give (5+3)/4 = 2 rows. A category with no apps adds 0, although
            // its header row still takes a row of cells.
            rowCount += (apps.size() + COLUMNS - 1) / COLUMNS;
        }
    }

    private void addIfInCategory(List<PersonAppData> apps, PersonAppData app, PersonAppCategoryData category) {
        // An app with a null categoryId never matches any category.
        if (app.categoryId != null && app.categoryId.equals(category.categoryId)) {
            apps.add(app);
        }
    }

    private void fillRow() {
        // Does nothing when the size is already a multiple of COLUMNS, so every header lands in
        // column 0.
        while (cells.size() % COLUMNS != 0) {
            cells.add(null);
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object cell = cells.get(position);
        if (cell instanceof PersonAppCategoryData) {
            return TYPE_HEADER;
        } else if (cell instanceof PersonAppData) {
            return TYPE_APP;
        }
        // A blank in a header row is as high as the header.
        return position % COLUMNS != 0 && cells.get(position - position % COLUMNS) instanceof PersonAppCategoryData
                ? TYPE_HEADER : TYPE_BLANK;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only app cells are enabled, which matches the two listeners ignoring every other cell.
        return cells.get(position) instanceof PersonAppData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Object cell = cells.get(position);
        if (type == TYPE_APP) {
            // The cast relies on getItemViewType: only app cells get TYPE_APP, so a recycled view
            // of that type is always an app cell.
            LinearLayout view = convertView != null ? (LinearLayout) convertView : newAppCell();
            bindApp(view, (PersonAppData) cell);
            return view;
        }
        // Header cells and blank cells are both plain TextViews. A blank beside a header is typed
        // TYPE_HEADER, so it gets the title height and the header row stays level.
        TextView text = convertView != null ? (TextView) convertView : new TextView(context);
        int height = context.getResources().getDimensionPixelSize(type == TYPE_HEADER
                ? R.dimen.appcenter_item_title_height : R.dimen.appcenter_item_height);
        text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setSingleLine(true);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Blank cells get empty text, which clears whatever text a recycled view held.
        text.setText(cell instanceof PersonAppCategoryData ? ((PersonAppCategoryData) cell).categoryName : "");
        return text;
    }

    private LinearLayout newAppCell() {
        // The cell comes from AppcenterAdapter; bindApp expects child 2 of it to be the badge
        // TextView.
        LinearLayout cell = AppcenterAdapter.newAppCell(context, true);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.appcenter_item_height)));
        return cell;
    }

    private void bindApp(LinearLayout cell, PersonAppData app) {
        AppcenterAdapter.bindAppCell(context, cell, app);
        // The badge shows the count only when it is above zero. An entry with num 3 shows "3"; a
        // missing entry or 0 clears the badge.
        PersonAppNotiData noti = notiMap.get(app.app_id);
        ((TextView) cell.getChildAt(2)).setText(noti != null && noti.num > 0 ? String.valueOf(noti.num) : "");
    }
}
