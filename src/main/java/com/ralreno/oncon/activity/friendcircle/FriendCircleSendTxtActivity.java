/*
 * Lets the user write a friend-circle post as plain text, or as a comment on a shared link, text
 * or video card, and then publish it. onCreate reads the intent extras and builds views and
 * controllers. setValues then uses the parsed share data to choose share mode, to send image
 * shares to FriendCircleNewSendImgTxtActivity, or to finish. The right title button first passes
 * permissionView.checkValid. It then calls sendShare on a worker thread in share mode, or
 * sendTextDynamic through RequestDialogHelper otherwise. Both paths report only through handler
 * messages, and the location fields and the static ImageSelectorManager.selectedCompanies map feed
 * both.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.ShareHelper;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.Fc_ShareActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.ExtraShareData;
import com.ralreno.oncon.data.MylVideoShareData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.Iterator;

import unnamed.ApiCallbacks;
import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.CompanyCache;
import unnamed.ConnectionsController;
import unnamed.NetworkUtil;
import unnamed.PermissionCallback;
import unnamed.RequestDialogHelper;
import unnamed.ShareDataParser;
import unnamed.UserSession;

public class FriendCircleSendTxtActivity extends BaseActivity {

	private EditText contentEdit;
	private NetworkUtil sendController;
	private ApiResult sendResult;

	private CompanyCache companyRepository;
	/**
	 * Message codes read by handler; the send paths post them from the main thread or from the
	 * sendShare worker thread, and handleMessage turns each into a toast or a finish.
	 */
	public static final int MSG_SEND_OK = 0;
	public static final int MSG_SEND_RESULT = 1;
	public static final int MSG_EMPTY_CONTENT = 2;
	public static final int MSG_NO_NETWORK = 3;
	public static final int MSG_SERVER_ERROR = 4;
	public static final int MSG_SEND_START = 5;
	private Fc_SetPermissionView permissionView;
	private CompanyData company;
	private ConnectionsController shareHelper;

	public static final int MSG_SHARE_FAILED = 7;
	public static final int MSG_SHARE_SUCCESS = 8;
	/**
	 * Passed to startActivityForResult when the location picker opens, and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_LOCATION = 1001;
	/**
	 * Int extra holding a drawable resource id; onCreate defaults it to -1, only values above 0
	 * are drawn in shareIcon, and it is forwarded to Fc_ShareActivity after a successful share.
	 */
	public static final String EXTRA_IMG_RES_ID = "IMGRESID";
	public static final String EXTRA_SHARE_ICON = "SHAREICON";

	/**
	 * Stays null until a send starts; both send paths create it when null and reuse it otherwise,
	 * and the handler's success cases skip their follow-up while it is null.
	 */
	public CircleBlog dynamicItem = null;

	private FrameLayout videoContainer;
	private ImageView videoCover;

	private LinearLayout shareLayout;
	private ImageView shareIcon;
	private TextView shareContent;
	/**
	 * Set in setValues; picks sendShare over sendTextDynamic in onClick and hides the location and
	 * permission rows.
	 */
	private boolean isShareMode = false;
	private int imgResId;
	private String content;
	/**
	 * contentUrl and shareIconUrl start empty; setValues may replace them from the parsed share
	 * data or a video share, and sendShare sends both.
	 */
	private String contentUrl = "";
	private String shareIconUrl = "";
	/**
	 * The "data" extra; only a MylVideoShareData instance changes behaviour, in setValues and
	 * sendShare.
	 */
	private Serializable shareData;

	/**
	 * Location fields stay null until the picker returns and become "" when cleared; both send
	 * paths check only longitude with TextUtils.isEmpty to decide whether locationInfo is built.
	 */
	private String longitude ;
	private String latitude ;
	private String address ;
	private String city ;
	private String placeName ;

	private TextView locationText;
	private ImageView locationClearIcon;
	private ImageView locationIcon;

	/**
	 * Created by the no-argument Handler constructor during activity construction, so it runs on
	 * the main thread's looper and can touch views even for messages sent from the sendShare
	 * thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Posted after a successful text send, once blogId has been stored from the result
				// data.
				case MSG_SEND_OK:
					if (dynamicItem != null) {
						// 转发
						if (com.umeng.socialize.PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() ||
								com.umeng.socialize.PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
							Intent intent = new Intent(FriendCircleSendTxtActivity.this, Fc_ShareActivity.class);
							intent.putExtra("source_Dynamic", dynamicItem);
							startActivity(intent);
						}
						notifyItemAdded(dynamicItem);
					}
					finish();
					break;
				case MSG_SEND_RESULT:
					// obj is the failed ApiResult from sendTextDynamic, or null when the exception
					// path sent an empty message; both fall back to the generic failure string
					// when no message text is present.
					Object obj = msg.obj;
					if (obj != null && obj instanceof ApiResult) {
						ApiResult result = (ApiResult) obj;
						toastToMessage(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.fc_imgtxt_send_fails) : result.getMessage());
					} else {
						toastToMessage(R.string.fc_imgtxt_send_fails);
					}
					break;
				case MSG_EMPTY_CONTENT:
					toastToMessage(R.string.fc_imgtxt_content_cannotnull);
					break;
				case MSG_NO_NETWORK:
					toastToMessage(R.string.fc_check_network);
					break;
				case MSG_SERVER_ERROR:
					toastToMessage(R.string.fc_server_is_bug);
					break;
				case MSG_SHARE_FAILED:
					// Closes the progress dialog that onClick showed before sendShare.
					hideProgressDialog();
					toastToMessage(R.string.more_weibo_sharefail);
					break;
				case MSG_SHARE_SUCCESS:
					hideProgressDialog();
					if (dynamicItem != null ) {
						// 转发
						if (com.umeng.socialize.PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() ||
								com.umeng.socialize.PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
							Intent intent = new Intent(FriendCircleSendTxtActivity.this, Fc_ShareActivity.class);
							// The item passed on carries the card text as its content, replacing
							// the typed text that sendShare stored.
							dynamicItem.content = shareContent.getText().toString();
							intent.putExtra("source_Dynamic", dynamicItem);
							intent.putExtra(EXTRA_IMG_RES_ID, imgResId);
							startActivity(intent);
						} else {
							// With neither platform configured, ShareHelper.notifyResult is called
							// instead of opening the share screen.
							ShareHelper.notifyResult();
						}
					}
					finish();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Reads the listeners registered under "LISTENER_FC_ITEM_ADD" and casts each to
	 * FcItemAddListener; any Throwable, including a failed cast, is logged and stops the remaining
	 * listeners.
	 */
	private void notifyItemAdded(CircleBlog dynamicItem) {
		try {
			// 向所有侦听器, 通知状态更新
			Iterator iterator = MyApplication.getInstance().getListeners("LISTENER_FC_ITEM_ADD").iterator();
			while (iterator.hasNext()) {
				((FcItemAddListener) iterator.next()).onItemAdded(dynamicItem);
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker fields are copied only when the result code is 10087 and the request code is
		// REQUEST_CODE_LOCATION; for example city "A" and name "B" show as "A·B".
		if (resultCode == 10087
				&& requestCode == REQUEST_CODE_LOCATION) {
			longitude = data.getStringExtra("longitude");
			latitude = data.getStringExtra("latitude");
			address = data.getStringExtra("addr");
			city = data.getStringExtra("city");
			placeName = data.getStringExtra("name");
			String showText = city + "·" + placeName;
			updateLocationText(showText);
		}
		// Runs for every result, location or not, so the permission view can handle its own
		// requests.
		permissionView.handleActivityResult(requestCode, resultCode, data);
	}

	private void updateLocationText(String showText) {
		// Empty text restores the placeholder, clears the selected state and hides the clear icon;
		// any other text marks the row selected.
		if (TextUtils.isEmpty(showText)) {
			locationText.setText(R.string.fc_set_location);
			locationText.setSelected(false);
			locationIcon.setSelected(false);
			locationClearIcon.setVisibility(View.GONE);
		} else {
			locationText.setText(showText);
			locationText.setSelected(true);
			locationIcon.setSelected(true);
			locationClearIcon.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Builds a blogType "2" item from the card and typed text and publishes it with
     * shareBlogByVersion on a new thread. A status of "0" posts MSG_SHARE_SUCCESS and any other
     * status posts MSG_SHARE_FAILED.
     */
    private void sendShare() {
		new Thread() {
			public void run() {
				if (dynamicItem == null) {
					dynamicItem = new CircleBlog();
				}
				dynamicItem.setPermission(permissionView.permission);
				dynamicItem.authorAccount = UserSession.getInstance().getUsername();
				dynamicItem.content = contentEdit.getText().toString();
				dynamicItem.shareContent = shareContent.getText().toString();
				dynamicItem.sendTime = String.valueOf(System.currentTimeMillis());
				dynamicItem.contentUrl = contentUrl;
				dynamicItem.iconUrl = shareIconUrl;
				dynamicItem.picUrls = "";
				dynamicItem.blogType = "2";
				if (TextUtils.isEmpty(longitude)) {
					dynamicItem.locationInfo = null;
				} else {
					dynamicItem.locationInfo = new UI_ActivityLocationInfo();
					dynamicItem.locationInfo.latitude = latitude;
					dynamicItem.locationInfo.longitude = longitude;
					dynamicItem.locationInfo.locationContent = city + "·" + placeName;
					dynamicItem.locationInfo.locationImg = "";
				}
				// For a video share, dynamicInfo is rebuilt from the video's JSON and tagged
				// "channel"; otherwise it keeps whatever the item already held.
				if (shareData instanceof MylVideoShareData) {
					MylVideoShareData videoShareData = (MylVideoShareData) shareData;
					dynamicItem.dynamicInfo = new DynamicInfo();
					dynamicItem.dynamicInfo.parseJson(videoShareData.toJson());
					dynamicItem.dynamicInfo.dataType = "channel";
				}
				String version = "1";
				ApiResult result = new CircleBlogApi(FriendCircleSendTxtActivity.this).shareBlogByVersion(UserSession.getInstance().getUsername(), shareIconUrl, shareContent.getText()
						.toString(), contentEdit.getText().toString(), version, contentUrl,
						dynamicItem.locationInfo, MyApplication.getInstance().settings.getFcType(),
						ImageSelectorManager.selectedCompanies, dynamicItem.dynamicInfo);
				if (!"0".equals(result.getStatus())) {
					handler.sendEmptyMessage(MSG_SHARE_FAILED);
				} else {
					handler.sendEmptyMessage(MSG_SHARE_SUCCESS);
				}
			}
		}.start();
	}

	/**
	 * Must run first in onCreate, since every findViewById here and in initViews needs the
	 * inflated layout.
	 */
	public void initContentView() {
		setContentView(R.layout.fc_activity_friendcircle_sendtxt);
		locationText = findViewById(R.id.fc_set_location_tv);
		locationClearIcon = findViewById(R.id.fc_set_location_clear_iv);
		locationIcon = findViewById(R.id.fc_set_location_iv);
		shareLayout = findViewById(R.id.friendcircle_share);
		shareIcon = findViewById(R.id.share_icon);
		shareContent = findViewById(R.id.share_content);
	}
	
	/**
	 * Creates the network check used by sendTextDynamic and the company cache that setValues
	 * reads, both keyed to the session user.
	 */
	public void initController() {
		sendController = new NetworkUtil(this);
		shareHelper = new ConnectionsController(this,
				new ApiCallbacks.ControllerCallback() {
					@Override
					public void onComplete() {
					}
				});
		sendResult = new ApiResult();
		companyRepository = new CompanyCache(UserSession.getInstance()
				.getUsername());
	}

	public void initViews() {
		contentEdit = (EditText) findViewById(R.id.friendcircle_sendimgtxt_content);
		permissionView = (Fc_SetPermissionView) findViewById(R.id.fc_setpermission);
		videoContainer = findViewById(R.id.myl_video);
		videoCover = findViewById(R.id.myl_video_cover);
	}
	
	/**
	 * Checks the network before anything else. The item's permission, author, time, blogType "1"
	 * and location are filled before the empty check, so a rejected send still updates
	 * dynamicItem. The text is trimmed, so whitespace alone posts MSG_EMPTY_CONTENT.
	 */
	public void sendTextDynamic() {
		if (sendController.hasConnectedNetwork()) {
			String content = contentEdit.getText().toString().trim();
			if (dynamicItem == null) {
				dynamicItem = new CircleBlog();
			}
			dynamicItem.setPermission(permissionView.permission);
			dynamicItem.authorAccount = UserSession.getInstance().getUsername();

			dynamicItem.content = content;

			dynamicItem.sendTime = String.valueOf(System.currentTimeMillis());
			dynamicItem.blogType = "1";
			if (TextUtils.isEmpty(longitude)) {
				dynamicItem.locationInfo = null;
			} else {
				dynamicItem.locationInfo = new UI_ActivityLocationInfo();
				dynamicItem.locationInfo.latitude = latitude;
				dynamicItem.locationInfo.longitude = longitude;
				dynamicItem.locationInfo.locationContent = city + "·" + placeName;
				dynamicItem.locationInfo.locationImg = "";
			}
			if (TextUtils.isEmpty(content)) {
				handler.sendEmptyMessage(MSG_EMPTY_CONTENT);
				return;
			}

			try {
				int clientType = MyApplication.getInstance().settings.getFcType();

				new RequestDialogHelper(this,
						new RequestDialogHelper.ResultListener() {

							@Override
							public void finish(ApiResult result) {
								// A null result or status counts as a server error; success stores
								// the result data as blogId before MSG_SEND_OK; any other status
								// passes the result along so its message can be shown.
								if (result == null
										|| result.getStatus() == null) {
									handler.sendEmptyMessage(MSG_SERVER_ERROR);
								} else if (result.isSuccess()) {
									if (result.getData() != null) {
										dynamicItem.blogId = (String) result.getData();
									}
									handler.sendEmptyMessage(MSG_SEND_OK);
								} else {
									handler.obtainMessage(MSG_SEND_RESULT, result)
											.sendToTarget();
								}
							}
						}).publishMoment(UserSession.getInstance().getUsername(), content, "", "", clientType,
						"blog", "", ImageSelectorManager.selectedCompanies,
						dynamicItem.locationInfo, dynamicItem.attachment, null);
			} catch (Exception e) {
				// Sends MSG_SEND_RESULT with no obj, so the handler shows the generic failure
				// text.
				e.getStackTrace();
				handler.sendEmptyMessage(MSG_SEND_RESULT);
			}
		} else {
			handler.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //判断是否需要登录补全信息
        if (AccountController.needsProfileCompletion()) {
            startActivity(AppUtil.getLoginIntent(this));
            finish();
            return;
        }
		setTitle(R.string.share_to_friend);
		// Missing extras get defaults: content "", shareIconUrl "", shareData null and imgResId
		// -1.
		if (getIntent().hasExtra("content")) {
			this.content = getIntent().getStringExtra("content");
		} else {
			this.content = "";
		}
		imgResId = getIntent().getIntExtra(EXTRA_IMG_RES_ID, -1);
		if (getIntent().hasExtra(EXTRA_SHARE_ICON)) {
			this.shareIconUrl = getIntent().getStringExtra(EXTRA_SHARE_ICON);
		} else {
			this.shareIconUrl = "";
		}
		if (getIntent().hasExtra("data")) {
			this.shareData = getIntent().getSerializableExtra("data");
		} else {
			this.shareData = null;
		}
		// Order matters: setValues needs the views and companyRepository from the three init calls
		// before it.
		initContentView();
		initController();
		initViews();
		setValues();
		setListeners();
	}

	public void setListeners() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent through handleBack and consumed, so text that is not blank triggers the
		// give-up dialog instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the permission view each time the screen returns to the foreground.
		permissionView.refresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		if (id == R.id.common_title_TV_left) {
			handleBack();
		} else if (id == R.id.common_title_TV_right) {
			// An invalid permission choice blocks both send paths.
			if (!permissionView.checkValid()) {
				return;
			}
			if (isShareMode) {
				showProgressDialog(R.string.wait, false);
				sendShare();
			} else {
				sendTextDynamic();
			}
		} else if (id == R.id.fc_set_location_ll) {
			// Asks for fine and coarse location; the picker opens only when they are granted, and
			// a denial leaves the screen unchanged.
			DeviceUtils.requestPermissions(new PermissionCallback() {
				@Override
				public void onPermissionGranted(String[] permissions) {
					Intent intent = AppUtil.getLocationInfoIntent(FriendCircleSendTxtActivity.this);
					startActivityForResult(intent, REQUEST_CODE_LOCATION);
				}

				@Override
				public void onDenied(String[] permissions) {

				}
			}, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		} else if (id == R.id.fc_set_location_clear_iv) {
			// Setting the fields to "" makes TextUtils.isEmpty(longitude) true, so the next send
			// omits the location.
			updateLocationText("");
			longitude = "";
			latitude = "";
			address = "";
			city =  "";
			placeName =  "";
		}
	}

	/**
	 * 标题栏返回键处理方法
	 */
	public void handleBack() {
		// Trimmed like sendTextDynamic, so text of only spaces closes at once and reports a
		// cancel.
		if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			showGiveUpDialog();
		} else {
			finish();
			ShareHelper.notifyCancel();
		}
	}

	public void setValues() {
		// The static company map is cleared first so a previous screen's choice does not carry
		// over; it ends with only the default company, or empty when there is none.
		company = companyRepository.getDefaultCompany();
		ImageSelectorManager.selectedCompanies.clear();
		if(company!=null){
			ImageSelectorManager.selectedCompanies.put(company.enterCode,
					company);
		}
		if (content != null && !"".equals(content)) {
			contentEdit.setText(content);
		}
		ExtraShareData data = ShareDataParser.parse(this, getIntent(), true);
		if (data != null) {
			// Parser results -1 and 0 mean plain text mode; 23 with a text/ type puts the title in
			// the editor in share mode; 23 with an image/ type hands off to the image screen; 23
			// with any other type changes nothing.
			switch (data.result) {
			case -1:
			case 0:
				isShareMode = false;
				shareLayout.setVisibility(View.GONE);
				break;
			case 23:
				if (!TextUtils.isEmpty(data.mimeType) && data.mimeType.startsWith("text/")) {
					isShareMode = true;
					shareLayout.setVisibility(View.GONE);
					String textContent = StringUtils.unescapeHtml(data.title);
					contentEdit.setText(textContent); 
				} else if (!TextUtils.isEmpty(data.mimeType) && data.mimeType.startsWith("image/")) {
					//图片分享，跳转到图文分享界面
					Intent intent = new Intent(this, FriendCircleNewSendImgTxtActivity.class);
					intent.putExtra("extraShareData", data);
					startActivity(intent);
					finish();
				}
				break;
			default:
				// Any other result shows the link card, with the unescaped title as its text and
				// content_url as the link.
				isShareMode = true;
				shareLayout.setVisibility(View.VISIBLE);
				String html = StringUtils.unescapeHtml(data.title);
				// Entities are unescaped first, so an encoded break also goes: "a&lt;br/&gt;b"
				// becomes "a<br/>b", then "ab".
				String textContent = html.replaceAll("<br/>", "");
				shareContent.setText(textContent);
				// A resource id above 0 wins, and shareIconUrl then keeps the intent value; for
				// example imgResId 5 with an image_url shows resource 5 and ignores the URL.
				if (imgResId > 0) {
					shareIcon.setImageResource(imgResId);
				} else if (!TextUtils.isEmpty(data.image_url)){
					Glide.with(MyApplication.getInstance())
							.load(data.image_url)
							.placeholder(R.drawable.icon_group_small)
							.into(shareIcon);
					shareIconUrl = data.image_url;
				}
				contentUrl = data.content_url;
				break;
			}

			// A video share forces share mode even after a -1 or 0 result, and replaces the link,
			// icon URL and card text with the video's values.
			if (shareData instanceof MylVideoShareData) {
				final MylVideoShareData video = (MylVideoShareData) shareData;
				isShareMode = true;
				contentUrl = video.dynamicWebUrl;
				shareIconUrl = video.coverUrl;
				shareContent.setText(video.dynamicTitle);
				videoContainer.setVisibility(View.VISIBLE);
				videoContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = v.getContext();
						AppController.openVideoShare(context, video);
					}
				});

				// The cover gets fixed portrait or landscape pixel sizes from dimension resources,
				// chosen by isPortrait.
				int w, h;
				//封面图片尺寸
				if (video.isPortrait) {
					w = getResources().getDimensionPixelSize(R.dimen.app_im_msg_mylvideoshare_portrait_w);
					h = getResources().getDimensionPixelSize(R.dimen.app_im_msg_mylvideoshare_portrait_h);
				} else {
					w = getResources().getDimensionPixelSize(R.dimen.app_im_msg_mylvideoshare_landscape_w);
					h = getResources().getDimensionPixelSize(R.dimen.app_im_msg_mylvideoshare_landscape_h);
				}

				ViewGroup.LayoutParams coverLp = new FrameLayout.LayoutParams(w, h);
				videoCover.setLayoutParams(coverLp);

				RequestOptions options = new RequestOptions()
						.placeholder(R.drawable.default_image)
						.fitCenter();
				Glide.with(MyApplication.getInstance())
						.load(video.coverUrl)
						.apply(options)
						.into(videoCover);
			}

			// Share mode hides the location row and the permission layout; text mode shows
			// location only when AppSettings.locationEnabled is set.
			if (isShareMode) {
				findViewById(R.id.fc_set_location_ll).setVisibility(View.GONE);
				permissionView.permissionLayout.setVisibility(View.GONE);
			} else {
				if (AppSettings.locationEnabled) {
					findViewById(R.id.fc_set_location_ll).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.fc_set_location_ll).setVisibility(View.GONE);
				}
				permissionView.permissionLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// A null parse result closes the screen at once.
			finish();
		}
	}

	// 显示图文编辑中退出提示框对话框
	public void showGiveUpDialog() {
		// The positive button, labelled fc_cancel, only dismisses the dialog; the negative one,
		// labelled fc_confirm, finishes and reports a cancel through ShareHelper.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.fc_title);
		builder.setMessage(R.string.fc_giveup_edit);
		builder.setPositiveButton(R.string.fc_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.fc_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FriendCircleSendTxtActivity.this.finish();
						ShareHelper.notifyCancel();
					}
				});
		builder.create().show();
	}

}
