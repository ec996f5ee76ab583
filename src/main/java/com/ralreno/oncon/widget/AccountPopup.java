/*
 * Fetches a list of experience accounts from the server as soon as the popup is built and shows
 * one button per account in a vertical list; a tap passes that row's index to the registered
 * listener. The fetch runs on its own thread, and its result is applied on the UI thread, which
 * rebuilds the rows from scratch. The index a listener gets matches the order of getAccounts().
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralreno.oncon.data.ExperienceAccountData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.NetworkClient;

/**
 * A sheet from the bottom listing the experience accounts the server offers, one row each;
 * a tap hands the row's position to the OnAccountSelectListener.
 */
public class AccountPopup extends PopupWindow {

    public interface OnAccountSelectListener {
        void onSelect(int position);
    }

    private final Activity activity;
    private final LinearLayout itemLayout;
    /**
     * Filled only by setAccounts; row i's button reports position i, which indexes this list.
     */
    private final ArrayList<ExperienceAccountData> accounts = new ArrayList<ExperienceAccountData>();
    private OnAccountSelectListener listener;

    public AccountPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        setContentView(itemLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The fetch starts here, so a sheet shown before it ends has no rows yet; the rows appear
        // once setAccounts runs.
        loadAccounts();
    }

    /** Fetches the account list in the background, then fills the rows on the UI thread. */
    private void loadAccounts() {
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ExperienceAccountData> list = new ArrayList<ExperienceAccountData>();
                try {
                    ApiResult result = new NetworkClient(activity).requestParams("m1_experience_account_list", 30000);
                    // A failed result, data that is not a JSON object, or a missing list array all
                    // leave the list empty, and the sheet is still rebuilt with no rows.
                    if (result.isSuccess() && result.getData() instanceof JSONObject) {
                        JSONArray array = ((JSONObject) result.getData()).optJSONArray("list");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            list.add(NetworkClient.bindJson(new ExperienceAccountData(), array.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    // An exception midway keeps the accounts parsed before it, so the sheet may
                    // show a partial list.
                    com.ralreno.core.util.Log.error(e);
                }
                // Views are only touched on the UI thread; the worker hands over its finished list
                // here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAccounts(list);
                    }
                });
            }
        }.start();
    }

    private void setAccounts(ArrayList<ExperienceAccountData> list) {
        accounts.clear();
        accounts.addAll(list);
        itemLayout.removeAllViews();
        for (int i = 0; i < accounts.size(); i++) {
            final int position = i;
            ExperienceAccountData data = accounts.get(i);
            Button button = new Button(activity);
            // TextUtils.isEmpty treats null as empty, so an account with no title shows its
            // accountName.
            button.setText(TextUtils.isEmpty(data.title) ? data.accountName : data.title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelect(position);
                    }
                }
            });
            itemLayout.addView(button);
        }
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same list the rows are built from, not a copy; it is cleared and refilled when
     * the fetch ends.
     */
    public ArrayList<ExperienceAccountData> getAccounts() {
        return accounts;
    }

    public void showAt(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
