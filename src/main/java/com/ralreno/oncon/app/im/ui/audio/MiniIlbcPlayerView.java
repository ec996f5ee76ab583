/*
 * Renders one voice-message bubble in chat and plays it. setMessage tags the view with the message
 * id and finds the local file. It reads the duration through MessageUtils for .amr and .caf files
 * or by preparing a MediaPlayer for others, downloads the file when missing, and sizes the bubble.
 * togglePlayback starts or stops based on the completed flag; starting posts to UiHandler for the
 * icon animation and to PlayHandler, which plays through the shared IlbcPlayer or this view's
 * MediaPlayer. While attached, the view receives IMAudioPlayer events and reacts only to those
 * carrying its own message id.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidilbc.IlbcPlayer;
import com.googlecode.androidilbc.IlbcPlayer.OnPlayCompleteListener;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.DownloadType;
import com.ralreno.oncon.api.SIXmppMessage.OnDownloadFileFinishListener;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.data.IMAudioPlayer;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MyCollData;

import java.io.File;

import unnamed.AudioPlayStateListener;

/**
 * 迷你ILBC播放器，在chat中播放音频消息内容。
 */
public class MiniIlbcPlayerView extends LinearLayout implements     
		MessageConsumer, OnPlayCompleteListener, OnCompletionListener {

	/**
	 * The iLBC player is static, so every instance shares it; each view owns its mediaPlayer.
	 * prepareMediaPlayer replaces mediaPlayer, and this view receives its onCompletion.
	 */
	private static IlbcPlayer ilbcPlayer = new IlbcPlayer();     
	private MediaPlayer mediaPlayer = new MediaPlayer();
	View contentView;
	private ImageView icon;
	public View unreadBadge;

	private TextView receiveTimeView;
	private TextView sendTimeView;
	ProgressBar progressBar;
	private AnimationDrawable animation;
	LayoutInflater inflater;
	/**
	 * Field initializers run after the superclass constructor, so resources are already available
	 * here.
	 */
	private int minWidth = getResources().getDimensionPixelSize(R.dimen.im_audio_msg_w_min);
	private int durationSec = 0;
	private String audioPath = null;
	SIXmppMessage message;
	/**
	 * Set when PlayHandler starts playback and cleared by stopPlayback; togglePlayback treats it
	 * as "playing". onCompletion clears it.
	 */
	private boolean completed = false;
	private String lowerPath;
	AudioPlayStateListener listener;

	private static final int MSG_PLAY_START = 0;
	private static final int MSG_PLAY_STOP = 1;
	private static final int MSG_LOADING = 2;
	private static final int MSG_LOAD_DONE = 3;
	private static final int MSG_UPDATE_DURATION = 4;

	public MiniIlbcPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public MiniIlbcPlayerView(Context context) {
		super(context);
		initViews(); 
	}

	private void initViews() {
		inflater = LayoutInflater.from(getContext());
		contentView = inflater.inflate(
				R.layout.message_audio, null);
		icon = (ImageView) contentView
				.findViewById(R.id.message_audio_image);
		progressBar = (ProgressBar) contentView
				.findViewById(R.id.message_audio_progressbar);
		receiveTimeView = (TextView) contentView
				.findViewById(R.id.message_audio_time_r);
		sendTimeView = (TextView) contentView
				.findViewById(R.id.message_audio_time_s);

		addView(contentView);

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		
		// Each callback is filtered by message id and forwarded through uiHandler, so views
		// showing other messages ignore it and the UI changes run on the handler's thread.
		listener = new AudioPlayStateListener() {
			@Override
			public void onPlayStop(String coupleId, String messageId) {
				if(isCurrentMessage(messageId))
					uiHandler.sendEmptyMessage(MSG_PLAY_STOP);
			}
			@Override
			public void onLoading(String coupleId, String messageId) {
				if(isCurrentMessage(messageId))
					uiHandler.sendEmptyMessage(MSG_LOADING);
			}
			@Override
			public void onLoaded(String coupleId, String messageId,
					boolean isSuccess) {
				if(isCurrentMessage(messageId))
					uiHandler.sendEmptyMessage(MSG_LOAD_DONE);
			}
			@Override
			public void onPlayStart(String coupleId, String messageId) {
				if(isCurrentMessage(messageId))
					uiHandler.sendEmptyMessage(MSG_PLAY_START);
			}
		}; 
		
	}

	private void prepareMediaPlayer() {
		// Used both to probe duration in setMessage and before each playback. The old player is
		// released, the new one is prepared synchronously, and its millisecond duration is
		// truncated (4900 ms gives 4 s). It is then stopped, which means it needs another prepare
		// before start. Any failure is logged, and durationSec keeps its previous value.
		try {
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			durationSec = mediaPlayer.getDuration() / 1000;
			mediaPlayer.stop();
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * Case-insensitive through lowerPath, which only setMessage sets; before that call lowerPath
	 * is null.
	 */
	private boolean isIlbcFile() { return lowerPath.endsWith(".amr") || lowerPath.endsWith(".caf"); }
	private boolean isCurrentMessage(String messageId) {
		// TextUtils.equals treats two nulls as equal, so an untagged view matches a null id.
		String tag = (String)this.getTag(R.id.tag_msgid);
		return TextUtils.equals(messageId, tag);
	}
	
	private void updateDurationView() {
		TextView v = (message.sourceType == SourceType.RECEIVE_MESSAGE) ? receiveTimeView
				: sendTimeView;
		if (v != null) {
			v.setText(StringUtils.formatDuration(durationSec));
			// 调整长度
			int w = minWidth;
			int step = getResources().getDimensionPixelSize(
					R.dimen.im_audio_msg_w_gap);
			if (durationSec > 2) {
				if (durationSec <= 10)
					w += (durationSec - 2) * step;
				else
					w += (8 + durationSec / 10) * step;
			}
			
			LayoutParams lp = new LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
			contentView.setLayoutParams(lp);
		}
	}

	public SIXmppMessage getMessage() {
		return message;
	}

	@Override
	protected void finalize() {
		// Releases the current player if the view is garbage-collected while still holding one.
		try {
			if (mediaPlayer != null)
				mediaPlayer.release();
		} catch (Exception e) {
		}
	}
	
	public void showLoaded() {
		uiHandler.sendEmptyMessage(MSG_LOAD_DONE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 注册播放状态监听
		IMAudioPlayer.getInstance().addListener(listener);
	}
 
	@Override
	public void onComplete() {
		stopPlayback();
	} 
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The playing flag is cleared here because stopPlayback acts only while it is set.
		completed = false;
		uiHandler.sendEmptyMessage(MSG_PLAY_STOP);
		
		try { 
			mp.stop();
			} catch (Exception e) {}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 注销播放状态监听
		IMAudioPlayer.getInstance().removeListener(listener);
	}

	public boolean isCompleted() { return completed; }; 
	
	@Override
	public void setMessage(SIXmppMessage message) {
		this.message = message;
		try {
			// The tag is set first so that playback events are matched against this message from
			// now on.
			this.setTag(R.id.tag_msgid, message.id);
			
			if (message.sourceType == SourceType.RECEIVE_MESSAGE) {
				((LinearLayout) contentView)
						.setGravity(android.view.Gravity.LEFT);
				icon.setImageResource(R.drawable.media_play_l);
				animation = (AnimationDrawable) getResources().getDrawable(
						R.drawable.audio_play_l);
				animation.setVisible(false, false);
				receiveTimeView.setVisibility(View.VISIBLE);
				sendTimeView.setVisibility(View.GONE);

			} else if (message.sourceType == SourceType.SEND_MESSAGE) {
				((LinearLayout) contentView)
						.setGravity(android.view.Gravity.RIGHT);
				icon.setImageResource(R.drawable.media_play);
				animation = (AnimationDrawable) getResources().getDrawable(
						R.drawable.audio_play);
				animation.setVisible(false, false);
				receiveTimeView.setVisibility(View.GONE);
				sendTimeView.setVisibility(View.VISIBLE);
			}

			boolean exist = true;
			// Received messages, and sent ones with no path, look in the audio directory under the
			// file id; sent messages try their own path first and fall back to that directory.
			if (SourceType.RECEIVE_MESSAGE == message.sourceType
					|| TextUtils.isEmpty(message.audioPath)) {
				audioPath = PathUtils.getAudioDir() + message.audioFileId;
				exist = FileUtils.exists(audioPath);
			} else {
				audioPath = message.audioPath;
				exist = FileUtils.exists(audioPath);
				if (!exist) {
					audioPath = PathUtils.getAudioDir() + message.audioFileId;
					exist = FileUtils.exists(audioPath);
				}
			}
			
			// lowerPath决定isIlbcFile的结果
			lowerPath = audioPath.toLowerCase();  
			if (isIlbcFile())
				durationSec = MessageUtils.getAudioDuration(audioPath);
			else prepareMediaPlayer();
			
			// A missing file shows the spinner and starts a download; its callback posts
			// MSG_LOAD_DONE whatever the result, and that rereads the duration if the file now
			// exists.
			if (!exist) {
				showLoading();
				message.downloadFile(
						MyApplication.getInstance(), 
						DownloadType.TYPE_AUDIO, 
						new OnDownloadFileFinishListener() {
							@Override
							public void onDownloadFinish(SIXmppMessage message,	boolean success) {
								showLoaded();
							}
						});
			}

			updateDurationView();
		} catch (Exception e) {
			Log.error(e);
		}
	}
	
	/**
	 * 用之封装收藏里的语音消息，其中使用的只是路径，文件ID。
	 */
	public SIXmppMessage buildMessageFromCollData(MyCollData cd) {
		SIXmppMessage msg = new SIXmppMessage();
		msg.sourceType = SourceType.RECEIVE_MESSAGE;
		msg.audioFileId = cd.voiceFileId;
		// 收藏语音ID为".caf"时，改用语音路径中的文件名
		if (TextUtils.equals(msg.audioFileId, ".caf")
				&& !TextUtils.isEmpty(cd.voicePath)
				&& cd.voicePath.lastIndexOf(File.separator) > -1) {
			int i = cd.voicePath.lastIndexOf(File.separator);
			msg.audioFileId = cd.voicePath.substring(i + 1);
		}
		msg.audioPath = cd.voicePath;
		return msg;
	}
 

	class PlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Without a resolved path, nothing plays and completed stays false.
				if (audioPath == null)
					return;
				// The flag is set before the player starts, so a toggle during start-up already
				// counts as a stop.
				completed = true;
				if (isIlbcFile()) {
					ilbcPlayer.play(audioPath, MiniIlbcPlayerView.this);
				} else {
					prepareMediaPlayer();
					// prepareMediaPlayer leaves the player stopped, so it is prepared again before
					// start.
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			} catch (Exception e) {
				Log.error(e);
			}
		}
	}
	private PlayHandler playHandler = new PlayHandler();
	
	class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_PLAY_START: {
				icon.setImageDrawable(animation);
				animation.start();
				
				// 清除未读标识
				if (SourceType.RECEIVE_MESSAGE == message.sourceType
						&& "1".equals(message.clicked)) {
					IMDataDB.getInstance().updateMessageClicked(
							message.threadId, message.id);
					if (unreadBadge != null
							&& unreadBadge.getVisibility() == View.VISIBLE)
						unreadBadge.setVisibility(View.GONE);
				}
				break;
			}
			case MSG_PLAY_STOP: {
				animation.stop();
				if (message.sourceType == SourceType.RECEIVE_MESSAGE)
					icon.setImageResource(R.drawable.media_play_l);
				else
					icon.setImageResource(R.drawable.media_play);
				break;
			}

			case MSG_LOADING: {
				icon.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			}

			case MSG_LOAD_DONE: {
				icon.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				
				// The duration read is posted to run later on the same looper, and
				// MSG_UPDATE_DURATION then resizes the bubble; a still-missing file resets the
				// duration to 0 and the bubble to minimum width.
				if (FileUtils.exists(audioPath)) {
					// 获取时长
					Handler h = new Handler();
					h.post(new Runnable() {
						@Override
						public void run() {
							durationSec = MessageUtils.getAudioDuration(audioPath);
							Message msg = new Message();
							msg.what = MSG_UPDATE_DURATION;
							msg.obj = durationSec;
							uiHandler.sendMessage(msg);
						}
					});
				} else {
					durationSec = 0;
					updateDurationView();
				}
				
				
				break;
			}
			
			case MSG_UPDATE_DURATION: {
				updateDurationView();
				break;
			}
			
			}//switch
		}
	}
	private UiHandler uiHandler = new UiHandler();
	
	public synchronized void togglePlayback() {
		// completed doubles as the playing flag: set means stop; otherwise play if any path is
		// known.
		if (isCompleted())
			stopPlayback();
		else if (audioPath != null || message.audioPath != null)
			startPlayback();
	}
	
	public void startPlayback() {
		// Both handlers share the constructing thread's looper, and the animation message is
		// queued first, so the icon switches before the player is started.
		uiHandler.sendEmptyMessage(MSG_PLAY_START);
		playHandler.sendEmptyMessage(0);
	}
	
	public void showLoading() { uiHandler.sendEmptyMessage(MSG_LOADING); }
 
	public void stopPlayback() {
		try {
			// Acts only while completed is set and clears it, so a second call in a row does
			// nothing.
			if(completed) {
				
				uiHandler.sendEmptyMessage(MSG_PLAY_STOP);
				completed = false;
				
				// ilbcPlayer is static, so this stops whatever it is playing, even for another
				// view.
				if (isIlbcFile())
					ilbcPlayer.stop();
				else mediaPlayer.stop();
				
			}
		} catch (Exception e) {
			Log.error(e);
		}
	}

}
