/*
 * Opens the right screen or action when a chat message bubble is tapped, chosen by the message's
 * content type: images, files, cards, HTML text and message records open other screens, and videos
 * are played or first downloaded. playVideo falls back to downloadVideo when the local file is
 * absent, and a successful download calls playVideo again with the saved path. The bubble's
 * spinner, or a progress dialog when the bubble has no spinner views, is driven through
 * VideoMessageHandler messages. The context must be a BaseActivity for the dialog and toast calls.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.VideoViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.onloc.filehttp.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.widget.MsgVideoView;
import com.ralreno.onloc.common.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import unnamed.MessageParser;
import unnamed.BaseMessage;

/**
 * 聊天内容点击事件
 */
public class ChatMessageClickListener implements View.OnClickListener {

    private Context context;

	/**
	 * Indexed by the R.id.tag_position value on each clicked view, so that tag must follow this
	 * list's order.
	 */
	private List<SIXmppMessage> messages;
	private String onconId;
	private String nickName;
	private static final int MSG_START_LOADING = 0; // 开始控制进度动画
	private static final int MSG_STOP_LOADING = 1; // 终止进度动画
	private static final int MSG_DOWNLOAD_FAILED = 2; // 下载失败
	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that creates this listener; the download callback posts here to toggle the spinner and show
	 * the failure toast.
	 */
	public VideoMessageHandler handler = new VideoMessageHandler();

	public ChatMessageClickListener(List<SIXmppMessage> messages,
									Context context, String nickName, String onconId) {
		this.messages = messages;
		this.context = context;
		this.nickName = nickName;
		this.onconId = onconId;
	}

