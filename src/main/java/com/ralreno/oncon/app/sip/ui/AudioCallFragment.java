/*
 * Supplies the audio part of the in-call screen. It inflates the audio layout, registers itself
 * with the hosting IncallActivity when attached, and asks that activity to reset its menu
 * visibility each time it starts. It also defines a swipe callback and a touch listener that turns
 * one horizontal drag into a single left or right callback.
 */
package com.ralreno.oncon.app.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.R;

public class AudioCallFragment extends Fragment {

	private IncallActivity incallActivity;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The cast requires the host to be an IncallActivity; any other host throws
		// ClassCastException here.
		incallActivity = (IncallActivity) activity;
		if (incallActivity != null)
			incallActivity.setAudioFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.audio, parent, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (incallActivity != null)
			incallActivity.resetMenuVisibility();
	}

	interface SwipeCallback {
		void onSwipeLeft();
		void onSwipeRight();
	}
	
	/**
	 * Tracks one gesture from ACTION_DOWN and fires at most one callback per gesture, using the
	 * swiped flag.
	 */
	class SwipeTouchListener implements View.OnTouchListener {
	
	    private SwipeCallback callback;
	    private float downX;  // 移动前瞬时位置
	    private boolean swiped;
	    private float moveX;//终点位移
	    /**
	     * The distance is in view pixels, as returned by MotionEvent.getX.
	     */
	    static final int SWIPE_THRESHOLD = 100; // required swipe
	
	    public SwipeTouchListener(SwipeCallback callback) {
	        this.callback = callback;
	    }
	
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                // Each new touch clears the flag, so every gesture can fire once.
	                swiped = false;
	                downX = event.getX();
	                return true;
	            case MotionEvent.ACTION_MOVE:
	                if (swiped) {
	                    break;
	                }
	                moveX = event.getX();
	                // Positive dX means the finger moved left. For example, downX 300 and moveX
	                // 450 give dX -150; its absolute value is over 100, so onSwipeRight fires.
	                float dX = downX - moveX;
	                if (Math.abs(dX) > SWIPE_THRESHOLD) { // move far enough
	                    swiped = true;
	                    if (dX < 0) {   // left to right
	                        callback.onSwipeRight();
	                        return true;
	                    } else if (dX > 0) {  // right to left
	                        callback.onSwipeLeft();
	                        return true;
	                    }
	                }
	                break;
	        }
	        // Moves that stay under the threshold, and later moves after a swipe, return false and
	        // are left unconsumed.
	        return false;
	    }
	}
}
