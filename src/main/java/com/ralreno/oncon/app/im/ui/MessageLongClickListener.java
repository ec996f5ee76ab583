/*
 * Handles a long press on a message bubble. The message is looked up in IMDataDB by the view's
 * message-id tag within the public threadId field; missing or recalled messages get a toast, and
 * any other message gets a popup menu placed beside the pressed view. The menu holds one fixed
 * item, and choosing it is forwarded to the ChatActivityHost with position -1. The popup is
 * created lazily and reused, and showMenu runs before showMenuAt so its items and listener are in
 * place before it appears.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.ui.common.MenuItem2;
import com.ralreno.oncon.app.im.ui.common.MessageLongClickPopup;
import com.ralreno.oncon.application.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageLongClickListener implements View.OnLongClickListener {

	private Context context;
	public String threadId;

	private ChatActivityHost listener;
    private List<MenuItem2> menuItems;
    MessageLongClickPopup menuPopup;
    private static final Object lock = new Object();

	public MessageLongClickListener(Context context,
                                    ChatActivityHost listener) {
		this.context = context;
		this.listener = listener;
        menuItems = new ArrayList<MenuItem2>();
        menuItems.add(MenuItem2.gotoOriginal());
	}

    /**
     * Items and listener are replaced on each press, so the listener always captures the message
     * pressed most recently.
     */
    private void showMenu(final SIXmppMessage message) {

        getMenuPopup().setItems(menuItems);
        getMenuPopup().listener = new MessageLongClickPopup.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                onMenuItemSelected(item.key, message);
            }
        };

    }

    /**
     * Only the "GotoOriginal" key is acted on; any other key is ignored.
     */
    private void onMenuItemSelected(String name, SIXmppMessage message) {
        if ("GotoOriginal".equals(name)) {
            if (listener != null) {
                listener.onMessageOption(name, -1, message);
            }
        }
    }

    /**
     * Creates the popup on first use and returns that same instance afterwards.
     */
    private MessageLongClickPopup getMenuPopup() {
        if (menuPopup == null) {
            synchronized (lock) {
                if (menuPopup == null) {
                    menuPopup = new MessageLongClickPopup(context);
                }
            }
        }
        return menuPopup;
    }

    /**
     * Measures the content unconstrained, centres it over the anchor and clamps it inside the
     * screen margin. Example: anchor x 900 and width 100, menu width 300, screen 1080 and margin
     * 30 give x 800; 800+300 exceeds 1050, so x becomes 750.
     */
    private void showMenuAt(View anchor) {
        View content = getMenuPopup().contentView;

        int[] pt = new int[2];
        int[] anchorLoc = new int[2];// position of anchor
        anchor.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchor.getHeight();
        final int anchorWidth = anchor.getWidth();


        DisplayMetrics dm = anchor.getContext().getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        int ghMeasurespec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int gwMeasurespec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(gwMeasurespec, ghMeasurespec);

        int arrowHeight = anchor.getResources().getDimensionPixelSize(R.dimen.dp10);
        int screenMargin = anchor.getResources().getDimensionPixelSize(R.dimen.dp10);//整个屏幕边距
        int offsetY = anchor.getResources().getDimensionPixelSize(R.dimen.dp5);//必要偏移

        int menuHeight = content.getMeasuredHeight();
        int menuWidth = content.getMeasuredWidth();

        pt[0] = anchorLoc[0] + anchorWidth / 2 - menuWidth / 2;

        if (pt[0] <= screenMargin) {
            pt[0] = screenMargin;
        } else if (pt[0] + menuWidth > screenWidth - screenMargin) {
            int delta = pt[0] + menuWidth - (screenWidth - screenMargin);
            pt[0] -= delta;
        }

        boolean showUp = false;
        // The menu goes above only when the space above the anchor exceeds the menu height plus
        // the arrow height; in either placement offsetY makes it overlap the anchor slightly.
        if ((anchorLoc[1] - menuHeight) > arrowHeight) {//上方高度
            showUp = true;
        } else {
            showUp = false;
        }

        if (showUp) {
            pt[1] = anchorLoc[1] - menuHeight + offsetY;
        } else {
            pt[1] = anchorLoc[1] + anchorHeight - offsetY;
        }


        //箭头
        int arrowPaddingLeft = anchorLoc[0] + anchorWidth / 2 - arrowHeight / 2 - pt[0];
        // Padding places the arrow under the anchor's centre, measured from the menu's left edge;
        // true is passed when the menu sits below.
        getMenuPopup().setArrowSide(!showUp, arrowPaddingLeft);


        getMenuPopup().showAtLocation(anchor, Gravity.NO_GRAVITY, pt[0], pt[1]);

    }

    public boolean isMenuShowing() {
        return menuPopup != null && menuPopup.isShowing();
    }
    public void dismissMenu() {
        if (getMenuPopup().isShowing()) {
            getMenuPopup().dismiss();
        }
    }

	@Override
	public boolean onLongClick(View view) {
        // Views without a message id still consume the long press.
        String msgId = (String)view.getTag(R.id.tag_msgid);
        if (TextUtils.isEmpty(msgId)) {
            return true;
        }
        SIXmppMessage msg = IMDataDB.getInstance().queryMessageOfThreadById(threadId, msgId);
        if (msg == null) {
            AppUtil.showToastRes(view.getContext(), R.string.app_im_quote_msg_not_exist);
            return true;
        }
        if (SIXmppMessage.ContentType.TYPE_REPEAL == msg.contentType) {
            AppUtil.showToastRes(view.getContext(), R.string.app_im_quote_msg_recalled);
        } else {
            showMenu(msg);
            showMenuAt(view);
        }
        return true;
	}

}
