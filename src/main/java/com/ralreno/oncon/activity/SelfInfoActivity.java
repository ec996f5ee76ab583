/*
 * Builds the profile screen in code: a head image and rows for the head photo, nickname, account,
 * QR code, tags and password, each handled in onClick by reference. onResume refreshes the head
 * image and texts, so changes made in pages opened from here show on return. The head photo flow
 * is static and takes the activity and file as arguments. In it, takeHeadPhoto has the camera
 * write into a file, and uploadHeadPhoto picks up that camera result. crop then writes the middle
 * square, scaled to HEAD_SIZE, as a PNG, and PhotoManager.handleResult receives it under its
 * cropped-picture request code.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.PhotoManager;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import unnamed.UserInfoLoader;
import unnamed.UserSession;

/**
 * 个人信息：头像（拍照，裁成正方形后上传）、昵称、账号、我的二维码、标签、修改密码；回到本页时刷新
 */
public class SelfInfoActivity extends BaseActivity {
	/**
	 * Request code checked by uploadHeadPhoto; any other code, or a result that is not RESULT_OK,
	 * is ignored there.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1001;
	/** PhotoManager's request code of a cropped picture (its output under "com.yalantis.ucrop.OutputUri"). */
	private static final int REQUEST_CROPPED = 20010;
	/**
	 * Side in pixels of the square head image that crop writes.
	 */
	private static final int HEAD_SIZE = 200;
	private HeadImageView headView;
	private TextView headRow;
	private TextView nicknameView;
	private TextView accountView;
	private TextView qrcodeView;
	private TextView tagView;
	private TextView pwdView;
	/**
	 * Camera output; the same path is used for each capture, so a new photo overwrites the last
	 * one.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		headView = new HeadImageView(this);
		headView.setOnClickListener(this);
		int size = getResources().getDimensionPixelSize(R.dimen.dp100);
		root.addView(headView, new LinearLayout.LayoutParams(size, size));
		headRow = addRow(root);
		headRow.setText(R.string.bindheadpic);
		nicknameView = addRow(root);
		nicknameView.setId(R.id.nickname_v);
		accountView = addRow(root);
		qrcodeView = addRow(root);
		qrcodeView.setText(R.string.my_qrcode);
		tagView = addRow(root);
		tagView.setText(R.string.tag);
		pwdView = addRow(root);
		pwdView.setText(R.string.updpwd);
		setContentView(root);
		photoFile = new File(PathUtils.getTempDir() + "head_photo.jpg");
	}

	/**
	 * Adds a padded, clickable row; onClick tells the rows apart by object reference, not by id.
	 */
	private TextView addRow(LinearLayout root) {
		TextView row = new TextView(this);
		int padding = getResources().getDimensionPixelSize(R.dimen.dp15);
		row.setPadding(padding, padding, padding, padding);
		row.setOnClickListener(this);
		root.addView(row);
		return row;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setValues();
	}

	public void setValues() {
		UserSession session = UserSession.getInstance();
		// A recycled bitmap cannot be drawn, so the view falls back to loading the head by
		// username.
		if (PhotoManager.headBitmap != null && !PhotoManager.headBitmap.isRecycled()) {
			headView.setImageBitmap(PhotoManager.headBitmap);
		} else {
			headView.setMobile(session.getUsername());
		}
		// ModifyNickActivity keeps the new nickname for the session's mobile
		String nickname = new UserInfoLoader(session.getUsername()).getNicknameInfo(StringUtils.nullToEmpty(session.getMobile()))[0];
		// Element 0 of the loaded info is used as the nickname; when it is empty, the session's
		// nickname is shown instead.
		nicknameView.setText(getString(R.string.my_nickname_row, TextUtils.isEmpty(nickname) ? session.getNickname() : nickname));
		accountView.setText(session.getUsername());
	}

	@Override
	public void onClick(View v) {
		// The head image and the head-photo row both start the same capture.
		if (v == headView || v == headRow) {
			takeHeadPhoto(this, photoFile);
		} else if (v == nicknameView) {
			startActivity(new Intent(this, ModifyNickActivity.class).putExtra("nickname", UserSession.getInstance().getNickname()));
		} else if (v == qrcodeView) {
			startActivity(new Intent(this, MyQRCodeActivity.class));
		} else if (v == tagView) {
			startActivity(new Intent(this, ShowTagActivity.class));
		} else if (v == pwdView) {
			startActivity(new Intent(this, UpdPasswordActivity.class));
		}
	}

	/** The camera takes the head photo into photoFile; uploadHeadPhoto handles the result. */
	static void takeHeadPhoto(Activity activity, File photoFile) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to this URI, and the result is later read from photoFile rather than
		// from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, DeviceUtils.getFileUri(activity, photoFile));
		// Lets the camera app write to the URI it is given.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes through uploadHeadPhoto, which itself filters for the camera request.
		uploadHeadPhoto(this, requestCode, resultCode, photoFile, headView);
	}

	/** A photo that takeHeadPhoto took, cropped, shown in headView and uploaded as the head photo. */
	static void uploadHeadPhoto(BaseActivity activity, int requestCode, int resultCode, File photoFile, HeadImageView headView) {
		if (requestCode != REQUEST_TAKE_PHOTO || resultCode != RESULT_OK) {
			return;
		}
		// Either a failed decode or a failed write comes back as null here and ends in the
		// read-failure toast.
		File cropped = crop(photoFile);
		if (cropped == null) {
			activity.toastToMessage(R.string.read_photo_fail);
			return;
		}
		// PhotoManager shows the cropped picture and uploads it as the head photo
		PhotoManager.getInstance(activity).handleResult(REQUEST_CROPPED, null,
				new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(cropped)), headView,
				UserSession.getInstance().getUsername(), true);
	}

	/** The middle square of the photo at the head photo's size, as a PNG file; null if it cannot be read. */
	private static File crop(File photo) {
		// A null bitmap means the photo could not be read.
		Bitmap bitmap = BitmapUtils.loadScaledBitmap(photo.getAbsolutePath(), true);
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 3000x4000 bitmap gives a side of 3000 and offsets 0 and 500, so rows 500 to
		// 3499 are kept at full width.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		// Scaled with filtering to HEAD_SIZE by HEAD_SIZE, 200 by 200 pixels.
		Bitmap head = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
		// A fixed name, so each crop overwrites the previous file.
		File out = new File(PathUtils.getTempDir() + "head_crop.png");
		try (OutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, and the quality value is ignored for this format.
			head.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (Exception e) {
			Log.error(e);
			return null;
		}
		return out;
	}
}
