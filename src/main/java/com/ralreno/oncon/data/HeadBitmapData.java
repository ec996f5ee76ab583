package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiService;
import unnamed.DownloadTask;
import unnamed.UserSession;

/**
 * The head photos of users, kept as files under the app's head folder: a small one and a big one
 * per user. A photo is fetched from the server's contact photo list (size type "1" small, "2"
 * big) and the caller is told when it is on disk.
 */
public class HeadBitmapData {

	/** When to ask the server again: always, when none is on disk, or once per interval. */
	public enum CHECK_timestamp {
		force, upd, interval
	}

	public interface LoadHeadBitmapCallback {
		void headBitmapLoaded(String userId, Bitmap bitmap);
	}

	private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
	private static HeadBitmapData instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final HashMap<String, Long> lastChecks = new HashMap<String, Long>();

	public static synchronized HeadBitmapData getInstance() {
		if (instance == null) {
			instance = new HeadBitmapData();
		}
		return instance;
	}

	private static String headDir() {
		File dir = new File(MyApplication.getInstance().getFilesDir(), "head");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getBitmapLocalPath(String userId) {
		return headDir() + userId + "_s.png";
	}

	/** The small photo's path; with big, the big one's. */
	public String getBitmapLocalPath(String userId, boolean big) {
		return big ? getBigBitmapLocalPath(userId) : getBitmapLocalPath(userId);
	}

	public static String getBigBitmapLocalPath(String userId) {
		return headDir() + userId + "_b.png";
	}

	/** The photo at path cut to a circle, or null when there is none. */
	public static Bitmap loadRoundBitmapFromFile(String path) {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			return null;
		}
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}

	/** The photo on disk, without asking the server. */
	public Bitmap loadHeadBitmapWithoutCheckUpdate(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		return BitmapFactory.decodeFile(getBitmapLocalPath(userId));
	}

	/**
	 * Returns the photo on disk at once; with update (or when there is none) fetches it from the
	 * server in the background and calls back with the new one.
	 */
	public Bitmap loadHeadBitmap(String userId, boolean update, LoadHeadBitmapCallback callback) {
		Bitmap bitmap = loadHeadBitmapWithoutCheckUpdate(userId);
		if (!TextUtils.isEmpty(userId) && (update || bitmap == null)) {
			fetch(userId, callback);
		}
		return bitmap;
	}

	public void loadAndCallbackWhenUpd(String userId, CHECK_timestamp check, LoadHeadBitmapCallback callback) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		boolean ask;
		synchronized (lastChecks) {
			Long last = lastChecks.get(userId);
			long now = System.currentTimeMillis();
			if (check == CHECK_timestamp.force) {
				ask = true;
			} else if (check == CHECK_timestamp.upd) {
				ask = last == null || !new File(getBitmapLocalPath(userId)).exists();
			} else {
				ask = last == null || now - last > CHECK_INTERVAL;
			}
		}
		if (ask) {
			fetch(userId, callback);
		} else if (callback != null) {
			callback.headBitmapLoaded(userId, loadHeadBitmapWithoutCheckUpdate(userId));
		}
	}

	private void fetch(final String userId, final LoadHeadBitmapCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lastChecks) {
					lastChecks.put(userId, System.currentTimeMillis());
				}
				try {
					JSONObject result = new ApiService(MyApplication.getInstance()).getContactPhoto(userId, "",
							UserSession.getInstance().getSessionToken());
					if (result == null || !"0".equals(result.optString("status"))) {
						return;
					}
					JSONArray list = result.optJSONArray("imglist");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject img = list.getJSONObject(i);
						DownloadTask task = new DownloadTask();
						task.url = img.optString("photo_content");
						task.filePath = "2".equals(img.optString("sizetype")) ? getBigBitmapLocalPath(userId)
								: getBitmapLocalPath(userId);
						task.download();
					}
					notifyLoaded(userId, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void notifyLoaded(String userId, LoadHeadBitmapCallback callback) {
		Bitmap bitmap = loadHeadBitmapWithoutCheckUpdate(userId);
		if (callback != null) {
			callback.headBitmapLoaded(userId, bitmap);
		}
	}
}
