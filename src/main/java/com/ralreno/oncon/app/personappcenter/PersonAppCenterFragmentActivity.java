package com.ralreno.oncon.app.personappcenter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;

public class PersonAppCenterFragmentActivity extends FragmentBaseActivity {


    private void showAppCenterFragment() {
        //用fragment的形式显示PersonAppCenterFragment
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment that is already in the container after recreation, so a second copy is
        // not added.
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = new PersonAppCenterFragment();

            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        // Set before the fragment is created. The fragment reads it in onCreateView to show a back
        // icon.
        getIntent().putExtra("needBack",true);
        showAppCenterFragment();
    }


}
