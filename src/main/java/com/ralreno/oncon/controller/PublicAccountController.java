/*
 * Manages the public accounts held in the shared PublicAccountManager map, keyed by account id.
 * loadMyAccounts fetches the list on a background thread, parses each account with its nested
 * menus, and then swaps the map contents under the map's lock; the refresh and sync variants all
 * call it. Lookups, search and listing read that map, and openPublicAccount picks a page by follow
 * state. showMenu and onMenuItemClick either pop up sub menus, open a web page or report a click
 * to the server.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccUnAttentionActivity;
import com.ralreno.oncon.app.im.ui.MessageMenuPopup;
import com.ralreno.oncon.data.MenuData;
import com.ralreno.oncon.data.PublicAccountData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.NetworkClient;
import unnamed.PublicAccountManager;

/**
 * The public accounts the user follows: kept in PublicAccountManager's map, loaded from the
 * server, searched, opened, and their menus shown and run.
 */
public class PublicAccountController {

    private final Context mContext;

    public PublicAccountController(Context context) {
        this.mContext = context;
    }

    /**
     * Every access goes through the singleton, so this controller works on the same map that
     * LogoutController clears.
     */
    private PublicAccountManager store() {
        return PublicAccountManager.getInstance();
    }

    /** Loads the followed accounts from the server in the background and replaces the map. */
    public void loadMyAccounts(boolean showDialog, boolean notify) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // This is a blocking request with a 30000 ms timeout, which is why it runs on
                    // this thread.
                    ApiResult result = new NetworkClient(mContext).requestParams("pubaccount_list", 30000);
                    if (result.isSuccess() && result.getData() instanceof JSONObject) {
                        JSONArray list = ((JSONObject) result.getData()).optJSONArray("list");
                        // All accounts are parsed before the map is touched, so a JSON error
                        // thrown here reaches the catch and leaves the previous map whole.
                        List<PublicAccountData> accounts = new ArrayList<PublicAccountData>();
                        // A missing list array yields no accounts, and the map is then emptied.
                        for (int i = 0; list != null && i < list.length(); i++) {
                            accounts.add(parseAccount(list.getJSONObject(i)));
                        }
                        // Clearing and refilling inside one lock keeps readers such as getAccounts
                        // from seeing a half-filled map.
                        synchronized (store().getAccountMap()) {
                            store().getAccountMap().clear();
                            for (int i = 0; i < accounts.size(); i++) {
                                addPublicAccount(accounts.get(i), i);
                            }
                        }
                    }
                } catch (Exception e) {
                    com.ralreno.core.util.Log.error(e);
                }
            }
        }.start();
    }

    /**
     * Binds the flat JSON fields, adds each entry of the menus array in order, and stamps updtime
     * with the local load time.
     */
    private PublicAccountData parseAccount(JSONObject json) throws Exception {
        PublicAccountData data = NetworkClient.bindJson(new PublicAccountData(), json);
        JSONArray menus = json.optJSONArray("menus");
        for (int i = 0; menus != null && i < menus.length(); i++) {
            data.menus.add(parseMenu(menus.getJSONObject(i)));
        }
        data.updtime = System.currentTimeMillis();
        return data;
    }

    /**
     * Recurses into subs, so menus of any depth become a tree of MenuData.
     */
    private MenuData parseMenu(JSONObject json) throws Exception {
        MenuData menu = NetworkClient.bindJson(new MenuData(), json);
        JSONArray subs = json.optJSONArray("subs");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            menu.subs.add(parseMenu(subs.getJSONObject(i)));
        }
        return menu;
    }

    public void refreshMyAccounts(boolean showDialog, boolean notify, boolean force) {
        loadMyAccounts(showDialog, notify);
    }

    public void syncAccounts(boolean showDialog, boolean notify) {
        loadMyAccounts(showDialog, notify);
    }

    public void refresh(boolean showDialog, boolean notify) {
        loadMyAccounts(showDialog, notify);
    }

    /** The followed accounts (an unfollowed one stays in the map with is_attend "0" for its page). */
    public ArrayList<PublicAccountData> getAccounts() {
        // The copy is taken under the lock, so callers can iterate over it while the map is being
        // reloaded.
        ArrayList<PublicAccountData> list = new ArrayList<PublicAccountData>();
        synchronized (store().getAccountMap()) {
            for (PublicAccountData data : store().getAccountMap().values()) {
                // Any value except "0", including null, counts as followed.
                if (!"0".equals(data.is_attend)) {
                    list.add(data);
                }
            }
        }
        return list;
    }

    public PublicAccountData getPublicAccount(String id) {
        // A null or empty id returns null without a lookup.
        return TextUtils.isEmpty(id) ? null : store().getAccountMap().get(id);
    }

    public void addPublicAccount(PublicAccountData data, int index) {
        // Entries are keyed by id, so an account whose id is already present replaces the old
        // entry.
        store().getAccountMap().put(data.id, data);
    }

    public void removePublicAccount(PublicAccountData data) {
        store().getAccountMap().remove(data.id);
    }

    /** Fetches the account's details again from the server. */
    public void refreshPublicAccount(PublicAccountData data, boolean showDialog, boolean notify) {
        store().refreshAccount(data.id);
    }

    public void updateView(PublicAccountData data, boolean showDialog, boolean notify) {
        refreshPublicAccount(data, showDialog, notify);
    }

    public boolean hasMenus(PublicAccountData data) {
        return data != null && data.menus != null && data.menus.size() > 0;
    }

    /** The followed accounts whose name or id contains key. */
    public List<PublicAccountData> searchAccounts(String key) {
        List<PublicAccountData> list = new ArrayList<PublicAccountData>();
        // A null or empty key returns an empty list; otherwise an empty key would match every
        // account.
        if (TextUtils.isEmpty(key)) {
            return list;
        }
        synchronized (store().getAccountMap()) {
            for (PublicAccountData data : store().getAccountMap().values()) {
                // This is a plain, case-sensitive substring match: for key "12", the id "a123"
                // matches.
                if (data.getName().contains(key) || data.id.contains(key)) {
                    list.add(data);
                }
            }
        }
        return list;
    }

    public List<PublicAccountData> searchPublicAccounts(String key) {
        return searchAccounts(key);
    }

    /** Opens the account's page: the followed one's, or the one with a follow button. */
    public void openPublicAccount(String id) {
        PublicAccountData data = getPublicAccount(id);
        // An account that is not in the map also gets the page with the follow button, and only
        // its id is passed.
        Intent intent = new Intent(mContext, data != null && !"0".equals(data.is_attend) ? PublicAccAttentionActivity.class
                : PublicAccUnAttentionActivity.class);
        intent.putExtra("id", id);
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public void openAccount(String id) {
        openPublicAccount(id);
    }

    public void openAccountDetail(String id) {
        openPublicAccount(id);
    }

    /** A menu with sub items pops them up above its button; one without runs at once. */
    public void showMenu(View menuGrid, int count, View item, MenuData menu, String accountId) {
        if (menu.subs != null && menu.subs.size() > 0) {
            MessageMenuPopup popup = new MessageMenuPopup(mContext, menu.subs, accountId, this);
            int[] loc = new int[2];
            item.getLocationOnScreen(loc);
            // Centres the popup over the button and puts its bottom at the button's top. For a
            // button at x 100 with width 200 and a popup 160 wide, x is 100 + (200 - 160) / 2 =
            // 120.
            popup.showAtLocation(item, Gravity.NO_GRAVITY, loc[0] + (item.getWidth() - popup.getWidth()) / 2,
                    loc[1] - popup.getHeight());
        } else {
            // No popup exists here, so null is passed and onMenuItemClick skips dismissing.
            onMenuItemClick(null, menu, accountId);
        }
    }

    public void onMenuItemClick(MessageMenuPopup popup, final MenuData menu, final String accountId) {
        if (popup != null) {
            popup.dismiss();
        }
        // Only a view menu with a URL opens a page, titled with the menu name. Every other menu,
        // including a view menu without a URL, is sent to the server by its key.
        if ("view".equals(menu.type) && !TextUtils.isEmpty(menu.url)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", menu.url);
            intent.putExtra("title", menu.name);
            if (!(mContext instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Reports the click with the account id and menu key, off the UI thread with a
                    // 30000 ms timeout; no result is passed back.
                    new NetworkClient(mContext).requestParams("pubaccount_menu_click", 30000, "pubaccount_id",
                            accountId, "key", menu.key);
                }
            }.start();
        }
    }
}
