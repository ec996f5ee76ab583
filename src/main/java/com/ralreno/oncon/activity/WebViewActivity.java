/*
 * Hosts a MyWebView page under a title bar, configured from launch Intent extras. onCreate builds
 * the views, then setValues reads the extras, arranges the title bar, and resolves and loads the
 * URL. Later refresh, reload and cache-clear requests arrive through WebViewCallback and are
 * posted to ActivityHandler. Back presses and title-bar clicks go first to the web view, then to
 * its history, and only then close the activity, sometimes launching a follow-up screen. Picker
 * results are turned into JSON for static callbacks, and NFC dispatch and the accelerometer
 * listener are switched on in onResume and off in onPause.
 */
package com.ralreno.oncon.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.ralreno.core.util.ClipboardUtil;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.EventMsg;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageItem;
import com.ralreno.oncon.app.conf.ConfUtils;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.widget.ShareMenuDialog;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LiveRoomManager;
import unnamed.LocationCallback;
import unnamed.ModuleReloadListener;
import unnamed.QrCodeLoginData;
import unnamed.UserSession;
import unnamed.WebViewCallback;

/**
 * Implements WebViewCallback so the web layer can ask for refresh, reload and cache clearing;
 * those calls only post messages to handler, so the work runs later on the handler's looper rather
 * than inside the caller.
 */
public class WebViewActivity extends BaseActivity implements WebViewCallback {
	protected MyWebView webView;
	/**
	 * Message codes for ActivityHandler; each of the three WebViewCallback request methods posts
	 * one of them with no arguments.
	 */
	private static final int MSG_CLEAR_CACHE = 1001;
	private static final int MSG_REFRESH = 1002;
	private static final int MSG_RELOAD = 1003;
	/**
	 * Starts as the title extra; showShareMenu later replaces it with the title bar's current
	 * text, falling back to a default string.
	 */
	private String shareTitle = "";
	private String shareContent = "";
	private String shareIcon = "";
	/**
	 * Value of the manageentercode extra, passed with transactKey to WebUrlController.resolveUrl
	 * when the page URL is built.
	 */
	private String manageEnterCode = "";

	private String currentUrl = "";// 当前页面的地址，可能与传递进来的地址不一样
	private TitleView titleView;
	private String transactKey = "";

	/**
	 * hideTitle and keepStatusBar hold flag strings; setValues treats only "1" as on, and a
	 * missing extra takes its default from AppSettings.
	 */
	private String hideTitle = "";
	private String keepStatusBar = "";
	/**
	 * When false, pressing back at the history root, the left-2 button and the close mode of the
	 * right button all leave the activity open.
	 */
	private boolean canClose = true;
	public boolean priCoAudPop = false;

	/**
	 * Either a class name or the token main_activity, read when back is pressed with no web
	 * history left; empty means nothing is launched.
	 */
	private String nextActivity;

	/* 初始化隐藏状态栏 */
	public static final String KEEP_STATUS_BAR_KEY = "keepStatusBar";

	/* 标题布局根布局背景Id */
	public static final String TOP_LAYOUT_BG_RES_ID_KEY = "TopLayout_BackgroundResId";
	private LinearLayout topLayout;

	public static final String MARGIN_TOP_KEY = "MarginTop";
	public static final String MARGIN_RIGHT_KEY = "MarginRight";
	/**
	 * Pixel margins applied to topLayout's FrameLayout parameters in setValues; 0 when the extras
	 * are absent.
	 */
	private int marginTop = 0;
	private int marginRight = 0;

	public static final String ENTER_ANIM_RES_ID_KEY = "EnterAnimResId";
	public static final String EXIT_ANIM_RES_ID_KEY = "ExitAnimResId";
	/**
	 * -1 means no resource was supplied, so no transition or background is overridden.
	 */
	private int enterAnimResId = -1;
	private int exitAnimResId = -1;
	private int topLayoutBgResId = -1;

	/**
	 * Foreground-dispatch arguments built in initNfc; they stay null when NFC is off or the
	 * platform is older than KitKat, and onResume checks nfcAdapter before using them.
	 */
	private String nfcTechLists[][];
	private IntentFilter[] nfcIntentFilters;
	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;

