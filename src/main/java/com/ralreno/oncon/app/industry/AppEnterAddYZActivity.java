package com.ralreno.oncon.app.industry;

import com.ralreno.oncon.activity.WebViewActivity;

/**
 * Behaves exactly like WebViewActivity; only the class name differs.
 */
public class AppEnterAddYZActivity extends WebViewActivity {
}
