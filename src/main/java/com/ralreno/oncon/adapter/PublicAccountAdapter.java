/*
 * Shows one page of a shared account list as a grid of head images with names, and the page index
 * decides which slice of the list this adapter sees. getCount, getItem and getItemId each turn a
 * position on the page into an index in the whole list by adding pageIndex * pageSize. getView
 * builds a vertical cell or reuses one, and a tap on the cell passes the account id to the
 * controller.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.publicaccount.PublicAccountGridView;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.glide.ImageLoader;

import java.util.List;

/**
 * One page of the followed public accounts, shown in a PublicAccountGridView: the accounts from
 * pageIndex * pageSize on, as many as fit the page. A tap opens the account.
 */
public class PublicAccountAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is held by reference, so calling refresh after the caller changes it makes this
     * page work out its slice again.
     */
    private final List<PublicAccountData> accounts;
    private final int pageIndex;
    private final int pageSize;
    /**
     * One controller handles every tap on this page.
     */
    private final PublicAccountController controller;

    public PublicAccountAdapter(Context context, List<PublicAccountData> accounts, int pageIndex) {
        this.context = context;
        this.accounts = accounts;
        this.pageIndex = pageIndex;
        // The page size follows from the screen the same way for every grid of the list.
        this.pageSize = new PublicAccountGridView(context).pageSize;
        this.controller = new PublicAccountController(context);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int start = pageIndex * pageSize;
        // The result is kept between zero and the page size. With pageSize 8, pageIndex 2 and 20
        // accounts, start is 16 and the count is min(8, 4) = 4. With 10 accounts the raw value is
        // -6, so the page is empty.
        return Math.max(0, Math.min(pageSize, accounts.size() - start));
    }

    @Override
    public PublicAccountData getItem(int position) {
        return accounts.get(pageIndex * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the account's index in the whole list, so ids do not repeat across the pages
        // of one list.
        return pageIndex * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to be a cell built below, with the image as child 0 and the
        // name as child 1. The binding lines depend on that order.
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            // The head image side is two thirds of the item width dimension. For example, 90 px
            // gives 60 px, and integer division drops any remainder.
            int size = context.getResources().getDimensionPixelSize(R.dimen.public_account_list_item_width);
            ImageView head = new ImageView(context);
            head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(head, new LinearLayout.LayoutParams(size * 2 / 3, size * 2 / 3));
            TextView name = new TextView(context);
            name.setSingleLine(true);
            name.setGravity(Gravity.CENTER);
            item.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final PublicAccountData account = getItem(position);
        ImageLoader.loadImage(context, account.head_image_url, "", R.drawable.head_publicaccount,
                (ImageView) item.getChildAt(0));
        ((TextView) item.getChildAt(1)).setText(account.name);
        // The listener is replaced on every bind, so a recycled cell opens the account it shows
        // now, not the one it first held.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openPublicAccount(account.id);
            }
        });
        return item;
    }
}
