/*
 * Shows the device's photos, and videos when the intent allows, in a four-column grid, and lets
 * the user tap them into or out of the shared ImageSelectorManager selection. onCreate reads the
 * limit, builds the views in code and fills items from the media store, then wires the adapter and
 * the click handler. toggle changes the shared list, redraws the grid and updates the count label.
 * The chosen items never travel in the result intent: callers read
 * ImageSelectorManager.selectedItems after RESULT_OK.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 从相册选择图片 (和视频). 选择结果放在 ImageSelectorManager.selectedItems, 完成时 RESULT_OK.
 * extras: need_select 最多张数, showVideo / canSelectImageAndVideo 是否列出视频, currentDir 为所在目录.
 */
public class FriendCicleSelectImageActivity extends BaseActivity {

	/**
	 * Every grid cell in display order: images first, newest modified first, then all videos after
	 * them, not interleaved.
	 */
	private final ArrayList<SelectImageItem> items = new ArrayList<SelectImageItem>();
	private int maxCount;
	private TextView doneView;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra("need_select", ImageSelectorManager.maxCount);
		// Videos appear only when canSelectImageAndVideo is true and showVideo is not false. The
		// compose screen passes showVideo false, so it never lists them.
		boolean showVideo = getIntent().getBooleanExtra("showVideo", true)
				&& getIntent().getBooleanExtra("canSelectImageAndVideo", false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		doneView = new TextView(this);
		doneView.setGravity(Gravity.END);
		doneView.setPadding(24, 24, 24, 24);
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirms with no data, because the selection already lives in the shared list.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		root.addView(doneView);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		loadImages();
		if (showVideo) {
			loadVideos();
		}
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = (ImageView) convertView;
				if (view == null) {
					view = new ImageView(parent.getContext());
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Cells are square and a quarter of the screen width, so a 1080 px screen
					// gives 270 px, matching the four columns.
					int size = getResources().getDisplayMetrics().widthPixels / 4;
					view.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
				SelectImageItem item = items.get(position);
				Glide.with(view).load(item.isVideo() ? item.videoPath : item.path).into(view);
				// Selected items are drawn at half opacity, matched by path.
				view.setAlpha(ImageSelectorManager.isSelected(item.path) ? 0.5f : 1f);
				view.setContentDescription(new File(item.path).getName());
				return view;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(items.get(position));
			}
		});
		refreshDone();
	}

	/**
	 * Matching is by path, so tapping a selected item removes it whatever order it was picked in.
	 * With a limit of 9 and 9 already chosen, tapping a new item only shows the limit toast.
	 */
	private void toggle(SelectImageItem item) {
		for (int i = 0; i < ImageSelectorManager.selectedItems.size(); i++) {
			if (item.path.equals(ImageSelectorManager.selectedItems.get(i).path)) {
				ImageSelectorManager.selectedItems.remove(i);
				adapter.notifyDataSetChanged();
				refreshDone();
				return;
			}
		}
		// A limit of one replaces any earlier pick, so the list never holds more than this item.
		if (maxCount == 1) {
			// 单选时直接返回
			ImageSelectorManager.selectedItems.clear();
			ImageSelectorManager.selectedItems.add(item);
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		if (ImageSelectorManager.selectedItems.size() >= maxCount) {
			toastToMessage(getString(R.string.fc_message_limit_num, maxCount));
			return;
		}
		ImageSelectorManager.selectedItems.add(item);
		adapter.notifyDataSetChanged();
		refreshDone();
	}

	private void refreshDone() {
		doneView.setText(getString(R.string.fc_confirm) + "(" + ImageSelectorManager.selectedItems.size() + "/" + maxCount + ")");
	}

	private boolean inCurrentDir(String path) {
		String dir = ImageSelectorManager.currentDir;
		// Keeps every path when no directory is set; otherwise it is a plain prefix test on the
		// path.
		return dir == null || dir.length() == 0 || path.startsWith(dir);
	}

	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows with a null path, or whose file is no longer on disk, are skipped.
				if (path != null && inCurrentDir(path) && new File(path).exists()) {
					items.add(SelectImageItem.image(path));
				}
			}
		} catch (Throwable e) {
			// A query or read failure is logged and the grid shows what was read so far; the
			// cursor is closed either way.
			Log.logThrowable(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void loadVideos() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && inCurrentDir(path) && new File(path).exists()) {
					// 缩略图在发送前由视频帧生成
					items.add(SelectImageItem.video(path, PathUtils.getImageDir() + new File(path).getName() + ".jpg"));
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
