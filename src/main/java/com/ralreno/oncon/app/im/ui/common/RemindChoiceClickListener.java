/*
 * Handles a choice from the remind menu opened by a TopMsgPopWindow button: the first three items
 * map to 10, 20 and 30 seconds, which become the expiry of a RemindCacheEntry for the id of the
 * popup's bound model.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.DialogInterface;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;

import unnamed.RemindCacheEntry;
import unnamed.CacheEntryStore;
import unnamed.CacheEntry;

class RemindChoiceClickListener implements DialogInterface.OnClickListener {
    final TopMsgPopWindow.ButtonAdapter.ButtonViewHolder holder;

    RemindChoiceClickListener (TopMsgPopWindow.ButtonAdapter.ButtonViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 根据所选项确定时长（毫秒），-1 表示未选中有效项
        long time = -1;
        if (which == 0) {
            time = 1 * 10 * 1000;
        }
        else if (which == 1) {
            time = 2 * 10 * 1000;
        }
        else if (which == 2) {
            time = 3 * 10 * 1000;
        }

        // Any other index leaves time at -1, so nothing is stored and no toast appears.
        if (time > -1) {
            CacheEntry cacheEntry = new RemindCacheEntry(holder.getPopup().model.id);
            cacheEntry.setExpiry(time);
            CacheEntryStore.add(cacheEntry);
            AppUtil.showToastRes(holder.getPopup().getContext(), R.string.setting);
        }
    }
}
