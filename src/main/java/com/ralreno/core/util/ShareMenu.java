/*
 * Keeps one shared ShareMenu that builds a grid popup of share channels and sends the current
 * content to the chosen channel. show2, showWeb and showImageMenu first store the content in
 * fields and filter the channel list using AppSettings and the share SDK's platform config; show()
 * then displays that popup, so one of them must run first. A click takes one of several routes: a
 * server template fetch, a short-URL lookup, the video-action path, or a direct share through
 * shareWebPage or shareImage. Network, report and upload callbacks post their results to the
 * handler, which reads the same fields to dismiss the popup, show toasts, start activities or open
 * dialogs.
 */
package com.ralreno.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.activity.friendcircle.FileTransfer;
import com.ralreno.oncon.activity.friendcircle.FriendCircleSendTxtActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.ExtraShareData;
import com.ralreno.oncon.data.MylVideoShareData;
import com.ralreno.oncon.data.ShareTemplateData;
import com.ralreno.oncon.widget.DeleteConfirmDialog;
import com.ralreno.oncon.widget.ShareDialog;
import com.ralreno.oncon.widget.ShareItemAdapter;
import com.ralreno.oncon.widget.ToastMaker;
import com.ralreno.onloc.common.util.StringUtil;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ProgressDialogTask;
import unnamed.ReportTask;
import unnamed.RequestDialogHelper;
import unnamed.ShareCallback;
import unnamed.UserSession;

public class ShareMenu {
	/**
	 * Single shared instance. Once it exists, getInstance ignores its activity argument, so the
	 * first activity passed stays bound until clearInstance is called.
	 */
	private static ShareMenu INSTANCE = null;
	/**
	 * Used only by getDeleteDialog to guard lazy creation of deleteDialog.
	 */
	private static final Object LOCK = new Object();
	/**
	 * 分享文章第一种弹框样式
	 */
	public static final int MODE_DEFAULT = 1;
	/**
	 * 分享文章第二种弹框样式
	 */
	public static final int MODE_TEMPLATE = 2;
	/**
	 * 分享文章的上下文
	 */
	private Activity activity;
	/**
	 * 窗口显示配置器
	 */
	private com.ralreno.oncon.widget.SharePopup sharePopup;
	/**
	 * 弹框显示的锚点视图
	 */
	private View anchorView;
	/**
	 * 本地图片
	 */
	private String imagePath;
	/**
	 * 附加数据
	 * 视频分享时在 data 中包含 MylVideoShareData
	 */
	private HashMap<String, Object> extras;
	/**
	 * 分享id
	 */
	private String sourceId;
	/**
	 * 分享标题
	 */
	private String title;
	/**
	 * 副标题
	 */
	private String brief;
	/**
	 * 公众号账号
	 */
	private String pubAccount;
	/**
	 * 公众号昵称
	 */
	private String author;
	/**
	 * 文章详情地址
	 */
	private String detailUrl;
	/**
	 * 分享出去的显示图片
	 */
	private String coverUrl;
	/**
	 * Sent as the image_url extra for in-app friend sharing when launchType is not 34, and as
	 * SHAREICON for the friend-circle jump. showWebWithExtras always sets it to "".
	 */
	private String iconUrl;
	/**
	 * When false, the loop bound leaves out the last entry of share_item_id. For example, 12 ids
	 * means only indexes 0 to 10 are considered.
	 */
	private boolean includeLastItem = true;
	/**
	 * @see ShareMenu#MODE_TEMPLATE
	 * @see ShareMenu#MODE_DEFAULT
	 */
	private int mode = MODE_DEFAULT;

	/**
	 * Passed to shareDialog.setShareData together with the other content fields.
	 */
	private boolean isPublic;
	/**
	 * A value of 34 sends every click in the default-mode popup to MSG_DELETE. It also changes
	 * which image and extras the in-app friend and friend-circle intents carry.
	 */
	private int launchType;
	/**
	 * If this is set before show2, it becomes the dialog callback, and shareWebPage calls its
	 * onStart before most external shares. If it is null, show2 installs a default that toasts on
	 * success. showImageMenu never uses it.
	 */
	public ShareCallback shareCallback;

	/**
	 * Replaced on every show2 or showImageMenu call. The share_oncon branches load data into it
	 * before posting MSG_SEND_FRIEND or MSG_SEND_FRIEND_CIRCLE, which may then show it.
	 */
	private com.ralreno.oncon.widget.ShareDialog shareDialog;

	/**
	 * Created lazily once per ShareMenu and then reused for every delete confirmation.
	 */
	private com.ralreno.oncon.widget.DeleteConfirmDialog deleteDialog;
	/**
	 * 分享选中的方式
	 * @see ShareMenu#getChannelId
	 */
	private String pendingAction;

	/**
	 * Message codes for handler. Click handlers and background callbacks post these so popup,
	 * toast and activity work happens on the handler's thread. The two template-failure codes are
	 * handled the same way, and so are the two template-share codes.
	 */
	private static final int MSG_REPORT_RESULT = 1;
	private static final int MSG_TEMPLATE_FAILED = 2;
	private static final int MSG_SEND_FRIEND = 3;
	private static final int MSG_SEND_FRIEND_CIRCLE = 4;
	private static final int MSG_SHARE_TEMPLATE = 5;
	private static final int MSG_TEMPLATE_ERROR = 6;
	private static final int MSG_SHARE_TEMPLATE_FALLBACK = 7;
	private static final int MSG_UPLOAD_DONE = 8;
	private static final int MSG_UPLOAD_FAILED = 9;
	private static final int MSG_DELETE = 10;
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPORT_RESULT:
				// obj is the ApiResult passed by a ReportTask listener. A status of "0" shows the
				// success text. An empty status shows the fail text. Any other status shows desc,
				// or the fail text if desc is empty. A null result shows no toast.
				ApiResult result = (ApiResult) msg.obj;
				if (result != null) {
					String s;
					if (TextUtils.isEmpty(result.getStatus())) {
						s = activity.getString(R.string.report_this_content)
								+ activity.getString(R.string.fail);
					} else {
						if (result.getStatus().equals("0")) {
							s = activity.getString(R.string.report_this_content)
									+ activity.getString(R.string.success);
						} else {
							if (TextUtils.isEmpty(result.getDesc())) {
								s = activity.getString(R.string.report_this_content)
										+ activity.getString(R.string.fail);
							} else {
								s = result.getDesc();
							}
						}
					}

					Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
				}

