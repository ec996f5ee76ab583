/*
 * A centered confirmation dialog with OK and cancel texts: cancel only dismisses it, while OK
 * dismisses it and then calls the ConfirmListener set through setListener.
 */
package com.ralreno.oncon.app.conf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog implements  View.OnClickListener{
	private Context context;

	private TextView okText;
	private TextView cancelText;

	/**
	 * Must be set before the OK text is clicked, since onClick calls it without a null check.
	 */
	private ConfirmListener listener;
	
	public ConfirmDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		cancelText = (TextView)findViewById(R.id.tv_cancle);
		okText = (TextView) findViewById(R.id.tv_ok);
		cancelText.setOnClickListener(this);
		okText.setOnClickListener(this);
	}
	
	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancle) {
			this.dismiss();
		} else if (v.getId() == R.id.tv_ok) {
			this.dismiss();
			listener.onConfirm();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dialog);
		// Runs after setContentView, because findViewById only finds the views once the
		// select_dialog layout is inflated.
		initViews();
		Window window = getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.BottomToTopAnim); // 添加动画
		// Side padding of 150 px insets the full-width window so the dialog keeps clear of the
		// screen edges.
		window.getDecorView().setPadding(150, 50, 150, 0);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		window.setAttributes(lp);
		
		// Touching outside dismisses the dialog without calling the listener.
		setCanceledOnTouchOutside(true);
	}

	public interface ConfirmListener {
		void onConfirm();
	}
}
