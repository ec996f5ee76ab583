/*
 * Adapter that shows each top-level menu as one centred, single-line label.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.data.MenuData;

import java.util.List;

/**
 * 公众号底部菜单：每列一个一级菜单名称，点击由输入栏弹出子菜单或执行动作
 */
public class AppMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<MenuData> menus;

    public AppMenuAdapter(Context context, List<MenuData> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public int getCount() {
        // A null menu list counts as zero items.
        return menus == null ? 0 : menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only if it is a TextView. Padding and text settings are
        // reapplied every time.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp of vertical padding; for example, 24 px at density 2.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        // Long names are cut with an ellipsis at the end.
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(menus.get(position).name);
        return view;
    }
}