				break;
			case MSG_TEMPLATE_FAILED:
				// Dismisses the popup before showing the toast, because the grid click does not
				// close it in default or template mode.
				if (sharePopup != null && sharePopup.isShowing()) {
					sharePopup.dismiss();
				}

				Toast.makeText(activity, R.string.get_share_templete_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SEND_FRIEND:
				// 分享至好友
				if (TextUtils.equals(String.valueOf(R.drawable.msg_61_icon),
						coverUrl)
						|| TextUtils.equals(launchType + "", "34")) {
					if(shareCallback != null){
						shareCallback.onStart();
					}
					Intent intent = new Intent(activity,
							ContactMsgCenterActivity2.class);
					intent.putExtra("launch", launchType);
					intent.putExtra("title", title);
					intent.putExtra("brief", brief);
					// For launch 34 the cover goes out as image_url; otherwise iconUrl is used.
					// Both pass through StringUtil.repNull first.
					if (TextUtils.equals(launchType + "", "34")) {
						intent.putExtra("image_url", StringUtil.repNull(coverUrl));
					} else {
						intent.putExtra("image_url", StringUtil.repNull(iconUrl));
					}

					intent.putExtra("detail_url", detailUrl);
					intent.putExtra("pub_account", pubAccount);
					intent.putExtra("author", author);
					intent.putExtra("share_text", "");
					// Only String and Serializable values are copied; other types are dropped.
					// String is itself Serializable, so the String check must come first to pick
					// the String overload of putExtra.
					if (extras != null && extras.size() > 0) {// 额外数据
						for (String key : extras.keySet()) {
							Object obj = extras.get(key);
							if (obj instanceof String) {
								intent.putExtra(key, (String) obj);
							} else if (obj instanceof Serializable) {
								intent.putExtra(key, (Serializable) obj);
							}
						}
					}
					activity.startActivity(intent);
				} else {
					showDialogOfType(ShareDialog.ShareDialogType.SEND_FRIEND);
				}
				break;
			case MSG_SEND_FRIEND_CIRCLE:
				// Three cases. The msg_61_icon cover jumps to the text composer with the icon and
				// link text. Launch 34 jumps with only the extras. Anything else opens the
				// SEND_FRIEND_CIRCLE dialog.
				if (TextUtils.equals(String.valueOf(R.drawable.msg_61_icon),
						coverUrl)) {
					if(shareCallback != null){
						shareCallback.onStart();
					}
					// 直接跳转,增加分享图片参数
					Intent intent = new Intent(activity,
							FriendCircleSendTxtActivity.class);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra("IMGRESID", R.drawable.msg_61_icon);
					intent.putExtra("SHAREICON", iconUrl);
					// EXTRA_TEXT is brief followed directly by detailUrl, with no separator added.
					intent.putExtra(Intent.EXTRA_TEXT, brief +  detailUrl );
					activity.startActivity(intent);
				} else if (TextUtils.equals(launchType + "", "34")) {
					if(shareCallback != null){
						shareCallback.onStart();
					}
					// 直接跳转,带上额外数据
					Intent intent = new Intent(activity,
							FriendCircleSendTxtActivity.class);
					// Unlike the branch above, this intent carries no action, type, title or link,
					// only the copied extras.
					if (extras != null && extras.size() > 0) {// 额外数据
						for (String key : extras.keySet()) {
							Object obj = extras.get(key);
							if (obj instanceof String) {
								intent.putExtra(key, (String) obj);
							} else if (obj instanceof Serializable) {
								intent.putExtra(key, (Serializable) obj);
							}
						}
					}
					activity.startActivity(intent);
				} else {
					showDialogOfType(ShareDialog.ShareDialogType.SEND_FRIEND_CIRCLE);
				}
				break;
			case MSG_SHARE_TEMPLATE:
				if (sharePopup != null && sharePopup.isShowing()) {
					sharePopup.dismiss();
				}

				// obj is a String[5] of {channel, url, title, brief, cover}, in shareWebPage's
				// parameter order. fetchTemplateAndShare sends "" as the cover, so buildThumbnail
				// falls back to the coverUrl field.
				String[] shareArgs = (String[]) msg.obj;
				shareWebPage(shareArgs[0], shareArgs[1], shareArgs[2], shareArgs[3], shareArgs[4]);
				break;
			case MSG_TEMPLATE_ERROR:
				if (sharePopup != null && sharePopup.isShowing()) {
					sharePopup.dismiss();
				}

				Toast.makeText(activity, R.string.get_share_templete_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHARE_TEMPLATE_FALLBACK:

				if (sharePopup != null && sharePopup.isShowing()) {
					sharePopup.dismiss();
				}

				// The array comes from shareViaChannel: either the short URL from the server or
				// detailUrl itself in the url slot.
				String[] fallbackArgs = (String[]) msg.obj;
				shareWebPage(fallbackArgs[0], fallbackArgs[1], fallbackArgs[2], fallbackArgs[3], fallbackArgs[4]);
				break;
			case MSG_UPLOAD_DONE:
				// obj is {channel, uploaded URL}. shareImage reads the file from the imagePath
				// field rather than from the second element. The casts require activity to be a
				// BaseActivity.
				String[] done = (String[]) msg.obj;
				shareImage(done[0], done[1]);
				((BaseActivity) activity).hideProgressDialog();
				break;
			case MSG_UPLOAD_FAILED:
				((BaseActivity) activity).hideProgressDialog();
				((BaseActivity) activity).toastToMessage(R.string.no_file_upload_fail);
				break;
			case MSG_DELETE:
				if (sharePopup != null && sharePopup.isShowing()) {
					sharePopup.dismiss();
				}

				// Reached only for launchType 34. extras must hold a MylVideoShareData under
				// "data". buttonType is set to "0" before either path. The channel is kept in
				// pendingAction so that shareMylVideo can reuse it later.
				pendingAction = (String) msg.obj;
				MylVideoShareData data = (MylVideoShareData) extras.get("data");
				data.buttonType = "0";
				if ("delete".equals(pendingAction)) {

					// getDeleteDialog rebinds the confirm button to this data. The isShowing check
					// stops a second show if the dialog is already open.
					Dialog dialog = getDeleteDialog(data);

					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					AppController.clickVideoShareItem(activity, data);
				}

				break;
			}
		}
	};

	/**
	 * The next getInstance builds a new instance for its activity. The popup, dialogs and stored
	 * content of the old instance are no longer reachable through it.
	 */
	public static void clearInstance() {
		INSTANCE = null;
	}

	/**
	 * Lazily creates the instance with an unsynchronized null check. On later calls the activity
	 * argument has no effect.
	 */
	public static ShareMenu getInstance(Activity activity) {
		if (INSTANCE == null) {
			INSTANCE = new ShareMenu(activity);
		}

		return INSTANCE;
	}

	private ShareMenu(Activity _activity) {
		activity = _activity;
	}

	/**
	 * Picks the thumbnail in this order: the argument, then the coverUrl field, then the default
	 * drawable. Digit-only text is treated as a drawable resource id. For example, "" with
	 * coverUrl "12345" gives UMImage(activity, 12345). A digit string too long for an int makes
	 * parseInt throw, which gives the default image. Any other text is passed to UMImage as a URL
	 * or path.
	 */
	private UMImage buildThumbnail(String thumb) {
		if (TextUtils.isEmpty(thumb)) {
			thumb = coverUrl;
		}
		UMImage image;
		if (TextUtils.isEmpty(thumb)) {
			image = new UMImage(activity, R.drawable.share_default_image);
		} else if (TextUtils.isDigitsOnly(thumb)) {
			try {
				int resid = Integer.parseInt(thumb);
				image = new UMImage(activity, resid);
			} catch (Throwable t) {
				image = new UMImage(activity, R.drawable.share_default_image);
			}
		} else {
			image = new UMImage(activity, thumb);
		}

		return image;
	}
	/**
	 * 透传id
	 * @param channel
	 * @return
	 */
	private int getChannelId(String channel) {
		if (channel.equalsIgnoreCase("share_weixin")) {
			return 2;
		} else if (channel.equalsIgnoreCase("share_wxcircle")) {
			return 3;
		} else if (channel.equalsIgnoreCase("share_qq")) {
			return 1;
		} else if (channel.equalsIgnoreCase("share_qzone")) {
			return 12;
		} else if (channel.equalsIgnoreCase("share_sina")) {
			return 4;
		} else if (channel.equalsIgnoreCase("share_email")) {
			return 7;
		} else if (channel.equalsIgnoreCase("share_sms")) {
			return 6;
		} else if (channel.equalsIgnoreCase("share_oncon")) {
			return 9;
		} else if (channel.equalsIgnoreCase("share_oncon_circle")) {
			return 5;
		} else if (channel.equalsIgnoreCase("share_wework")) {
			return 10;
		} else if (channel.equalsIgnoreCase("copy_url")) {
			return 11;
		}

		return 0;
	}

	/**
	 * Asks UMShareAPI whether the WEIXIN client is installed on the device, without checking
	 * PlatformConfig.
	 */
	public static boolean isWeixinInstalled(Activity activity){
		UMShareAPI umShareAPI = UMShareAPI.get(activity);
		return umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
	}

	/**
	 * 设置分享弹框模式
	 * @param mode {@link ShareMenu#MODE_DEFAULT}
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 设置弹框是否包含最后一个分享项
	 * @param includeLastItem 默认为true
	 */
	public void setIncludeLastItem(boolean includeLastItem) {
		this.includeLastItem = includeLastItem;
	}

	/**
	 * 获取分享模板内容并发送
	 * @param channel
	 */
	public void copyTemplateText(final String channel) {
		RequestDialogHelper helper = new RequestDialogHelper(activity, new RequestDialogHelper.ResultListener() {

			@Override
			public void finish(final ApiResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof ShareTemplateData) {
					ShareTemplateData data = (ShareTemplateData) result.getData();

					SmsSender.sendSms(
							activity,
							channel,
							data.title  + " "
									+ data.url + " ");
				} else {
					handler.sendEmptyMessage(MSG_TEMPLATE_ERROR);
				}
			}

		});
		helper.fetchBySingle(mode + "");
	}

	/**
	 * 以选中的分享方式分享视频
	 * @param data 视频分享数据
	 */
	public void shareMylVideo(MylVideoShareData data) {
		detailUrl = data.dynamicWebUrl;
		title = data.dynamicTitle;
		brief = data.dynamicDesc;
		coverUrl = data.coverUrl;
		extras.put("data", data);
		shareWebPage(pendingAction, detailUrl, title, brief, coverUrl);
	}

	/**
	 * 分享文本至各个平台
	 * @param channel
	 * @param title
	 * @param text
	 */
	public void shareText(String channel, String title, String text) {
		ShareContent shareContent = new ShareContent();
		shareContent.mText = text;

		SHARE_MEDIA media = null;
		if (channel.equalsIgnoreCase("share_weixin")) {
			media = SHARE_MEDIA.WEIXIN;
		} else if (channel.equalsIgnoreCase("share_wxcircle")) {
			media = SHARE_MEDIA.WEIXIN_CIRCLE;
		} else if (channel.equalsIgnoreCase("share_wework")) {
			return;
		} else if (channel.equalsIgnoreCase("share_qq")) {
			media = SHARE_MEDIA.QQ;
		} else if (channel.equalsIgnoreCase("share_qzone")) {
			media = SHARE_MEDIA.QZONE;
		} else if (channel.equalsIgnoreCase("share_sina")) {
			media = SHARE_MEDIA.SINA;
		} else if (channel.equalsIgnoreCase("share_tencent")) {
			media = SHARE_MEDIA.QQ;
		} else if (channel.equalsIgnoreCase("share_email")) {
			media = SHARE_MEDIA.EMAIL;
		} else if (channel.equalsIgnoreCase("share_sms")) {
			Intent sentIntent = new Intent();
			sentIntent.setAction("android.intent.action.SENDTO");
			sentIntent.setData(Uri.parse("smsto:"));
			// Sends the text through StringUtils.clean into an SMS compose intent with no
			// recipient. It starts the activity held by the static INSTANCE rather than
			// this.activity.
			sentIntent.putExtra("sms_body", StringUtils.clean(text));
			INSTANCE.activity.startActivity(sentIntent);
			return;
		} else if (channel.equalsIgnoreCase("share_facebook")) {
			media = SHARE_MEDIA.FACEBOOK;
		} else if (channel.equalsIgnoreCase("share_twitter")) {
			media = SHARE_MEDIA.TWITTER;
		} else if (channel.equalsIgnoreCase("share_oncon")) {
			// text goes in as the brief and "" as the cover. The handler still decides the
			// direct-jump case from the coverUrl field, not from this "".
			shareDialog.setShareData(
							sourceId, title, text, pubAccount, author, detailUrl, "", isPublic,launchType,false);
			handler.sendEmptyMessage(MSG_SEND_FRIEND);
			return;
		} else if (channel.equalsIgnoreCase("share_oncon_circle")) {
			shareDialog.setShareData(
							sourceId, title, text, pubAccount, author, detailUrl, "", isPublic,launchType,false);
			handler.sendEmptyMessage(MSG_SEND_FRIEND_CIRCLE);
			return;
		} else if (channel.equalsIgnoreCase("report")) {
			ReportTask task = new ReportTask(activity, new ProgressDialogTask.OnResultListener() {

				@Override
				public void finish(ApiResult result) {
					handler.obtainMessage(MSG_REPORT_RESULT, result).sendToTarget();
				}
			});
			task.report(detailUrl, "B");
			return;
		} else if (channel.equalsIgnoreCase("copy_url")) {
			// The link is copied only if it matches Patterns.WEB_URL and is not empty. Otherwise
			// the url_null toast is shown.
			boolean patternFlag = Patterns.WEB_URL.matcher(detailUrl).matches();
			if(TextUtils.isEmpty(detailUrl) || !patternFlag){
				Toast.makeText(activity, activity.getString(R.string.url_null), Toast.LENGTH_SHORT).show();
				return;
			}
			ClipboardUtil.copy(activity, detailUrl);
			Toast.makeText(activity, activity.getString(R.string.copy_url_success), Toast.LENGTH_LONG).show();
			return;
		} else {
			media = null;
		}

		ShareHelper.share2(activity, media,shareContent);
	}

	/**
	 * 仅多了图片地址参数
	 * @param anchorView
	 * @param sourceId
	 * @param title
	 * @param brief
	 * @param pubAccount
	 * @param author
	 * @param detailUrl
	 * @param coverUrl
	 * @param iconUrl
	 * @param isPublic
	 * @param launchType
	 */
	public void show2(final View anchorView, String sourceId, String title,
					  String brief, String pubAccount, String author, String detailUrl,
					  String coverUrl, String iconUrl, boolean isPublic,int launchType) {
		// Delegates with null extras. With no extras the "delete" item is filtered out of the
		// grid.
		show2(anchorView, sourceId, title, brief, pubAccount, author,
				detailUrl, coverUrl, iconUrl, isPublic,launchType,null);
	}

	/**
	 * 初始化分享弹框
	 * @param anchorView
	 * @param sourceId 文档id
	 * @param title 标题
	 * @param brief 副标题
	 * @param pubAccount 公众号账号
	 * @param author 公众号昵称
	 * @param detailUrl
	 * @param coverUrl
	 * @param iconUrl
	 * @param isPublic
	 * @param launchType
	 * @param extras
	 */
	public void show2(final View anchorView, String sourceId, String title,
			String brief, String pubAccount, String author, String detailUrl,
			String coverUrl, String iconUrl, boolean isPublic,int launchType,
			 final HashMap<String, Object> extras) {
		// These fields are stored because the grid click, shareViaChannel's callback and handler
		// read them later, after this method has returned.
		this.anchorView = anchorView;
		this.sourceId = sourceId;
		this.title = title;
		this.coverUrl = coverUrl;
		this.detailUrl = detailUrl;
		this.brief = brief;
		this.isPublic = isPublic;
		this.launchType = launchType;
		this.pubAccount = pubAccount;
		this.author = author;
		this.iconUrl = iconUrl;
		this.extras = extras;


		// A new dialog and popup are built on each call and replace the previous ones. show()
		// displays whichever popup was built last.
		shareDialog = new ShareDialog(activity);
		if (shareCallback == null) {
			// The default callback posts its toast with runOnUiThread, because onSuccess may be
			// called off the main thread. It also calls ShareHelper.notifyResult.
			shareDialog.callback = new ShareCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastMaker.makeText(activity.getApplicationContext(),
									activity.getString(R.string.share_success), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
						}
					});
					ShareHelper.notifyResult();
				}
			};
		} else {
			shareDialog.callback = shareCallback;
		}

		sharePopup = new com.ralreno.oncon.widget.SharePopup(activity);
		shareDialog
				.setShareData(sourceId, title, brief, pubAccount, author,
						detailUrl, coverUrl, isPublic,launchType,false);
		// share_item_name, share_item_id and share_item_icon are parallel arrays read with the
		// same index i, so they must have the same order and at least total entries. getResourceId
		// returns 0 for an entry that is not a resource.
		final String[] shareItemName = activity.getResources().getStringArray(
				R.array.share_item_name);
		final String[] shareItemId = activity.getResources().getStringArray(
				R.array.share_item_id);
		TypedArray ta = activity.getResources().obtainTypedArray(
				R.array.share_item_icon);
		int[] shareItemIcon = new int[ta.length()];
		for (int i = 0; i < shareItemIcon.length; i++) {
			shareItemIcon[i] = ta.getResourceId(i, 0);
		}
		// A TypedArray must be recycled after use; the icon ids have already been copied into
		// shareItemIcon.
		ta.recycle();

		final List<String> channels = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();

		boolean weixinInstalled = false;
		//微信未配置 则不显示微信栏
		boolean weixinAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured();
		if(weixinAvaliable){
			UMShareAPI umShareAPI = UMShareAPI.get(activity);
			weixinInstalled = umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
		}
		boolean sinaAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured();
		boolean qqAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.QQ).isConfigured();
		boolean weworkAvaliable = ! TextUtils.isEmpty(AppSettings.weworkAppId);
		// With includeLastItem false, the final array entry is never examined, whatever it is.
		int total = includeLastItem ? shareItemId.length : (shareItemId.length - 1);
		for (int i = 0; i < total; i++) {
			// share_oncon is hidden if any of these holds: needsSyncCheck is false, no user is
			// logged in, oncon is disabled, or team mode is on.
			if ("share_oncon".equals(shareItemId[i])) {
				if (!AppSettings.needsSyncCheck() || TextUtils.isEmpty(UserSession.getInstance().getUsername())
						|| !AppSettings.onconEnabled || AppSettings.teamEnabled) {
					continue;
				}
			}


			// The friend-circle item also needs friendCircleEnabled and an enter code other than
			// "9999".
			if ("share_oncon_circle".equals(shareItemId[i])) {
				if(!AppSettings.friendCircleEnabled || TextUtils.isEmpty(UserSession.getInstance().getUsername())
						|| !AppSettings.onconEnabled || "9999".equals(MyApplication.getInstance().settings.getEnterCode())
						|| AppSettings.teamEnabled){
					continue;
				}
			}

			if (!AppSettings.wxCircleEnabled && ("share_wxcircle".equals(shareItemId[i]))) {
				continue;
			}

			// share_wxcircle appears only when wxCircleEnabled, weixinEnabled and an installed
			// client are all true. share_weixin needs the last two.
			if (!(AppSettings.weixinEnabled && weixinInstalled)
					&& ("share_weixin".equals(shareItemId[i]) || "share_wxcircle"
							.equals(shareItemId[i]))) {
				continue;
			}

			if (!sinaAvaliable && "share_sina".equals(shareItemId[i])){
				continue;
			}

			// The qzone item has two gates: QQ must be configured, and qzoneEnabled must be true.
			if (!qqAvaliable && ("share_qq".equals(shareItemId[i]) || "share_qzone".equals(shareItemId[i]))){
				continue;
			}

			//不展示qq空间
			if(!AppSettings.qzoneEnabled && ("share_qzone".equals(shareItemId[i]))){
				continue;
			}

			if (!weworkAvaliable && "share_wework".equals(shareItemId[i])){
				continue;
			}

			if (!AppSettings.smsShareEnabled && "share_sms".equals(shareItemId[i])){
				continue;
			}

			if (!AppSettings.emailShareEnabled && "share_email".equals(shareItemId[i])) {
				continue;
			}
			//url为空,或非网页分享,关闭复制链接,不展示复制链接
			if("copy_url".equals(shareItemId[i])){
				// The copy-link item is dropped for an empty detailUrl, for template mode, or when
				// copyUrlEnabled is off.
				if(TextUtils.isEmpty(detailUrl) || mode == MODE_TEMPLATE || !AppSettings.copyUrlEnabled){
					continue;
				}
			}
			//非本人的视频不展示删除
			if("delete".equals(shareItemId[i])){
				// The delete item appears only when extras hold a MylVideoShareData under "data"
				// and isOwn() returns true.
				if(extras == null || extras.size() == 0 || !(extras.get("data") instanceof MylVideoShareData)){
					continue;
				}
				MylVideoShareData dataTemp = (MylVideoShareData) extras.get("data");
				if(!dataTemp.isOwn()){
					continue;
				}
			}
			// Each kept item is added to all three lists together, so a grid position maps to the
			// same channel, name and icon.
			channels.add(shareItemId[i]);
			names.add(shareItemName[i]);
			icons.add(shareItemIcon[i]);
		}

		ShareItemAdapter adapter = new ShareItemAdapter(
				(Context) activity, names, icons);
		sharePopup.getGridView().setAdapter(adapter);
		// The popup is not dismissed here. The handler dismisses it after the template or
		// short-URL result, or on MSG_DELETE.
		sharePopup.getGridView().setOnItemClickListener(
				(parent, view, position, id) -> {

					String channel = channels.get(position);
					// Template mode first fetches the share text from the server for this channel.
					// Default mode goes to shareViaChannel, which may shorten the link first.
					if (mode == MODE_TEMPLATE) {
						fetchTemplateAndShare(channel);
					} else {
						shareViaChannel(channel);
					}
				});

	}

	/**
	 * 分享本地图片
	 * @param channel
	 * @param imgUrl
	 */
	private void shareImage(String channel, String imgUrl) {
		File imgFile = new File(imagePath);

		SHARE_MEDIA platformNameToShare = null;

		UMImage image = null;
		if (channel.equalsIgnoreCase("share_weixin")) {
			image = new UMImage((Context) activity, imgFile);
			platformNameToShare = SHARE_MEDIA.WEIXIN;
			if(TextUtils.isEmpty(imagePath)) {
				image.setThumb(new UMImage((Context) activity, R.drawable.share_default_image));
			} else {
				image.setThumb(new UMImage(activity, imgFile));
			}
		} else if (channel.equalsIgnoreCase("share_wxcircle")) {
			image = new UMImage((Context) activity, imgFile);
			platformNameToShare = SHARE_MEDIA.WEIXIN_CIRCLE;
			if(TextUtils.isEmpty(imagePath)) {
				image.setThumb(new UMImage((Context) activity, R.drawable.share_default_image));
			} else {
				image.setThumb(new UMImage(activity, imgFile));
			}
		} else if (channel.equalsIgnoreCase("share_wework")) {
			try {
				// Loads the WeworkShareApi class by name and calls sendImage(String) through
				// reflection, so nothing here refers to that class at compile time. Any failure is
				// caught and logged. After that the method continues to ShareHelper.share2 with a
				// null platform and null media.
				final Class<?> retClass = Class.forName("com.ralreno.oncon.share.wework.WeworkShareApi");

				Constructor<?> c = retClass.getConstructor(Context.class);
				Object object = c.newInstance(activity);

				Method method = retClass.getMethod("sendImage", String.class);
				method.invoke(object, imagePath);

			} catch (Throwable t) {
				Log.error(t);
			}
			platformNameToShare = null;
		} else if(channel.equalsIgnoreCase("share_qq")){
			image = new UMImage((Context) activity, imgFile);
			platformNameToShare = SHARE_MEDIA.QQ;
			if(TextUtils.isEmpty(imagePath)) {
				image.setThumb(new UMImage((Context) activity, R.drawable.share_default_image));
			} else {
				image.setThumb(new UMImage(activity, imgFile));
			}
		} else if (channel.equalsIgnoreCase("share_qzone")) {
			image = new UMImage((Context) activity, imgFile);
			platformNameToShare = SHARE_MEDIA.QZONE;
			if(TextUtils.isEmpty(imagePath)) {
				image.setThumb(new UMImage((Context) activity, R.drawable.share_default_image));
			} else {
				image.setThumb(new UMImage(activity, imgFile));
			}
		} else if (channel.equalsIgnoreCase("share_sina")) {
			image = new UMImage((Context) activity, imgFile);
			platformNameToShare = SHARE_MEDIA.SINA;
			if(TextUtils.isEmpty(imagePath)) {
				image.setThumb(new UMImage((Context) activity, R.drawable.share_default_image));
			} else {
				image.setThumb(new UMImage(activity, imgFile));
			}
		} else if (channel.equalsIgnoreCase("share_tencent")) {
			// Unlike the branches above, share_tencent, email and SMS attach the image with no
			// thumbnail. Facebook and Twitter attach no image at all.
			image = new UMImage((Context) activity, imgFile);

			platformNameToShare = SHARE_MEDIA.QQ;
		} else if (channel.equalsIgnoreCase("share_email")) {
			image = new UMImage((Context) activity, imgFile);

			platformNameToShare = SHARE_MEDIA.EMAIL;
		} else if (channel.equalsIgnoreCase("share_sms")) {
			image = new UMImage((Context) activity, imgFile);
			platformNameToShare = SHARE_MEDIA.SMS;
		} else if (channel.equalsIgnoreCase("share_facebook")) {
			platformNameToShare = SHARE_MEDIA.FACEBOOK;
		} else if (channel.equalsIgnoreCase("share_twitter")) {
			platformNameToShare = SHARE_MEDIA.TWITTER;
		} else if (channel.equalsIgnoreCase("share_oncon")) {
			shareImageToOncon(activity, imagePath);
			return;
		} else if (channel.equalsIgnoreCase("share_oncon_circle")) {
			// Opens the friend-circle image composer with an ExtraShareData holding one picture
			// path, result 23 and the original-image flag set.
			Intent mIntent = new Intent(activity,
					FriendCircleNewSendImgTxtActivity.class);
			ExtraShareData extraShareData = new ExtraShareData();
			extraShareData.result = 23;
			extraShareData.mimeType = "image/*";
			extraShareData.picUrls = new ArrayList<String>();
			extraShareData.picUrls.add(imagePath);
			extraShareData.original_isSelected = true;
			mIntent.putExtra("extraShareData", extraShareData);
			activity.startActivity(mIntent);
			return;
		} else if (channel.equalsIgnoreCase("report")) {
			final ReportTask task = new ReportTask(activity,
					new ProgressDialogTask.OnResultListener() {

						@Override
						public void finish(ApiResult result) {
							handler.obtainMessage(MSG_REPORT_RESULT, result).sendToTarget();
						}
					});
			task.report(detailUrl, "B");
			return;
		} else {
			platformNameToShare = null;
		}

		ShareContent shareContent = new ShareContent();
		shareContent.mMedia = image;

		ShareHelper.share2(activity, platformNameToShare,shareContent);
	}

	/**
	 * 无论有没有图片都跳转至应用内分享
	 * @param context
	 * @param imgPath
	 */
	public static void shareImageToChat(Context context, String imgPath) {
		shareImageToOncon(context, imgPath);
	}

	/**
	 * Builds an image ACTION_SEND intent with launch 23 and the original-image flag. The path
	 * becomes a Uri through DeviceUtils.getFileUri using the application context. context must be
	 * able to start an activity.
	 */
	public static void shareImageToOncon(Context context, String imgPath){
		Intent mIntent = new Intent(context, ContactMsgCenterActivity2.class);
		mIntent.setType("image/*");
		mIntent.setAction(Intent.ACTION_SEND);
		mIntent.putExtra("original_isSelected", true);
		int launchValue = 23;

			mIntent.putExtra("launch", launchValue);

			File file = new File(imgPath);
			Uri p = DeviceUtils.getFileUri(MyApplication.getInstance(), file);

			mIntent.putExtra(Intent.EXTRA_STREAM,
					p);
		context.startActivity(mIntent);
	}

	/**
	 * 分享
	 * @param channel　分享方式
	 * @param url　分享地址
	 * @param title 分享标题
	 * @param brief 分享副标题
	 * @param coverUrl 分享显示图片
	 */
	private void shareWebPage(String channel, String url, String title,
			String brief, String coverUrl) {

		// The thumbnail is built before the channel is known, so it is also built for channels
		// that never attach it.
		UMImage image = buildThumbnail(coverUrl);

		UMWeb web = null;
		SHARE_MEDIA platformNameToShare = null;
		if (channel.equalsIgnoreCase("share_weixin")) {
			if (shareCallback != null) {
				shareCallback.onStart();
			}
			web = new UMWeb(url);
			platformNameToShare = SHARE_MEDIA.WEIXIN;
			web.setTitle(StringUtils.clean(title));
			web.setDescription(StringUtils.clean(brief));
			web.setThumb(image);
		} else if (channel.equalsIgnoreCase("share_wxcircle")) {
			if (shareCallback != null) {
				shareCallback.onStart();
			}
			web = new UMWeb(url);
			platformNameToShare = SHARE_MEDIA.WEIXIN_CIRCLE;
			web.setTitle(StringUtils.clean(title));
			web.setDescription(StringUtils.clean(brief));
			web.setThumb(image);
		} else if (channel.equalsIgnoreCase("share_wework")) {

		}  else if(channel.equalsIgnoreCase("share_qq")){
			if (shareCallback != null) {
				shareCallback.onStart();
			}
			web = new UMWeb(url);
			platformNameToShare = SHARE_MEDIA.QQ;
			web.setTitle(StringUtils.clean(title));
			web.setDescription(StringUtils.clean(brief));
			web.setThumb(image);
		} else if (channel.equalsIgnoreCase("share_qzone")) {
			if (shareCallback != null) {
				shareCallback.onStart();
			}
			web = new UMWeb(url);
			platformNameToShare = SHARE_MEDIA.QZONE;
			web.setTitle(StringUtils.clean(title));
			web.setDescription(StringUtils.clean(brief));
			web.setThumb(image);
		} else if (channel.equalsIgnoreCase("share_sina")) {
			if (shareCallback != null) {
				shareCallback.onStart();
			}
			web = new UMWeb(url);
			platformNameToShare = SHARE_MEDIA.SINA;
			web.setTitle(StringUtils.clean(title));
			web.setDescription(StringUtils.clean(brief));
			web.setThumb(image);
		} else if (channel.equalsIgnoreCase("share_tencent")) {

		} else if (channel.equalsIgnoreCase("share_email")) {
			if (shareCallback != null) {
				shareCallback.onStart();
			}
			web = new UMWeb(url);
			platformNameToShare = SHARE_MEDIA.EMAIL;
			// Email uses the title when it is present, otherwise the brief. For example, title
			// "News" with url "u" gives the subject "News " and the body "News u ".
			if (!TextUtils.isEmpty(title)) {
				web.setTitle(title  + " ");
				web.setDescription(title  + " " + url + " ");
			} else {
				web.setTitle(brief + " ");
				web.setDescription(brief  + " " + url + " "  );
			}

		} else if (channel.equalsIgnoreCase("share_sms")) {
			if (shareCallback != null) {
				shareCallback.onStart();
			}
			Intent sentIntent = new Intent();
			sentIntent.setAction("android.intent.action.SENDTO");
			sentIntent.setData(Uri.parse("smsto:"));
			// The SMS body is the link, a space, then the cleaned brief; there is no recipient.
			sentIntent.putExtra("sms_body", url + " " + StringUtils.clean(brief));
			INSTANCE.activity.startActivity(sentIntent);
			ShareHelper.notifyResult();
			return;
		} else if (channel.equalsIgnoreCase("share_facebook")) {
			platformNameToShare = SHARE_MEDIA.FACEBOOK;
		} else if (channel.equalsIgnoreCase("share_twitter")) {
			platformNameToShare = SHARE_MEDIA.TWITTER;
		} else if (channel.equalsIgnoreCase("share_oncon")) {
			// url may be the shortened link from shareViaChannel, and it goes to the dialog in
			// place of detailUrl.
			shareDialog
					.setShareData(
								sourceId, title, brief, pubAccount, author,
								url, coverUrl, isPublic,launchType,false);
			handler.sendEmptyMessage(MSG_SEND_FRIEND);
			return;
		} else if (channel.equalsIgnoreCase("share_oncon_circle")) {
			shareDialog
					.setShareData(
								sourceId, title, brief, pubAccount, author,
								url, coverUrl, isPublic,launchType,false);
			handler.sendEmptyMessage(MSG_SEND_FRIEND_CIRCLE);
			return;
		} else if (channel.equalsIgnoreCase("report")) {
			final ReportTask task = new ReportTask(activity,
					new ProgressDialogTask.OnResultListener() {

						@Override
						public void finish(ApiResult result) {
							handler.obtainMessage(MSG_REPORT_RESULT, result)
									.sendToTarget();
						}
					});

			// The report sends the url passed in, while shareText and shareImage report the
			// detailUrl field.
			task.report(url, "B");
			return;
		} else if (channel.equalsIgnoreCase("copy_url")) {
			boolean patternFlag = Patterns.WEB_URL.matcher(url).matches();
			if(TextUtils.isEmpty(url) || !patternFlag){
				Toast.makeText(activity, activity.getString(R.string.url_null), Toast.LENGTH_SHORT).show();
			} else {
				ClipboardUtil.copy(activity, url);
				Toast.makeText(activity, activity.getString(R.string.copy_url_success), Toast.LENGTH_LONG).show();
			}
			ShareHelper.notifyResult();
			return;
		} else {
			web = null;
		}
		ShareHelper.shareWeb(activity, platformNameToShare,web);
	}

	/**
	 * 获取分享内容并通过channel(平台)分享
	 * @param channel
	 */
	private void fetchTemplateAndShare(final String channel) {
		int channelId = getChannelId(channel);
		RequestDialogHelper helper = new RequestDialogHelper(activity, new RequestDialogHelper.ResultListener() {

			@Override
			public void finish(final ApiResult result) {
				if (result.isSuccess() && result.getData() != null
						&& result.getData() instanceof ShareTemplateData) {
					ShareTemplateData data = (ShareTemplateData) result.getData();

					handler.obtainMessage(
							MSG_SHARE_TEMPLATE,
							new String[] { channel, data.url,
									data.title, data.content, "" })
							.sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_TEMPLATE_FAILED);
				}
			}

		});
		helper.fetchBySingle(channelId + "");
	}

	/**
	 * 获取动态图以及原文并分享主动获取
	 * @param channel 平台
	 */
	private void shareViaChannel(final String channel) {
		final int channelId = getChannelId(channel);
		if (launchType == 34) {// 视频分享
			handler.obtainMessage(MSG_DELETE, channel).sendToTarget();
		} else {
			if (AppSettings.shortUrlEnabled) {
				RequestDialogHelper helper = new RequestDialogHelper(
						activity, new RequestDialogHelper.ResultListener() {

					@Override
					public void finish(final ApiResult result) {
						if (result.isSuccess() && result.getData() != null
								&& result.getData() instanceof String) {
							String shortUrl = (String) result.getData();

							handler.obtainMessage(
									MSG_SHARE_TEMPLATE_FALLBACK,
									new String[] {
											channel,
											shortUrl,
											title,
											brief,
											coverUrl})
									.sendToTarget();
						} else {
							handler.sendEmptyMessage(MSG_TEMPLATE_ERROR);
						}
					}

				});
				helper.queryWithArgs(channelId + "", detailUrl);
			} else {
				handler.obtainMessage(MSG_SHARE_TEMPLATE_FALLBACK,
						new String[] { channel, detailUrl, title, brief,
								coverUrl }).sendToTarget();
			}
		}
	}

	/**
	 * The type decides which layout shareDialog shows; the share data must already have been set
	 * through setShareData.
	 */
	private void showDialogOfType(ShareDialog.ShareDialogType type) {
		shareDialog.setDialogType(type);
		shareDialog.show();
	}

	/**
	 * Shows a progress dialog, then uploads filePath on a new thread. On success the file is
	 * copied into the cache as the returned name, and the server URL (fileServerUrl + name) is
	 * posted with MSG_UPLOAD_DONE. On failure MSG_UPLOAD_FAILED hides the progress dialog and
	 * toasts. activity must be a BaseActivity.
	 */
	private void uploadAndShareImage(final String channel,
			final String filePath) {
		((BaseActivity) activity).showProgressDialog(R.string.wait, true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				FileTransfer uploadApi = new FileTransfer();
				uploadApi.uploadWithListener(filePath, true,
						new FileTransfer.UploadListener() {
							@Override
							public void onUploadFinish(boolean success,
													   String name) {
								if (success) {
									FileUtils.copyFile(filePath, PathUtils.getCachePath() + name, true);
									handler.obtainMessage(
											MSG_UPLOAD_DONE,
											new String[] { channel,
													AppSettings.fileServerUrl + name })
											.sendToTarget();
								} else {
									handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
								}
							}
						}, "");

			}

		});
		thread.start();
	}

	/**
	 * Does nothing until show2, showWeb or showImageMenu has built sharePopup, or if it is already
	 * showing. The popup is placed at the bottom centre of the anchor view's window.
	 */
	public void show() {
		if (sharePopup != null && !sharePopup.isShowing()) {
			sharePopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public void showPopup() {
		show();
	}

	public boolean isPopupShowing() {
		return sharePopup != null && sharePopup.isShowing();
	}

	/**
	 * 初始化本地图片分享弹框
	 * @param anchorView
	 * @param imagePath
	 */
	public void showImageMenu(View anchorView, String imagePath) {
		this.anchorView = anchorView;
		this.imagePath = imagePath;

		shareDialog = new ShareDialog(activity);
		// Unlike show2, this callback never uses the shareCallback field and does not call
		// ShareHelper.notifyResult.
		shareDialog.callback = new ShareCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastMaker.makeText(activity.getApplicationContext(),
								activity.getString(R.string.share_success), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		sharePopup = new com.ralreno.oncon.widget.SharePopup(activity);

		final String[] shareItemName = activity.getResources().getStringArray(
				R.array.share_item_name);
		final String[] shareItemId = activity.getResources().getStringArray(
				R.array.share_item_id);
		TypedArray ta = activity.getResources().obtainTypedArray(
				R.array.share_item_icon);
		int[] shareItemIcon = new int[ta.length()];
		for (int i = 0; i < shareItemIcon.length; i++) {
			shareItemIcon[i] = ta.getResourceId(i, 0);
		}
		ta.recycle();

		final List<String> channels = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();

		boolean weixinInstalled = false;
		//微信未配置 则不显示微信栏
		boolean weixinAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured();
		if(weixinAvaliable){
			UMShareAPI umShareAPI = UMShareAPI.get(activity);
			weixinInstalled = umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
		}
		boolean sinaAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured();
		boolean qqAvaliable = PlatformConfig.getPlatform(SHARE_MEDIA.QQ).isConfigured();
		// Gives the same result as the TextUtils.isEmpty check in show2: false for null or "".
		boolean weworkAvaliable = AppSettings.weworkAppId != null && !AppSettings.weworkAppId.equals("");
		int total = includeLastItem ? shareItemId.length : (shareItemId.length - 1);
		for (int i = 0; i < total; i++) {
			if (!AppSettings.needsSyncCheck()) {
				if ("share_oncon".equals(shareItemId[i])) {
					continue;
				}
			}


			if ("share_oncon_circle".equals(shareItemId[i])) {
				if(!AppSettings.friendCircleEnabled || TextUtils.isEmpty(UserSession.getInstance().getUsername())
						|| !AppSettings.onconEnabled || "9999".equals(MyApplication.getInstance().settings.getEnterCode())){
					continue;
				}
			}

			if (!AppSettings.wxCircleEnabled && ("share_wxcircle".equals(shareItemId[i]))) {
				continue;
			}

			if (!weixinInstalled
					&& ("share_weixin".equals(shareItemId[i]) || "share_wxcircle"
							.equals(shareItemId[i]))) {
				continue;
			}

			if (!sinaAvaliable && "share_sina".equals(shareItemId[i])){
				continue;
			}

			if (!qqAvaliable && ("share_qq".equals(shareItemId[i]) || "share_qzone".equals(shareItemId[i]))){
				continue;
			}

			if (!weworkAvaliable && "share_wework".equals(shareItemId[i])){
				continue;
			}

			if (!AppSettings.smsShareEnabled && "share_sms".equals(shareItemId[i])){
				continue;
			}

			if (!AppSettings.emailShareEnabled && "share_email".equals(shareItemId[i])) {
				continue;
			}
			// Both in-app items are dropped when no user is logged in; this is where share_oncon
			// gets its login check.
			if ((TextUtils.isEmpty(UserSession.getInstance().getUsername()))
					&& ("share_oncon".equals(shareItemId[i]) ||
					"share_oncon_circle".equals(shareItemId[i]))) {
				continue;
			}
			//本地图片分享不需要复制链接
			if("copy_url".equals(shareItemId[i])){
				continue;
			}
			channels.add(shareItemId[i]);
			names.add(shareItemName[i]);
			icons.add(shareItemIcon[i]);
		}

		ShareItemAdapter adapter = new ShareItemAdapter( activity, names, icons);
		sharePopup.getGridView().setAdapter(adapter);
		sharePopup.getGridView().setOnItemClickListener(
				(parent, view, position, id) -> {
					// Dismisses the popup before sharing because no handler message follows for
					// image shares.
					sharePopup.dismiss();

					String channel = channels.get(position);
					shareImage(channel, "");
				});

	}

	/**
	 * The dialog is built once, using a double null check around LOCK, and the cancel button is
	 * set only then. The confirm button is rebound on every call, so confirming deletes the data
	 * passed most recently and then calls notifyResult. Cancel calls notifyCancel.
	 */
	public com.ralreno.oncon.widget.DeleteConfirmDialog getDeleteDialog(final MylVideoShareData data) {

		if(deleteDialog == null) {
			synchronized (LOCK) {
				if(deleteDialog == null) {
					deleteDialog = new DeleteConfirmDialog(activity);
					deleteDialog.setTitle(R.string.confirm_del_myl_video);
					deleteDialog.setMessage(R.string.confirm_del_myl_video);
					deleteDialog.setTipVisibility(View.GONE);
					deleteDialog.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ShareHelper.notifyCancel();
								}
							});
				}
			}
		}

		deleteDialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppController.deleteMylVidRes(activity, data);
						ShareHelper.notifyResult();
					}
				});

		return deleteDialog;
	}

	/**
	 * Delegates with null extras, so the delete item stays hidden.
	 */
	public void showWeb(final View anchorView, String sourceId, String title,
			String brief, String pubAccount, String author, String detailUrl,
			String coverUrl, boolean isPublic,int launchType) {
		showWebWithExtras(anchorView, sourceId, title, brief, pubAccount, author,
				detailUrl, coverUrl, isPublic, launchType, null);
	}

	/**
	 * Always passes "" as iconUrl to show2, so a non-34 direct friend share gets an empty
	 * image_url source.
	 */
	public void showWebWithExtras(final View anchorView, String sourceId, String title,
									String brief, String pubAccount, String author, String detailUrl,
									String coverUrl, boolean isPublic,int launchType,
									HashMap<String, Object> extras){
		show2(anchorView, sourceId, title, brief, pubAccount, author,
				detailUrl, coverUrl, "", isPublic, launchType, extras);

	}

}
