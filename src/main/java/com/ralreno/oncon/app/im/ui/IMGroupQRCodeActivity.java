/*
 * Shows a group's QR code card and lets the user save it to the gallery or send it into a chat.
 * onCreate sets the layout, finds the views, fills both the on-screen card and the image card from
 * the cached group, and asks ChatOpener for the QR content. The callback encodes a 200 by 200 QR
 * bitmap into qrcodeBitmap and posts MSG_QRCODE_READY, and the handler sets it on both image views
 * and reveals the buttons. Save and send render the image card to a file through ChatOpener and
 * hand that file to the gallery or the chat share menu.
 */
package com.ralreno.oncon.app.im.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.barcode.core.BarcodeBitmapEncoder;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.ChatOpener;

public class IMGroupQRCodeActivity extends BaseActivity {

    private View qrcodeLayout;
    private View personInfoLayout;
    private ImageView qrcodeImg;
    private HeadImageView headImage;
    private TextView nameText;
    private TextView sendText;
    private TextView countText;
    private View buttonsView;

    private View imgLayout;
    private ImageView imgQrcodeImg;
    private TextView imgNameText;
    private TextView imgCountText;

    /**
     * Written by the QR callback, read by the handler and the click handlers, and recycled in
     * onDestroy.
     */
    private Bitmap qrcodeBitmap;

    String groupId;

    ExtendedGroupInfo groupInfo;
    ChatOpener groupHelper;

    private BarcodeBitmapEncoder qrEncoder;

    private static final int MSG_QRCODE_READY = 1001;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The bitmap is displayed only when it exists and has not been recycled, so a message
            // handled after onDestroy sets nothing.
            if (msg.what == MSG_QRCODE_READY) {
                try {
                    if (qrcodeBitmap != null) {
                        if (!qrcodeBitmap.isRecycled()) {
                            qrcodeImg.setImageBitmap(qrcodeBitmap);
                            imgQrcodeImg.setImageBitmap(qrcodeBitmap);
                            buttonsView.setVisibility(View.VISIBLE);
                            Log.logValue(imgLayout.getHeight());
                        }
                    }
                } catch (Throwable tr) {
                    Log.logThrowable(tr);
                }
            }
        }
    };

    private void initView() {
        qrcodeImg = findViewById(R.id.qrcode_img);
        headImage = findViewById(R.id.head);
        nameText = findViewById(R.id.name);
        sendText = findViewById(R.id.send);
        sendText.setText(getString(R.string.app_im_send_to) + getString(R.string.app_name));
        countText = findViewById(R.id.count);
        qrcodeLayout = findViewById(R.id.qrcode_layout);
        personInfoLayout = findViewById(R.id.qrcode_personInfo);
        buttonsView = findViewById(R.id.buttons);

        imgQrcodeImg = findViewById(R.id.img_qrcode_img);
        imgNameText = findViewById(R.id.img_name);
        imgCountText = findViewById(R.id.img_count);
        imgLayout = findViewById(R.id.img_layout);
    }

    /**
     * Expects the group to be cached for the id in the extras, since its result is used without a
     * null check.
     */
    private void setValue() {
        groupId = getIntent().getStringExtra("groupId");
        groupInfo = ImData.getInstance().getGroup(groupId);
        headImage.setGroup(groupId, groupInfo.getMembers4Head());
        nameText.setText(groupInfo.getDisplayName());
        imgNameText.setText(nameText.getText());
        try {
            // Grow the image layout when the group name wraps onto several lines
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.app_im_group_qrcode_memo_textsize_img));
            float with = paint.measureText(groupInfo.getDisplayName());
            // Space for the name is the image layout width minus twice the margin.
            float maxw = getResources().getDimensionPixelOffset(R.dimen.app_im_group_qrcode_layout_w_img) -
                    getResources().getDimensionPixelSize(R.dimen.app_im_group_qrcode_layout_m_h_img) * 2;
            // Line count is the ceiling of text width over available width: 500 px of text in 200
            // px gives 2.5, truncated to 2, then raised to 3.
            float rows = with / maxw;
            int il = Float.valueOf(rows).intValue();
            if(il < rows) {
                il++;
            }
            // Each line beyond the first adds 1.1 times the name text size: three lines at 20 px
            // add (int)(2 × 1.1 × 20) = 44 px.
            if(il>1) {
                imgLayout.getLayoutParams().height += (int) ((il-1) * 1.1 *
                    getResources().getDimensionPixelSize(R.dimen.app_im_group_qrcode_name_textsize_img));
            }
        } catch (Throwable tr) {
            Log.logThrowable(tr);
        }
        countText.setText(getString(R.string.mem_number, groupInfo.getCount() + ""));
        imgCountText.setText(countText.getText());

        // 获取二维码内容
        groupHelper = new ChatOpener(this);
        groupHelper.queryGroupQRCode(groupId, new ChatOpener.GroupQRListener() {
            @Override
            public void onQRCodeContent(String groupId, String content) {
                // Runs when ChatOpener delivers the content; the bitmap is handed to the main
                // thread through the handler rather than set on the views here.
                qrcodeBitmap = qrEncoder.encodeCustomBitmap(content, BarcodeFormat.QR_CODE, 200, 200);
                handler.sendEmptyMessage(MSG_QRCODE_READY);
            }
        });

        qrEncoder = new BarcodeBitmapEncoder();
    }

    public void initContentView() {
        setContentView(R.layout.app_im_group_qrcode);
    }

    private void setListener() {
    }

    /**
     * The base class sees the click before the title, save and send buttons are handled.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.save) {
            // Saving needs the generated bitmap; until it exists a save failure toast is shown
            // instead.
            if (qrcodeBitmap == null) {
                toastToMessage(getString(R.string.save_pic) + getString(R.string.failed));
                return;
            }
            // The file is rendered from imgLayout, the card with its own name, count and QR views,
            // not from the on-screen layout.
            groupHelper.saveViewAsImage(imgLayout, groupId, new ChatOpener.ShareListener() {
                     @Override
                     public void onImageSaved(String fileName) {
                         BitmapUtils.saveImageToGallery(IMGroupQRCodeActivity.this, fileName);
                     }
                 });
        } else if (id == R.id.send) {
            // Sending has the same precondition as saving and shows a send failure toast instead.
            if (qrcodeBitmap == null) {
                toastToMessage(getString(R.string.app_im_send_to) + getString(R.string.app_name) + getString(R.string.failed));
                return;
            }
            groupHelper.saveViewAsImage(imgLayout, groupId, new ChatOpener.ShareListener() {
                @Override
                public void onImageSaved(String fileName) {
                    ShareMenu.shareImageToChat(IMGroupQRCodeActivity.this, fileName);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        setValue();
        setListener();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The bitmap is freed after the base teardown, and the handler's isRecycled check keeps
        // later messages from using it.
        if (qrcodeBitmap != null) {
            if (!qrcodeBitmap.isRecycled()) {
                qrcodeBitmap.recycle();
            }
        }
    }
}
