/*
 * Drives the account side of an Android client: password, code, third-party and QR login,
 * registration, password change and reset, account removal, tags, head photos, contact-directory
 * sync from a downloaded file, the loading-screen picture, daily region reports and several web
 * pages. Network work runs on new threads or inside RequestTask and RequestDialogHelper, and
 * results reach the UI through messageHandler, runOnUiThread or the InUIThread helpers. A login
 * runs loginInternal, then its callback, then either a verify prompt or dealLoginSuccess, whose
 * saveLoginInfo fills UserSession and AccountStore before follow-up syncs start. Static
 * AtomicBoolean flags allow one run per background job, and dialogs are built once under
 * SYNC_LOCK.
 */
package com.ralreno.oncon.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.analytics.DownloadEvent;
import com.ralreno.core.util.AnalyticsEvents;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.ByteCodec;
import com.ralreno.core.util.CacheWriter;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.EncodeUtils;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.ImageCache;
import com.ralreno.core.util.JsonHelper;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.NoticeDialog;
import com.ralreno.core.util.PhotoManager;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AccountIllegalActivity;
import com.ralreno.oncon.activity.BaseRegisterActivity2;
import com.ralreno.oncon.activity.ConsummationInfoActivity;
import com.ralreno.oncon.activity.FindPasswordActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.SessionTokenInvalidDialogActivity;
import com.ralreno.oncon.activity.ShowTagActivity;
import com.ralreno.oncon.activity.UpdPasswordActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.account.AccountApi;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.FaceUtils;
import com.ralreno.oncon.app.industry.AppEnterAddYZActivity;
import com.ralreno.oncon.app.personappcenter.AppCenterCacheSync;
import com.ralreno.oncon.app.team.NoEnterStatus;
import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.NotificationHelper;
import com.ralreno.oncon.application.SsoLoginUtil;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.LoadingBGInfo;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.glide.HeadGlideLoader;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.widget.DeleteConfirmDialog;
import com.ralreno.oncon.widget.InfoDialog;
import com.ralreno.oncon.widget.LoadingDialog;
import com.ralreno.oncon.widget.ReadProtocolPopup;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OrganizationStore;
import unnamed.UserSession;
import unnamed.DepartmentDao;
import unnamed.ContactPhotoListener;
import unnamed.UserLoginApi;
import unnamed.JsonUtils;
import unnamed.AccountInfo;
import unnamed.ContactSyncListener;
import unnamed.DataSyncManager;
import unnamed.QrCodeLoginData;
import unnamed.ApiService;
import unnamed.ApiResult;
import unnamed.RequestDialogHelper;
import unnamed.KeyEncoder;
import unnamed.DownloadTask;
import unnamed.RequestTask;
import unnamed.AccountStore;
import unnamed.MemberHelper;
import unnamed.LocalAuthStore;
import unnamed.NetworkUtil;
import unnamed.LocationHelper;
import unnamed.ProgressDialogTask;
import unnamed.MapLocationListener;
import unnamed.TokenStore;
import unnamed.UserInfoLoader;
import unnamed.LocationData;
import unnamed.SettingsApi;
import unnamed.CategoryStore;
import unnamed.ResultCallback;
import unnamed.CompanyCache;
import unnamed.ContactDao;
import unnamed.ContactsUpdateInfo;
import unnamed.UserInfoApi;
import unnamed.DatabaseManager;

/**
 * Implements OnCancelListener so startLoginAsync can register this controller as the cancel
 * listener of its loadingDialog; onCancel itself does nothing.
 */
public class AccountController extends BaseController implements DialogInterface.OnCancelListener {

	/**
	 * Extra key that carries a LoginType ordinal to the register, password and find-password
	 * screens, for example LoginType.Unregister.ordinal() from showUnregisterDialog.
	 */
	public static String KEY_FROM = "from";
	/** The LoginType ordinal that a login, register or password screen is opened for; KEY_FROM under the names those screens use. */
	public static String EXTRA_LOGIN_TYPE = KEY_FROM, EXTRA_PASSWORD_MODE = KEY_FROM;
	/**
	 * The next three keys are the extras checkVerifyCodeForRegister puts for the third register
	 * screen; KEY_VERIFY_CODE and KEY_TICKET are also used by checkVerifyCodeForLogin.
	 */
	public static String KEY_VERIFY_CODE = "verifyCode";
	public static String KEY_TICKET = "ticket";
	public static String KEY_USER_REG_STATUS = "userRegStatus";

	/**
	 * Extra key under which showTokenInvalidDialog passes its message text to
	 * SessionTokenInvalidDialogActivity.
	 */
	public static String KEY_MESSAGE = "message";

	/** Extras of the register screens: the register info, its extra text and the register type. */
	public static String EXTRA_REGISTER_INFO = "registerInfo", EXTRA_REGISTER_EXTRA = "registerExtra",
			EXTRA_REGISTER_TYPE = "registerType";
	public static String REGISTER_TYPE_DEFAULT = "0";
	/** The register status of a number that already has an account (get_reg_status). */
	public static String MOBILE_REGISTERED = "1";

	/**
	 * VERIFY_TYPE_REGISTER and VERIFY_TYPE_BIND share the value "1"; the register value goes to
	 * checkVerifyCode in checkVerifyCodeForRegister, while VERIFY_TYPE_LOGIN "0" is used by
	 * scanLoginVerify and checkVerifyCodeForLogin.
	 */
	public static String VERIFY_TYPE_REGISTER = "1";
	public static String VERIFY_TYPE_LOGIN = "0";
	public static String VERIFY_TYPE_BIND = "1";

	/**
	 * changePwdAndLogin compares FLAG_ON with the register status returned by getRegStatus: equal
	 * means the number has an account and is logged in by code, anything else registers it first.
	 */
	public static String FLAG_OFF = "0";
	public static String FLAG_ON = "1";

	/**
	 * VERIFY_TYPE_NONE is the verify type passed to LocalAuthStore.registerByVerifyCode by both
	 * registration paths in this class.
	 */
	public static String VERIFY_TYPE_NONE = "0";
	public static String VERIFY_TYPE_OTHER = "2";

	/**
	 * Number of days isPwdExpired adds to the last verify date before comparing it with today.
	 */
	public static int ILLEGAL_CHECK_DAYS = 180;

	/*** 注册成功 */
	private static final int MSG_REGISTER_SUCCESS = 1;
	/*** 注册失败  */
	private static final int MSG_REGISTER_FAILED = 2;
	/**
	 * These private codes are the what values messageHandler switches on; each is sent by the
	 * method whose result it reports, with msg.obj carrying that method's payload.
	 */
	private static final int MSG_OPEN_FIND_PWD_PAGE = 7;

	private static final int MSG_FIND_PWD_RESULT = 8;

	private static final int MSG_UPDATE_PWD_OK = 9;
	private static final int MSG_UPDATE_PWD_FAILED = 10;

	private static final int MSG_ADD_TAG_OK = 11;
	private static final int MSG_ADD_TAG_FAILED = 12;

	private static final int MSG_BIND_HEAD_OK = 13;
	private static final int MSG_BIND_HEAD_FAILED = 14;

	private static final int MSG_TAG_DELETED = 15;
	private static final int MSG_TAG_DELETE_FAILED = 16;
	private static final int MSG_REGISTER_LOADING = 20;
	private static final int MSG_SEND_SMS = 21;
	private static final int MSG_LOGIN_LOADING = 22;
	private static final int MSG_LOGIN_BINDING = 23;
	private static final int MSG_NO_SMS_RIGHT = 24;
	private static final int MSG_SHOW_NOTICE = 25;

	/**
	 * The public codes reuse numbers of private ones (1, 7 and 10 match MSG_REGISTER_SUCCESS,
	 * MSG_OPEN_FIND_PWD_PAGE and MSG_UPDATE_PWD_FAILED), so if sent to messageHandler they run
	 * those same cases.
	 */
	public static final int MSG_REGISTER_OK = 1;
	public static final int MSG_OPEN_REGISTER_PAGE = 7;
	public static final int MSG_LOGIN_BIND = 10;
	/**
	 * Static lock shared by every instance; it guards the lazy creation of the stores and of each
	 * reused dialog below.
	 */
	private static final Object SYNC_LOCK = new Object();

	/**
	 * One flag per static background job; each job starts only when compareAndSet(false, true)
	 * wins and clears its flag on every exit path, so a second call while one runs returns at
	 * once.
	 */
	private static AtomicBoolean sessionRefreshRunning = new AtomicBoolean(false);
	private static AtomicBoolean afterCreateRunning = new AtomicBoolean(false);
	private static AtomicBoolean checkCompanyRunning = new AtomicBoolean(false);
	private static AtomicBoolean checkEnterpriseRunning = new AtomicBoolean(false);
	/**
	 * Package-visible, unlike the other flags; reportUserRegion clears it on each branch,
	 * including inside the location callback and the reporting thread.
	 */
	static AtomicBoolean reportRegionRunning = new AtomicBoolean(false);
	/**
	 * Created on first use by getAccountStore; holds saved accounts, login accounts, device codes,
	 * verify times and labels.
	 */
	private AccountStore accountStore;
	private LoginListener loginListener;
	/**
	 * Built by startLoginAsync; the loading-text cases of messageHandler call setMessage on it, so
	 * those messages need startLoginAsync to have run on this instance first.
	 */
	public LoadingDialog loadingDialog;
	private TokenStore tokenStore;
	/**
	 * The last bitmap handed to uploadHeadPic or uploadHeadPicSync; the upload success listener
	 * and the retry button of the failure dialog read this field.
	 */
	private Bitmap headBitmap;
	private ReadProtocolPopup contactDialogHolder;
	private DeleteConfirmDialog confirmMobileDialog;
	private AlertDialog pwdExpiredDialog;

