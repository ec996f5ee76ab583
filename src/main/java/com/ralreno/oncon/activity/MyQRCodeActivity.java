/*
 * Shows the signed-in user's QR card: avatar, nickname, region, an optional caption and a QR
 * bitmap. The bitmap encodes a prefix followed by the encrypted text "username,nickname", and the
 * text is read back from nicknameView. For that reason showNickname runs before encoding, and
 * userInfoLoader is created before setValue. Region data is fetched on a background thread and
 * delivered through a static handler that holds the activity weakly. A long press decodes the
 * shown bitmap and opens a popup whose items are decode (only if decoding worked), save and open
 * the camera.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.ImageCache;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.barcode.core.BarcodeBitmapEncoder;
import com.ralreno.oncon.barcode.core.ZxingResultHandler;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.UserInfoData;
import com.ralreno.oncon.widget.ActionPopup;
import com.ralreno.oncon.widget.RoundAngleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import unnamed.UserInfoLoader;
import unnamed.UserSession;

/**
 * 用户二维码
 */
public class MyQRCodeActivity extends BaseActivity {

    /**
     * What codes for the background user-info query. Both carry the ApiResult in obj.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;
    private ImageView qrCodeImage;
    private RoundAngleImageView headPic;
    private TextView nicknameView;
    private TextView telView;
    private Bitmap qrBitmap;
    private Bitmap headBitmap;
    private UserInfoLoader userInfoLoader;
    /**
     * Holds the activity only through a WeakReference, so a pending message does not keep a
     * finished activity alive.
     */
    private QRMessageHandler uiHandler = new QRMessageHandler(this);
    private ActionPopup menuPopup;//长按二维码出现菜单
    private BarcodeBitmapEncoder qrEncoder;
    /**
     * Set on each long press. The title-bar menu reuses the last value, which is false until the
     * first long press.
     */
    private boolean decodable;//二维码是否可以解码
    private TextView memoView;
    /**
     * Result of the last long-press decode, passed on by the popup's decode item.
     */
    private Result decodeResult;

    private void initView() {
        qrCodeImage = findViewById(R.id.qrcode_img);
        headPic = findViewById(R.id.qrcode_headpic);
        nicknameView = findViewById(R.id.qrcode_nickname_v);
        telView = findViewById(R.id.qrcode_tel_v);
        memoView = findViewById(R.id.memo);
    }

