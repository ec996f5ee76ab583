/*
 * Shows the web page's right-hand menu as a popup list below an anchor view, pinned to the
 * screen's right edge. updateData copies a WebViewRightMenuData into the list shared with the
 * adapter and applies its colours, and toggle shows or hides the popup. Choosing a row dismisses
 * the popup and then runs that item's action; touches outside the list and the back key also
 * dismiss it.
 */
package com.ralreno.oncon.app.web;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

public class WebViewRightMenuPopupWindow extends PopupWindow {

    private Context context;

    private View contentView;
    private RecyclerView recyclerView;

    private WebViewRightMenuPWAdapter adapter;
    private List<WebViewRightMenuItem> menuItems;

    public WebViewRightMenuPopupWindow(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.app_web_rightmenu_popwindow, null);
        recyclerView = contentView.findViewById(R.id.rv);
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable content lets the key listener below receive the back key while the popup is
        // shown.
        setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // A fully transparent background, so only the list's own background colour is visible.
        ColorDrawable dw = new ColorDrawable(0x00);
        setBackgroundDrawable(dw);

        // 点击列表以外的区域时关闭
        contentView.setOnTouchListener((v, event) -> {
            int top = contentView.findViewById(R.id.rv).getTop();
            int bottom = contentView.findViewById(R.id.rv).getBottom();
            int left = contentView.findViewById(R.id.rv).getLeft();
            int y = (int) event.getY();
            int x = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only touches above, below or to the left of the list dismiss; one to its right
                // does not, and returning true consumes every touch on the content view.
                if (y < top || y > bottom || x < left) {
                    dismiss();
                }
            }
            return true;
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // Returning false leaves the key event unconsumed after dismissing.
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        WebViewRightMenuItemDecoration decoration = new WebViewRightMenuItemDecoration();
        recyclerView.addItemDecoration(decoration);

        menuItems = new ArrayList<>();
        // menuItems must exist before the adapter, which keeps this same list; updateData later
        // mutates it in place.
        adapter = new WebViewRightMenuPWAdapter(context, menuItems);
        adapter.listener = new WebViewRightMenuPWAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                WebViewRightMenuPopupWindow.this.dismiss();
                // position is the one stored at bind time and indexes the same list the adapter
                // shows.
                WebViewRightMenuItem item = menuItems.get(position);
                item.performAction();
            }
        };

        recyclerView.setAdapter(adapter);

    }

    public void toggle(View target) {
        if(isShowing()) {
            dismiss();
        } else {
            int[]location = new int[2];
            target.getLocationOnScreen(location);
            int h = target.getHeight();
            int marginTop = location[1]+h;
            // Example: a 1080px-wide screen and 300px of measured content give x = 780; an anchor
            // at screen y 100 that is 120px tall puts the popup's top at 220.
            int x = target.getContext().getResources().getDisplayMetrics().widthPixels - contentView.getMeasuredWidth();
            showAtLocation(target, Gravity.NO_GRAVITY, x, marginTop);
        }
    }

    public void updateData(WebViewRightMenuData data) {
        menuItems.clear();
        // data.items is copied into the existing list rather than replacing it, since the adapter
        // holds that list.
        menuItems.addAll(data.items);
        adapter.setTextColor(data.textColor);
        // An empty bgColor leaves the previous background; an unparseable one is logged and
        // ignored.
        if(!TextUtils.isEmpty(data.bgColor)) {
            try {
                recyclerView.setBackgroundColor(Color.parseColor(data.bgColor));
            } catch (Throwable ignored) {
                Log.logException(ignored);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter.notifyDataSetChanged();
    }

}
