/*
 * Gives the in-call activity its video surfaces. onAttach registers the fragment there, and
 * onCreateView builds a full-screen remote view with a small preview in the top corner. onResume
 * and onPause hand those views to the Core and take them back. switchCamera2 cycles the Core's
 * capture device and updates the current call so it uses the new camera.
 */
package com.ralreno.oncon.app.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.sip.util.SipCallManager;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * 视频通话画面：全屏显示对方视频，右上角小窗显示本地预览；可切换摄像头
 */
public class VideoCallFragment extends Fragment {

	private IncallActivity incallActivity;
	private TextureView remoteView;
	private TextureView previewView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws unless the host is an IncallActivity.
		incallActivity = (IncallActivity) activity;
		if (incallActivity != null)
			incallActivity.setVideoFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getContext());
		remoteView = new TextureView(getContext());
		layout.addView(remoteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		previewView = new TextureView(getContext());
		// A quarter of screen width at 3:4; for example, a screen 1080 px wide gives a 270 by 360
		// preview.
		int width = getResources().getDisplayMetrics().widthPixels / 4;
		layout.addView(previewView, new FrameLayout.LayoutParams(width, width * 4 / 3, Gravity.TOP | Gravity.END));
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		Core core = SipCallManager.getCoreOrNull();
		if (core != null) {
			core.setNativeVideoWindowId(remoteView);
			core.setNativePreviewWindowId(previewView);
		}
		if (incallActivity != null)
			incallActivity.resetMenuVisibility();
	}

	@Override
	public void onPause() {
		Core core = SipCallManager.getCoreOrNull();
		if (core != null) {
			// Cleared while paused, so the Core holds no views of a hidden fragment.
			core.setNativeVideoWindowId(null);
			core.setNativePreviewWindowId(null);
		}
		super.onPause();
	}

	/** 切换到下一个摄像头，并让当前通话使用它 */
	public void switchCamera2() {
		try {
			Core core = SipCallManager.getCoreOrNull();
			if (core == null) {
				return;
			}
			String[] devices = core.getVideoDevicesList();
			if (devices == null || devices.length < 2) {
				return;
			}
			String current = core.getVideoDevice();
			// Stays 0 when the current device is not in the list.
			int next = 0;
			for (int i = 0; i < devices.length; i++) {
				if (devices[i].equals(current)) {
					next = (i + 1) % devices.length;
					break;
				}
			}
			// Skips device names containing StaticImage, for at most one lap. Example: with front,
			// back and StaticImage, and back as the current device, next wraps to front.
			for (int n = 0; n < devices.length && devices[next].contains("StaticImage"); n++) {
				next = (next + 1) % devices.length;
			}
			core.setVideoDevice(devices[next]);
			Call call = core.getCurrentCall();
			if (call != null) {
				call.update(null);
			}
		} catch (Throwable t) {
			Log.exception(t);
		}
	}
}
