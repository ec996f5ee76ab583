// Stand-in for the screenshot library's activity, which the capture notification opens: it has nothing to show and closes.
package com.androidyuan.lib.screenshot;

import android.app.Activity;
import android.os.Bundle;

public class ScreenShotActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
