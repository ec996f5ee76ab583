/*
 * Turns a decoded scan into an action on the host activity. The three shorter entry points fill in
 * defaults (returnToCaller false, empty inList, isSet false, ScanMode.Scan) and all end in
 * handleScanResultFull, so handleScanResult alone takes the OpenScan return path. With
 * returnToCaller, the text is routed by format and prefix in this order: one-dimensional codes,
 * contact cards, weex pages, QR login, web-scan texts, then capture-activity or chat handling.
 * Whether and when the activity finishes depends on the branch taken.
 */
package com.ralreno.oncon.barcode.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ClipboardUtil;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.js.OpenScan;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.weex.WeexSDK;

import org.json.JSONObject;

import unnamed.AesCipher;
import unnamed.ApiResult;
import unnamed.QrCodeLoginData;
import unnamed.ResultCallback;
import unnamed.WebScanHandler;

/**
 * Same dispatch as ZxingResultHandler for Result and BarcodeFormat. Without returnToCaller,
 * contact cards are also returned through OpenScan, and a chat failure shows read_2dbarcode_error.
 */
public class CustomResultHandler extends ResultHandler {

	public CustomResultHandler(Activity activity) {
		super(activity);
	}

	/**
	 * Decrypted text after qrcodePrefix must split into exactly mobile and name; otherwise
	 * nothing happens and the activity stays open.
	 */
	private void handleContactQrCode(Result rawResult) {
		// Strips the prefix and decrypts the rest with qrcodeKey before parsing.
		String s = rawResult.getText().substring(AppSettings.qrcodePrefix.length(), rawResult.getText().length());
		s = CryptoUtil.decrypt(s, AppSettings.qrcodeKey);
		if (s.contains(",")) {
			// split drops trailing empty parts, so "mobile," yields one element and "a,b,c" yields
			// three; both fail the length check.
			String[] info = s.split(",");
			if (2 == info.length) {
				String mobile = info[0];
				// A mobile that is already known is added directly by its normalized number;
				// otherwise AddFriendActivity gets the normalized mobile and the name as extras.
				// Both paths finish the scanner.
				if (ContactController.isKnownContactOrMember(mobile, false)) {
					PersonBaseInfoData member = new PersonInfoData();
					member.mobile = StringUtils.normalizeMobile(mobile);
					member.name = info[1];
					ContactHelper.addContactByMobile(activity, member.mobile);
					activity.finish();
				} else {
					Intent intent = new Intent(activity, AddFriendActivity.class);
					intent.putExtra("qrcode_mobile", StringUtils.normalizeMobile(mobile));
					intent.putExtra("qrcode_name", info[1]);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}
	}

	/**
	 * True only for the ten listed linear formats; any other format, and null, gives false.
	 * Callers report "2" for true and "1" otherwise.
	 */
	private boolean isOneDimensionalFormat(BarcodeFormat format) {
		return format != BarcodeFormat.AZTEC && format != BarcodeFormat.DATA_MATRIX && format != BarcodeFormat.MAXICODE
				&& format != BarcodeFormat.PDF_417 && format != BarcodeFormat.QR_CODE && format != BarcodeFormat.RSS_14
				&& format != BarcodeFormat.RSS_EXPANDED && (format == BarcodeFormat.CODABAR
				|| format == BarcodeFormat.CODE_128 || format == BarcodeFormat.CODE_39
				|| format == BarcodeFormat.CODE_93 || format == BarcodeFormat.EAN_13 || format == BarcodeFormat.EAN_8
				|| format == BarcodeFormat.ITF || format == BarcodeFormat.UPC_A || format == BarcodeFormat.UPC_E || format == BarcodeFormat.UPC_EAN_EXTENSION);
	}

	public void handleScanResult(Result rawResult) {
		handleScanResultWithOpen(rawResult, false, "");
	}

	public void handleScanResultWithOpen(Result rawResult, boolean returnToCaller, String inList) {
		handleScanResultWithSet(rawResult, returnToCaller, inList, false);
	}

	public void handleScanResultWithSet(Result rawResult, boolean returnToCaller, String inList, boolean isSet) {
		handleScanResultFull(rawResult, returnToCaller, inList, isSet, AppSettings.ScanMode.Scan);
	}

	public void handleScanResultFull(Result rawResult, boolean returnToCaller, String inList, boolean isSet, AppSettings.ScanMode scanMode) {
		if (returnToCaller) {
			// With isSet, the result is reported through OpenScan first, without a scan mode, and
			// is then still handled locally below.
			if (isSet) {
				OpenScan.getInstance(activity, null).returnOpenScan(
						isOneDimensionalFormat(rawResult.getBarcodeFormat()) ? "2" : "1", rawResult.getText());
			}
			// Linear codes only get a copy dialog: Copy puts the text on the clipboard and
			// finishes, while Cancel just dismisses and leaves the scanner open. A failure while
			// showing the dialog is ignored.
			if (isOneDimensionalFormat(rawResult.getBarcodeFormat())) { // 一维码
				try {
					new AlertDialog.Builder(activity).setMessage(rawResult.getText())
							.setPositiveButton(R.string.msg_long_menu_copy, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ClipboardUtil.copy(activity, rawResult.getText());
									activity.finish();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} catch (Exception e) {
				}
			} else if (rawResult.getText().startsWith(AppSettings.qrcodePrefix)) {
				// 处理扫描联系人二维码名片
				handleContactQrCode(rawResult);
			} else if (rawResult.getText().startsWith(AppSettings.weexPrefixA)
					|| rawResult.getText().startsWith(AppSettings.weexPrefixB)) {
				// Drops the first two characters of the text, whichever weex prefix matched; the
				// activity is not finished here.
				WeexSDK.getInstance().openWeexActivity(rawResult.getText().substring(2));
			} else if (rawResult.getText().startsWith(AppSettings.shareEncryptKey)) {
				try {
					// The first 16 characters are skipped, and the rest is Base64-decoded and
					// AES-decrypted with the qrcode_login_key string, then parsed as JSON.
					String param = new String(AesCipher.decrypt(Base64Utils.decode(rawResult.getText().substring(16)),
							activity.getString(R.string.qrcode_login_key)));
					Log.info("二维码登录");
					JSONObject json = new JSONObject(param);
					QrCodeLoginData data = new QrCodeLoginData();
					data.parse(json);
					// A valid payload hands off to LoginThread after prepareLogin, leaving the
					// activity open; an invalid payload, or any decode, decrypt or JSON error,
					// finishes it.
					if (data.isValid()) {
						// 过滤掉不能处理的命令
						prepareLogin();
						LoginThread loginT = new LoginThread();
						loginT.loginData = data;
						loginT.start();
					} else {
						activity.finish();
					}
				} catch (Exception e) {
					Log.error(e);
					activity.finish();
				}
			} else if (WebScanHandler.isSupported(rawResult.getText())) {
				new WebScanHandler(activity).handle(rawResult.getText(), new ResultCallback() {
					@Override
					public void onResult(ApiResult result) {
						// On failure, the callback sleeps 2000 ms on whatever thread delivers it
						// before finishing; on success it finishes at once.
						if (!result.isSuccess()) {
							try {
								Thread.sleep(2000);
							} catch (Throwable e) {
								Log.error(e);
							}
						}
						activity.finish();
					}
				});
			} else {
				boolean fromCaptureActivity = activity instanceof CaptureActivity;
				// Empty text shows a message and keeps the scanner open.
				if (TextUtils.isEmpty(rawResult.getText())) {
					showMessage("no scan content");
				} else if (fromCaptureActivity && ((CaptureActivity) activity).canHandleResult(rawResult.getText())) {
					if (!rawResult.getText().toLowerCase().startsWith("http://")
							&& !rawResult.getText().toLowerCase().startsWith("https://")) {
						showMessage(rawResult.getBarcodeFormat() + ":" + rawResult.getText());
					}
					((CaptureActivity) activity).handleResult(rawResult.getText());
				} else {
					if (!rawResult.getText().toLowerCase().startsWith("http://")
							&& !rawResult.getText().toLowerCase().startsWith("https://")) {
						showMessage(rawResult.getBarcodeFormat() + ":" + rawResult.getText());
					}
					// finish is reached only when openUrlSimple returns normally, so a failure
					// leaves the scanner open.
					try {
						chatController.openUrlSimple(rawResult.getText(), "", false);
						activity.finish();
					} catch (Throwable e) {
						Log.error(e);
						showErrorMessage(R.string.read_2dbarcode_error);
					}
				}
			}
		} else {
			// Reports "2" for linear codes and "1" otherwise, along with the text and scanMode,
			// then finishes.
			OpenScan.getInstance(activity, null).returnOpenScan(
					isOneDimensionalFormat(rawResult.getBarcodeFormat()) ? "2" : "1", rawResult.getText(), scanMode);
			// Only com.ralreno.zjsm resets the orientation to portrait before finishing.
			if (MyApplication.getInstance().getPackageName().equals("com.ralreno.zjsm")) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			activity.finish();
		}
	}

}
