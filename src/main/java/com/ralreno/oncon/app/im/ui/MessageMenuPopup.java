/*
 * Popup window showing MenuData entries as a vertical list with dividers between them and a small
 * arrow image underneath. The layout is built and measured in the constructor, and that
 * measurement fixes the window size, so the entries cannot change afterwards. Each tap is passed
 * to the PublicAccountController with this popup, the entry and the target id; this class never
 * dismisses itself.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.MenuData;

import java.util.ArrayList;

public class MessageMenuPopup extends PopupWindow {

    private Context context;

    private LinearLayout rootLayout;

    private LinearLayout menuContainer;

    private LinearLayout.LayoutParams itemLayoutParams;

    private PublicAccountController menuListener;

    private String targetId;

    private ArrayList<MenuData> menuItems;

    public MessageMenuPopup(Context context, ArrayList<MenuData> menuItems,String targetId, PublicAccountController menuListener) {
        super(context);

        this.context = context;
        this.targetId = targetId;

        rootLayout = new LinearLayout(this.context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);

        this.menuListener = menuListener;

        this.setContentView(rootLayout);

        this.menuItems = menuItems;

        // Must run before the measure below, since the window size is taken from the measured
        // content.
        buildMenu();

        // measure(0, 0) passes UNSPECIFIED specs, so the window gets the content's natural size.
        rootLayout.measure(0, 0);
        this.setWidth(rootLayout.getMeasuredWidth());
        this.setHeight(rootLayout.getMeasuredHeight());
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottomSlow);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

    private void buildMenu() {
        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.VERTICAL);

        menuContainer.setBackgroundResource(R.drawable.bg_im_popmenu);

        rootLayout.addView(menuContainer);


        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageMediaUtils.dpToPx(context, 40));


        for (int i = 0; i < menuItems.size(); i++) {
            // A divider goes before each item except the first, so n items get n-1 dividers.
            if (i != 0) {
                menuContainer.addView(createDivider());
            }
            menuContainer.addView(createMenuItem(menuItems.get(i)));
        }


        LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageMediaUtils.dpToPx(context, 10));
        // The negative margin makes the 10dp arrow overlap the container's bottom by 8dp, so it
        // extends only 2dp below it.
        arrowLayoutParams.topMargin = 0 - ImageMediaUtils.dpToPx(context, 8);
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.bg_im_popmenu_arrow);
        arrow.setLayoutParams(arrowLayoutParams);

        rootLayout.addView(arrow);
    }

    private View createMenuItem(MenuData menuData) {
        TextView menuItem = new TextView(this.context);
        menuItem.setLayoutParams(itemLayoutParams);
        menuItem.setText(menuData.name);
        // Padding is in raw pixels, while the text size of 16 is in sp.
        menuItem.setPadding(10, 10, 10, 10);
        menuItem.setGravity(Gravity.CENTER);
        menuItem.setBackgroundResource(R.drawable.bg_im_menu_sub);
        menuItem.setTextSize(16f);
        menuItem.setTextColor(context.getResources().getColorStateList(R.drawable.text_color));

        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuListener.onMenuItemClick(MessageMenuPopup.this, menuData,targetId);
            }

        });
        return menuItem;
    }

    private View createDivider() {
        ImageView divider = new ImageView(context);
        divider.setImageResource(R.drawable.bg_im_popmenu_divider);
        return divider;
    }
}
