/*
 * Shares web pages and music through the social share SDK and tracks the outcome. shareWeb and
 * shareMusic attach the static shareListener, which shows toasts and reports a source code plus
 * the stored shareUrl for four platforms on a background thread. It also forwards start, result,
 * error and cancel to the ShareStateListener objects registered under "LISTENER_Share". shareUrl
 * is written by shareWeb and cleared on error or cancel. share2 uses BaseActivity.mShareAPI with a
 * toast-only listener.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToastMaker;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.ShareStateListener;

/**
 * 分享并提交统计
 */
public class ShareHelper {
	/**
	 * Set only by shareWeb and reset to empty by onError and onCancel. onResult reads it for the
	 * report without clearing it.
	 */
	private static String shareUrl = "";

	public static UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Email and SMS get no toast and no report, but notifyResult below still runs for
			// every platform, null included.
			if (platform != null && platform != SHARE_MEDIA.EMAIL
					&& platform != SHARE_MEDIA.SMS) {
				ToastMaker.makeText(MyApplication.getInstance(), MyApplication
						.getInstance().getString(R.string.more_weibo_sharefinish), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
				// Maps QQ to 1, WEIXIN to 2, WEIXIN_CIRCLE to 3 and SINA to 4. Other platforms
				// keep 0 and are not reported, so a QQ share sends "1".
				int source = 0;
				if(platform == SHARE_MEDIA.WEIXIN){
					source = 2;
				}else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
					source = 3;
				}else if(platform == SHARE_MEDIA.QQ){
					source = 1;
				}else if(platform == SHARE_MEDIA.SINA){
					source = 4;
				}
				final String fsource = source + "";
				if(source > 0){
					// Runs on a new thread so the callback returns without waiting, and a failure
					// is only logged. shareUrl is a static field read when the thread runs.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {								
								ApiConstants apiConstants = new ApiConstants(MyApplication.getInstance());
								apiConstants.reportShare(fsource, shareUrl);
							} catch (Exception e) {
                                Log.logException(e);
							}
						}
					}).start();
				}
			}
			notifyResult();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
            shareUrl = "";
			Log.logException(t);
			// Posted through the current activity's runOnUiThread so the toast shows on the main
			// thread, whichever thread calls onError.
			MyApplication.getInstance().activityStack.getCurrentActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastMaker.makeText(MyApplication.getInstance(), MyApplication.getInstance()
							.getString(R.string.more_weibo_sharefail), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
				}
			});
			notifyError();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Log.logMessage(platform.toString());
			shareUrl = "";
			notifyCancel();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
			Log.logMessage(platform.toString());
			notifyStart();
		}

	};

	
	public static void notifyCancel() {
		// Listeners are copied into a fresh list, then called in order. Any Throwable, from the
		// lookup or a listener, is logged and stops the remaining calls. The other notify methods
		// follow the same pattern.
		List<ShareStateListener> listeners = new ArrayList<ShareStateListener>();
		try {
			listeners.addAll(MyApplication.getInstance().getListeners(
					"LISTENER_Share"));
			for (ShareStateListener l : listeners) {
				l.onCancel();
			}
		} catch (Throwable t) {
			Log.logException(t);
		}
	}

	public static void notifyError() {
		List<ShareStateListener> listeners = new ArrayList<ShareStateListener>();
		try {
			listeners.addAll(MyApplication.getInstance().getListeners(
					"LISTENER_Share"));
			for (ShareStateListener l : listeners) {
				l.onError();
			}
		} catch (Throwable t) {
			Log.logException(t);
		}
	}

	public static void notifyResult() {
		List<ShareStateListener> listeners = new ArrayList<ShareStateListener>();
		try {
			listeners.addAll(MyApplication.getInstance().getListeners(
					"LISTENER_Share"));
			for (ShareStateListener l : listeners) {
				l.onResult();
			}
		} catch (Throwable t) {
			Log.logException(t);
		}
	}

	public static void notifyStart() {
		List<ShareStateListener> listeners = new ArrayList<ShareStateListener>();
		try {
			listeners.addAll(MyApplication.getInstance().getListeners(
					"LISTENER_Share"));
			for (ShareStateListener l : listeners) {
				l.onStart();
			}
		} catch (Throwable t) {
			Log.logException(t);
		}
	}

	// 多平台授权
	public static void oauthLogin(final BaseActivity activity,
			final SHARE_MEDIA platform) {

		// Shows a success toast only for SINA and QQ, posted to the UI thread; other platforms
		// complete silently. The check uses the platform argument, not the media the SDK passes
		// back.
		BaseActivity.mShareAPI.doOauthVerify(activity, platform,
				new UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA media) {
					}

					@Override
					public void onError(SHARE_MEDIA media, int action,
							Throwable t) {
						Toast.makeText(activity, "Authorize fail",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA media, int action,
							Map<String, String> data) {
						if (platform == SHARE_MEDIA.SINA) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									activity.toastToMessage(R.string.oauth_success);
								}
							});
						}
						if (platform == SHARE_MEDIA.QQ) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									activity.toastToMessage(R.string.oauth_success);
								}
							});
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA media, int action) {
						Toast.makeText(activity, "Authorize cancel",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public static void share2(final Activity context, final SHARE_MEDIA media,
			final ShareContent content) {
		ShareAction action = new ShareAction(context);
		action.setPlatform(media);
		action.setShareContent(content);
		// This path never sets shareUrl, never reports a source and never notifies the share
		// listeners; its callback only shows toasts.
		BaseActivity.mShareAPI.doShare(context, action, new UMShareListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				if (platform != null && platform != SHARE_MEDIA.EMAIL
						&& platform != SHARE_MEDIA.SMS) {
					ToastMaker.makeText(context, context
							.getString(R.string.more_weibo_sharefinish), Gravity.CENTER, 0, 0,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				MyApplication.getInstance().activityStack.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastMaker.makeText(MyApplication.getInstance(), MyApplication.getInstance()
								.getString(R.string.more_weibo_sharefail), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}

	public static void shareWeb(Activity context, SHARE_MEDIA media, UMWeb web) {
		// Stored before sharing so onResult can report this URL. The title serves as both text and
		// subject.
		shareUrl = web.toUrl();
		new ShareAction(context).setPlatform(media)
				.withText(web.getTitle())
				.withSubject(web.getTitle())
				.withMedia(web).setCallback(shareListener).share();
	}
	
	public static void shareMusic(Activity context, SHARE_MEDIA media, UMusic music) {
		// Uses the same listener as shareWeb but leaves shareUrl unchanged, so a report for this
		// share sends whatever value shareUrl holds.
		new ShareAction(context).setPlatform(media)
		.withText(music.getTitle())
		.withSubject(music.getTitle())
		.withMedia(music).setCallback(shareListener).share();
	}

}
