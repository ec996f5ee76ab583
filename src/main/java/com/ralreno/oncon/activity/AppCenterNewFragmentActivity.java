/*
 * Hosts the app center fragment on its own screen. The fragment is added only when the container
 * is empty, so when the activity is recreated, the fragment restored by the FragmentManager is
 * kept instead of a second one being stacked on it.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralreno.oncon.R;

/**
 * 单独打开的应用中心（AppCenterNewFragment），同OrganizationFragmentActivity
 */
public class AppCenterNewFragmentActivity extends FragmentBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, new AppCenterNewFragment())
                    .commit();
        }
    }
}
