/*
 * Bare activity that only shows the normalprogressdialog layout.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralreno.oncon.R;

public class BlankActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normalprogressdialog);
	}
}
