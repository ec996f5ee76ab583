package com.ralreno.oncon.activity;

public class BaseActivity extends FragmentBaseActivity {
}