	/**
	 * Fetches the video by its file id into the app's file root, then plays it. An indicator is
	 * started first and stopped on every exit: empty id, a path outside the root, or either
	 * download outcome.
	 */
	private void downloadVideo(View view, final SIXmppMessage message) {
		final MsgVideoView videoView = (MsgVideoView) view
				.findViewById(R.id.videomsg);

		// The in-bubble spinner is used only when the view has both its loading and play images;
		// otherwise a progress dialog is shown, and each stop step repeats this test so the
		// matching indicator is cleared.
		if (null != videoView && null != videoView.loadingImage
				&& null != videoView.playImage) {
			Message msg = Message.obtain();
			msg.obj = videoView;
			msg.what = MSG_START_LOADING;
			handler.sendMessage(msg);
		} else {
			((BaseActivity) context).showProgressDialog(R.string.wait, false);
		}

		final String videoFileId = message.videoFileId;
		if (!StringUtils.isEmpty(videoFileId)) {
			final Fastdfs fastdfs = FastdfsFactory.create(context, FastdfsFactory.NetworkType.HTTP);
			final String rootDir = PathUtils.getFileRootDir();
			final String localPath = rootDir + videoFileId;

			// Ids whose resolved path leaves the root, for example through "..", are reported as
			// failed without downloading.
			if (!isInsideRootDir(rootDir, localPath)) {
				handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
				if (null != videoView && null != videoView.loadingImage
						&& null != videoView.playImage) {
					Message msg = Message.obtain();
					msg.obj = videoView;
					msg.what = MSG_STOP_LOADING;
					handler.sendMessage(msg);
				} else {
					((BaseActivity) context).hideProgressDialog();
				}
				return;
			}

			File direct = new File(localPath).getParentFile();
			if (!direct.exists()) {
				direct.mkdirs();
			}
			fastdfs.download(videoFileId, localPath,
					new Fastdfs.OnDownloadFinishLisener() {

						@Override
						public void onDownloadFinish(boolean success) {
							// With videoPath saved in the database, the next tap takes onClick's
							// videoPath branch and plays the local file directly.
							if (success) {
								message.videoPath = localPath;
								IMDataDB.getInstance().updateMessage(onconId,
										message);
								playVideo(localPath, view, message);
							} else {
								handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
							}

							if (null != videoView
									&& null != videoView.loadingImage
									&& null != videoView.playImage) {
								Message msg = Message.obtain();
								msg.obj = videoView;
								msg.what = MSG_STOP_LOADING;
								handler.sendMessage(msg);
							} else {
								((BaseActivity) context).hideProgressDialog();
							}
						}
					});
		} else {
			handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
			if (null != videoView && null != videoView.loadingImage
					&& null != videoView.playImage) {
				Message msg = Message.obtain();
				msg.obj = videoView;
				msg.what = MSG_STOP_LOADING;
				handler.sendMessage(msg);
			} else {
				((BaseActivity) context).hideProgressDialog();
			}
		}
	}

	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. Base is the parent of
	 * rootDir+"x", which is rootDir itself when it ends in a separator. Example: root "/files/"
	 * and id "v/1.mp4" give target "/files/v/1.mp4" and prefix "/files/", so true; id "../1.mp4"
	 * resolves to "/1.mp4", so false. An IOException counts as outside.
	 */
	private static boolean isInsideRootDir(String rootDir, String localPath) {
		try {
			String base = new File(rootDir + "x").getAbsoluteFile()
					.getParentFile().getCanonicalPath();
			String target = new File(localPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 视频文件是网络地址则直接打开；否则判断本地路径，本地文件不存在需要下载文件到本地
	 */
	private void playVideo(String path, View view,
						   final SIXmppMessage message) {
		// Only these four extensions are recognised, ignoring case; any other path leaves the
		// extension empty, so a remote video is opened with the bare type "video/".
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		String extension = "";
		if (path.toLowerCase().endsWith(".mp4")) {
			extension = "mp4";
		} else if (path.toLowerCase().endsWith(".3gp")) {
			extension = "3gp";
		} else if (path.toLowerCase().endsWith(".mov")) {
			extension = "mov";
		} else if (path.toLowerCase().endsWith(".wmv")) {
			extension = "wmv";
		}
		if ((path.indexOf("http://") != -1) || (path.indexOf("https://") != -1)) {
			intent.setDataAndType(Uri.parse(path), "video/" + extension);
			context.startActivity(intent);
		} else {
			if (new File(path).exists()) {
				Intent intent2 = new Intent(context, VideoViewActivity.class);
				intent2.putExtra("local_path", path);
				context.startActivity(intent2);
			} else {
				downloadVideo(view, message);
			}
		}
	}

	/**
	 * MSG_START_LOADING and MSG_STOP_LOADING expect msg.obj to be the MsgVideoView whose images to
	 * swap; MSG_DOWNLOAD_FAILED shows a toast through the BaseActivity context.
	 */
	public class VideoMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_LOADING:
				MsgVideoView vv = (MsgVideoView) msg.obj;
				startLoadingAnimation(context, vv.loadingImage, vv.playImage);
				break;
			case MSG_STOP_LOADING:
				vv = (MsgVideoView) msg.obj;
				stopLoadingAnimation(context, vv.loadingImage, vv.playImage);
				break;
			case MSG_DOWNLOAD_FAILED:
				((BaseActivity)context).toastToMessage(R.string.no_camera_resource);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 结束加载动画
	 */
	public void stopLoadingAnimation(Context context, ImageView loadingImage,
			ImageView playImage) {
		loadingImage.setVisibility(View.GONE);
		playImage.setVisibility(View.VISIBLE);
		loadingImage.clearAnimation();
	}

	public void startLoadingAnimation(final Context context,
			final ImageView loadingImage, final ImageView playImage) {
		Animation rotate = AnimationUtils.loadAnimation(context,
				R.anim.loading_sync_msg);
		LinearInterpolator lin = new LinearInterpolator();
		// 设置线性转速
		rotate.setInterpolator(lin);
		loadingImage.setVisibility(View.VISIBLE);
		playImage.setVisibility(View.GONE);
		loadingImage.startAnimation(rotate);
	}

	@Override
	public void onClick(View view) {
		// A missing position tag makes this unboxing throw.
		int position = (Integer) view.getTag(R.id.tag_position);
		SIXmppMessage msg = messages.get(position);
		BaseMessage messageConverter;
		switch (msg.contentType) {
		case TYPE_IMAGE:
			//查看大图
			Intent intent = new Intent(context, ImageBatchShowActivity.class);
			intent.putExtra("onconId", onconId);
			intent.putExtra("msgId", msg.id);
			intent.putExtra("showOne", true);
			intent.putExtra("Msg", msg);
			context.startActivity(intent);
			break;
		case TYPE_FILE:
		case TYPE_108:
			try {
				intent = new Intent(context, FileShowActivity.class);
				intent.putExtra("path", msg.imagePath);
				intent.putExtra("url", msg.imageFileId);
				intent.putExtra("name", msg.imageName);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TYPE_VIDEO:// 视频
			// A stored local path is preferred, and playVideo downloads again if that file is
			// gone; with only a file id it downloads first; with neither it shows the failure
			// toast.
			if (!StringUtils.isEmpty(msg.videoPath)) {
				playVideo(msg.videoPath, view, msg);
			} else if (!StringUtils.isEmpty(msg.videoFileId)) {
				downloadVideo(view, msg);
			} else {
				((BaseActivity)context).toastToMessage(R.string.no_camera_resource);
			}
			break;



		case TYPE_WEBPAGE:// 图文消息
		case TYPE_WEBPAGE2:// 新图文消息类型
		case Type_209:

			messageConverter = MessageParser.parse(msg);
			messageConverter.onClick(view);


            break;
        case TYPE_HTML_TEXT_2:
            IMMessageClickListener.openHtmlMessage(context, msg);
            break;
		case TYPE_MESSAGE_RECORD:
			// Reads bizId and the Base64-encoded title from the record's extra fields; an
			// IOException from decoding skips opening the record screen.
			HashMap<String, String> map = OnconIMMessage.parseExtMsg(msg.textContent);
			try {
				String bizId = map.get("bizId");
				String title = map.get("title");
				title = new String(Base64.decode(title));
				Intent intent2 = new Intent(context,
						IMMessageRecordActivity.class);
				intent2.putExtra("bizid", bizId);
				intent2.putExtra("title", title);
				intent2.putExtra("mNickName", nickName);
				intent2.putExtra("mOnconId", onconId);
				context.startActivity(intent2);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
}
