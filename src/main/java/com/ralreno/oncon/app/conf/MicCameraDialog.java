/*
 * A dialog shown before joining a conference that lets the user toggle the microphone and camera.
 * The constructor loads both flags from the application settings, and initViews mirrors them on
 * the buttons. Each toggle click flips its flag, saves it back to settings right away and shows a
 * toast. The enter button calls the EnterListener and then dismisses, while the cancel button only
 * dismisses.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.application.MyApplication;

/**
 * 自定义加入对话框
 */
public class MicCameraDialog extends Dialog implements View.OnClickListener {
	private Context context;

	public TextView confirmButton;
	public ImageView cancelButton;
	public ImageView muteButton;
	public ImageView cameraButton;
	private EnterListener listener;
	/**
	 * Kept in step with the settings: every toggle writes the new value back, so a later dialog
	 * starts from it.
	 */
	private boolean cameraEnabled;
	private boolean micEnabled;

	public MicCameraDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
		cameraEnabled = MyApplication.getInstance().settings.isConfCameraOpen();
		micEnabled = MyApplication.getInstance().settings.isConfMicOpen();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		muteButton = (ImageView) findViewById(R.id.muteIV);
		cameraButton = (ImageView) findViewById(R.id.cameraIV);
		confirmButton = (TextView) findViewById(R.id.enter_dialog);
		cancelButton = (ImageView) findViewById(R.id.calloff_dialog);
		// Selected means off: a button is selected when its device is disabled, and the mute
		// button keeps its background only while the mic is on.
		cameraButton.setSelected(!cameraEnabled);
		muteButton.setSelected(!micEnabled);
		muteButton.setBackgroundResource(micEnabled ? R.drawable.app_conf_mute_icon_n_bg : R.color.transparent);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
	}

	public void setListener(EnterListener listener) {
		this.listener = listener;
	}

	public void showToast(int resId) {
		// Uses the dialog's own context when it is an Activity, otherwise the top activity of the
		// application's stack; activities that are neither BaseActivity nor FragmentBaseActivity
		// get no toast.
		Activity activity = context instanceof Activity ? (Activity) context : MyApplication.getInstance().activityStack.getTopActivity();
		if (activity == null)
			return;
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).toastToMessage(resId);
		} else if (activity instanceof FragmentBaseActivity) {
			((FragmentBaseActivity) activity).toastToMessage(resId);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enter_dialog) {
			// The listener is called before dismissing and must have been set with setListener, as
			// there is no null check.
			listener.onEnter();
			this.dismiss();
		} else if (v.getId() == R.id.calloff_dialog) {
			this.dismiss();
		} else if (v.getId() == R.id.muteIV) {
			// E.g. with the mic on, a click sets micEnabled to false, saves false, selects the
			// button, sets its background to transparent and shows the mic-disabled toast.
			micEnabled = !micEnabled;
			MyApplication.getInstance().settings.setConfMicOpen(micEnabled);
			muteButton.setSelected(!micEnabled);
			muteButton.setBackgroundResource(micEnabled ? R.drawable.app_conf_mute_icon_n_bg : R.color.transparent);
			showToast(micEnabled ? R.string.app_conf_mic_enabled : R.string.app_conf_mic_disabled);
		} else if (v.getId() == R.id.cameraIV) {
			cameraEnabled = !cameraEnabled;
			MyApplication.getInstance().settings.setConfCameraOpen(cameraEnabled);
			cameraButton.setSelected(!cameraEnabled);
			showToast(cameraEnabled ? R.string.app_conf_camera_enabled : R.string.app_conf_camera_disabled);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mic_camera_dialog);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.BottomToTopAnim); // 添加动画
		window.getDecorView().setPadding(0, 15, 0, 0);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		window.setAttributes(lp);

		// Touching outside does not close it, so the enter or cancel buttons are the intended way
		// out.
		setCanceledOnTouchOutside(false);
		// initViews runs last, after setContentView, so findViewById can find the
		// mic_camera_dialog views.
		initViews();
	}

	public interface EnterListener {
		void onEnter();
	}
}
