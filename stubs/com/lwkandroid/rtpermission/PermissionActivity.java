// Stand-in for RTPermission's see-through request screen: asks Android for the permissions, answers the listener, closes.
package com.lwkandroid.rtpermission;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import com.lwkandroid.rtpermission.listener.OnPermissionResultListener;

public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_ID = "id";
    private static final SparseArray<OnPermissionResultListener> LISTENERS = new SparseArray<>();
    private static int nextId;

    static synchronized int put(OnPermissionResultListener listener) {
        LISTENERS.put(++nextId, listener);
        return nextId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionResultListener listener;
        synchronized (PermissionActivity.class) {
            int id = getIntent().getIntExtra(EXTRA_ID, 0);
            listener = LISTENERS.get(id);
            LISTENERS.remove(id);
        }
        String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        String[] denied = RTPermission.denied(this, asked);
        if (listener != null) {
            if (denied.length == 0) listener.onAllGranted(asked);
            else listener.onDeined(denied);
        }
        finish();
    }
}
