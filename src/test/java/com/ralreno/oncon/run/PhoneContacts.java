package com.ralreno.oncon.run;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts as the host (the device) gives them: the contacts provider on ContactsContract's authority,
 * holding the entries that the run gives (step contact:NAME=NUMBER). Every query lists them, one row each, in the
 * columns asked for (display name, number, ids); a new entry tells the contacts' observers.
 */
public class PhoneContacts extends ReadOnlyProvider {
    private static final List<String[]> entries = new ArrayList<>();

    /** Puts the provider on the device of this run, with no entries. */
    static void install() {
        entries.clear();
        // a new process: the app has read no phone book yet (Robolectric keeps its statics from an earlier test)
        unnamed.ContactDao.clearAll();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** A contact the phone's owner saved: the apps see it at once and their observers are told. */
    public static void add(String name, String number) {
        entries.add(new String[] {name, number});
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < entries.size(); i++) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = columns[c].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? entries.get(i)[1]
                        : columns[c].equals(ContactsContract.Contacts.DISPLAY_NAME) ? entries.get(i)[0]
                        : columns[c].endsWith("_id") ? (Object) (long) (i + 1) : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }
}
