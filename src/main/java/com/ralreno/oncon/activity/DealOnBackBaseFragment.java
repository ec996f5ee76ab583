/*
 * Fragment base whose subclasses must handle the back key and can mark it consumed.
 */
package com.ralreno.oncon.activity;

public abstract class DealOnBackBaseFragment extends BaseFragment {

	public boolean backKeyConsumed = false;

	public abstract void onBackKeyPressed();
}