    /**
     * The query runs on a new thread. A status of "0" counts as success, and any other status
     * counts as failure.
     */
    private void loadUserInfo() {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiConstants customerInterface = new ApiConstants(MyQRCodeActivity.this);
                ApiResult apiResult = customerInterface.queryUserInfo();
                if ("0".equals(apiResult.getStatus())) {
                    Message message = Message.obtain();
                    message.obj = apiResult;
                    message.what = MSG_SUCCESS;
                    uiHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.obj = apiResult;
                    message.what = MSG_FAILURE;
                    uiHandler.sendMessage(message);
                }

            }
        }).start();
    }

    static class QRMessageHandler extends Handler {

        WeakReference<MyQRCodeActivity> activityRef;

        QRMessageHandler(final MyQRCodeActivity activity) {
            super();
            this.activityRef = new WeakReference<MyQRCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped.
            MyQRCodeActivity act = activityRef.get();
            if (act == null) {
                return;
            }

            ApiResult result = (ApiResult) msg.obj;
            switch (msg.what) {
                case MSG_SUCCESS://获取用户信息成功
                    act.hideProgressDialog();
                    UserInfoData userInfoData = (UserInfoData) result.getData();
                    // The region shown is district_zh_cn, but it is set only when district is
                    // non-empty; otherwise the tel view keeps its layout text.
                    if (!TextUtils.isEmpty(userInfoData.district)) {
                        act.telView.setText(userInfoData.district_zh_cn);
                    }
                    break;
                case MSG_FAILURE:
                    act.hideProgressDialog();
                    // With an empty server message, a generic no-response string is shown instead.
                    if (TextUtils.isEmpty(result.getMessage())) {
                        act.toastToMessage(act.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        act.toastToMessage(result.getMessage());
                    }
                    break;
            }
        }
    }


    /**
     * A new popup is built on every call. Each item dismisses it and clears menuPopup, so callers
     * must show the popup right after this returns.
     */
    private void showMenu() {
        menuPopup = new ActionPopup(this);
        //解码
        if (decodable) {
            menuPopup.addItem(R.string.decode_pic_qrcode, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ZxingResultHandler(MyQRCodeActivity.this).handleScanResult(decodeResult);
                    menuPopup.dismiss();
                    menuPopup = null;
                }
            }, false);
        }
        menuPopup.addItem(R.string.save_qrcode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrEncoder.saveBitmap(qrBitmap, MyQRCodeActivity.this);
                menuPopup.dismiss();
                menuPopup = null;
            }
        }, false);
        menuPopup.addItem(R.string.open_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The dealCode extra asks the capture screen to handle the scanned code.
                intent.putExtra("dealCode", true);
                DeviceUtils.startCaptureAfterCameraPermission(MyQRCodeActivity.this, intent);
                menuPopup.dismiss();
                menuPopup = null;
            }
        }, false);
    }

    /**
     * 本地加载头像
     */
    private void loadHeadPic() {
        // A missing file or a null bitmap both fall back to the default icon. An IOException is
        // only logged and leaves the image view unchanged.
        File headPicFile = AccountController.getHeadPicFile(UserSession.getInstance().getUsername(), ".png");
        if (headPicFile.exists()) {
            try {
                headBitmap = ImageCache.getInstance().loadBitmap(headPicFile.getAbsolutePath());
                if (headBitmap == null) {
                    headPic.setImageResource(AppSettings.defaultIconRes);
                } else {
                    headPic.setImageBitmap(headBitmap);
                }
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
        } else {
            headPic.setImageResource(AppSettings.defaultIconRes);
        }
    }

    private void setListener() {
        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The bitmap is decoded on every long press, and the outcome decides whether
                // showMenu adds the decode item.
                decodeResult = CaptureActivity.decode(qrBitmap);
                if (decodeResult != null) {
                    decodable = true;
                    showMenu();
                } else {
                    decodable = false;
                    showMenu();
                }
                menuPopup.showAtLocation(MyQRCodeActivity.this.<View>findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return true;
            }
        });
    }

    /**
     * 设置数据
     */
    private void setValue() {
        // The optional "desc" extra replaces the memo text only when it is non-empty.
        if (getIntent() != null) {
            String desc = getIntent().getStringExtra("desc");
            if (!TextUtils.isEmpty(desc)) {
                memoView.setText(desc);
            }
        }
        loadHeadPic();
        loadUserInfo();
        // Must run before encoding, because the QR payload uses the nickname text set here.
        // loadUserInfo is asynchronous and does not affect the payload.
        showNickname();
        qrEncoder = new BarcodeBitmapEncoder();
        System.out.println("明文:::" + AppSettings.qrcodePrefix + UserSession.getInstance().getUsername() + "," + nicknameView.getText().toString());
        // Encodes a 200 x 200 QR code from the prefix plus the encrypted "username,nickname"
        // string.
        qrBitmap = qrEncoder.encodeBitmap(AppSettings.qrcodePrefix + CryptoUtil.encrypt(UserSession.getInstance().getUsername() + "," + nicknameView.getText().toString(), AppSettings.qrcodeKey), BarcodeFormat.QR_CODE, 200, 200);
        System.out.println("密文:::" + AppSettings.qrcodePrefix + CryptoUtil.encrypt(UserSession.getInstance().getUsername() + "," + nicknameView.getText().toString(), AppSettings.qrcodeKey));
        qrCodeImage.setImageBitmap(qrBitmap);
    }

    public void initContentView() {
        setContentView(R.layout.activity_my_qrcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        // Must exist before setValue, which calls showNickname.
        userInfoLoader = new UserInfoLoader(UserSession.getInstance().getUsername());
        initView();
        setValue();
        setListener();
    }

    @SuppressLint("SimpleDateFormat")
    public void showNickname() {
        String acc = StringUtils.formatAccount(UserSession.getInstance().getUsername());
        String[] nickA = userInfoLoader.getNicknameInfo(acc);
        try {
            // If the second entry is empty the nickname is blanked; otherwise the first entry is
            // shown. A null array or one with fewer than two entries throws, is logged, and leaves
            // the text unchanged.
            if (StringUtils.isEmpty(nickA[1])) {
                nicknameView.setText("");
            } else {
                nicknameView.setText(nickA[0]);
            }
        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            showMenu();
            menuPopup.showAtLocation(this.<View>findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

}
