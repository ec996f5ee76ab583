package com.ralreno.oncon.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The web page's share menu, from the bottom: share a screenshot, share the link, copy the link,
 * open in the browser, report. The listener gets the chosen row's view id and closes the menu.
 */
public class ShareMenuDialog extends PopupWindow implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int viewID);
    }

    private OnItemClickListener listener;

    public ShareMenuDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int[][] items = {{R.id.shareScreen_TV, R.string.share_screenshot}, {R.id.share_TV, R.string.share_to_friend},
                {R.id.copy_url_TV, R.string.copy_url}, {R.id.open_in_browser_TV, R.string.open_in_browser},
                {R.id.Report_TV, R.string.report}, {View.NO_ID, R.string.cancel}};
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (int[] item : items) {
            TextView row = new TextView(activity);
            row.setId(item[0]);
            row.setText(item[1]);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(this);
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void showMenu(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == View.NO_ID) {
            dismiss();
        } else if (listener != null) {
            listener.onItemClick(v.getId());
        }
    }
}
