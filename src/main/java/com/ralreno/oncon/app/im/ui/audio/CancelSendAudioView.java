/*
 * Draws one decoded drawable centred in the view on every frame, while show and hide switch
 * visibility between VISIBLE and GONE. Every constructor stores the context and then calls init,
 * which reads the resources from that context and decodes the bitmaps once.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralreno.oncon.R;

/**
 * 取消发送语音视图
 */
public class CancelSendAudioView extends View {
	private Bitmap cancelBitmap;
	private Bitmap cancelBitmapFallback;
	private Paint paint;
	private Thread drawThread;
	private Context context;

	public CancelSendAudioView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setTextSize(14);
		paint.setTypeface(Typeface.MONOSPACE);
		// Any Exception or Error from decoding, such as running out of memory, is swallowed and
		// leaves the bitmap null, so onDraw then draws nothing.
		try {
			cancelBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.cancel_send_audio);
		} catch (Exception e) {
		} catch (Error e) {
		}
		try {
			cancelBitmapFallback = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.cancel_send_audio);
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The offsets use integer division: a 100x80 view with a 40x40 bitmap draws it at (30,
		// 20), and a bitmap bigger than the view gets negative offsets and is cropped evenly on
		// both sides.
		if (width > 0 && height > 0 && cancelBitmap != null) {
			canvas.drawBitmap(cancelBitmap,
					(width - cancelBitmap.getWidth()) / 2,
					(height - cancelBitmap.getHeight()) / 2, paint);
		}
	}

	public CancelSendAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CancelSendAudioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
}
