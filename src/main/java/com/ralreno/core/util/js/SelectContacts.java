package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;

import org.json.JSONArray;

/**
 * Lets a web page pick contacts: opens the contact chooser (ContactMsgCenterActivity2 in app
 * share mode) and hands the chosen contacts, as JSON array text, to the page's listener.
 */
public class SelectContacts {

    private static SelectContacts instance;
    private final Context ctx;
    private final SelectContactsListener listener;

    public interface SelectContactsListener {
        void selectContacts(String result);
    }

    private SelectContacts(Context context, SelectContactsListener listener) {
        this.ctx = context;
        this.listener = listener;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Once an instance exists, later context and listener arguments are ignored until clear() is
     * called, so the chooser reaches the page's listener with a null one.
     */
    public static SelectContacts getInstance(Context context, SelectContactsListener listener) {
        if (instance == null) {
            instance = new SelectContacts(context, listener);
        }
        return instance;
    }

    /** "1" hides groups, customers; "1" for getDept returns departments too. */
    public void selectContacts(String hideGroups, String hideCustomers, String getDept) {
        Intent intent = new Intent(ctx, ContactMsgCenterActivity2.class);
        intent.putExtra(ContactMsgCenterActivity2.EXTRA_LAUNCH, ContactMsgCenterActivity2.LAUNCH_APP_SHARE);
        intent.putExtra(ContactMsgCenterActivity2.EXTRA_HIDE_GROUPS, hideGroups);
        intent.putExtra(ContactMsgCenterActivity2.EXTRA_HIDE_CUSTOMERS, hideCustomers);
        intent.putExtra(ContactMsgCenterActivity2.EXTRA_GET_DEPT, getDept);
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public void returnSelectContacts(JSONArray contacts) {
        if (listener != null) {
            listener.selectContacts(contacts.toString());
        }
    }
}
