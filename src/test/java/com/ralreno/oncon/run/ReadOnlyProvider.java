package com.ralreno.oncon.run;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A provider of the device that the app only reads (PhoneContacts, DeviceMedia): it answers queries, takes no writes. */
abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
