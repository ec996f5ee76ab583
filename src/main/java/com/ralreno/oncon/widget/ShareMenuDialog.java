package com.ralreno.oncon.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.ralreno.oncon.R;

/**
 * The web page's share menu, from the bottom: share a screenshot, share the link, copy the link,
 * open in the browser, report. The listener gets the chosen row's view id and closes the menu.
 */
public class ShareMenuDialog extends MenuPopupWindow implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int viewID);
    }

    private OnItemClickListener listener;

    public ShareMenuDialog(Activity activity) {
        super(activity);
        setRows(activity, new int[][]{{R.id.shareScreen_TV, R.string.share_screenshot}, {R.id.share_TV, R.string.share_to_friend},
                {R.id.copy_url_TV, R.string.copy_url}, {R.id.open_in_browser_TV, R.string.open_in_browser},
                {R.id.Report_TV, R.string.report}, {View.NO_ID, R.string.cancel}}, this);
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