	private ShareMenuDialog shareMenuDialog = null;// 分享时展现的提示框

	/**
	 * Module name passed to every reload-workbench listener in onDestroy; an empty value skips
	 * that notification.
	 */
	private String reloadModule = "";

	/**
	 * FLAG_ON_PRIVATE and FLAG_ON_DEFAULT share the value "1", so an on default chosen from
	 * AppSettings passes the checks in setValues.
	 */
	public static final String FLAG_OFF_DEFAULT = "0";
	private static final String FLAG_ON_PRIVATE = "1";
	private static final String FLAG_ON_DEFAULT = "1";
	public static final String FLAG_OFF_PUBLIC = "0";
	/**
	 * Deserialized from the qrCodeLoginData extra, or null when that extra is absent.
	 */
	public QrCodeLoginData qrCodeLoginData;
	/**
	 * Value of the from extra; finish uses it to decide whether to reopen the conference screen or
	 * notify the live room manager.
	 */
	private String fromSource = "";
	/**
	 * Created with the instance, so it is bound to the looper of the thread that constructs the
	 * activity.
	 */
	private ActivityHandler handler = new ActivityHandler(this);

	private void initView() {
		// Portrait is forced only when rotation is disallowed; otherwise orientation is left as it
		// is here.
		if (!AppSettings.allowRotation) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		webView = (MyWebView) findViewById(R.id.webview);
		titleView = (TitleView) findViewById(R.id.title);
		// Long titles scroll as a marquee within the maximum width set by updateTitleWidth.
		titleView.titleTextView.setEllipsize(TruncateAt.MARQUEE);
		titleView.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		updateTitleWidth();
		webView.setTitleV(titleView);

		// The refresh mode is a global setting, so every instance of this page uses the same
		// style.
		if (AppSettings.webRefreshMode == AppSettings.RefreshMode.ALL_PAGE_REFRESH) {
			webView.enableAllPageRefresh();
		} else {
			webView.enablePartialRefresh();
		}

		topLayout = (LinearLayout) findViewById(R.id.topLayout);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

	}

	/**
	 * Forwards menu_tag and encryptInfo only when they exist in this activity's launch Intent,
	 * plus whatever ConfUtils copies, so the next screen receives the same context.
	 */
	private void copyPassthroughExtras(Intent dst) {
		if (getIntent().hasExtra("menu_tag"))
			dst.putExtra("menu_tag",
					getIntent().getStringExtra("menu_tag"));
		if (getIntent().hasExtra("encryptInfo"))
			dst.putExtra("encryptInfo",
					getIntent().getStringExtra("encryptInfo"));
		ConfUtils.copyConfPassExtra(getIntent(), dst);
	}

