/*
 * Hosts a single OrganizationFragment in the layout's fragment_container. The fragment is added
 * only when the container holds none, so after the activity is recreated the restored fragment is
 * kept rather than a second copy being stacked on top.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralreno.oncon.R;

public class OrganizationFragmentActivity extends FragmentBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        addOrganizationFragment();
    }

    private void addOrganizationFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        //如果fragmentManager中不存在这个fragment，就把OrganizationFragment添加进来。
        if (fragment == null) {
            fragment = new OrganizationFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