	private AlertDialog changePwdDialog;
	private AlertDialog findPwdDialog;
	private AlertDialog newDeviceDialog;
	private AlertDialog longTimeNoLoginDialog;
	private AlertDialog unregisterDialog;
	private AlertDialog unregisterSuccessDialog;
	/**
	 * countdownTimer ticks once a second while the unregister-success dialog counts down;
	 * countdownSeconds is the number still shown on its button.
	 */
	private Timer countdownTimer;
	private int countdownSeconds;
	/**
	 * Listener of the unregister-success back button; it cancels the countdown timer and logs out,
	 * and the timer calls it through performClick at zero.
	 */
	private DialogInterface.OnClickListener backClickListener;
	private AlertDialog unregisterFailDialog;
	private AlertDialog verifyDialog;
	private AlertDialog syncContactsDialog;
	private InfoDialog mobileRegisteredDialog;
	/**
	 * Set by bindWeibo just before it logs in with the returned password.
	 */
	boolean loginPending = false;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Scratch list that saveMatchedFriends fills, writes to the cache and clears again in the same
	 * call.
	 */
	private ArrayList<FriendData> matchedFriends = new ArrayList<>();
	int maxRetry = 3;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the controller, so
	 * build it on the UI thread for these cases to touch dialogs and activities.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Each case turns a result posted from a worker or request callback into UI work:
			// toasts, dialogs, screen changes and session label updates.
			switch (msg.what) {
				case MSG_REGISTER_SUCCESS: {
					toastToMessage(mContext.getString(R.string.register) + mContext.getString(R.string.success));
					Intent intent = AppUtil.getLoginIntent(mContext);
					if (intent != null) {
						// msg.obj is "username,password"; the limit of 2 splits only at the first
						// comma, so "bob,pa,ss" gives username "bob" and password "pa,ss".
						String[] values = ((String) msg.obj).split(",", 2);
						intent.putExtra("username", values[0]);
						intent.putExtra("password", values[1]);
						mContext.startActivity(intent);
					}
					break;
				}
				case MSG_REGISTER_FAILED:
					toastToMessage(mContext.getString(R.string.register) + mContext.getString(R.string.fail));
					break;
				// msg.obj is {mobile, verify code} and arg1 goes out as isFind; isReg is fixed to
				// false for this path.
				case MSG_OPEN_FIND_PWD_PAGE: {
					String[] values = (String[]) msg.obj;
					Bundle extra = new Bundle();
					extra.putInt("isFind", msg.arg1);
					extra.putBoolean("isReg", false);
					extra.putString("needChangemobile", values[0]);
					extra.putString("verifyCode", values[1]);
					openFindPwdActivity(mContext, extra);
					break;
				}
				case MSG_FIND_PWD_RESULT: {
					ApiResult result = (ApiResult) msg.obj;
					// Status "2" gets its own toast; otherwise the server message is shown, or a
					// generic find-password failure when that message is empty.
					if ("2".equals(result.getStatus())) {
						toastToMessage(R.string.mobile_unbinded);
						break;
					}
					if (TextUtils.isEmpty(result.getMessage())) {
						toastToMessage(mContext.getString(R.string.findpwd) + mContext.getString(R.string.fail));
						break;
					}
					toastToMessage(result.getMessage());
					break;
				}
				case MSG_UPDATE_PWD_OK:
					toastToMessage(mContext.getString(R.string.updpwd) + mContext.getString(R.string.success));
					((Activity) mContext).finish();
					break;
				case MSG_UPDATE_PWD_FAILED: {
					ApiResult result = (ApiResult) msg.obj;
					toastToMessage(TextUtils.isEmpty(result.getMessage())
							? mContext.getString(R.string.updpwd) + mContext.getString(R.string.fail)
							: result.getMessage());
					break;
				}
				case MSG_ADD_TAG_OK:
					// msg.obj is the full newline-joined label string built by addTag; it replaces
					// the session labels and is then written to AccountStore for the current user
					// name.
					UserSession.getInstance().setLabels((String) msg.obj);
					getAccountStore().updateLabels(UserSession.getInstance().getLabels(), UserSession.getInstance().getUsername());
					toastToMessage(mContext.getString(R.string.addtag) + mContext.getString(R.string.success));
					((Activity) mContext).finish();
					break;
				case MSG_ADD_TAG_FAILED:
					toastToMessage(mContext.getString(R.string.addtag) + mContext.getString(R.string.fail));
					break;
				case MSG_BIND_HEAD_OK:
					toastToMessage(mContext.getString(R.string.bindheadpic) + mContext.getString(R.string.success));
					try {
						// Copies the registered listeners into a new list and calls each in its
						// own try, so one failing listener does not stop the rest.
						ArrayList<Object> listeners = new ArrayList<>();
						listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_CONTACT_PHOTO_UPLOAD"));
						for (int i = 0; i < listeners.size(); i++) {
							try {
								if (listeners.get(i) != null) {
									((ContactPhotoListener) listeners.get(i)).onPhotoUploaded();
								}
							} catch (Exception e) {
							}
						}
						// ConsummationInfoActivity is refreshed directly besides the listeners, so
						// its head photo shows the new picture.
						if (mContext instanceof ConsummationInfoActivity) {
							((ConsummationInfoActivity) mContext).refreshHeadPhoto();
						}
					} catch (Exception e) {
					}
					break;
				case MSG_BIND_HEAD_FAILED:
					toastToMessage(mContext.getString(R.string.bindheadpic) + mContext.getString(R.string.fail));
					// msg.obj is the user name the failed upload was for; the positive button
					// below retries with it.
					final String failedName = (String) msg.obj;
					try {
						// The retry reuses the user name from msg.obj and the bitmap kept in
						// headBitmap by uploadHeadPic.
						new AlertDialog.Builder(mContext)
								.setTitle(mContext.getString(R.string.bindheadpic) + mContext.getString(R.string.fail))
								.setMessage(R.string.reupload_or_not)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										uploadHeadPic(failedName, headBitmap);
									}
								})
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Cancelling the retry frees the picked bitmap held in
										// PhotoManager, then makes the current screen redraw its
										// head photo.
										Bitmap bitmap = PhotoManager.headBitmap;
										if (bitmap != null && !bitmap.isRecycled()) {
											PhotoManager.headBitmap.recycle();
											PhotoManager.headBitmap = null;
										}
										if (mContext instanceof SelfInfoActivity) {
											((SelfInfoActivity) mContext).setValues();
										}
										if (mContext instanceof ConsummationInfoActivity) {
											((ConsummationInfoActivity) mContext).refreshHeadPhoto();
										}
									}
								}).show();
					} catch (Exception e) {
					}
					break;
				// msg.obj is the label string left after removeTag; both tag-delete cases require
				// mContext to be a ShowTagActivity because of the casts.
				case MSG_TAG_DELETED:
					UserSession.getInstance().setLabels((String) msg.obj);
					getAccountStore().updateLabels(UserSession.getInstance().getLabels(), UserSession.getInstance().getUsername());
					((ShowTagActivity) mContext).setValue();
					break;
				case MSG_TAG_DELETE_FAILED:
					toastToMessage(mContext.getString(R.string.deltag) + mContext.getString(R.string.fail));
					((ShowTagActivity) mContext).setValue();
					break;
				// The four cases below only swap the text of loadingDialog while a register, SMS,
				// login or bind step runs.
				case MSG_REGISTER_LOADING:
					loadingDialog.setMessage(mContext.getResources().getText(R.string.tip_register_loading));
					break;
				case MSG_SEND_SMS:
					loadingDialog.setMessage(mContext.getResources().getText(R.string.tip_send_sms));
					break;
				case MSG_LOGIN_LOADING:
					loadingDialog.setMessage(mContext.getResources().getText(R.string.tip_login_loading));
					break;
				case MSG_LOGIN_BINDING:
					loadingDialog.setMessage(mContext.getResources().getText(R.string.tip_login_binding));
					break;
				case MSG_NO_SMS_RIGHT:
					toastToMessage(R.string.no_right_sendsms);
					break;
				// msg.obj is the notice text, shown with the app name as title.
				case MSG_SHOW_NOTICE: {
					String notice = (String) msg.obj;
					NoticeDialog.show(mContext, notice, DeviceUtils.getAppName(mContext));
					break;
				}
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Per-instance guard so overlapping checkAccountIllegal calls open at most one
	 * AccountIllegalActivity.
	 */
	AtomicBoolean illegalChecking = new AtomicBoolean(false);

	/**
	 * mContext, showProgressDialog and the toast helpers used below come from BaseController
	 * through this context.
	 */
	public AccountController(Context context) {
		super(context);
	}

	/**
	 * Receives the status string and the filled ContactsUpdateInfo from checkContactsUpdate, on
	 * the thread that ran the check.
	 */
	public interface ContactsCheckCallback {
		void onResult(String status, ContactsUpdateInfo result);
	}

	/**
	 * Set through setLoginListener; loginInternal and changePwdAndLogin report every login outcome
	 * here, and loginInternal skips all result handling when none is set.
	 */
	public interface LoginListener {
		void onLogined(String status, String message, UserSession account);
	}

	public interface LoginCallback {
		void onFinish();
	}

	/**
	 * getLoginTypes compares the server's verify types with these codes: "0" means no verify step,
	 * "1" a verify code.
	 */
	public enum VerifyTypeEnum {
		None("0"),
		VerifyCode("1");

		public String code = "0";

		VerifyTypeEnum(String code) {
			this.code = code;
		}
	}

	/**
	 * The code of the mode is what getLoginTypes sends to getLoginVerifyTypes; OneKey and
	 * VerifyCode also skip the number checks in loginInternal.
	 */
	public enum LoginMode {
		Pwd("1"),
		VerifyCode("2"),
		OneKey("3"),
		Scan("4");

		public String code = "1";

		LoginMode(String code) {
			this.code = code;
		}
	}

	/**
	 * Ordinals of these values travel as KEY_FROM extras and are read back as integers by the
	 * receiving screens, so inserting or reordering values changes what those screens receive.
	 */
	public enum LoginType {
		Register,
		Forget_Password,
		Login_by_VerifyCode,
		ThirdParty,
		OneKey_Reg,
		Reset_Password,
		Login_by_NewDevice,
		Login_by_LongTimeNoLogin,// 长时间未登录
		Login,
		Unregister,
		Scan_Login,
		Change_Password
	}

	/**
	 * Empties the category, department and member tables of the current user and resets the
	 * contact sync time to "0", the same value checkContactsUpdate sends for a full sync.
	 */
	private static void clearSyncData() {
		CategoryStore cateDao = new CategoryStore(UserSession.getInstance().getUsername());
		cateDao.clear();
		DepartmentDao deptDao = new DepartmentDao(UserSession.getInstance().getUsername());
		deptDao.clear();
		MemberHelper memDao = new MemberHelper(UserSession.getInstance().getUsername());
		memDao.clear();
		Log.i("AccountController.clearConstants 设置lasttime为0");
		MyApplication.getInstance().settings.setSyncContactsLastTimeString("0");
	}

	/**
	 * The open* helpers below start WebViewActivity with a url and a title extra taken from
	 * AppSettings or ConfigController.
	 */
	public static void openCreateCoopSpace(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.coopCompanyCreateUrl);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_create_coop_company_space));
		context.startActivity(intent);
	}

	public static void openCoopCompany(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.coopCompanyManageUrl);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_manage_coop_company));
		context.startActivity(intent);
	}

	/**
	 * A configured "app_enter_add" URL wins; AppSettings.createTeamUrl is the fallback when the
	 * config has none.
	 */
	public static void openCreateTeam(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		String addUrl = ConfigController.getInstance(MyApplication.getInstance()).getUrl("app_enter_add");
		intent.putExtra("url", !TextUtils.isEmpty(addUrl) ? addUrl : AppSettings.createTeamUrl);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_createteam));
		context.startActivity(intent);
	}

	public static void openInviteCode(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.inviteCodeUrl);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_invite_code));
		context.startActivity(intent);
	}

	public static void openCompanySpace(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.companySpaceUrl);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_company_space));
		context.startActivity(intent);
	}

	/**
	 * Puts the team code into the ${enter_code} placeholder of the configured URL before opening
	 * it.
	 */
	public static void openInviteMember(Context context, String enterCode) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.inviteMemberUrl.replace("${enter_code}", enterCode));
		intent.putExtra("title", context.getResources().getString(R.string.app_team_invitemember));
		context.startActivity(intent);
	}

	/**
	 * The has*Url checks below are true when the AppSettings URL is neither null nor empty, since
	 * TextUtils.isEmpty treats null as empty.
	 */
	public static boolean hasCoopCompanyManageUrl() {
		return !TextUtils.isEmpty(AppSettings.coopCompanyManageUrl);
	}

	public static boolean hasCoopCompanyCreateUrl() {
		return !TextUtils.isEmpty(AppSettings.coopCompanyCreateUrl);
	}

	public static boolean hasInviteMemberUrl() {
		return !TextUtils.isEmpty(AppSettings.inviteMemberUrl);
	}

	public static boolean hasJoinTeamUrl() {
		return !TextUtils.isEmpty(AppSettings.joinTeamUrl);
	}

	public static boolean hasCreateTeamUrl() {
		return !TextUtils.isEmpty(AppSettings.createTeamUrl);
	}

	public static boolean hasCompanySpaceUrl() {
		return !TextUtils.isEmpty(AppSettings.companySpaceUrl);
	}

	/**
	 * The configured "authentication_enter" URL wins over AppSettings.authEnterUrl; the team code
	 * goes along as the manageentercode extra.
	 */
	public static void openManageEnter(Context context, String enterCode) {
		Intent intent = new Intent(context, WebViewActivity.class);
		String url = ConfigController.getInstance(MyApplication.getInstance()).getUrl("authentication_enter");
		intent.putExtra("url", !TextUtils.isEmpty(url) ? url : AppSettings.authEnterUrl);
		intent.putExtra("manageentercode", enterCode);
		intent.putExtra("title", context.getResources().getString(R.string.now_manage_team));
		context.startActivity(intent);
	}

	public static void openJoinTeam(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.joinTeamUrl);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_jointeam));
		context.startActivity(intent);
	}

	/**
	 * From an Activity the page opens for result with request code 2002 so the caller's
	 * onActivityResult sees it; other contexts start it without a result.
	 */
	public static void openFaceAuth(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", ConfigController.getInstance(MyApplication.getInstance()).getUrl("authentication_personal"));
		intent.putExtra("title", context.getResources().getString(R.string.facefeature));
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 2002);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Same as openFaceAuth but with the "authentication_personal_human_face" URL and the same
	 * request code 2002.
	 */
	public static void openFaceAuthHuman(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", ConfigController.getInstance(MyApplication.getInstance()).getUrl("authentication_personal_human_face"));
		intent.putExtra("title", context.getResources().getString(R.string.facefeature));
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 2002);
		} else {
			context.startActivity(intent);
		}
	}

	public static void openUpdPassword(Context context) {
		Intent intent = new Intent(context, UpdPasswordActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The login screen class name comes from a string resource and is loaded by reflection; if the
	 * class is missing the error is only printed and nothing opens.
	 */
	public static void openLoginActivity(Context context, Bundle extra) {
		try {
			Intent intent = new Intent(context, Class.forName(context.getString(R.string.login_class)));
			if (extra != null) {
				intent.putExtras(extra);
			}
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike openLoginActivity, extra is put without a null check; the target class again comes
	 * from a string resource.
	 */
	public static void openRegister2Activity(Context context, Bundle extra) {
		try {
			Intent intent = new Intent(context, Class.forName(context.getString(R.string.register2_class)));
			intent.putExtras(extra);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void openRegister3Activity(Context context, Bundle extra) {
		try {
			Intent intent = new Intent(context, Class.forName(context.getString(R.string.register3_class)));
			intent.putExtras(extra);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the screen named by find_pwd_new_pwd_class_name; messageHandler and
	 * checkVerifyCodeForLogin both route here.
	 */
	public static void openFindPwdActivity(Context context, Bundle extra) {
		try {
			Intent intent = new Intent(context, Class.forName(context.getString(R.string.find_pwd_new_pwd_class_name)));
			intent.putExtras(extra);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no user name is set or the loading screen is on top;
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the dialog screen.
	 */
	public static void showTokenInvalidDialog(Context context, String message) {
		if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
			return;
		}
		if (MyApplication.getInstance().activityStack.getTopActivity() instanceof LoadingActivity) {
			return;
		}
		Intent intent = new Intent(context, SessionTokenInvalidDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_MESSAGE, message);
		context.startActivity(intent);
	}

	public static void finishSessionTokenInvalid() {
		MyApplication.getInstance().activityStack.finishActivity(SessionTokenInvalidDialogActivity.class);
	}

	/**
	 * Runs the start-up session refresh on a new thread, at most one at a time; the steps after
	 * isMainActivity run only when started from the main activity.
	 */
	public static void syncAccountOnStart(final Activity activity) {
		try {
			if (!sessionRefreshRunning.compareAndSet(false, true)) {
				return;
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// An invalid session ends the run here; the finally still clears the flag.
						if (!AppUtil.isSessionValid()) {
							return;
						}
						DataSyncManager.getInstance().sync(false, true);
						SsoLoginUtil.loginWithDefaults();
						if (!AppUtil.isMainActivity(activity)) {
							return;
						}
						ConfigRefreshHelper.refreshConfig(false);
						ServerTimeSync.refreshServerTime(false);
						ImData.checkRemoteLogin();
						PasswordExpiryChecker.checkPasswordExpiry();
					} catch (Throwable e) {
						Log.e(e);
					} finally {
						sessionRefreshRunning.set(false);
					}
				}
			}).start();
		} catch (Throwable e) {
			// Reached only when creating or starting the thread throws, so the flag is cleared
			// here since the thread's finally never runs.
			Log.e(e);
			sessionRefreshRunning.set(false);
		}
	}

	/**
	 * Face groups load on the calling thread, before the background thread starts, whenever a user
	 * name is set.
	 */
	public static void afterActivityCreate(final Activity activity) {
		try {
			if (!afterCreateRunning.compareAndSet(false, true)) {
				return;
			}
			if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
				// 表情包：聊天的表情面板与表情消息读该账号存下的表情组
				RequestDialogHelper faces = new RequestDialogHelper(activity, null);
				faces.setShowDialog(false);
				faces.loadGifFacesSimple(UserSession.getInstance().getUsername());
			}
			// The background part repeats the user name check because the session can change
			// between the two checks.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (!AppUtil.isSessionValid()) {
							return;
						}
						if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
							refreshCompanyList(activity);
							CompanyListSync.syncCompanyListIfEnabled(false, 5000);
							Log.i("AppUtil.afterFragmentActivityCreate 调用同步通讯录");
							AppUtil.syncMessagesIncremental();
						}
					} catch (Throwable t) {
						Log.e(t);
					} finally {
						afterCreateRunning.set(false);
					}
				}
			}).start();
		} catch (Throwable t) {
			Log.e(t);
			afterCreateRunning.set(false);
		}
	}

	/**
	 * Background wrapper around updateAddYzEntry; it runs only with a valid session in the main
	 * process.
	 */
	public static void checkEnterpriseAsync(final Activity activity) {
		try {
			if (!checkEnterpriseRunning.compareAndSet(false, true)) {
				return;
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (AppUtil.isSessionValid() && AppUtil.isMainProcess()) {
							updateAddYzEntry(activity);
						}
					} catch (Throwable t) {
						Log.e(t);
					} finally {
						checkEnterpriseRunning.set(false);
					}
				}
			}).start();
		} catch (Throwable t) {
			Log.e(t);
			checkEnterpriseRunning.set(false);
		}
	}

	/**
	 * Background wrapper around refreshCompanyList with the same session and process checks as
	 * checkEnterpriseAsync.
	 */
	public static void refreshCompanyListAsync(final Activity activity) {
		try {
			if (!checkCompanyRunning.compareAndSet(false, true)) {
				return;
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (AppUtil.isSessionValid() && AppUtil.isMainProcess()) {
							refreshCompanyList(activity);
						}
					} catch (Throwable t) {
						Log.e(t);
					} finally {
						checkCompanyRunning.set(false);
					}
				}
			}).start();
		} catch (Throwable t) {
			Log.e(t);
			checkCompanyRunning.set(false);
		}
	}

	/**
	 * prepareLaunch and initAfterLogin run on the calling thread first. The remaining setup and
	 * the start of the main screen happen on a new thread, so callback.onFinish also runs there,
	 * not on the UI thread.
	 */
	public static void afterLoginSetup(final Context context, final Bundle extra, final LoginCallback callback) {
		// These two run on the caller's thread before the thread starts, so the app-level init is
		// done before push, IM and SIP are set up.
		AppUtil.prepareLaunch();
		MyApplication.getInstance().initAfterLogin();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppUtil.initPush();
				AppUtil.initIm();
				AppUtil.initSip();
				AppUtil.initConfig();
				AppUtil.syncGroups();
				AppUtil.initNotice();
				ConfigRefreshHelper.startRefresh(false);
				try {
					// The per-user flag key is the user name plus "_sync_personalcontact".
					if (MyApplication.getInstance().settings.isFlagEnabled(UserSession.getInstance().getUsername() + "_sync_personalcontact")) {
						AppUtil.syncPersonalContacts();
					}
					context.startService(new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The main screen starts from this background thread with any given extras;
				// callback.onFinish runs after that call returns.
				Intent intent = AppUtil.getMainIntent(context);
				if (extra != null) {
					intent.putExtras(extra);
				}
				context.startActivity(intent);
				if (callback != null) {
					callback.onFinish();
				}
			}
		}).start();
	}

	/**
	 * Compares only the part before "?": with authEnterUrl "path/auth?x=1", a URL "path/auth?y=2"
	 * matches and user data is preloaded.
	 */
	public static void checkAuthEnterUrl(String url) {
		if (AppSettings.refreshOnAuthEnter) {
			try {
				String authUrl = AppSettings.authEnterUrl;
				String authPath = authUrl.indexOf("?") > -1 ? authUrl.substring(0, authUrl.indexOf("?")) : authUrl;
				String path = url.indexOf("?") > -1 ? url.substring(0, url.indexOf("?")) : url;
				if (authPath.equals(path)) {
					AppUtil.preloadUserData();
				}
			} catch (Throwable t) {
				Log.e(t);
			}
		}
	}

	/**
	 * Invite-code URL always resets the no-team status; the four no-team page URLs do so only when
	 * the package name equals a fixed value.
	 */
	public static void checkNoEnterUrl(String url) {
		if (AppSettings.inviteCodeUrl.equals(url)) {
			NoEnterStatus.resetStatus();
		} else if ("com.ralreno.xingfugaoxin".equals(MyApplication.getInstance().getPackageName())
				&& (AppSettings.noEnterAdminUrl.equals(url) || AppSettings.noEnterEmployeeUrl.equals(url)
				|| AppSettings.noEnterBtn3Url.equals(url) || AppSettings.noEnterBtn4Url.equals(url))) {
			NoEnterStatus.resetStatus();
		}
	}

	/**
	 * Name of the SharedPreferences file for verify times, passed through KeyEncoder like the keys
	 * inside it.
	 */
	private String getPrefName() {
		return KeyEncoder.encode("OnconAccount");
	}

	/**
	 * apiResult data must be the login reply JSONObject; its fields are copied into account by
	 * saveLoginInfo.
	 */
	private void handleLoginResult(ApiResult apiResult, UserSession account) {
		JSONObject obj = (JSONObject) apiResult.getData();
		saveLoginInfo(obj, account);
	}

	/**
	 * Records the login time and saves the login account first, then copies reply fields into the
	 * session; any missing key becomes "".
	 */
	private void saveLoginInfo(JSONObject obj, UserSession account) {
		account.setLastLoginTime(DateUtils.getCurrentTimestampMillis());
		saveAccountLocal(account);
		MyApplication.getInstance().settings.setLogined(Boolean.TRUE);
		try {
			// A JSONException here skips the remaining fields, but the account store merge and
			// head photo load below still run.
			account.setSessionId(obj.has("sessionId") ? obj.getString("sessionId") : "");

			String acc = obj.has("username") ? obj.getString("username") : "";
			boolean isOpen = "1".equals(account.getLoginType());
			// For login type "1" the stored record found by account name gets the server's user
			// name before the session takes it.
			if (isOpen) {
				getAccountStore().updateUsername(account.getAccount(), acc);
			}
			account.setUsername(acc);

			account.setImUsername(obj.has("im_username") ? obj.getString("im_username") : "");
			String impwd = obj.has("im_pwd") ? obj.getString("im_pwd") : "";
			// IM and SIP passwords arrive encrypted and are decrypted with AppSettings.decryptKey
			// only when non-empty.
			impwd = TextUtils.isEmpty(impwd) ? "" : CryptoUtil.decryptEncoded(impwd, AppSettings.decryptKey);
			account.setImPassword(impwd);
			account.setUuid(obj.has("onconUUID") ? obj.getString("onconUUID") : "");

			account.setSipUsername(obj.has("sip_username") ? obj.getString("sip_username") : "");
			String sippwd = obj.has("sip_pwd") ? obj.getString("sip_pwd") : "";
			sippwd = TextUtils.isEmpty(sippwd) ? "" : CryptoUtil.decryptEncoded(sippwd, AppSettings.decryptKey);
			account.setSipPassword(sippwd);
			if (AppSettings.logAccountInfo) {
				Log.i("im_username:" + account.getImUsername() + ";sip_username:" + account.getSipUsername());
			}
			String mobile = obj.has("mobile") ? obj.getString("mobile") : "";
			String mobilenickname = obj.has("nickname") ? obj.getString("nickname") : "";
			account.setMobile(mobile);
			// No mobile in the reply clears the synced contact data of the user; with a mobile and
			// a nickname the nickname is saved for that number.
			if (TextUtils.isEmpty(mobile)) {
				clearSyncData();
			} else if (!TextUtils.isEmpty(mobilenickname)) {
				UserInfoLoader userInfoLoader = new UserInfoLoader(UserSession.getInstance().getUsername());
				userInfoLoader.saveNickname(mobile, mobilenickname);
			}
			account.setLabels(obj.has("labels") ? obj.getString("labels") : "");
			account.setSessionToken(obj.has("sessionToken") ? obj.getString("sessionToken") : "");
		} catch (JSONException e) {
			Log.e(e);
		}
		// Matches saved accounts case-insensitively by account name and copies their stored
		// choices (save password, head timestamp, auto login, login status) into the session
		// before updating; no match adds a new record.
		boolean isFound = false;
		List<AccountInfo> list = getAccountStore().getAccounts();
		if (list != null && list.size() > 0) {
			for (AccountInfo info : list) {
				if (account.getAccount().equalsIgnoreCase(info.getAccount())) {
					isFound = true;
					account.setSavePassword(info.getSavePassword());
					account.setHeadTimestamp(info.getHeadTimestamp());
					account.setAutoLogin(info.getAutoLogin());
					account.setLoginStatus(info.getLoginStatus());
					break;
				}
			}
		}
		if (!isFound) {
			getAccountStore().addAccount(account);
		} else {
			getAccountStore().updateAccount(account);
		}
		// With a user name, HeadBitmapData reloads the head picture when its timestamp changed;
		// public accounts are then reloaded.
		if (!TextUtils.isEmpty(account.getUsername())) {
			HeadBitmapData.getInstance().loadAndCallbackWhenUpd(account.getUsername(), HeadBitmapData.CHECK_timestamp.upd, null);
		}
		new PublicAccountController(mContext).loadMyAccounts(false, false);
	}

	/*** 离线登录后的初始化 */
	private void afterLoginOffline() {
		// With syncCompanyFirst the company list sync starts on the caller's thread after clearing
		// its timestamp; otherwise it runs inside the background thread below.
		if (AppSettings.syncCompanyFirst) {
			Log.i("call get_company_list");
			AppSettings.companyListTimestamp = "";
			CompanyListSync.syncCompanyListIfEnabled(false, 5000);
		}
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						NoEnterStatus.refreshStatus();
						AppUtil.preloadUserData();
						AppCenterCacheSync.startSync();
						if (!AppSettings.syncCompanyFirst) {
							Log.i("call get_company_list");
							CompanyListSync.syncCompanyListIfEnabled(false, 5000);
						}
						String username = UserSession.getInstance().getUsername();
						if (!TextUtils.isEmpty(username)) {
							HeadBitmapData.getInstance()
									.loadAndCallbackWhenUpd(username, HeadBitmapData.CHECK_timestamp.interval, null);
						}
						HomepageShowSync.checkAndSync(true);
						checkFriendMatch();
						new PublicAccountController(mContext).refreshMyAccounts(false, false, true);
						updateLoadingBackground();
						Log.i("afterLoginOffline.initMyyuleVideoChannel");
						AppController.initVideoChannel();
					} catch (Throwable t) {
						Log.e(t);
					}
				}
			}).start();
		} catch (Throwable t) {
			Log.e(t);
		}
	}

	/**
	 * Looper.prepare lets this worker thread show toasts and run login callbacks; it throws on a
	 * thread that already has a Looper, and Looper.loop blocks this thread afterwards.
	 */
	public void bindWeibo(String name, ApiResult apiResult) {
		Looper.prepare();
		ApiService api = new ApiService(mContext);
		String thirdType = FaceUtils.WEIBO;
		JSONObject object = api.bindThirdAccount(name, thirdType, getRegStatusType(thirdType), null);
		if (object != null) {
			try {
				String status = object.getString("status");
				// Status "0" logs in with the password from the reply and country code "0086";
				// status "1" or no reply shows the bind failure toast.
				if ("0".equals(status)) {
					AnalyticsAgent.onEvent(mContext, AnalyticsEvents.WEIBO_BIND, null, null);
					loginPending = true;
					UserSession account = UserSession.getInstance();
					account.setUsername(name);
					account.setPassword(object.getString("pwd"));
					account.setCountryCode("0086");
					login(account, true, 30000, "", false, LoginMode.Pwd);
				} else if ("1".equals(status)) {
					Toast.makeText(mContext, mContext.getString(R.string.weibo_bind_fail), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(e);
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.weibo_bind_fail), Toast.LENGTH_SHORT).show();
		}
		Looper.loop();
	}

	/**
	 * && binds before ||, so ID data is checked only when requireIdInfo is set, company data only
	 * when requireCompanyInfo is set; an empty user name or nickname is enough on its own.
	 */
	public static boolean needsProfileCompletion() {
		return TextUtils.isEmpty(UserSession.getInstance().getUsername()) || TextUtils.isEmpty(UserSession.getInstance().getNickname())
				|| AppSettings.requireIdInfo
						&& (TextUtils.isEmpty(UserSession.getInstance().getIdCardNo()) || TextUtils.isEmpty(UserSession.getInstance().getRealName()))
				|| AppSettings.requireCompanyInfo
						&& (TextUtils.isEmpty(UserSession.getInstance().getEmail())
								|| TextUtils.isEmpty(UserSession.getInstance().getCompanyName()));
	}

	/**
	 * Reads a downloaded contact file line by line into values: type "0" organisations, "1" and
	 * "3" departments ("3" marked coop), "2" members; returns false if any line fails, and the
	 * file is deleted in every case.
	 */
	private static boolean parseContactsFile(File contactFileString, List<Object> values, ContactsUpdateInfo result, String newKey) {
		boolean success = false;
		BufferedReader reader = null;
		try {
			boolean hasKey = !TextUtils.isEmpty(newKey);
			String line;
			Orgnization org;
			// Per enterprise code, a map of department id to department, used only on full sync to
			// count direct members and link children.
			HashMap<String, HashMap<String, DepartmentData>> all = new HashMap<String, HashMap<String, DepartmentData>>();
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(contactFileString), "UTF-8"));
			String type = "";
			JSONObject obj 		= null;
			while ((line = reader.readLine()) != null) {
				// Lines of one visible character or less after trimming are skipped and do not
				// change success.
				if ((line.trim().length() <= 1)) {
					// 忽略无效数据
					continue;
				}
				try {
					// Text before the first "{" is dropped; a line without "{" throws here and
					// stops the parse.
					line = line.substring(line.indexOf("{"));
					obj = JsonUtils.parseObject(line);
					type = obj.getString("type");
					if ("0".equals(type)) {
						org = new Orgnization();
						org.enter_code = (String) obj.get("enter_code");
						org.enter_name = obj.has("enter_name") ? (String) obj.get("enter_name")
								: "";
						org.real_name = obj.has("real_name") ? (String) obj.get("real_name") : null;
						org.additional = obj.has("additional") ? (String) obj.get("additional") : null;
						org.op = (String) obj.get("op");
						values.add(org);
					} else if ("1".equals(type) || "3".equals(type)) {
						DepartmentData dept = new DepartmentData();
						dept.enter_code = (String) obj.get("enter_code");
						dept.deptid = (String) obj.get("deptid");
						dept.deptab = obj.isNull("deptab") ? "" : (String) obj.get("deptab");
						dept.deptname = (String) obj.get("deptname");
						dept.parentid = (String) obj.get("parentid");
						dept.deptseq = (String) obj.get("deptseq");
						dept.op = (String) obj.get("op");
						dept.coop = "3".equals(type) ? "1" : "0";
						dept.power = obj.has("power") ? obj.getString("power") : "M";
						dept.b_enter_code = obj.has("b_enter_code") ? obj.getString("b_enter_code") : "";
						values.add(dept);
						// Only added departments ("a") are placed in the tree; a placeholder made
						// earlier by a member line hands its directMemCount to the real
						// department.
						if ("a".equals(dept.op) && result.fullSync) {// 需要排序的时候
							HashMap<String, DepartmentData> deps = all.get(dept.enter_code);
							if (deps == null) {
								deps = new HashMap<String, DepartmentData>();
								all.put(dept.enter_code, deps);
							}
							DepartmentData tmpDep = deps.get(dept.deptid);
							if (tmpDep != null) {
								dept.directMemCount = tmpDep.directMemCount;
							}
							deps.put(dept.deptid, dept);
						}
					} else if ("2".equals(type)) {
						MemberData member = new MemberData();
						member.enter_code = (String) obj.get("enter_code");
						member.empid = (String) obj.get("empid");
						member.deptid = (String) obj.get("parentid");
						member.name = (String) obj.get("name");
						member.sex = obj.isNull("sex") ? "" : (String) obj.get("sex");
						member.position = obj.isNull("position") ? "" : (String) obj.get("position");
						member.enterid = obj.isNull("enterid") ? "" : (String) obj.get("enterid");
						member.mobile = obj.isNull("mobile") ? "" : (String) obj.get("mobile");
						// With a secret key from the update check, each member mobile is decrypted
						// with it.
						if (hasKey) {
							member.mobile = CryptoUtil.decryptEncoded(member.mobile, newKey);
						}
						member.email = obj.isNull("email") ? "" : (String) obj.get("email");
						member.visible = obj.isNull("visible") ? "0" : (String) obj.get("visible");
						member.b_enter_code = obj.has("b_enter_code") ? obj.getString("b_enter_code") : "";
						if (obj.has("empseq")) {
							member.empseq = (String) obj.get("empseq");
						}
						member.op = (String) obj.get("op");
						values.add(member);
						// Added members under a real department raise its directMemCount; a
						// department not seen yet gets a placeholder with just enterprise code and
						// id, which is not in values.
						if ("a".equals(member.op) && result.fullSync) {// 需要排序的时候
							if (!"0".equals(member.deptid)) {
								HashMap<String, DepartmentData> deps = all.get(member.enter_code);
								if (deps == null) {
									deps = new HashMap<String, DepartmentData>();
									all.put(member.enter_code, deps);
								}
								DepartmentData tmpDep = deps.get(member.deptid);
								if (tmpDep == null) {
									tmpDep = new DepartmentData();
									tmpDep.enter_code = member.enter_code;
									tmpDep.deptid = member.deptid;
								}
								tmpDep.directMemCount++;
								deps.put(tmpDep.deptid, tmpDep);
							}
						}
					}
					// success reflects the last line handled, so a file with only skipped lines
					// returns false.
					success = true;
				} catch (Exception e) {
					// 数据有误时停止解析
					Log.w(AppSettings.LOG_TAG, "line:" + line, e);
					success = false;
					// The first bad line ends parsing and the method returns false, so
					// syncContacts stores nothing from this file.
					break;
				}
			}
			// Builds the tree per enterprise: parent "0" goes under the organisation, other
			// departments under their parent when it was seen; departments in both the map and
			// values are the same objects, so counts set by computeMemNum reach values.
			for (String key : all.keySet()) {
				org = new Orgnization();
				org.enter_code = key;
				HashMap<String, DepartmentData> deps = all.get(key);
				DepartmentData tmpDep;
				DepartmentData parentDep;
				for (String depId : deps.keySet()) {
					tmpDep = deps.get(depId);
					if ("0".equals(tmpDep.parentid)) {
						org.depts.add(tmpDep);
					} else {
						parentDep = deps.get(tmpDep.parentid);
						if (parentDep != null) {
							parentDep.depts.add(tmpDep);
						}
					}
				}
				org.computeMemNum();
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				// Deletion runs in finally, so the downloaded file is removed whether parsing
				// succeeded or not.
				contactFileString.delete();
			} catch (Exception e) {
				Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
			}
		}
		return success;
	}

	/**
	 * Uses the last path segment of the URL: "a/b/c.txt" becomes files/upddata/c.txt in app
	 * storage.
	 */
	private static File getContactsFile(Context context, String fileurl) {
		String filepath = context.getFilesDir().getAbsolutePath()
				+ File.separator + "upddata"
				+ File.separator + fileurl.substring(fileurl.lastIndexOf("/") + 1);
		return new File(filepath);
	}

	/**
	 * Type "2" gives .bmp, "3" gives .jpg, and any other value, including "png" or ".png", gives
	 * .png; the head directory is created if missing.
	 */
	public static File getHeadPicFile(String name, String type) {
		String suffix = ".png";
		if (!"1".equals(type)) {
			if ("2".equals(type)) {
				suffix = ".bmp";
			} else if ("3".equals(type)) {
				suffix = ".jpg";
			}
		}
		String dirPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "head" + File.separator;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filePath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "head" + File.separator + name
				+ suffix;
		return new File(filePath);
	}

	/**
	 * Notification id 1000 is shared with showNotificationWithText, so each new one replaces the
	 * previous; failures are only printed.
	 */
	public static void showNotification(Context context, String tag) {
		try {
			// 取得系统服务的NotificationManager对象
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder = NotificationHelper.createOtherBuilder(context);
			builder.setSmallIcon(R.drawable.ic_noti).setTicker(tag).setWhen(System.currentTimeMillis())
					.setContentTitle(tag).setContentText(tag);

			Notification notification = builder.build();

			// FLAG_AUTO_CANCEL removes the notification when tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(1000, notification);
		} catch (Throwable t){
			t.printStackTrace();
		}
	}

	public static void showNotificationWithText(Context context, String tag, String text) {
		try {
			// 取得系统服务的NotificationManager对象
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder = NotificationHelper.createOtherBuilder(context);
			builder.setSmallIcon(R.drawable.ic_noti).setTicker(tag).setWhen(System.currentTimeMillis())
					.setContentTitle(tag).setContentText(text);

			Notification notification = builder.build();

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(1000, notification);
		} catch (Throwable t){
			t.printStackTrace();
		}
	}

	/*** 是否是忽略的手机号码 */
	public static boolean isIgnoreNumber(String number) {
		// Checks only the configured ignore list; isIgnoredNumber also ignores numbers containing
		// "v" or "V" or starting with "gz_".
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		String[] nums = MyApplication.getInstance().getResources().getStringArray(R.array.login_check_ignore_number);
		if (nums != null && nums.length > 0) {
			for (String num : nums) {
				if (num.equals(number)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Static synchronized, so org fetches run one at a time; the result is saved only on success
	 * with at least one organisation.
	 */
	private static synchronized void fetchOrgInfo(Context context, String timestamp, String nodeId, String enterCode) {

		try {
			ApiResult apiResult = new ApiService(context).getOrgInfo(timestamp,
					UserSession.getInstance().getUsername(), nodeId, enterCode);
			ArrayList<Orgnization> orgs = (ArrayList<Orgnization>) apiResult.getData();

			if (apiResult.isSuccess() && orgs != null && orgs.size() > 0) {
				OrganizationStore depDao = new OrganizationStore(UserSession.getInstance().getUsername());
				depDao.saveOrgs(orgs, timestamp, true);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * 同步通讯录
	 */
	public static synchronized void syncContacts(Context context, ContactsUpdateInfo result, boolean isForeground) {
		// Uses the update check's result: fileDir is the download URL, secretKey decrypts member
		// mobiles and fullSync picks clear-then-write; static synchronized like
		// checkContactsUpdate, so a check and a sync never overlap.
		String url = result.fileDir;
		String newKey = result.secretKey;
		boolean isFull = result.fullSync;
		// No file URL means nothing changed; the sync time still moves to nowTime so the next
		// incremental check starts from it.
		if (StringUtils.isEmpty(url)) {
			Log.i("AccountController.syncContacts url为空 设置lasttime为"+result.nowTime);
			MyApplication.getInstance().settings.setSyncContactsLastTimeString(result.nowTime);
			return;
		}
		boolean synced = false;
		// 进度框未能显示时不再弹通知
		boolean notify = true;
		String tag = context.getString(R.string.fail_syn_contacts);
		try {
			if (isForeground) {
				// notify is false while the progress dialog is being shown; if that call throws,
				// the finally block skips the failure notification.
				notify = false;
				BaseController.showProgressDialogInUIThread(context, R.string.sync_contacts, true);
				notify = true;
			}
			if (isForeground) {
				showNotification(context, context.getString(R.string.start_syn_contacts));
			}

			List<Object> values = new ArrayList<Object>();
			File file = getContactsFile(context, url);
			DownloadTask downloadTask = new DownloadTask();
			downloadTask.filePath = file.getAbsolutePath();
			downloadTask.url = url;
			DownloadEvent analyticsData = new DownloadEvent();
			analyticsData.setUrl(url);
			analyticsData.setName(url);
			// The download result is reported to analytics, with the task's error text when it
			// failed.
			boolean success = downloadTask.download();
			analyticsData.setResult("", success ? "" : downloadTask.getError());
			AnalyticsAgent.reportDownload(analyticsData);
			if (success) {
				success = parseContactsFile(file, values, result, newKey);
			}
			if (success && values.size() > 0) {
				// Full sync clears old data only after a successful parse with at least one value,
				// so a failed download keeps the previous directory.
				if (isFull) {
					Log.i("AccountController.syncContacts 处理成功 全量同步先调用清理通讯录");
					clearSyncData();
				}
				success = MemberHelper.syncData(DatabaseManager.getInstance().getDatabase(UserSession.getInstance().getUsername()), values, result.fullSync);
			}
			// The sync time advances only on success, so a failed sync is retried from the old
			// time next check.
			if (success) {
				Log.i("AccountController.syncContacts 处理成功 设置lasttime为"+result.nowTime);
				MyApplication.getInstance().settings.setSyncContactsLastTimeString(result.nowTime);
				MyApplication.getInstance().settings.setContactsInterface(ApiService.CONTACTS_INTERFACE);
				tag = context.getString(R.string.stop_syn_contacts);
				synced = true;
			} else {
				// On failure a local broadcast tells listeners the contact update failed.
				Intent intent = new Intent("ONCON_ADDSYSCONTACT_FAIL");
				intent.setPackage(context.getPackageName());
				AppUtil.sendLocalBroadcast(context, intent);
				synced = false;
			}
			values.clear();
		} finally {
			// A foreground sync keeps its progress dialog up for three more seconds before the
			// final notification and hide.
			if (isForeground) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
				}
			}
			if (notify && isForeground) {
				showNotification(context, tag);
			}
			BaseController.hideProgressDialogInUIThread(context);
			// The dialog broadcast and the sync listeners run in finally, so they fire even when
			// download or parse throws.
			Intent intent = new Intent("ONCON_NOTI_DIALOG");
			intent.setPackage(context.getPackageName());
			AppUtil.sendLocalBroadcast(context, intent);
			try {
				List<Object> listeners = new ArrayList<Object>();
				listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_SYNC_ENTER_CONTACTS"));
				for (int i = 0; i < listeners.size(); i++) {
					try {
						if (listeners.get(i) != null) {
							Log.d("AccountController", "syncContacts.listeners:" + listeners.get(i));
							((ContactSyncListener) listeners.get(i)).onSyncFinished(synced);
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/*** 获取上次检测验证码的时间 */
	private String lastCheckVerifyTime(String mobile) {
		// Key is the mobile plus "_CheckVerifyCodeTime", encoded with KeyEncoder; the stored value
		// is decoded with EncodeUtils, and a number never saved reads the default before decoding.
		String key = mobile + "_CheckVerifyCodeTime";
		SharedPreferences sp = mContext.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
		String value = sp.getString(prefKey(key), "");
		return EncodeUtils.decode(value);
	}

	/*** 检查是否需要检测验证码 */
	private boolean needsCheck(String mobile) {
		// True only when the server call succeeds and its Boolean result is false; an empty mobile
		// gives false without a request.
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		ApiResult ret 		= new UserInfoApi(mContext).checkMobileVerified(mobile);
		boolean needsCheck 	= ret.isSuccess() && !((Boolean) ret.getObj()).booleanValue();
		return needsCheck;
	}

	/*** 判断是否在忽略的列表中。 */
	private boolean isIgnoredNumber(String mobile) {
		// Numbers with "v" or "V", numbers starting "gz_" and configured numbers are ignored;
		// loginInternal skips its number checks for them.
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		if (mobile.contains("v") || mobile.contains("V")) {
			return true;
		}
		if (mobile.startsWith("gz_")) {
			return true;
		}
		String[] nums = mContext.getResources().getStringArray(R.array.login_check_ignore_number);
		if (nums != null && nums.length > 0) {
			for (String num : nums) {
				if (num.equals(mobile)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes only the first equal entry, so with ["a","a"] two friends with "a" both match and a
	 * third does not.
	 */
	private boolean removeMobile(ArrayList<String> mobiles, String mobile) {
		try {
			int index = -1;
			for (int i = 0; i < mobiles.size(); i++) {
				if (mobiles.get(i).equals(mobile)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return false;
			}
			mobiles.remove(index);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*** 设置短信内容发送验证码  */
	private void sendSmsVerify(String mobile, String content) {
		// Empty content shows the no-SMS-right toast instead of sending; otherwise the sending
		// text is set on loadingDialog first.
		if (TextUtils.isEmpty(content)) {
			messageHandler.obtainMessage(MSG_NO_SMS_RIGHT).sendToTarget();
			return;
		}
		Message msg = Message.obtain();
		msg.what 	= MSG_SEND_SMS;
		messageHandler.sendMessage(msg);
		SmsManager sm = SmsManager.getDefault();
		// Content over 70 characters is split by divideMessage and sent part by part; a SEND_SMS
		// permission error stops the remaining parts.
		if (content.length() > 70) {
			List<String> values = sm.divideMessage(content);
			for (String val : values) {
				try {
					sm.sendTextMessage(mobile, null, val, null, null);
				} catch (SecurityException e) {
					String message = e.getMessage();
					if (message.contains(Manifest.permission.SEND_SMS)) {
						messageHandler.obtainMessage(MSG_NO_SMS_RIGHT).sendToTarget();
						break;
					}
				}
			}
		} else {
			try {
				sm.sendTextMessage(mobile, null, content, null, null);
			} catch (SecurityException e) {
				String message = e.getMessage();
				if (message.contains(Manifest.permission.SEND_SMS)) {
					messageHandler.obtainMessage(MSG_NO_SMS_RIGHT).sendToTarget();
				}
			}
		}
	}

	/**
	 * A mark other than the two known ones sends a message with what 0, which messageHandler
	 * ignores; no reply, a null status or a throw gives status "-2".
	 */
	final ApiResult requestRegisterToken(String mark) {
		Message msg = Message.obtain();
		if ("key_mode_regist".equals(mark)) {
			msg.what 		= AccountController.MSG_REGISTER_LOADING;
		} else if ("key_mode_bind".equals(mark)) {
			msg.what 		= AccountController.MSG_LOGIN_BINDING;
		}
		messageHandler.sendMessage(msg);

		ApiResult apiResult = new ApiResult();
		ApiService api 		= new ApiService(mContext);
		JSONObject object 	= api.getRegisterToken();
		try {
			if (object != null && !object.isNull("status")) {
				apiResult.setStatus(object.getString("status"));
				apiResult.setData(object);
			} else {
				apiResult.setStatus("-2");
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
			apiResult.setStatus("-2");
		}
		return apiResult;
	}

	/**
	 * Same result rules as requestRegisterToken, with "-2" when the login token reply is missing
	 * or unreadable.
	 */
	final ApiResult requestBindToken() {
		Message message 	= new Message();
		message.what 	= AccountController.MSG_LOGIN_LOADING;
		messageHandler.sendMessage(message);

		ApiResult apiResult = new ApiResult();
		ApiService api 		= new ApiService(mContext);
		JSONObject object 	= api.getLoginToken();
		try {
			if (object != null && !object.isNull("status")) {
				apiResult.setStatus(object.getString("status"));
				apiResult.setData(object);
			} else {
				apiResult.setStatus("-2");
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
			apiResult.setStatus("-2");
		}
		return apiResult;
	}

	/**
	 * Double-checked lazy creation under SYNC_LOCK; getTokenStore below follows the same pattern.
	 */
	private AccountStore getAccountStore() {
		if (accountStore == null) {
			synchronized (SYNC_LOCK) {
				if (accountStore == null) {
					accountStore = new AccountStore();
				}
			}
		}
		return accountStore;
	}

	private TokenStore getTokenStore() {
		if (tokenStore == null) {
			synchronized (SYNC_LOCK) {
				if (tokenStore == null) {
					tokenStore = new TokenStore();
				}
			}
		}
		return tokenStore;
	}

	/**
	 * Sends the formatted mobiles and saves matches only when the server returns a non-empty
	 * userlist; any error is swallowed and nothing is saved.
	 */
	private void matchFriendsFromServer(ArrayList<String> mobiles, ArrayList<FriendData> friends) {
		ArrayList<String> matched = new ArrayList<>();
		try {
			JSONArray userlist = new ApiService(mContext).matchFriends(mobiles).getJSONArray("userlist");
			if (userlist.length() > 0) {
				for (int i = 0; i < userlist.length(); i++) {
					matched.add((String) userlist.get(i));
				}
				saveMatchedFriends(matched, friends);
			}
		} catch (Exception e) {
		}
	}

	/*** 保存检测验证码的时间 */
	public void saveVerifyTime(String mobile) {
		// Stores the current time, encoded, under the same hashed key lastCheckVerifyTime reads;
		// commit writes it before returning.
		String key = mobile + "_CheckVerifyCodeTime";
		String now = EncodeUtils.encode(DateUtils.getCurrentTimestampMillis());
		SharedPreferences sp = mContext.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(prefKey(key), now);
		edit.commit();
	}

	private String prefKey(String key) {
		return KeyEncoder.encode(key);
	}

	public static String getLanguage() {
		if (DeviceUtils.isChinese(MyApplication.getInstance())) {
			return "zh";
		} else {
			return "en";
		}
	}

	/**
	 * handleLoginResult must run first: it fills the session user name that reportLogin and the
	 * syncs below use.
	 */
	public void dealLoginSuccess(ApiResult apiResult, UserSession account) {
		if (AppSettings.saveLoginFlag) {
			MyApplication.getInstance().settings.setFlag(account.getAccount(), true);
		}
		handleLoginResult(apiResult, account);
		reportLogin(account);
		NoEnterStatus.refreshStatusAsync();
		// syncCompanyListDirect runs the company list sync in this call; otherwise it starts its
		// own thread.
		if (AppSettings.syncCompanyListDirect) {
			Log.i("call get_company_list");
			CompanyListSync.syncCompanyList(true);
		} else {
			Log.i("call get_company_list");
			CompanyListSync.startSyncThread(true);
		}
		checkFriendMatch();
		HomepageShowSync.checkAndSync(true);
		ServerTimeSync.startSyncThread(true);
		MyApplication.getInstance().settings.setLastLoginTime(System.currentTimeMillis());
		AppListSyncHelper.syncAll(true);
		AppUtil.preloadUserData();
		AppCenterCacheSync.startSync();
		Log.i("dealLoginSuccess.initMyyuleVideoChannel");
		AppController.initVideoChannel();
		new Thread() {
			@Override
			public void run() {
				try {
					updateLoadingBackground();
				} catch (Throwable t) {
					Log.e(t);
				}
			}
		}.start();
	}

	/**
	 * Closes the add-company screen when some company is both primary and authed; otherwise opens
	 * it, non-closable, when not already open; synchronized so two callers cannot both open it.
	 */
	public static synchronized void updateAddYzEntry(Context context) {
		// With checkPrimaryCompany off, nothing is checked or opened.
		if (!AppSettings.checkPrimaryCompany) {
			return;
		}
		try {
			boolean empty = true;
			CompanyCache companyDao = new CompanyCache(UserSession.getInstance().getUsername());
			List<CompanyData> list = companyDao.getCompanies();
			if (list != null && list.size() > 0) {
				for (CompanyData data : list) {
					if (data.isPrimary() && data.isAuthed()) {
						empty = false;
						break;
					}
				}
			}
			Activity activity = MyApplication.getInstance().activityStack.findActivity(AppEnterAddYZActivity.class);
			if (!empty) {
				if (activity != null) {
					activity.finish();
				}
			} else {
				if (activity == null) {
					Intent intent = new Intent(context, AppEnterAddYZActivity.class);
					intent.putExtra("canClose", false);
					intent.putExtra("priCoAudPop", true);
					intent.putExtra("hideTitle", "0");
					String url = ConfigController.getInstance(MyApplication.getInstance()).getUrl("app_enter_add_yz");
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
			}
		} catch (Throwable t) {
			Log.e(t);
		}
	}

	public void saveAccount(UserSession account) {
		getAccountStore().addAccount(account);
	}

	/**
	 * updateAddYzEntry runs before and after the company list sync, so the screen follows the
	 * cached list both before and after the refresh.
	 */
	public static void refreshCompanyList(Context context) {
		updateAddYzEntry(context);
		Log.i("call get_company_list");
		CompanyListSync.syncCompanyListIfEnabled(false, 5000);
		updateAddYzEntry(context);
	}

	/**
	 * Background request; a "0" answer sets AppSettings.networkFlag true, any other successful
	 * answer sets it false, and a failure leaves it unchanged.
	 */
	public static void checkNetworkFlag() {
		if (!AppSettings.networkFlagEnabled) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					ApiResult apiResult = new SettingsApi(MyApplication.getInstance()).getNetworkFlag();
					if (apiResult.isSuccess()) {
						AppSettings.networkFlag = "0".equals((String) apiResult.getObj());
					}
				} catch (Throwable t) {
					Log.e(t);
				}
			}
		}.start();
	}

	/**
	 * Asks the server for a contacts change file since lastTime and hands status and result to
	 * callback on the calling thread; status stays "1" when no reply arrives.
	 */
	public static synchronized void checkContactsUpdate(final Context context, final ContactsCheckCallback callback
			, boolean isForeground, boolean fullSync) {
		ContactsUpdateInfo result 		= new ContactsUpdateInfo();
		result.fullSync 	= fullSync;
		String status = "1";
		try {
			if (isForeground && AppSettings.showContactsCheckProgress) {
				BaseController.showProgressDialogInUIThread(context, R.string.checking_contacts, true);
			}
			//全量标识是0，增量是时间戳
			String url = ApiService.CONTACTS_UPDATE_URL;
			// Full sync sends "0"; incremental sync sends the stored time from the last successful
			// sync.
			String lastTime = "";
			if(fullSync) {
				lastTime = "0";
			}else {
				lastTime = MyApplication.getInstance().settings.getSyncContactsLastTimeString();
			}
			result.lastTime = lastTime;
			ApiService api 		= new ApiService(context);
			// The request carries the user name and the hex MD5 of the IM password bytes.
			JSONObject object 	= api.checkContactsUpdate(url, UserSession.getInstance().getUsername(),
					ByteCodec.toHex(ByteCodec.md5(UserSession.getInstance().getImPassword().getBytes())),
					lastTime);
			if (object != null) {
				status 			= JsonHelper.getString(object, "status");
			}
			// Status "0" fills the fields syncContacts needs; "5" deletes every member and resets
			// the sync time to "0".
			if ("0".equals(status)) {
				result.nowTime 	= JsonHelper.getString(object, "nowtime");
				result.sendNum 	= JsonHelper.getString(object, "sendnum");
				result.fileSize 	= JsonHelper.getString(object, "filesize");
				result.fileDir 	= JsonHelper.getString(object, "filedir");
				result.secretKey 	= JsonHelper.getString(object, "secretKey");
			} else if ("5".equals(status)) {
				MemberHelper dao = new MemberHelper(UserSession.getInstance().getUsername());
				dao.deleteAll();
				Log.i("AccountController.checkContactsUpdate 无企业 设置lasttime为0");
				MyApplication.getInstance().settings.setSyncContactsLastTimeString("0");
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			// The progress dialog is hidden and the dialog broadcast sent even when the request
			// throws.
			BaseController.hideProgressDialogInUIThread(context);
			Intent intent = new Intent("ONCON_NOTI_DIALOG");
			intent.setPackage(context.getPackageName());
			AppUtil.sendLocalBroadcast(context, intent);
		}
		// A throw from callback is logged and not passed up.
		if (callback != null) {
			try {
				callback.onResult(status, result);
			} catch (Throwable t) {
				Log.w(AppSettings.LOG_TAG, t.getMessage(), t);
			}
		}
	}

	/**
	 * Fetches the account's photo list and downloads the last entry with sizetype "1" into the
	 * head file; with no such entry the URL is empty.
	 */
	public void uploadContactPhoto(UserSession account, String photoKey) {
		if (!AppSettings.contactPhotoEnabled) {
			return;
		}
		try {
			ApiService api 		= new ApiService(mContext);
			JSONObject result	= api.getContactPhoto(account.getAccount(), photoKey, UserSession.getInstance().getSessionToken());
			if ("0".equalsIgnoreCase(result.getString("status")) && result.has("imglist")
					&& result.getJSONArray("imglist").length() > 0) {
				JSONArray str 	= result.getJSONArray("imglist");
				String content 		= "";
				JSONObject object;
				for (int i = 0; i < str.length(); i++) {
					object 		= str.getJSONObject(i);
					if ("1".equals(object.getString("sizetype"))) {
						content =  object.getString("photo_content");
					}
				}
				// "png" is none of the type codes, so getHeadPicFile gives the .png path; the old
				// file is deleted before the download.
				File file = getHeadPicFile(account.getUsername(), "png");
				if (file.exists()) {
					file.delete();
				}
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.filePath = file.getPath();
				downloadTask.url = content;
				downloadTask.download();
				// The server timestamp goes to the store and the session, then photo listeners are
				// told, each in its own try.
				getAccountStore().updateHeadTimestamp(result.getString("timestamp"), account.getAccount());
				UserSession.getInstance().setHeadTimestamp(result.getString("timestamp"));
				try {
					List<Object> listeners = new ArrayList<Object>();
					listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_CONTACT_PHOTO_UPLOAD"));
					for (int i = 0; i < listeners.size(); i++) {
						try {
							if (listeners.get(i) != null) {
								((ContactPhotoListener) listeners.get(i)).onPhotoUploaded();
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop then start makes the service run again from its start even if it was already running.
	 */
	public static void restartRecommendService() {
		Intent intent = new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class);
		MyApplication.getInstance().stopService(intent);
		MyApplication.getInstance().startService(intent);
	}

	/**
	 * Labels are kept as one newline-separated string; the new label is appended, for example
	 * "a\nb" plus "c" gives "a\nb\nc", and the whole must be at most 256 characters.
	 */
	public void addTag(final String num) {

		if (StringUtils.length(num) <= 0) {
			toastToMessage(mContext.getString(R.string.please_enter)
					+ mContext.getString(R.string.tag));
			return;
		}
		String tag = num;
		if (!StringUtils.isEmpty(UserSession.getInstance().getLabels())) {
			tag = UserSession.getInstance().getLabels() + "\n" + num;
		}
		if (StringUtils.length(tag) > 256) {
			toastToMessage(mContext.getString(R.string.tag)
					+ mContext.getString(R.string.str_length_not_more_than, "256"));
			return;
		}
		final String finalTag = tag;
		RequestDialogHelper.ResultListener l = new RequestDialogHelper.ResultListener() {
			@Override
			public void finish(ApiResult result) {
				// Success posts the full joined string so messageHandler can store it; failure
				// posts only the status.
				if (result.isSuccess()) {
					Message msg = new Message();
					msg.what 	= MSG_ADD_TAG_OK;
					msg.obj 	= finalTag;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what 	= MSG_ADD_TAG_FAILED;
					msg.obj 	= result.getStatus();
					messageHandler.sendMessage(msg);
				}
			}
		};
		RequestDialogHelper helper = new RequestDialogHelper(mContext, l);
		helper.updateTags(UserSession.getInstance().getUsername(), tag, UserSession.getInstance().getSessionToken());
	}

	/**
	 * Drops empty entries and every entry equal to tag ignoring case: "a\nb\nc" minus "c" builds
	 * "a\nb\n", which the trim below makes "a\nb".
	 */
	public void removeTag(String tag) {
		final String[] tags 	= UserSession.getInstance().getLabels().split("\n");
		String tmptags 	= "";
		for (int i = 0; i < tags.length; i++) {
			if (StringUtils.isEmpty(tags[i])
					|| tags[i].equalsIgnoreCase(tag)) {
				continue;
			}
			tmptags += tags[i];
			if (i != tags.length - 1) {
				tmptags += "\n";
			}
		}
		// A trailing separator remains only when the last entry was removed, so one trim is
		// enough.
		if (tmptags.endsWith("\n")) {
			tmptags 	= tmptags.substring(0, tmptags.lastIndexOf("\n"));
		}
		final String finalTags = tmptags;
		RequestDialogHelper.ResultListener l = new RequestDialogHelper.ResultListener() {
			@Override
			public void finish(ApiResult result) {
				if (result.isSuccess()) {
					Message msg = new Message();
					msg.what 	= MSG_TAG_DELETED;
					msg.obj 	= finalTags;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what 	= MSG_TAG_DELETE_FAILED;
					msg.obj 	= result.getStatus();
					messageHandler.sendMessage(msg);
				}
			}
		};
		RequestDialogHelper helper = new RequestDialogHelper(mContext, l);
		helper.updateTags(UserSession.getInstance().getUsername(), tmptags, UserSession.getInstance().getSessionToken());
	}

	public List<AccountInfo> getAccounts() {
		return getAccountStore().getAccounts();
	}

	/**
	 * Stored per account and login type; loginInternal passes it to isRegionRequired and
	 * isPwdExpired.
	 */
	public String getLastVerifyTime(String account, String loginType) {
		return getAccountStore().getLastVerifyTime(account, loginType);
	}

	public List<AccountInfo> getAccountListAll() {
		return getAccountStore().getLoginAccounts();
	}

	/**
	 * The dialog is built once; message and positive button are set again on each show, so the
	 * button uses this call's mobile, URL and login type.
	 */
	public void showVerifyDialog(final String mobile, final String url
			, final LoginType loginType, final boolean isFromThirdParty) {
		if (verifyDialog == null) {
			synchronized (SYNC_LOCK) {
				if (verifyDialog == null) {
					verifyDialog = new AlertDialog.Builder(mContext)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
				}
			}
		}
		if (!verifyDialog.isShowing()) {
			verifyDialog.setMessage(mContext.getString(R.string.login_sms_verify_msg));
			verifyDialog.setButton(DialogInterface.BUTTON_POSITIVE
					, mContext.getString(R.string.start_verify)
					, new BindMobileClickListener(this, mobile, url, loginType, isFromThirdParty));
			verifyDialog.show();
		}
	}

	/**
	 * Refuses with a toast while a contact sync is running; otherwise confirming restarts the
	 * recommend service and starts message, group, user, friend, homepage and public account
	 * syncs.
	 */
	public void showSyncDialog() {
		if (ContactsSyncHelper.running.get()) {
			toastToMessage(R.string.sync_contacts_ing_alert_message);
			return;
		}
		if (syncContactsDialog == null) {
			synchronized (SYNC_LOCK) {
				if (syncContactsDialog == null) {
					syncContactsDialog = new AlertDialog.Builder(mContext)
							.setMessage(R.string.sync_contacts_alert_message)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									restartRecommendService();
									Log.i("AccountController.showSyncDialog 调用同步通讯录");
									AppUtil.syncMessages(true, true);
									AppUtil.syncGroups();
									AppUtil.preloadUserData();
									new FriendController(mContext).loadFriends(true);
									HomepageShowSync.startSyncThread(true);
									new PublicAccountController(mContext).loadMyAccounts(true, false);
								}
							})
							.create();
				}
			}
		}
		if (!syncContactsDialog.isShowing()) {
			syncContactsDialog.show();
		}
	}

	/**
	 * The four popup openers toast instead of opening when their AppSettings URL is empty.
	 */
	public void openAdminPopup(Context context) {
		if (TextUtils.isEmpty(AppSettings.noEnterAdminUrl)) {
			toastToMessage(R.string.app_team_noenter_account_popwindow_empty_url);
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.noEnterAdminUrl);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_noenter_account_popwindow_iam) + context.getResources().getString(R.string.app_team_noenter_account_popwindow_admin));
		context.startActivity(intent);
	}

	public void openEmployeePopup(Context context) {
		if (TextUtils.isEmpty(AppSettings.noEnterEmployeeUrl)) {
			toastToMessage(R.string.app_team_noenter_account_popwindow_empty_url);
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.noEnterEmployeeUrl);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_noenter_account_popwindow_iam) + context.getResources().getString(R.string.app_team_noenter_account_popwindow_employee));
		context.startActivity(intent);
	}

	public void openBtn3Popup(Context context) {
		if (TextUtils.isEmpty(AppSettings.noEnterBtn3Url)) {
			toastToMessage(R.string.app_team_noenter_account_popwindow_empty_url);
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.noEnterBtn3Url);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_noenter_account_popwindow_iam) + context.getResources().getString(R.string.app_team_noenter_account_popwindow_btn3_part2));
		context.startActivity(intent);
	}

	public void openBtn4Popup(Context context) {
		if (TextUtils.isEmpty(AppSettings.noEnterBtn4Url)) {
			toastToMessage(R.string.app_team_noenter_account_popwindow_empty_url);
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", AppSettings.noEnterBtn4Url);
		intent.putExtra("title", context.getResources().getString(R.string.app_team_noenter_account_popwindow_iam) + context.getResources().getString(R.string.app_team_noenter_account_popwindow_btn4_part2));
		context.startActivity(intent);
	}

	/**
	 * Confirming sends a code to the number and, on status "0", opens the second register screen
	 * with LoginType.Unregister; other statuses show the server message.
	 */
	public void showUnregisterDialog(final String countryCode, final String mobile) {
		if (unregisterDialog == null) {
			synchronized (SYNC_LOCK) {
				if (unregisterDialog == null) {
					unregisterDialog = new AlertDialog.Builder(mContext)
							.setNegativeButton(R.string.unregister_message_cancel_1, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
				}
			}
		}
		if (!unregisterDialog.isShowing()) {
			unregisterDialog.setMessage(mContext.getString(R.string.unregister_message_step_1, mContext.getString(R.string.app_name), mContext.getString(R.string.app_name)));
			unregisterDialog.setButton(DialogInterface.BUTTON_POSITIVE
					, mContext.getString(R.string.unregister_message_confirm_1)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							RequestTask requestTask = new RequestTask(mContext, new ProgressDialogTask.OnResultListener() {
								@Override
								public void finish(ApiResult result) {
									if ("0".equals(result.getStatus())) {
										Bundle extra = new Bundle();
										// The receiving screen reads the country code under the
										// key "coutryCode", so that exact key is needed.
										extra.putString("coutryCode", countryCode);
										extra.putString("mobile", mobile);
										extra.putInt(AccountController.KEY_FROM, LoginType.Unregister.ordinal());
										openRegister2Activity(mContext, extra);
									} else {
										toastToMessageInUIThread(result.getMessage());
									}
								}
							});
							// Country "0086" sends the bare mobile; any other code is prefixed, so
							// "0044" and "123" send "0044123".
							String loginName = countryCode.equals("0086") ? mobile : countryCode + mobile;
							requestTask.sendVerifyCode(loginName);
						}
					});
			unregisterDialog.show();
		}
	}

	/**
	 * Not cancelable; its only button closes the dialog and finishes mContext when it is an
	 * Activity.
	 */
	public void showUnregisterFailDialog(String message) {
		if (unregisterFailDialog == null) {
			synchronized (SYNC_LOCK) {
				if (unregisterFailDialog == null) {
					unregisterFailDialog = new AlertDialog.Builder(mContext)
							.setPositiveButton(R.string.good2, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (mContext instanceof Activity) {
										((Activity) mContext).finish();
									}
								}
							}).setCancelable(false)
							.create();
				}
			}
		}
		if (!unregisterFailDialog.isShowing()) {
			unregisterFailDialog.setMessage(message);
			unregisterFailDialog.show();
		}
	}

	/**
	 * Success dialog with a back button that logs out; the button counts down and presses itself.
	 */
	public void showUnregisterSuccess() {

		if (unregisterSuccessDialog == null) {
			synchronized (SYNC_LOCK) {
				if (unregisterSuccessDialog == null) {
					backClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(countdownTimer != null) {
								countdownTimer.cancel();
							}
							dialog.dismiss();
							AppUtil.logoutOnMainThread((Activity) mContext, null, R.string.wait, false, false);
						}
					};
					unregisterSuccessDialog = new AlertDialog.Builder(mContext)
							.setMessage(R.string.unregister_success)
							.setPositiveButton(R.string.back, backClickListener).setCancelable(false)
							.create();
				}
			}
		}
		if (!unregisterSuccessDialog.isShowing()) {
			unregisterSuccessDialog.show();
			//倒计时结束后自动退出
			countdownTimer = new Timer();
			countdownSeconds = 3;
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(countdownSeconds <= 0) {
								unregisterSuccessDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
							}else {
								unregisterSuccessDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
										mContext.getString(R.string.back) + "("+countdownSeconds+")");
								countdownSeconds--;
							}
						}
					});
				}
			}, 0, 1000);
		}
	}

	/**
	 * With the mobile register status, a code is sent and the reset-password screen opens;
	 * otherwise FindPasswordActivity opens with LoginType.Change_Password.
	 */
	public void showFindPwdDialog(final String countryCode, final String mobile, final String message, final String regStatus) {
		if (findPwdDialog == null) {
			synchronized (SYNC_LOCK) {
				if (findPwdDialog == null) {
					findPwdDialog = new AlertDialog.Builder(mContext)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
				}
			}
		}
		if (!findPwdDialog.isShowing()) {
			findPwdDialog.setMessage(message);
			findPwdDialog.setButton(DialogInterface.BUTTON_POSITIVE
					, mContext.getString(R.string.findpwd)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (TextUtils.equals(regStatus, AccountInfo.REG_STATUS_MOBILE)) {
								RequestTask requestTask = new RequestTask(mContext, new ProgressDialogTask.OnResultListener() {
									@Override
									public void finish(ApiResult result) {
										if ("0".equals(result.getStatus())) {
											Bundle extra = new Bundle();
											extra.putString("coutryCode", countryCode);
											extra.putString("mobile", mobile);
											extra.putInt(AccountController.KEY_FROM, LoginType.Reset_Password.ordinal());
											openRegister2Activity(mContext, extra);
										} else {
											toastToMessageInUIThread(result.getMessage());
										}
									}
								});
								String loginName = countryCode.equals("0086") ? mobile : countryCode + mobile;
								requestTask.sendVerifyCode(loginName);
							} else {
								Intent intent = new Intent(mContext, FindPasswordActivity.class);
								intent.putExtra(AccountController.KEY_FROM, LoginType.Change_Password.ordinal());
								mContext.startActivity(intent);
							}
						}
					});
			findPwdDialog.show();
		}
	}

	/**
	 * Type 1 labels the button as modify password, any other type as reset; the follow-up rules
	 * match showFindPwdDialog, with passportId as the number.
	 */
	public void showPwdDialog(final String countryCode, final String passportId, final String message, final int type, final String regStatus) {
		if (changePwdDialog == null) {
			synchronized (SYNC_LOCK) {
				if (changePwdDialog == null) {
					changePwdDialog = new AlertDialog.Builder(mContext)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
				}
			}
		}
		if (!changePwdDialog.isShowing()) {
			changePwdDialog.setMessage(message);
			changePwdDialog.setButton(DialogInterface.BUTTON_POSITIVE
					, mContext.getString(type == 1 ? R.string.my_modifypwd : R.string.reset_pwd)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (TextUtils.equals(regStatus, AccountInfo.REG_STATUS_MOBILE)) {
								RequestTask requestTask = new RequestTask(mContext, new ProgressDialogTask.OnResultListener() {
									@Override
									public void finish(ApiResult result) {
										if ("0".equals(result.getStatus())) {
											Bundle extra = new Bundle();
											extra.putString("coutryCode", countryCode);
											extra.putString("mobile", passportId);
											extra.putInt(AccountController.KEY_FROM, LoginType.Reset_Password.ordinal());
											openRegister2Activity(mContext, extra);
										} else {
											toastToMessageInUIThread(result.getMessage());
										}
									}
								});
								String loginName = countryCode.equals("0086") ? passportId : countryCode + passportId;
								requestTask.sendVerifyCode(loginName);
							} else {
								Intent intent = new Intent(mContext, FindPasswordActivity.class);
								intent.putExtra(AccountController.KEY_FROM, LoginType.Change_Password.ordinal());
								mContext.startActivity(intent);
							}
						}
					});
			changePwdDialog.show();
		}
	}

	/**
	 * Confirming sends a code and opens the second register screen with
	 * LoginType.Login_by_LongTimeNoLogin; cancelable adds a cancel button, otherwise back and
	 * outside taps cannot close it.
	 */
	public void showLongTimeNoLoginDialog(final String countryCode, final String mobile, boolean cancelable) {
		if (longTimeNoLoginDialog == null) {
			synchronized (SYNC_LOCK) {
				if (longTimeNoLoginDialog == null) {
					longTimeNoLoginDialog = new AlertDialog.Builder(mContext).create();
				}
			}
		}
		if (!longTimeNoLoginDialog.isShowing()) {
			longTimeNoLoginDialog.setMessage(mContext.getString(R.string.long_time_no_login, mContext.getString(R.string.app_name), mobile));
			longTimeNoLoginDialog.setButton(DialogInterface.BUTTON_POSITIVE
					, mContext.getString(R.string.start_verify)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							RequestTask requestTask = new RequestTask(mContext, new ProgressDialogTask.OnResultListener() {
								@Override
								public void finish(ApiResult result) {
									if ("0".equals(result.getStatus())) {
										Bundle extra = new Bundle();
										extra.putString("coutryCode", countryCode);
										extra.putString("mobile", mobile);
										extra.putInt(AccountController.KEY_FROM, LoginType.Login_by_LongTimeNoLogin.ordinal());
										openRegister2Activity(mContext, extra);
									} else {
										toastToMessageInUIThread(result.getMessage());
									}
								}
							});
							String loginName = countryCode.equals("0086") ? mobile : countryCode + mobile;
							requestTask.sendVerifyCode(loginName);
						}
					});
			if (cancelable) {
				longTimeNoLoginDialog.setButton(DialogInterface.BUTTON_NEGATIVE
						, mContext.getString(R.string.cancel)
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			} else {
				longTimeNoLoginDialog.setCancelable(false);
			}
			longTimeNoLoginDialog.show();
		}
	}

	/**
	 * Continue dismisses the dialog and passes an empty ApiResult to callback; cancel only
	 * dismisses.
	 */
	public void showMobileRegisteredDialog(String message, final ResultCallback callback) {
		if (mobileRegisteredDialog == null) {
			synchronized (SYNC_LOCK) {
				if (mobileRegisteredDialog == null) {
					mobileRegisteredDialog = new InfoDialog(mContext);
					mobileRegisteredDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
		}
		if (!mobileRegisteredDialog.isShowing()) {
			mobileRegisteredDialog.setTitle(mContext.getString(R.string.change_mobile_step2_reged_alert_title));
			mobileRegisteredDialog.setMessage(message);
			mobileRegisteredDialog.setConfirmButton(R.string.change_mobile_step2_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (callback != null) {
						callback.onResult(new ApiResult());
					}
				}
			});
			mobileRegisteredDialog.show();
		}
	}

	/**
	 * Same flow as the long-time dialog, with LoginType.Login_by_NewDevice and always a cancel
	 * button.
	 */
	public void showNewDeviceDialog(final String countryCode, final String mobile) {
		if (newDeviceDialog == null) {
			synchronized (SYNC_LOCK) {
				if (newDeviceDialog == null) {
					newDeviceDialog = new AlertDialog.Builder(mContext)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
				}
			}
		}
		if (!newDeviceDialog.isShowing()) {
			newDeviceDialog.setMessage(mContext.getString(R.string.login_on_new_device, mContext.getString(R.string.app_name), mobile));
			newDeviceDialog.setButton(DialogInterface.BUTTON_POSITIVE
					, mContext.getString(R.string.start_verify)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							RequestTask requestTask = new RequestTask(mContext, new ProgressDialogTask.OnResultListener() {
								@Override
								public void finish(ApiResult result) {
									if ("0".equals(result.getStatus())) {
										Bundle extra = new Bundle();
										extra.putString("coutryCode", countryCode);
										extra.putString("mobile", mobile);
										extra.putInt(AccountController.KEY_FROM, LoginType.Login_by_NewDevice.ordinal());
										openRegister2Activity(mContext, extra);
									} else {
										toastToMessageInUIThread(result.getMessage());
									}
								}
							});
							String loginName = countryCode.equals("0086") ? mobile : countryCode + mobile;
							requestTask.sendVerifyCode(loginName);
						}
					});
			newDeviceDialog.show();
		}
	}

	/**
	 * Modify opens the password screen and asks again tomorrow; the second button asks again in
	 * seven days; cancelling counts as tomorrow.
	 */
	public void showPwdExpiredDialog() {
		if (pwdExpiredDialog == null) {
			synchronized (SYNC_LOCK) {
				if (pwdExpiredDialog == null) {
					pwdExpiredDialog = new AlertDialog.Builder(mContext)
							.setMessage(R.string.pwd_expired_please_change)
							.setPositiveButton(R.string.my_modifypwd, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									openUpdPassword(mContext);
									setPwdExpiredPromptDays(1);
								}
							})
							.setNegativeButton(R.string.prompt_in_a_week, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									setPwdExpiredPromptDays(7);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									setPwdExpiredPromptDays(1);
								}
							})
							.create();
				}
			}
		}
		if (!pwdExpiredDialog.isShowing()) {
			pwdExpiredDialog.show();
		}
	}

	/*** 设置密码过期提醒时间为若干天后的零点 */
	public static void setPwdExpiredPromptDays(int days) {
		// Moves to local midnight today and adds days: at 15:30 on the 10th with days 7 the next
		// prompt is 00:00 on the 17th.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, days);
		MyApplication.getInstance().settings.setNextChangePwdPromptTime(cal.getTimeInMillis());
	}

	/**
	 * Next prompt ten minutes from now, without rounding to midnight.
	 */
	public static void delayPwdExpiredPrompt() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 10);
		MyApplication.getInstance().settings.setNextChangePwdPromptTime(cal.getTimeInMillis());
	}

	public static void promptPwdExpiredTomorrow() {
		setPwdExpiredPromptDays(1);
	}

	/**
	 * Sends the country code with numeric account names when it is not "0086"; changePwdAndLogin
	 * calls loginInternal directly to skip that.
	 */
	public void login(UserSession account, boolean showDialog, int timeout, String extra, boolean isFromThirdParty, LoginMode loginMode) {
		loginInternal(account, showDialog, timeout, extra, false, isFromThirdParty, loginMode);
	}

	/**
	 * Builds the request callback, then sends the login below; the callback picks a verify prompt,
	 * online success, offline login or failure.
	 */
	public void loginInternal(final UserSession account, boolean showDialog, int timeout, String extra, boolean withoutCountryCode,
			final boolean isFromThirdParty, final LoginMode loginMode) {
		RequestTask requestTask = new RequestTask(mContext, showDialog, result -> {
			try {
				if (getLoginListener() != null) {
					if (result.isSuccess()) {
						if ("com.ralreno.yxcl".equals(MyApplication.getInstance().getPackageName())) {
							MyApplication.getInstance().activityStack.finishActivityByName(MyApplication.getInstance().getString(R.string.login_class));
						}
						// These lookups make network and storage calls inside the result callback.
						String mobile = ((JSONObject) result.getData()).optString("mobile");
						List<String> verifyTypes = getLoginTypes(loginMode);
						String lastVerifyTime = getLastVerifyTime(account.getAccount(), account.getLoginType());
						boolean isActivity = mContext instanceof Activity;
						boolean ignored = true;
						boolean verified;
						String lastCheckTime;
						// OneKey and VerifyCode modes keep ignored true and verified true, so they
						// never reach the second or third verify branch.
						if (loginMode != LoginMode.OneKey && loginMode != LoginMode.VerifyCode) {
							ignored = isIgnoredNumber(mobile);
							verified = needsCheck(mobile);
							lastCheckTime = lastCheckVerifyTime(mobile);
						} else {
							lastCheckTime = "";
							verified = true;
						}
						// The first prompt needs the verify feature and server verify types; the
						// next two apply only to third-party logins when needsCheck gave false,
						// and need both stored times missing with new-device checks on, or both
						// older than ILLEGAL_CHECK_DAYS.
						if (account.needsLoginVerify() && AppSettings.loginVerifyEnabled && isActivity && verifyTypes.size() > 0) {
							((Activity) mContext).runOnUiThread(new LoginRunnable(this, account, mobile));
						} else if (account.needsLoginVerify() && !AppSettings.loginVerifyEnabled && isActivity && isFromThirdParty && !ignored && !verified
								&& isRegionRequired(lastVerifyTime) && isRegionRequired(lastCheckTime)) {
							((Activity) mContext).runOnUiThread(new NotifyRunnable(this, account, mobile));
						} else if (account.needsLoginVerify() && !AppSettings.loginVerifyEnabled && isActivity && isFromThirdParty && !ignored && !verified
								&& isPwdExpired(lastVerifyTime) && isPwdExpired(lastCheckTime)) {
							((Activity) mContext).runOnUiThread(new DeferredCallRunnable(this, account, mobile));
						} else {
							// No prompt needed: the reply's mobile goes into the session, the
							// login is finished and the listener told.
							account.setMobile(mobile);
							dealLoginSuccess(result, account);
							SsoLoginUtil.getInstance();
							getLoginListener().onLogined(result.getStatus(), result.getMessage(), account);
						}
					} else if ("-1".equals(result.getStatus())) {
						// 离线登录
						if (AppSettings.restoreTokensOffline) {
							// Status "-1" is an offline login; saved tokens are restored first
							// when the setting allows.
							AppUtil.restoreTokens((HashMap) getTokenStore().getAll());
						}
						// With a password error the listener is not called at all.
						if (SsoLoginUtil.getInstance().isPwdError()) {
							return;
						}
						// Offline login still marks the app logged in, flags it not online and
						// saves the login account, then runs afterLoginOffline before telling the
						// listener.
						MyApplication.getInstance().settings.setLogined(Boolean.TRUE);
						LoginStateHelper.setOnline(false);
						account.setLastLoginTime(DateUtils.getCurrentTimestampMillis());
						getAccountStore().updateLoginAccount(account.getLastLoginTime(), account.getPassword(), account.getCountryCode(),
								account.getAccount(), account.getLoginType(), account.getAccountType(), account.getUsername());
						result.setStatus("-1");
						afterLoginOffline();
						getLoginListener().onLogined(result.getStatus(), result.getMessage(), account);
					} else {
						// Any other status clears the session and its cache before reporting the
						// failure.
						UserSession.getInstance().reset();
						UserSession.getInstance().clearCache();
						getLoginListener().onLogined(result.getStatus(), result.getMessage(), account);
					}
				}
			} catch (Exception e) {
				Log.e(e);
			}
		});
		String loginName;
		String openToken;
		// Type "0" is an account name; type "1" sends the open token, with the account name when
		// one is set; other types send both empty.
		if (account.getLoginType().equals("0")) {
			String name = account.getAccount();
			// An all-digit name gets the country code unless it is "0086" or withoutCountryCode is
			// set: "0044" and "123" become "0044123", "abc" stays "abc".
			loginName = Pattern.compile("^[0-9]+$").matcher(name).matches() && !withoutCountryCode
					&& !"0086".equals(account.getCountryCode()) ? account.getCountryCode() + name : name;
			openToken = "";
		} else if (account.getLoginType().equals("1")) {
			if (!TextUtils.isEmpty(account.getAccount())) {
				loginName = account.getAccount();
				openToken = account.getOpenToken();
			} else {
				openToken = account.getOpenToken();
				loginName = "";
			}
		} else {
			loginName = "";
			openToken = "";
		}
		requestTask.login(loginName, account.getPassword(), openToken,
				StringUtils.nullToEmpty(getAccountStore().getDeviceCode(account.getAccount())), timeout, account.getLoginType(), extra);
	}

	/*** 获取登录方式 */
	public List<String> getLoginTypes(AccountController.LoginMode loginMode) {
		// Empty unless the verify feature is on and the server returns a list; a "0" entry is
		// recorded with setLoginVerifyType and stops the scan, so ["1","0","1"] gives ["1"].
		List<String> list 				= new ArrayList<String>();
		if (AppSettings.loginVerifyEnabled) {
			UserInfoApi accountModel 	= new UserInfoApi(mContext);
			ApiResult apiResult = accountModel.getLoginVerifyTypes(loginMode.code);
			if (apiResult.isSuccess() && apiResult.getObj() instanceof List) {
				for (String type : (List<String>) apiResult.getObj()) {
					if (VerifyTypeEnum.None.code.equals(type)) {
						accountModel.setLoginVerifyType(type);
						break;
					} else if (VerifyTypeEnum.VerifyCode.code.equals(type)) {
						list.add(type);
					}
				}
			}
		}
		return list;
	}

	public boolean isRegionRequired(String region) {
		// True only when new-device checks are on and the stored time is empty.
		boolean needsRegion 	= AppSettings.newDeviceCheckEnabled;
		return needsRegion && TextUtils.isEmpty(region);
	}

	/*** 是否需要判断密码过期  */
	public boolean isPwdExpired(String regDate) {
		// With long-time checks off this is false; an empty or unparsable date is true; otherwise
		// both dates go to local midnight.
		boolean pwdExpired 		= AppSettings.longTimeCheckEnabled;
		if (pwdExpired) {
			if (TextUtils.isEmpty(regDate)) {
				return true;
			}
			Date dt = DateUtils.parseCompactTimestamp(regDate);
			if (dt == null) {
				return true;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DAY_OF_MONTH, ILLEGAL_CHECK_DAYS);
			Calendar now = Calendar.getInstance();
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			// after is strict: verified on day 0, day 180 gives false and day 181 gives true.
			return now.after(cal);
		}
		return false;
	}

	public void startLoginAsync(UserSession account, boolean isDialogVisible, boolean isFromThirdParty, BaseRegisterActivity2.Callback callback) {
		// A new non-cancelable dialog is made each call; MobileBindPollTask then runs on its own
		// thread with the account and callback.
		loadingDialog 	= new LoadingDialog(mContext);
		loadingDialog.setProgressTitle(mContext.getString(R.string.loading));
		loadingDialog.setCancelable(false);
		loadingDialog.setOnCancelListener(this);
		if (isDialogVisible){
			loadingDialog.show();
		}
		Thread t 		= new Thread(new MobileBindPollTask(this, isFromThirdParty, account, isDialogVisible, callback));
		t.start();
	}

	public File getPicDir() {
		// Directory of loading pictures inside app storage, created when missing.
		String newPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "pic" + File.separator;
		File newDir 	= new File(newPath);
		if (!newDir.exists()) {
			newDir.mkdirs();
		}
		return newDir;
	}

	public File getCurrentPicFile() {
		// Null when no picture name is stored, so callers must handle a missing picture.
		String name = MyApplication.getInstance().settings.getBgFileName();
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		String newPath 	= mContext.getFilesDir().getAbsolutePath() + File.separator + "pic" + File.separator + name;
		return new File(newPath);
	}

	public File getPicFile(String fileurl) {
		// File name comes from WebViewUI's cache name for the URL, inside the pic directory.
		String filepath = WebViewUI.getCacheFileName(fileurl, "");
		String newPath 	= mContext.getFilesDir().getAbsolutePath() + File.separator + "pic" + File.separator + filepath;
		return new File(newPath);
	}

	/**
	 * Runs at most once per loadingBgInterval since the last recorded time; list mode downloads
	 * through Glide and copies the file, URL mode uses DownloadTask; settings change only after a
	 * picture is in place.
	 */
	public void updateLoadingBackground() {
		try {
			long lastTime = MyApplication.getInstance().settings.getBgLastTime();
			if (System.currentTimeMillis() - lastTime < AppSettings.loadingBgInterval) {
				return;
			}
			// Old pictures are deleted only when a current name exists and at least two files are
			// present.
			String name = MyApplication.getInstance().settings.getBgFileName();
			File[] files = getPicDir().listFiles();
			// 只保留当前使用的背景图
			if (!StringUtils.isEmpty(name) && files != null && files.length >= 2) {
				for (File file : files) {
					if (!name.equalsIgnoreCase(file.getName())) {
						file.delete();
					}
				}
			}
			if (AppSettings.loadingBgListEnabled) {
				ApiResult apiResult = new ApiService(mContext).getLoadingBgInfo(UserSession.getInstance().getUsername());
				if (apiResult.isSuccess()) {
					LoadingBGInfo info;
					if (apiResult.getObj() instanceof List && ((List) apiResult.getObj()).size() > 0) {
						info = (LoadingBGInfo) ((List) apiResult.getObj()).get(0);
					} else {
						info = null;
					}
					// No picture from the server clears the stored picture data and records the
					// time, so the next check waits a full interval.
					if (info == null) {
						MyApplication.getInstance().settings.setBgLastTime(System.currentTimeMillis());
						MyApplication.getInstance().settings.setBgFileName("");
						MyApplication.getInstance().settings.setBgFileUrl("");
						MyApplication.getInstance().settings.setJumpUrl("");
						MyApplication.getInstance().settings.setTakeTime("0");
					} else if (!StringUtils.isEmpty(info.url) && !"null".equals(info.url)) {
						File file = getPicFile(info.url);
						MyApplication.getInstance().settings.setBgFileUrl(info.url);
						// The same picture already on disk only refreshes the time.
						if (file.exists() && file.getName().equals(name)) {
							MyApplication.getInstance().settings.setBgLastTime(System.currentTimeMillis());
							return;
						}
						// The pic directory is emptied before the download, so the old picture is
						// gone even if the download fails.
						FileUtils.clearDir(file.getParent());
						// Integer.MIN_VALUE is Glide's original-size value; get() blocks, so this
						// method must run off the main thread.
						File downloaded = Glide.with(mContext).load(info.url)
								.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
						if (downloaded != null && downloaded.exists()) {
							FileUtils.copyFile(downloaded.getAbsolutePath(), file.getAbsolutePath(), true);
							if (!StringUtils.isEmpty(info.jumpUrl) && !"null".equals(info.jumpUrl)) {
								MyApplication.getInstance().settings.setJumpUrl(info.jumpUrl);
							}
							if (!StringUtils.isEmpty(info.takeTime) && !"null".equals(info.takeTime)) {
								MyApplication.getInstance().settings.setTakeTime(info.takeTime);
							}
							MyApplication.getInstance().settings.setBgFileUrl(info.url);
							MyApplication.getInstance().settings.setBgFileName(file.getName());
							MyApplication.getInstance().settings.setBgLastTime(System.currentTimeMillis());
						}
					}
				}
			} else {
				final String url = new ApiService(mContext).getLoadingBgUrl(StringUtils.nullToEmpty(UserSession.getInstance().getUsername()));
				if (!StringUtils.isEmpty(url) && !"null".equals(url)) {
					Log.d("beijingtu", url);
					final File file = getPicFile(url);
					if (file.exists() && file.getName().equals(name)) {
						MyApplication.getInstance().settings.setBgLastTime(System.currentTimeMillis());
						return;
					}
					DownloadTask downloadTask = new DownloadTask();
					downloadTask.url = url;
					downloadTask.filePath = file.getAbsolutePath();
					// In URL mode a failed download deletes the partial file and only onSuccess
					// records the new picture.
					downloadTask.listener = new DownloadTask.Listener() {
						@Override
						public void onError() {
							if (file.exists()) {
								file.delete();
							}
						}

						@Override
						public void onSuccess() {
							MyApplication.getInstance().settings.setBgFileUrl(url);
							MyApplication.getInstance().settings.setBgFileName(file.getName());
							MyApplication.getInstance().settings.setBgLastTime(System.currentTimeMillis());
						}

						@Override
						public void onProgress(long current, long total) {
						}
					};
					downloadTask.download();
				}
			}
		} catch (Throwable t) {
			Log.e(t);
		}
	}

	/**
	 * The result dialogs open on the UI thread; the progress dialog is hidden in finally even when
	 * the request throws.
	 */
	public void unregisterAccount(final String countryCode, final String mobile) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			@Override
			public void run() {
				try {
					AccountApi accountModel = new AccountApi(mContext);
					final ApiResult apiResult = accountModel.unregister(countryCode, mobile);
					if (apiResult.isSuccess()) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUnregisterSuccess();
							}
						});
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String msg = apiResult.getMessage();
								showUnregisterFailDialog(TextUtils.isEmpty(msg) ? mContext.getString(R.string.unregister_fail) : msg);
							}
						});
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * On a correct code the QR data comes from the current activity's intent; the progress dialog
	 * is left for handleQrcodeLogin to hide.
	 */
	public void scanLoginVerify(final String countryCode, final String mobile) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					LocalAuthStore accountModel = new LocalAuthStore(mContext);
					ApiResult apiResult = accountModel.checkVerifyCode(countryCode, mobile, VERIFY_TYPE_LOGIN);
					if (apiResult.isSuccess()) {
						QrCodeLoginData data = null;
						if (mContext instanceof Activity) {
							data = (QrCodeLoginData) ((Activity) mContext).getIntent().getSerializableExtra("qrCodeLoginData");
						}
						handleQrcodeLogin(data);
					} else {
						hideProgressDialogInUIThread();
						toastToMessageInUIThread(TextUtils.isEmpty(apiResult.getMessage()) ? mContext.getString(R.string.check_verify_code_fail) : apiResult.getMessage());
					}
				} catch (Throwable t) {
					Log.e(t);
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * Without needsLogin the confirm screen opens at once; otherwise the QR login runs on its own
	 * thread and the outcome picks confirm, an empty-URL notice or the rooms web page.
	 */
	public void handleQrcodeLogin(final QrCodeLoginData data) {
		try {
			if (data.needsLogin()) {
				new QrcodeLoginThread(mContext, data, new ResultCallback() {
					@Override
					public void onResult(ApiResult result) {
						if (result.isSuccess()) {
							if (data.isConfirm()) {
								hideProgressDialogInUIThread();
								openQrcodeConfirm(data);
								finishActivity();
							} else if (TextUtils.isEmpty(ConfigController.getInstance(MyApplication.getInstance()).getUrl("app_qrcodelogin_rooms"))) {
								hideProgressDialogInUIThread();
								showInfoDialogInUIThread(mContext.getString(R.string.app_user_qrcode_login_rooms_url_empty), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (loadingDialog != null) {
											loadingDialog.dismiss();
										}
										finishActivity();
									}
								});
							} else {
								hideProgressDialogInUIThread();
								openQrcodeWebView(data);
								finishActivity();
							}
						} else {
							showInfoDialogInUIThread(result.getMessage(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
									finishActivity();
								}
							});
						}
					}
				}).start();
			} else {
				hideProgressDialogInUIThread();
				openQrcodeConfirm(data);
				finishActivity();
			}
		} catch (Throwable t) {
			Log.e(t);
			hideProgressDialogInUIThread();
			finishActivity();
		}
	}

	public void openQrcodeConfirm(final QrCodeLoginData data) {
		Intent intent = new Intent(mContext, QrcodeLoginConfirmActivity.class);
		intent.putExtra("qrCodeLoginData", data);
		mContext.startActivity(intent);
	}

	public void openQrcodeWebView(final QrCodeLoginData data) {
		Intent intent = new Intent(mContext, WebViewActivity.class);
		// The ${macAddress} placeholder of the rooms URL is filled from the QR data.
		intent.putExtra("url", ConfigController.getInstance(MyApplication.getInstance()).getUrl("app_qrcodelogin_rooms").replace("${macAddress}", data.macAddress));
		intent.putExtra("qrCodeLoginData", data);
		mContext.startActivity(intent);
	}

	/**
	 * A failure is toasted, and the callback still gets the result, on the worker thread.
	 */
	public void checkAccountRemote(final String mobile, final ResultCallback callback) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					ApiResult result = new LocalAuthStore(MyApplication.getInstance()).checkAccount(mobile);
					if (!result.isSuccess()) {
						toastToMessageInUIThread(result.getMessage());
					}
					if (callback != null) {
						callback.onResult(result);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/** Register status of the number; on success obj is the status, MOBILE_REGISTERED when it has an account. */
	public void checkMobileAccount(final String mobile, final ResultCallback callback) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					ApiResult result = new LocalAuthStore(MyApplication.getInstance()).getRegStatus(mobile);
					if (callback != null) {
						callback.onResult(result);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/** Whether the number (country code in the "00" form) can be bound: checkAccountRemote on the full number. */
	public void checkPhoneOnline(String countryCode, String mobile, ResultCallback callback) {
		checkAccountRemote("0086".equals(countryCode) ? mobile : countryCode + mobile, callback);
	}

	/**
	 * The callback runs on the worker thread and the progress dialog is hidden after it returns.
	 */
	public void verifyIdentity(final String accountId, final String mobile, final String name, final ResultCallback callback) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					AccountApi accountModel = new AccountApi(mContext);
					ApiResult result = accountModel.verifyIdentity(accountId, mobile, name);
					if (callback != null) {
						callback.onResult(result);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * On success the normalized mobile's verify time is saved and the register screen gets the
	 * ticket from obj and the register status from extra.
	 */
	public void checkVerifyCodeForRegister(final String mobile, final String raw) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					LocalAuthStore accountModel 	= new LocalAuthStore(mContext);
					ApiResult ret 					= accountModel.checkVerifyCode(mobile, raw, VERIFY_TYPE_REGISTER);
					if (ret.isSuccess()) {
						String normalized 	= StringUtils.formatMobile(mobile);
						saveVerifyTime(normalized);
						Bundle extra 		= new Bundle();
						extra.putString("needChangemobile", normalized);
						extra.putString(KEY_VERIFY_CODE, raw);
						extra.putString(KEY_TICKET, (String) ret.getObj());
						extra.putString(KEY_USER_REG_STATUS, (String) ret.getExtra());
						extra.putInt(KEY_FROM, LoginType.Register.ordinal());
						openRegister3Activity(mContext, extra);
					} else {
						String message 	= ret.getMessage();
						message 		= TextUtils.isEmpty(message) ? mContext.getString(R.string.check_verify_code_fail) : message;
						toastToMessageInUIThread(message);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * On success the verify time is saved and the new-password screen opens with the mobile, code
	 * and ticket.
	 */
	public void checkVerifyCodeForLogin(final String mobile, final String raw) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					LocalAuthStore accountModel 	= new LocalAuthStore(mContext);
					ApiResult ret 					= accountModel.checkVerifyCode(mobile, raw, VERIFY_TYPE_LOGIN);
					if (ret.isSuccess()) {
						String normalized 	= StringUtils.formatMobile(mobile);
						saveVerifyTime(normalized);
						Bundle extra 		= new Bundle();
						extra.putString("needChangemobile", normalized);
						extra.putString(KEY_VERIFY_CODE, raw);
						extra.putString(KEY_TICKET, (String) ret.getObj());
						openFindPwdActivity(mContext, extra);
					} else {
						String message 	= ret.getMessage();
						message 		= TextUtils.isEmpty(message) ? mContext.getString(R.string.check_verify_code_fail) : message;
						toastToMessageInUIThread(message);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * Looks up the number's register status: a registered number logs in by code, an unregistered
	 * one is registered and then logged in.
	 */
	public void changePwdAndLogin(final String countryCode, final String mobile, final String verifyCode) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			@Override
			public void run() {
				try {
					String normalized 			= StringUtils.formatMobile(mobile);
					LocalAuthStore accountModel = new LocalAuthStore(mContext);
					ApiResult ret 				= accountModel.getRegStatus(normalized);
					if (ret.isSuccess()) {
						if (FLAG_ON.equals(ret.getObj())) {
							// The stored device code for the number goes with the code login.
							ApiResult loginRet 	= accountModel.loginByVerifyCode(normalized, verifyCode, getAccountStore().getDeviceCode(normalized));
							if (loginRet.isSuccess()) {
								saveVerifyTime(normalized);
								UserSession account = UserSession.getInstance();
								account.reset();
								account.setLoginType("0");
								account.setUsername(normalized);
								// "+" becomes "00", so "+44" is stored as "0044".
								account.setCountryCode(countryCode.replace("+", "00"));
								JSONObject info = (JSONObject) loginRet.getData();
								// An empty loginPwd2 stays empty; otherwise it is decrypted with
								// AppSettings.decryptKey.
								String pswd = info.has("loginPwd2") ? info.getString("loginPwd2") : "";
								if (TextUtils.isEmpty(pswd)) {
									account.setPassword(pswd);
								} else {
									account.setPassword(CryptoUtil.decryptEncoded(pswd, AppSettings.decryptKey));
								}
								dealLoginSuccess(loginRet, account);
								SsoLoginUtil.getInstance();
								getLoginListener().onLogined(loginRet.getStatus(), loginRet.getMessage(), account);
							} else {
								String message 	= loginRet.getMessage();
								message = TextUtils.isEmpty(message) ? mContext.getString(R.string.check_verify_code_fail) : message;
								toastToMessageInUIThread(message);
							}
						} else {
							// Registration returns a password, which the login below uses with
							// withoutCountryCode true, so the account name is sent as is.
							ApiResult regRet 	= accountModel.registerByVerifyCode(normalized, verifyCode, VERIFY_TYPE_NONE, "", "", "");
							if (regRet.isSuccess()) {
								saveVerifyTime(normalized);
								if (mContext instanceof BaseRegisterActivity2) {
									((BaseRegisterActivity2) mContext).registered = true;
								}
								UserSession account = UserSession.getInstance();
								account.reset();
								account.setLoginType("0");
								account.setUsername(normalized);
								JSONObject info 	= (JSONObject) regRet.getData();
								account.setPassword(info.getString("password"));
								loginInternal(account, false, 30 * 1000, "", true, false, LoginMode.VerifyCode);
							} else {
								String message 	= regRet.getMessage();
								message = TextUtils.isEmpty(message) ? mContext.getString(R.string.login) + mContext.getString(R.string.fail) : message;
								toastToMessageInUIThread(message);
							}
						}
					} else {
						String message 	= ret.getMessage();
						message = TextUtils.isEmpty(message) ? mContext.getString(R.string.check_verify_code_fail) : message;
						toastToMessageInUIThread(message);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/** Creates the account of the number with the code sent to it, its nickname and password; callback runs off the UI thread. */
	public void registerByVerifyCode(final String mobile, final String verifyCode, final String name, final String password,
			final ResultCallback callback) {
		// callback is called without a null check, on the worker thread.
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					callback.onResult(new LocalAuthStore(mContext).registerByVerifyCode(mobile, verifyCode, VERIFY_TYPE_NONE,
							name, "", password));
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * No progress dialog here; the callback runs on the worker thread.
	 */
	public void fetchAccountInfo(final String accountId, final ResultCallback callback) {
		new Thread() {
			public void run() {
				try {
					AccountApi accountModel = new AccountApi(mContext);
					ApiResult result = accountModel.fetchAccountInfo(accountId);
					if (callback != null) {
						callback.onResult(result);
					}
				} catch (Throwable t) {
					Log.e(t);
				}
			}
		}.start();
	}

	/**
	 * The mobile is formatted before the query; the callback runs on the worker thread.
	 */
	public void queryAccount(final String mobile, final ResultCallback callback) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					String normalized = StringUtils.formatMobile(mobile);
					ApiResult result = new AccountApi(mContext).queryAccount(normalized);
					if (callback != null) {
						callback.onResult(result);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * The "0086" rule of the other send paths applies: that code is dropped, any other is
	 * prefixed.
	 */
	public void sendVerifyCode(final String countryCode, final String mobile, final ResultCallback callback) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					ApiResult result = new LocalAuthStore(mContext).sendVerifyCode(countryCode.equals("0086") ? mobile : countryCode + mobile);
					if (callback != null) {
						callback.onResult(result);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * Empty checks use trimmed text, but the untrimmed name and ID number are sent.
	 */
	public void verifyRealName(final String name, final String idCardNo, final ResultCallback callback) {
		if (TextUtils.isEmpty(name.trim())) {
			toastToMessage("\u8bf7\u8f93\u5165\u59d3\u540d");
			return;
		}
		if (TextUtils.isEmpty(idCardNo.trim())) {
			toastToMessage("\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7");
			return;
		}
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					ApiResult result = new AccountApi(mContext).verifyRealName(name, idCardNo);
					if (callback != null) {
						callback.onResult(result);
					}
				} catch (Throwable t) {
					Log.e(t);
				} finally {
					hideProgressDialogInUIThread();
				}
			}
		}.start();
	}

	/**
	 * Checks the old and new passwords are non-empty and the confirmation matches before sending.
	 */
	public void changePassword(final String oldPwd, final String newPwd, final String confirmPwd) {
		if (StringUtils.length(oldPwd) <= 0) {
			toastToMessage(mContext.getString(R.string.please_enter)
					+ mContext.getString(R.string.oldpwd));
			return;
		}
		if (StringUtils.length(newPwd) <= 0) {
			toastToMessage(mContext.getString(R.string.please_enter)
					+ mContext.getString(R.string.newpwd));
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			toastToMessage(R.string.newpwd_confirmpwd_noequal);
			return;
		}
		ProgressDialogTask.OnResultListener l = new ProgressDialogTask.OnResultListener() {
			@Override
			public void finish(ApiResult result) {
				// On success the stored password, the session password and the must-change flag
				// are updated before messageHandler finishes the screen.
				if (result.isSuccess()) {
					AccountStore dao = getAccountStore();
					dao.updatePassword(newPwd, UserSession.getInstance().getUsername(),
							StringUtils.nullToEmpty(
									UserSession.getInstance().getUsername()));
					UserSession.getInstance().setPassword(newPwd);
					MyApplication.getInstance().settings.setNeedChangePwd(false);
					Message msg = new Message();
					msg.what = MSG_UPDATE_PWD_OK;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_UPDATE_PWD_FAILED;
					msg.obj = result;
					messageHandler.sendMessage(msg);
				}
			}
		};
		RequestTask requestTask = new RequestTask(mContext, l);
		requestTask.changePassword(UserSession.getInstance().getUsername(), oldPwd, newPwd, UserSession.getInstance().getSessionToken());
	}

	/**
	 * Hands the register details straight to AccountStore.saveRegisterInfo.
	 */
	public void saveAccountInfo(final String mobile, final String pwd, final String grantcode, final String ticket, final String regStatus, final String from) {
		getAccountStore().saveRegisterInfo(mobile, pwd, grantcode, ticket, regStatus, from);
	}

	/**
	 * Sends the bitmap as Base64 PNG at quality 100, or empty content when null or recycled; the
	 * listener reads the headBitmap field at completion, not the bitmap passed in.
	 */
	public void uploadHeadPic(final String name, Bitmap bitmap) {
		this.headBitmap = bitmap;
		String content;
		if (bitmap != null && !bitmap.isRecycled()) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			content = Base64Utils.encode(stream.toByteArray());
		} else {
			content = "";
		}
		new RequestDialogHelper(mContext, new RequestDialogHelper.ResultListener() {
			@Override
			public void finish(ApiResult result) {
				if (result.isSuccess()) {
					try {
						// ".png" matches no type code, so this is the .png head file.
						File file = getHeadPicFile(name, ".png");
						if (headBitmap != null) {
							// The picture is saved to the head file and both HeadBitmapData paths,
							// the cached entry for the name is dropped, and PhotoManager's picked
							// bitmap is freed.
							ImageCache.getInstance().saveBitmap(file.getAbsolutePath(), headBitmap);
							if (!TextUtils.isEmpty(name)) {
								ImageCache.getInstance().saveBitmap(HeadBitmapData.getInstance().getBitmapLocalPath(name), headBitmap);
								ImageCache.getInstance().saveBitmap(HeadBitmapData.getInstance().getBigBitmapLocalPath(name), headBitmap);
								HeadGlideLoader.getInstance().invalidate(name);
							}
							if (PhotoManager.headBitmap != null && !PhotoManager.headBitmap.isRecycled()) {
								PhotoManager.headBitmap.recycle();
								PhotoManager.headBitmap = null;
							}
						}
						if (!TextUtils.isEmpty(name)) {
							HeadBitmapData.getInstance().loadHeadBitmap(name, true, null);
						}
					} catch (IOException e) {
						Log.e(e);
					}
					// Success is reported even if saving the picture threw IOException.
					Message msg = new Message();
					msg.what = MSG_BIND_HEAD_OK;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_BIND_HEAD_FAILED;
					msg.obj = name;
					messageHandler.sendMessage(msg);
				}
			}
		}).uploadHeadPhoto(name, "png", content);
	}

	/**
	 * Blocking version of uploadHeadPic, so call it off the main thread. Status "1" means no
	 * usable reply or a throw.
	 */
	public ApiResult uploadHeadPicSync(String name, Bitmap bitmap) {
		ApiResult apiResult = new ApiResult();
		try {
			String content = "";
			this.headBitmap = bitmap;
			if (bitmap != null && !bitmap.isRecycled()) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				content = Base64Utils.encode(stream.toByteArray());
			}
			JSONObject object = new ApiService(mContext).uploadHeadPhoto(name, "png", content);
			// No reply or a null status sets "1".
			if (object != null && !object.isNull("status")) {
				apiResult.setStatus(object.getString("status"));
				apiResult.setData(object);
			} else {
				apiResult.setStatus("1");
			}
			// On success the same saves as uploadHeadPic run here on the calling thread; a failure
			// toasts on the UI thread.
			if (apiResult.isSuccess()) {
				try {
					File file = getHeadPicFile(name, ".png");
					if (this.headBitmap != null) {
						ImageCache.getInstance().saveBitmap(file.getAbsolutePath(), this.headBitmap);
						if (!TextUtils.isEmpty(name)) {
							ImageCache.getInstance().saveBitmap(HeadBitmapData.getInstance().getBitmapLocalPath(name), this.headBitmap);
							ImageCache.getInstance().saveBitmap(HeadBitmapData.getInstance().getBigBitmapLocalPath(name), this.headBitmap);
							HeadGlideLoader.getInstance().invalidate(name);
						}
						if (PhotoManager.headBitmap != null && !PhotoManager.headBitmap.isRecycled()) {
							PhotoManager.headBitmap.recycle();
							PhotoManager.headBitmap = null;
						}
					}
					if (!StringUtils.isEmpty(name)) {
						HeadBitmapData.getInstance().loadHeadBitmap(name, true, null);
					}
				} catch (IOException e) {
					Log.e(e);
				}
			} else {
				toastToMessageInUIThread(mContext.getString(R.string.bindheadpic) + mContext.getString(R.string.fail));
			}
		} catch (Throwable t) {
			Log.e(t);
			apiResult.setStatus("1");
		}
		return apiResult;
	}

	public static void reportUserRegion(final String region) {
		// Reports at most once per calendar day: a report at 23:50 on the 5th allows another at
		// 00:10 on the 6th.
		if (reportRegionRunning.compareAndSet(false, true)) {
			try {
				final long lastTime = MyApplication.getInstance().settings.getReportLocTime();
				final long now = System.currentTimeMillis();
				boolean resportable = false;
				if (lastTime == 0) {
					Log.i("lastTime = 0");
					resportable = true;
				} else {
					Calendar lastDate = Calendar.getInstance();
					lastDate.setTimeInMillis(lastTime);
					Calendar currentDate = Calendar.getInstance();
					Log.i("last:" + lastDate.get(Calendar.YEAR) + "-" + lastDate.get(Calendar.MONTH) + "-" + lastDate.get(Calendar.DAY_OF_MONTH));
					// 每天只上报一次
					resportable = lastDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) || lastDate.get(Calendar.MONTH) != currentDate.get(Calendar.MONTH)
							|| lastDate.get(Calendar.DAY_OF_MONTH) != currentDate.get(Calendar.DAY_OF_MONTH);
				}
				if (resportable) {
					// Empty region requests one location fix if location permission is granted; a
					// usable fix is reported on a new thread, and the flag clears after that
					// thread or on a failed fix.
					if (TextUtils.isEmpty(region)) {
						Log.i("region is empty");
						boolean hasPer = DeviceUtils.hasPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
								|| DeviceUtils.hasPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION);
						if (hasPer) {
							Log.i("has loc per and start to loc");
							LocationHelper.getInstance().startLocationOnce(null, new MapLocationListener(){
								@Override
								public void locFinish(final LocationData locData) {
									if (locData != null && (LocationHelper.isLocationSuccess(locData)
											|| LocationHelper.isBaiduNetworkResult(locData))) {
										LocationHelper.getInstance().removeListener(this);
										new Thread(){
											@Override
											public void run() {
												try {
													UserInfoApi userModel = new UserInfoApi(MyApplication.getInstance());
													ApiResult apiResult = userModel.reportRegion(locData.region);
													if (apiResult.isSuccess()) {
														// The time saved is now from the start of the call,
														// not the end of the request.
														MyApplication.getInstance().settings.setReportLocTime(now);
													}
												} catch (Throwable e) {
													Log.e(e);
												} finally {
													reportRegionRunning.set(false);
												}
											}
										}.start();
									} else {
										Log.i(locData == null ? "location is null" : "locType:" + locData.getLocType());
										reportRegionRunning.set(false);
									}
								}
							});
						} else {
							Log.i("hasnt loc permission");
							reportRegionRunning.set(false);
						}
					} else {
						// A given region is reported on the calling thread.
						UserInfoApi userModel = new UserInfoApi(MyApplication.getInstance());
						ApiResult apiResult = userModel.reportRegion(region);
						if (apiResult.isSuccess()) {
							MyApplication.getInstance().settings.setReportLocTime(now);
						}
						reportRegionRunning.set(false);
					}
				} else {
					Log.i("neednt report");
					reportRegionRunning.set(false);
				}
			} catch (Throwable t) {
				Log.e(t);
				reportRegionRunning.set(false);
			}
		} else {
			Log.i("isReportUserRegion:" + reportRegionRunning.get());
		}
	}

	/**
	 * Sets the analytics user from account, user name and device id, then logs the login event.
	 */
	private void reportLogin(UserSession account) {
		if (account != null) {
			AnalyticsAgent.setUser(account.getAccount(), account.getUsername(), DeviceUtils.getDeviceId());
		}
		AnalyticsAgent.onEvent(mContext, AnalyticsEvents.LOGIN, "", null);
	}

	public void saveAccountLocal(UserSession account) {
		// A record matches when account equals its account or user name, ignoring case; a new
		// record is added without the password, an existing one is updated with it.
		boolean isFound = false;
		List<AccountInfo> list = getAccountStore().getLoginAccounts();
		if (list != null && list.size() > 0) {
			for (AccountInfo info : list) {
				if (account.getAccount().equalsIgnoreCase(info.getAccount())
						|| account.getAccount().equalsIgnoreCase(info.getUsername())) {
					isFound = true;
					break;
				}
			}
		}
		if (!isFound) {
			getAccountStore().addLoginAccount(account.getAccount(), account.getCountryCode(), account.getLastLoginTime(),
					account.getLoginType(), account.getAccountType(), account.getUsername());
		} else {
			getAccountStore().updateLoginAccount(account.getLastLoginTime(), account.getPassword(), account.getCountryCode(),
					account.getAccount(), account.getLoginType(), account.getAccountType(), account.getUsername());
		}
	}

	/**
	 * A friend is kept when its formatted mobile is in mobiles; removing the match lets each
	 * returned number match one friend.
	 */
	public void saveMatchedFriends(ArrayList<String> mobiles, ArrayList<FriendData> friends) {
		String filename = AppSettings.matchedFriendCacheName + "_" + UserSession.getInstance().getUsername();
		for (int i = 0; i < friends.size(); i++) {
			if (removeMobile(mobiles, StringUtils.formatMobile(friends.get(i).mobile))) {
				matchedFriends.add(friends.get(i));
			}
		}
		CacheWriter.save(matchedFriends, filename, MyApplication.getInstance());
		matchedFriends.clear();
	}

	public void register(final String username, final String password) {
		// User name of 6 to 20 characters starting with a lowercase letter, then lowercase
		// letters, digits or "_": "a1_bcd" passes, "1abcde" and "Abcdef" fail; password of 6 to 20
		// characters.
		if (StringUtils.length(username) < 6) {
			toastToMessage(mContext.getString(R.string.username_or_mobile)
					+ mContext.getString(R.string.str_length_not_less_than, "6"));
			return;
		}
		if (StringUtils.length(username) > 20) {
			toastToMessage(mContext.getString(R.string.username_or_mobile)
					+ mContext.getString(R.string.str_length_not_more_than, "20"));
			return;
		}
		if (!Pattern.compile("^[a-z]{1}[a-z0-9_]+$").matcher(username).matches()) {
			toastToMessage(mContext.getString(R.string.username_or_mobile)
					+ mContext.getString(R.string.str_format_error));
			return;
		}
		if (StringUtils.length(password) < 6) {
			toastToMessage(mContext.getString(R.string.password)
					+ mContext.getString(R.string.str_length_not_less_than, "6"));
			return;
		}
		if (StringUtils.length(password) > 20) {
			toastToMessage(mContext.getString(R.string.password)
					+ mContext.getString(R.string.str_length_not_more_than, "20"));
			return;
		}
		new RequestDialogHelper(mContext, new RequestDialogHelper.ResultListener() {
			@Override
			public void finish(ApiResult result) {
				if (result.isSuccess()) {
					Message msg = new Message();
					msg.what = MSG_REGISTER_SUCCESS;
					// Passed as "username,password" for the handler's split; the user name pattern
					// has no comma.
					msg.obj = username + "," + password;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_REGISTER_FAILED;
					messageHandler.sendMessage(msg);
				}
			}
		}).register(username, password);
	}

	/** Moves the account from mobile to newMobile with the code sent to newMobile; callback runs on the UI thread. */
	public void changeBindMobile(final String mobile, final String verifyCode, final String newMobile, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ApiResult result = new AccountApi(mContext).updateMobile(mobile, verifyCode, newMobile);
				// The callback is posted through messageHandler, so it runs on that handler's
				// thread.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Lazily creates one ReadProtocolPopup per controller under SYNC_LOCK.
	 */
	public ReadProtocolPopup getLoadingView() {
		if (contactDialogHolder == null) {
			synchronized (SYNC_LOCK) {
				if (contactDialogHolder == null) {
					contactDialogHolder = new ReadProtocolPopup(mContext);
				}
			}
		}
		return contactDialogHolder;
	}

	/*** 一天内未匹配过或换了用户时重新匹配好友 */
	public void checkFriendMatch() {
		// Match info is "time,user": matches again when missing, malformed or for another user;
		// for the same user only when over a day old (86400000 ms) and on Wi-Fi.
		if (!AppSettings.isFriendMatchEnabled()) {
			return;
		}
		NetworkUtil networkUtil = new NetworkUtil(mContext);
		String matchInfo = MyApplication.getInstance().settings.getFriendMatchInfo();
		if (!TextUtils.isEmpty(matchInfo)) {
			String[] values = matchInfo.split(",");
			if (2 == values.length) {
				if (UserSession.getInstance().getUsername().equals(values[1])) {
					if (System.currentTimeMillis() - Long.parseLong(values[0]) > 86400000L && networkUtil.isWifiConnected()) {
						new Thread(new RefreshFriendsTask()).start();
					}
				} else {
					new Thread(new RefreshFriendsTask()).start();
				}
			} else {
				new Thread(new RefreshFriendsTask()).start();
			}
		} else {
			new Thread(new RefreshFriendsTask()).start();
		}
	}

	/**
	 * The dialog is built once; message and positive button are set again each call, and
	 * confirming stores the "00" country code in the session before sending the code.
	 */
	public DeleteConfirmDialog getConfirmMobileDialog(final String countryCode, final String mobile, final ResultCallback callback) {
		if (confirmMobileDialog == null) {
			synchronized (SYNC_LOCK) {
				if (confirmMobileDialog == null) {
					confirmMobileDialog = new DeleteConfirmDialog(mContext);
					confirmMobileDialog.setTitle(R.string.confirm_mobile);
					// 8 is View.GONE, hiding the dialog icon.
					confirmMobileDialog.setIconVisibility(8);
					confirmMobileDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
		}
		confirmMobileDialog.setMessage(mContext.getString(R.string.we_will_send_verifycode_to, countryCode, mobile));
		confirmMobileDialog.setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String code = countryCode.replace("+", "00");
				UserSession.getInstance().setCountryCode(code);
				new RequestTask(mContext, new ProgressDialogTask.OnResultListener() {
					@Override
					public void finish(ApiResult result) {
						if (callback != null) {
							callback.onResult(result);
						}
					}
				}).sendVerifyCode(code.equals("0086") ? mobile : code + mobile);
			}
		});
		return confirmMobileDialog;
	}

	public LoginListener getLoginListener() {
		return loginListener;
	}

	/**
	 * Maps "0", "5" and "1" to stored third-party app ids; any other type gives null.
	 */
	public String getRegStatusType(String type) {
		if ("0".equals(type)) {
			return MyApplication.getInstance().settings.getWeiboSinaId();
		}
		if ("5".equals(type)) {
			return MyApplication.getInstance().settings.getWeiboTecentId();
		}
		if ("1".equals(type)) {
			return MyApplication.getInstance().settings.getQqId();
		}
		return null;
	}

	public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	/**
	 * Opens AccountIllegalActivity at step 1 when illegal account data exists and that screen is
	 * not already on top.
	 */
	public void checkAccountIllegal() {
		if (illegalChecking.compareAndSet(false, true)) {
			try {
				if (AppSettings.illegalAccountData != null
						&& !(MyApplication.getInstance().activityStack.getTopActivity() instanceof AccountIllegalActivity)) {
					Intent intent = new Intent(mContext, AccountIllegalActivity.class);
					intent.putExtra("step", 1);
					mContext.startActivity(intent);
				}
			} catch (Throwable t) {
				Log.e(t);
			} finally {
				illegalChecking.set(false);
			}
		}
	}

	@Override
	public void initDatabase() {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * The callback runs on this thread, so UI work in it must go through the InUIThread helpers.
	 */
	class QrcodeLoginThread extends Thread {
		Context context;
		QrCodeLoginData data;
		ResultCallback callback;

		public QrcodeLoginThread(Context context, QrCodeLoginData data, ResultCallback callback) {
			this.context = context;
			this.data = data;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				ApiResult result = new UserLoginApi(context).qrcodeLogin(data);
				if (callback != null) {
					callback.onResult(result);
				}
			} catch (Throwable t) {
				Log.e(t);
			}
		}

	}

	/**
	 * Rebuilds the friend and matched caches from device contacts; the match time is saved first,
	 * so a failed match still waits a day, and handler gets message 4 when done.
	 */
	public class RefreshFriendsTask implements Runnable {
		private ArrayList<FriendData> friends = new ArrayList<FriendData>();
		private Handler handler;

		public RefreshFriendsTask() {
		}

		public RefreshFriendsTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			if (!AppSettings.isFriendMatchEnabled()) {
				return;
			}
			// Without contacts permission nothing runs and the old caches stay.
			if (!DeviceUtils.hasPermission(mContext, Manifest.permission.READ_CONTACTS)) {
				return;
			}
			CacheWriter.delete(AppSettings.friendCacheName + "_" + UserSession.getInstance().getUsername(), MyApplication.getInstance());
			CacheWriter.delete(AppSettings.matchedFriendCacheName + "_" + UserSession.getInstance().getUsername(), MyApplication.getInstance());
			MyApplication.getInstance().settings.setFriendMatchInfo(System.currentTimeMillis() + "," + UserSession.getInstance().getUsername());
			ContactDao dao = ContactDao.getInstance(MyApplication.getInstance());
			friends.clear();
			friends.addAll(dao.getFriends(""));
			ArrayList<String> mobiles = new ArrayList<String>();
			mobiles.clear();
			for (FriendData f : friends) {
				mobiles.add(StringUtils.formatMobile(f.mobile));
			}
			matchFriendsFromServer(mobiles, friends);
			CacheWriter.save(friends, AppSettings.friendCacheName + "_" + UserSession.getInstance().getUsername(), MyApplication.getInstance());
			if (handler != null) {
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Runnable form of updateLoadingBackground for callers that need a task.
	 */
	class LoadingBgRunnable implements Runnable {
		@Override
		public void run() {
			updateLoadingBackground();
		}
	}

	/**
	 * Runnable form of uploadContactPhoto with the account and photo key fixed at creation.
	 */
	class ContactPhotoUploadTask implements Runnable {
		private UserSession account;
		private String photoKey;

		public ContactPhotoUploadTask(UserSession account, String photoKey) {
			this.account 	= account;
			this.photoKey 	= photoKey;
		}

		@Override
		public void run() {
			uploadContactPhoto(account, photoKey);
		}
	}
}