	private void openMainActivity() {
		Intent intent = AppUtil.getMainIntent(this);
		copyPassthroughExtras(intent);
		startActivity(intent);
		// Any exception from finish is swallowed, so callers such as onBackPressed carry on after
		// the main screen has been started.
		try {
			finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the whole file as one Base64 line, or null for an empty name or any I/O failure;
	 * NO_WRAP keeps line breaks out of the JSON string the result is put into.
	 */
	private String readFileAsBase64(String fileName) {
		FileInputStream fin = null;
		try {
			if (TextUtils.isEmpty(fileName)) {
				return null;
			}
			fin = new FileInputStream(fileName);
			byte[] buffer = new byte[fin.available()];
			fin.read(buffer);
			return Base64.encodeToString(buffer, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// ------方向传感器
	private static long lastOrientationChangeTime = 0;
	/**
	 * sensorManager and accelerometer are set only by initSensors; while accelerometer is null,
	 * onPause and onResume skip the listener.
	 */
	SensorManager sensorManager;
	Sensor accelerometer;

	/**
	 * Starts in portrait and registers the accelerometer; later orientation changes come only from
	 * updateOrientation.
	 */
	private void initSensors() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// The latest reading is stored in fields so the delayed runnable uses the newest
				// values, not those of the event that scheduled it.
				accelX = event.values[0];
				accelY = event.values[1];
				accelZ = event.values[2];
				if (MyApplication.getInstance().settings.isRotateAble()) {
					// Each reading cancels the pending check and schedules it again 2000 ms out,
					// so the check runs only after 2000 ms pass with no new reading, and only
					// while the app settings allow rotation.
					uiHandler.removeCallbacks(orientationRunnable);
					uiHandler.postDelayed(orientationRunnable, 2000);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
	}

	float accelX;
	float accelY;
	float accelZ;
	SensorEventListener sensorListener;
	/**
	 * uiHandler is bound to the looper of the constructing thread, and orientationRunnable runs
	 * there.
	 */
	Handler uiHandler = new Handler();
	Runnable orientationRunnable = new Runnable() {

		@Override
		public void run() {
			// Second guard: no new orientation within 2000 ms of the last change.
			// lastOrientationChangeTime is static, so a change made by any instance of this
			// activity counts.
			if (System.currentTimeMillis() - lastOrientationChangeTime >= 2000) {
				updateOrientation(accelX, accelY, accelZ);
			}
		}
	};
	int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * Turns a gravity vector into a screen angle and requests the matching orientation only when
	 * it differs from the last one requested.
	 */
	public void updateOrientation(float x, float y, float z) {
		int orientation = -1;
		// Requires the horizontal component to be at least half the vertical one (4(x²+y²) ≥ z²);
		// a device lying flat, e.g. (0, 0, 9.8), leaves orientation at -1, which maps to portrait.
		if (4 * (x * x + y * y) >= z * z) {
			// 57.29578 converts radians to degrees. Example: x = 9.8, y = 0 gives atan2(0, 9.8) =
			// 0°, so orientation = 90, which falls in (45, 135) and selects landscape.
			float inclination = (float) Math.atan2(-y, x) * 57.29578f;
			orientation = 90 - Math.round(inclination);
			// Normalises the angle into 0..359; e.g. an inclination of -300 gives 390, which is
			// reduced to 30.
			while (orientation >= 360) {
				orientation -= 360;
			}
			while (orientation < 0) {
				orientation += 360;
			}
		}
		int requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Bounds are exclusive, so exactly 45, 135, 225 or 315 degrees, and -1, all fall through
		// to portrait.
		if (orientation > 45 && orientation < 135) {
			requestOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (orientation > 135 && orientation < 225) {
			requestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else if (orientation > 225 && orientation < 315) {
			requestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		// Only a real change touches the window and restarts the 2000 ms hold-off.
		if (requestOrientation != lastOrientation) {
			this.setRequestedOrientation(requestOrientation);
			lastOrientation = requestOrientation;
			lastOrientationChangeTime = System.currentTimeMillis();
		}
	}

	/**
	 * Static callbacks, shared by all instances; onActivityResult delivers to whichever was set
	 * last and skips delivery when it is null.
	 */
	private static ImagesCallback shareCallback;
	private static LocationCallback locationCallback;

	public static void setLocationCallback(LocationCallback c) {
		locationCallback = c;
	}

	public static void setShareCallback(ImagesCallback imagesCallback) {
		shareCallback = imagesCallback;
	}

	/**
	 * Receives the JSON built from the selected images: status "1" with an images array, or status
	 * "0" with an empty one.
	 */
	public interface ImagesCallback {
		void onImagesReady(JSONObject images);
	}

	/**
	 * Limits the title text to the screen width minus four left-icon widths; e.g. a 1080 px screen
	 * with 120 px icons leaves 600 px. It runs again on configuration changes because the width
	 * differs after rotation.
	 */
	private void updateTitleWidth() {

		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

		int titleLeftIconTotalWidth = getResources().getDimensionPixelSize(
				R.dimen.titleview_left_ic_w) * 4;

		titleView.titleTextView.setMaxWidth(screenWidth - titleLeftIconTotalWidth);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result with code 10003 carries a background bitmap path, which is shown in the
		// ShareMenu image menu.
		if (RESULT_OK == resultCode && 10003 == requestCode) {
			ShareMenu.getInstance(this).setIncludeLastItem(false);
			ShareMenu.getInstance(this).showImageMenu(findViewById(R.id.topLayout),
					data.getStringExtra("BackgroundBitmapPath"));
			ShareMenu.getInstance(this).showPopup();
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 10089) {

			// Code 10089: each selected image is read into Base64, and its type is taken from the
			// last three characters of its path, e.g. photo.png gives png.
			List<SelectImageItem> selImages = ImageSelectorManager.getSelectedImages();
			JSONObject obj = new JSONObject();
			JSONArray images = new JSONArray();
			try {
				// A null or empty selection still reports back, with status 0 and an empty images
				// array.
				if (selImages != null && selImages.size() > 0) {
					obj.put("status", "1");
					for (int i = 0; i < selImages.size(); i++) {
						String imgPath = selImages.get(i).path;
						JSONObject jObj = new JSONObject();
						jObj.put("image", readFileAsBase64(imgPath));
						jObj.put("imageType",
								imgPath.substring(imgPath.length() - 3, imgPath.length()));
						images.put(jObj);

					}
				} else {
					obj.put("status", "0");
				}
				obj.put("images", images);
			} catch (JSONException e) {
				// A JSON error is only logged; the callback still receives whatever fields were
				// put before it.
				Log.v("", e.toString());
			}

			if (shareCallback != null)
				shareCallback.onImagesReady(obj);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 10090) {

			// Code 10090: missing coordinates become empty strings so the callback always sees
			// both keys; a null locAddrStr leaves its key out, because org.json's put removes a
			// key for a null value.
			try {
				String longitude = data.getStringExtra("longitude");
				String latitude = data.getStringExtra("latitude");
				String locAddrStr = data.getStringExtra("locAddrStr");
				if (longitude == null)
					longitude = "";
				if (latitude == null)
					latitude = "";

				JSONObject obj = new JSONObject();
				obj.put("longitude", longitude);
				obj.put("latitude", latitude);
				obj.put("locAddrStr", locAddrStr);
				if (locationCallback != null)
					locationCallback.onLocationSelected(obj);

			} catch (JSONException e) {

				e.printStackTrace();
			}

		} else {
			// Every other result, including non-OK results for the three codes above, goes to the
			// web view.
			webView.handleActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onBackPressed() {
		// With this global setting on, the web view takes over back handling and this method
		// itself never calls finish.
		if (AppSettings.webViewHandlesBack) {
			webView.handleBackPressed();
		} else {
			// Order: the page-level back handler first, then web history, and only at the history
			// root the follow-up launch and close.
			if (webView.backHandler.onBackPressed()) {
				return;
			}

			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				if (!TextUtils.isEmpty(nextActivity)) {
					try {
						// main_activity opens the main screen through openMainActivity, which also
						// finishes this activity.
						if (nextActivity.equals("main_activity")) {
							openMainActivity();
						} else {
							// Any other value must be a loadable class name; otherwise
							// ClassNotFoundException is logged and nothing is launched.
							Intent intent = new Intent(this, Class.forName(nextActivity));
							// Only the gesture-lock class is started itself, with first set to
							// true; any other resolvable class leads to the login screen instead.
							if (nextActivity.equals("com.ralreno.oncon.activity.GestureLockSetActivity")) {
								intent.putExtra("first", true);
								copyPassthroughExtras(intent);
								startActivity(intent);
							} else {
								Intent intent1 = AppUtil.getLoginIntent(this);
								copyPassthroughExtras(intent1);
								startActivity(intent1);
							}
						}
					} catch (Exception e) {
						Log.logException(e);
					}
					
				}
				// Runs even after a follow-up screen was started, so with canClose false this page
				// stays beneath it.
				if (canClose){
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		// The left button acts like the system back key, while left-2 closes at once and skips web
		// history.
		if (id == R.id.common_title_TV_left) {
			onBackPressed();
		} else if (id == R.id.common_title_TV_left2) {
			if (canClose){
				finish();
			}
		} else if (id == R.id.common_title_TV_right) {
			// The web view's own menu or right action comes first; the global title mode applies
			// only when the page set neither.
			if (webView.isMenuMode()) {
				webView.onMenuRightClick(titleView);
			} else if (webView.hasRightAction()) {
				webView.onRightAction();
			} else {

				if (AppSettings.titleRightMode == AppSettings.ShareCloseMode.Share) {
					showShareMenu();
				} else if (AppSettings.titleRightMode == AppSettings.ShareCloseMode.Close) {
					if (canClose) {
						finish();
					}
				}
			}

		} else if (id == R.id.common_title_TV_right2) {
			if (webView.isMenuMode()) {
				webView.onMenuRight2Click();
			} else if (webView.hasRight2Action()) {
				webView.onRight2Action();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		updateTitleWidth();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);

		// A supplied enter animation replaces the default opening transition; exitAnimResId is
		// kept for finish.
		enterAnimResId = getIntent().getIntExtra(ENTER_ANIM_RES_ID_KEY, -1);
		exitAnimResId = getIntent().getIntExtra(EXIT_ANIM_RES_ID_KEY, -1);
		if (enterAnimResId != -1)
			overridePendingTransition(enterAnimResId, 0);

		MyApplication.getInstance().addListener("LISTENER_WEBVIEW", this);

		// initView must run before setValues, which uses webView, titleView and topLayout.
		initView();
		setValues();
		// NFC is set up only when it is enabled globally and the platform is KitKat or later;
		// onResume and onPause repeat the same check.
		if ((AppSettings.nfcEnabled) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)) {
			initNfc();
		}
		// onDestroy checks the same flag before unregistering from EventBus.
		if (AppSettings.screenshotControl) {
			EventBus.getDefault().register(this);
		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void initNfc() {
		// getDefaultAdapter returns null on devices without NFC, and onResume and onPause then
		// skip dispatch.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Tags are dispatched back to this activity class with SINGLE_TOP, so a running top
		// instance is reused; FLAG_MUTABLE lets the system add the tag extras to the Intent.
		nfcPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

		// Filters.
		IntentFilter iso = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			// Accepts NDEF messages of any MIME type, at the highest priority.
			iso.addDataType("*/*");
			iso.setPriority(Integer.MAX_VALUE);
		} catch (MalformedMimeTypeException e) {
			Log.w(AppSettings.logTag, "MalformedMimeTypeException", e);
		}
		nfcIntentFilters = new IntentFilter[] { iso };

		// Tech-list dispatch matches NfcA tags.
		nfcTechLists = new String[][] { new String[] { NfcA.class.getName() } };

	}

	/**
	 * Delivered on the main thread, where window flags have to be changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsgEvent(EventMsg<Boolean> msg) {
		if (AppSettings.screenshotControl) {
			if ("screenshot".equals(msg.key)) {
				try {
					// The assignment stores the new value in the global
					// AppSettings.screenshotAllowed and tests it in one step: true clears
					// FLAG_SECURE so screenshots work, false sets it. A null value throws while
					// unboxing, before the store, and is caught, which leaves both unchanged.
					if (AppSettings.screenshotAllowed = msg.value.booleanValue()) {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
					} else {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		// View teardown is guarded with Throwable, so the URL checks and reload notifications
		// below still run if it fails.
		try {
			super.onDestroy();
			ShareMenu.clearInstance();
			topLayout.removeAllViews();

			webView.release();
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		
		
		// These checks use currentUrl as resolved by setValues, not the raw extra.
		AccountController.checkAuthEnterUrl(currentUrl);
		AccountController.checkNoEnterUrl(currentUrl);
        AppController.handleSpecialApp(currentUrl);
		if (!TextUtils.isEmpty(reloadModule)) {
			try {
				// Listeners are copied first and each is called inside its own try, so one failing
				// listener does not stop the rest.
				List list = new ArrayList();
				list.addAll(MyApplication.getInstance().getListeners("LISTENER_ReloadWorkbenchModule"));
				for (int i = 0; i < list.size(); i++) {
					try {
						if (list.get(i) != null)
							((ModuleReloadListener) list.get(i)).onReloadModule(reloadModule);
					} catch (Exception e) {

					}
				}

			} catch (Exception e) {

			}

		}
		
		if (AppSettings.screenshotControl) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the web view first; only keys it does not consume reach the default handling.
		if (webView.onKeyDown(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Foreground dispatch is turned off before super.onPause, while the activity still counts
		// as resumed, which the NFC API requires.
		if ((AppSettings.nfcEnabled) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)) {
			if (nfcAdapter != null)
				nfcAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
		// The accelerometer is released whenever the activity leaves the foreground and is
		// registered again in onResume.
		if (accelerometer != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	@Override
	protected void onResume() {
		// Uses the intent, filters and tech lists from initNfc, so this activity receives matching
		// tags ahead of other apps while it is in the foreground.
		if ((AppSettings.nfcEnabled) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)) {
			if (nfcAdapter != null)
				nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters,
						nfcTechLists);
		}
		super.onResume();
		if (accelerometer != null) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Reads every launch extra, arranges the title bar and loads the page. It runs from onCreate
	 * and again for each refresh message, so it must tolerate repeated calls. Any exception is
	 * logged and skips the remaining steps, including loading the URL.
	 */
	private void setValues() {
		try {
			qrCodeLoginData = getIntent().hasExtra("qrCodeLoginData") ? (QrCodeLoginData) getIntent()
					.getSerializableExtra("qrCodeLoginData") : null;
			nextActivity = getIntent().hasExtra("nextActivity") ? getIntent()
					.getStringExtra("nextActivity") : "";

			shareTitle = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "";
			shareContent = getIntent().hasExtra("share_content") ? getIntent().getStringExtra(
					"share_content") : "";
			shareIcon = getIntent().hasExtra("share_icon") ? getIntent().getStringExtra(
					"share_icon") : "";
			manageEnterCode = getIntent().hasExtra("manageentercode") ? getIntent().getStringExtra(
					"manageentercode") : "";

			marginTop = getIntent().getIntExtra(MARGIN_TOP_KEY, 0);
			marginRight = getIntent().getIntExtra(MARGIN_RIGHT_KEY, 0);
			// The cast assumes topLayout sits in a FrameLayout; the margins are raw pixel values.
			FrameLayout.LayoutParams topLayoutLp = (FrameLayout.LayoutParams) topLayout
					.getLayoutParams();
			topLayoutLp.topMargin = marginTop;
			topLayoutLp.rightMargin = marginRight;

			topLayoutBgResId = getIntent().getIntExtra(TOP_LAYOUT_BG_RES_ID_KEY, -1);
			if (topLayoutBgResId != -1)
				topLayout.setBackgroundResource(topLayoutBgResId);

			titleView.setTitle(shareTitle);

			String appId = getIntent().hasExtra("app_id") ? getIntent().getStringExtra("app_id")
					: "";
			webView.setAppid(appId);

			// In Share mode the right icon is set but hidden, Close mode shows a close icon, and
			// any other mode hides it.
			if(AppSettings.titleRightMode == AppSettings.ShareCloseMode.Share){
				titleView.setRightImg(R.drawable.ic_scan);
				titleView.setRightImgVisible(false);
			}else if(AppSettings.titleRightMode == AppSettings.ShareCloseMode.Close){
				titleView.setRightImg(R.drawable.ic_close_1);
			}else{
				titleView.setRightImgVisible(false);
			}

			// currUrl takes precedence over url. Both are re-read from the Intent, so a refresh
			// starts from the launch value, not from the resolved URL stored below.
			if (getIntent().hasExtra("currUrl")) {
				currentUrl = getIntent().getStringExtra("currUrl");
			} else {
				currentUrl = getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : "";
			}

			reloadModule = getIntent().hasExtra("reloadModule") ? getIntent().getStringExtra(
					"reloadModule") : "";
			transactKey = getIntent().hasExtra("transact_key") ? getIntent().getStringExtra(
					"transact_key") : "";
			hideTitle = getIntent().hasExtra("hideTitle") ? getIntent().getStringExtra("hideTitle")
					: (AppSettings.hideTitleByDefault ? FLAG_ON_DEFAULT : FLAG_OFF_DEFAULT);
			keepStatusBar = getIntent().hasExtra(KEEP_STATUS_BAR_KEY) ? getIntent().getStringExtra(
					KEEP_STATUS_BAR_KEY) : (AppSettings.keepStatusBarByDefault ? FLAG_ON_DEFAULT : FLAG_OFF_DEFAULT);

			// Four cases: keep status bar and hide title gives hideTitleKeepStatusBar; keep only
			// gives showTitle(true); neither gives showTitle(false); hide title without keep makes
			// no call here.
			if (TextUtils.equals(FLAG_ON_PRIVATE, keepStatusBar)) {
				if (TextUtils.equals(FLAG_ON_PRIVATE, hideTitle)) {
					titleView.hideTitleKeepStatusBar();
				} else {
					titleView.showTitle(true);
				}
			} else {
				if (!TextUtils.equals(FLAG_ON_PRIVATE, hideTitle))
					titleView.showTitle(false);

			}

			fromSource = getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : "";
			// canClose defaults to true and priCoAudPop to false when their extras are absent.
			canClose = getIntent().getBooleanExtra("canClose", true);
			priCoAudPop = getIntent().getBooleanExtra("priCoAudPop", false);

			// The configured no-title URL hides the bar only when it is non-empty and equal to the
			// unresolved URL.
			if(TextUtils.equals(currentUrl, AppSettings.noTitleUrl) && !TextUtils.isEmpty(AppSettings.noTitleUrl)){
				titleView.setVisibility(View.GONE);
			}
			
			// The resolved URL replaces currentUrl, so reports and onDestroy see the address that
			// was loaded.
			String url = WebUrlController.resolveUrl(currentUrl, transactKey, manageEnterCode);
			currentUrl = url;

			WebUrlController.loadUrlInWebView(webView, url);

		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void reloadPage() {
		// Posting defers the reload to ActivityHandler on the activity's looper, whatever thread
		// calls this.
		handler.sendEmptyMessage(MSG_RELOAD);
	}

	@Override
	public void refreshPage() {
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	/* 显示分享图标页 */
	private void showShareMenu() {
		// Created once and reused; the item listener is replaced on every call so it sees the
		// current share fields.
		if (shareMenuDialog == null) {
			shareMenuDialog = new ShareMenuDialog(this);
		}
		// The share title follows the page title shown now, not the launch extra; an empty title
		// falls back to the default text, and so does empty content.
		shareTitle = titleView.getCenterValue();
		if (TextUtils.isEmpty(shareTitle)) {
			shareTitle = getString(R.string.extra_share_deafult_text);
		}
		if (TextUtils.isEmpty(shareContent)) {
			shareContent = getString(R.string.extra_share_deafult_text);
		}

		shareMenuDialog.setOnItemClickListener(new ShareMenuDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int viewID) {
				if (viewID == R.id.shareScreen_TV) {
					// 截图分享
					webView.shareScreenshot();
					shareMenuDialog.dismiss();
				} else if (viewID == R.id.share_TV) {// 链接分享
					// Link sharing needs a non-empty current URL; the image URL is passed empty.
					if (!TextUtils.isEmpty(webView.getCurrUrl())) {
						shareUrl(shareTitle, shareContent, "", webView.getCurrUrl(), shareIcon);
					} else {
						Toast.makeText(WebViewActivity.this, getString(R.string.url_null),
								Toast.LENGTH_SHORT).show();
					}
					shareMenuDialog.dismiss();

				} else if (viewID == R.id.copy_url_TV) {
					// Copy and open-in-browser both require the current URL to match
					// Patterns.WEB_URL; otherwise a url_null toast is shown.
					boolean isWebUrl = Patterns.WEB_URL.matcher(webView.getCurrUrl()).matches();
					if (TextUtils.isEmpty(webView.getCurrUrl()) || !(isWebUrl)) {
						Toast.makeText(WebViewActivity.this, getString(R.string.url_null),
								Toast.LENGTH_SHORT).show();
					} else {
						ClipboardUtil.copyText(WebViewActivity.this, webView.getCurrUrl());
						Toast.makeText(WebViewActivity.this,
								getString(R.string.copy_url_success),
								Toast.LENGTH_LONG).show();
					}
					shareMenuDialog.dismiss();
				} else if (viewID == R.id.open_in_browser_TV) {

					boolean isWebUrl = Patterns.WEB_URL.matcher(webView.getCurrUrl()).matches();
					if (TextUtils.isEmpty(webView.getCurrUrl()) || !(isWebUrl)) {
						Toast.makeText(WebViewActivity.this, getString(R.string.url_null),
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						// ACTION_VIEW lets the system choose an app for the URL.
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(webView.getCurrUrl());
						intent.setData(content_url);
						startActivity(intent);
					}
					shareMenuDialog.dismiss();
				} else if (viewID == R.id.Report_TV) {

					// Reporting opens another instance of this activity on a report page whose
					// query parameter is the Base64 of a JSON object holding type web, the current
					// URL, the package name and an account.
					Intent intentReport = new Intent();
					intentReport.setClass(WebViewActivity.this, WebViewActivity.class);
					JSONObject datajObj = new JSONObject();
					try {
						datajObj.put("type", "web");
						datajObj.put("value", currentUrl);
						datajObj.put("platform", getPackageName());

						// The account is the logged-in user name, or the device identifier when
						// there is none.
						if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
							datajObj.put("account", DeviceUtils.getDeviceIdentifier());
						} else {
							datajObj.put("account", UserSession.getInstance().getUsername());
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					intentReport.putExtra(
							"url",
							"http://report.example/nw/report?reportReq="
									+ com.ralreno.onloc.common.util.Base64.encodeBytes(datajObj.toString().getBytes()));
					startActivity(intentReport);
					// Every menu item dismisses the dialog after acting.
					shareMenuDialog.dismiss();
				}
			}
		});
		shareMenuDialog.showMenu(topLayout);
	}

	/** 分享链接 */
	public void shareUrl(String title, String content, String imageUrl, String linkUrl, String iconPath) {

		// Uses the ShareMenu instance that onDestroy clears; showWeb prepares the content and
		// showPopup displays it.
		ShareMenu.getInstance(this).setIncludeLastItem(false);
		ShareMenu.getInstance(this).showWeb(findViewById(R.id.topLayout), "", title, content,
				imageUrl, "", linkUrl, iconPath, false,
				18);
		ShareMenu.getInstance(this).showPopup();
	}

	@Override
	public void finish() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.finish();
		// After closing, a page opened from a conference reopens the conference screen, and one
		// opened from live creation notifies the live room manager.
		if ("from_conf".equals(fromSource)) {
			ConferenceManager.startConfActivity(getBaseContext());
		} else if ("from_live_create".equals(fromSource)) {
			LiveRoomManager.getInstance().onCreatePageFinished();
		}
		// The exit animation is applied right after super.finish, where overridePendingTransition
		// takes effect.
		if (exitAnimResId != -1) {
			overridePendingTransition(0, exitAnimResId);
		}

	}

	@Override
	public void clearWebCache() {
		handler.sendEmptyMessage(MSG_CLEAR_CACHE);
	}

	/**
	 * Runs the posted callback requests on its looper; it resolves the activity through a weak
	 * reference and drops a message once the activity is gone.
	 */
	private class ActivityHandler extends Handler {
		WeakReference<WebViewActivity> activityRef;

		ActivityHandler(WebViewActivity a) {
			activityRef = new WeakReference<WebViewActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			WebViewActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_REFRESH:
				// Refresh re-runs setValues, which resolves and loads the launch URL again, and
				// then asks the web view to refresh.
				activity.setValues();
				if (activity.webView != null){
					activity.webView.refresh();
				}
				break;

			case MSG_CLEAR_CACHE:
				try {
					// Deletes both WebView database files, then clears history and cache,
					// including disk files (clearCache(true)); failures are only printed.
					activity.deleteDatabase("webview.db");
					activity.deleteDatabase("webviewCache.db");
					activity.webView.innerWebView.clearHistory();
					activity.webView.innerWebView.clearCache(true);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case MSG_RELOAD:
				// Reload only repeats the current page and does not re-read the extras.
				if (activity.webView != null)
					activity.webView.innerWebView.reload();
				break;
			default:
				break;
			}
		}

	}

	/** 启动完成后按新的会话重新解析并加载页面；网页引擎重置前清缓存、重置后重新加载 */
	@Override
	public void onReady() {
		refreshPage();
	}

	@Override
	public void onStopLoop() {
		clearWebCache();
	}

	@Override
	public void onRestartLoop() {
		reloadPage();
	}
}
