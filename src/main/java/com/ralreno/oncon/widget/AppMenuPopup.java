package com.ralreno.oncon.widget;

import android.app.Activity;
import android.view.View;

import com.ralreno.oncon.R;

/**
 * Full-width popup shown at the top right, 75dp down, with scan and chip items; the rest is
 * ShareMenu's (closed by a touch or BACK).
 */
public class AppMenuPopup extends ShareMenu {

    private OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        /**
         * Called when user clicks an item.
         *
         * @param id The view id of the clicked item.
         */
        void onMenuItemClick(int id);
    }

    public AppMenuPopup(Activity context) {
        super(context, R.layout.appcenter_menu_pop, 75);
        // Both items route through onClick below, which forwards their ids.
        getContentView().findViewById(R.id.scan_TV).setOnClickListener(this);
        getContentView().findViewById(R.id.chip_TV).setOnClickListener(this);
    }

    public void show(View parent) {
        if (!isShowing()) {
            toggle(parent);
        }
    }

    /**
     * Set listener for click item.
     *
     * @param listener The listener.
     */
    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        // Only the first listener is kept. Later calls, including null, are ignored.
        if (this.listener == null)
            this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked item's id. The popup stays open unless the listener dismisses it.
        int id = v.getId();
        if (id == R.id.scan_TV || id == R.id.chip_TV) {
            if (listener != null) {
                listener.onMenuItemClick(id);
            }
        }
    }
}
