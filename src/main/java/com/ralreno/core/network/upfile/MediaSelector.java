/*
 * Bridges a page to native pickers. The open methods start WeexIFActivity with a method extra that
 * picks the album, camera, location or file screen. The return methods turn picked data into a
 * LocationResult with status "1" or "0" and hand it to the ResultCallback. A single static
 * instance holds the Context and callback, so create must run before getInstance, and clear drops
 * both. fetchToken syncs the company list on a background thread and returns an encrypted user
 * payload on the main thread.
 */
package com.ralreno.core.network.upfile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageItem;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.CompanyListSync;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

import unnamed.BitmapLoader;
import unnamed.JsonParseException;
import unnamed.LocationResult;
import unnamed.ResultArray;
import unnamed.ResultEncoder;
import unnamed.UserSession;
import unnamed.VideoFileHelper;

public class MediaSelector implements Serializable {
    /**
     * Each launcher stores one of the method constants under this extra, and the receiving screen
     * must match these exact strings, spelled as they stand.
     */
    public static final String METHOD_KEY = "method";
    public static final String ALBUM_VIEW_METHOD = "showAlbumView";
    public static final String CAMERA_VIEW_METHOD = "showCameraView";
    public static final String SELECT_POSITION_METHOD = "SelsctPosition";
    public static final String SELECT_FILE_VIEW_METHOD = "showSelectFileView";

    private Context context;
    private ResultCallback callback;
    /**
     * getInstance returns null before create runs and after clear.
     */
    private static MediaSelector instance;

    public static MediaSelector getInstance() {
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * When an instance already exists, its Context and callback are kept and both arguments are
     * ignored, so a new callback only takes effect after clear.
     */
    public static MediaSelector create(Context context, ResultCallback callback) {
        if (instance == null) {
            instance = new MediaSelector(context, callback);
        }
        return instance;
    }

    private MediaSelector(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns three strings: the Base64 JPEG at quality 100, the path saveBitmap wrote, and
     * "jpeg". Any failure is logged rather than thrown, and unfilled slots stay empty. For
     * example, if decoding throws, all three stay "", and if only saveBitmap throws, slot 0 holds
     * data while slots 1 and 2 stay "".
     */
    private String[] compressThumbnail(String thumbnailPath) {
        String[] ret = new String[]{"", "", ""};
        Bitmap bitmap = null;
        ByteArrayOutputStream bos = null;
        try {
            bitmap = BitmapLoader.decodeSampled(thumbnailPath, 720, false);
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            ret[0] = Base64Utils.encode(bos.toByteArray());
            ret[1] = VideoFileHelper.saveBitmap(bitmap);
            ret[2] = "jpeg";
        } catch (Throwable e) {
            Log.logException(e);
        } finally {
            // Recycling happens here, after both the encoder and saveBitmap have read the pixels,
            // and it also runs when either of them throws.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.logException(e);
                }
            }
        }
        return ret;
    }

    public void openLocationPicker(String latitude, String longitude, String locationStr) {
        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra(METHOD_KEY, SELECT_POSITION_METHOD);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("locationStr", locationStr);
        context.startActivity(intent);
    }

    /**
     * Returns at once, and the callback gets the payload later on the main thread, after the
     * company list sync finishes.
     */
    public void fetchToken(String callbackID) {
        new TokenRequestTask().execute(callbackID);
    }

    class TokenRequestTask extends AsyncTask<String, Integer, String> {
        String requestKey;

        @Override
        protected String doInBackground(String... params) {
            requestKey = params[0];
            // The sync runs off the main thread and finishes before the enter code is read, so
            // custId below reflects the synced settings.
            CompanyListSync.syncCompanyListNow(true);
            return MyApplication.getInstance().settings.getEnterCode();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. The callback ID is parsed into the payload and the mobile,
            // username and enter code are added. The payload's string form is then encrypted with
            // RES_STR_KEY to become resStr.
            LocationResult data = ResultEncoder.parse(requestKey);
            data.put("mobile", UserSession.getInstance().getMobile());
            data.put("userId", UserSession.getInstance().getUsername());
            data.put("custId", MyApplication.getInstance().settings.getEnterCode());
            LocationResult entry = new LocationResult();
            entry.put("resStr", CryptoUtil.encrypt(data.toString(), AppSettings.RES_STR_KEY));
            entry.put("token", "YOUR_TOKEN_HERE");
            if (callback != null) {
                try {
                    callback.deal(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Status is "1" only when all three strings are non-empty. For example, latitude "31.2",
     * longitude "121.5" and an empty locationStr give only status "0", with no location keys.
     */
    public void returnLocation(String latitude, String longitude, String locationStr) {
        LocationResult entry = new LocationResult();
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(locationStr)) {
            entry.put("selLongitude", longitude);
            entry.put("selLatitude", latitude);
            entry.put("selLocationStr", locationStr);
            entry.put("status", "1");
        } else {
            entry.put("status", "0");
        }
        if (callback != null) {
            try {
                callback.deal(entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one entry per item with path, saved thumbnail, Base64 thumbnail, type, name and size,
     * then sends status "1" with the list. A null or empty list sends "0" with no list. The
     * callback runs in finally, so it is called once whether the loop finishes or throws.
     */
    public void returnSelectedFiles(List<SelectImageItem> list) {
        LocationResult entry = new LocationResult();
        try {
            ResultArray files = new ResultArray();
            if (list != null && list.size() > 0) {
                for (SelectImageItem item : list) {
                    LocationResult eachEntry = new LocationResult();
                    File file;
                    // An item with an empty image path takes its thumbnail from
                    // createVideoThumbnail on videoPath.
                    if (TextUtils.isEmpty(item.imagePath)) {//视频
                        file = new File(item.videoPath);
                        eachEntry.put("filePath", item.videoPath);
                        Bitmap bitmap = BitmapLoader.createVideoThumbnail(item.videoPath, 3);
                        try {
                            eachEntry.put("thumbnailPath", VideoFileHelper.saveBitmap(bitmap));
                            eachEntry.put("thumbnail", BitmapUtils.bitmapToBase64Jpeg(bitmap));
                            eachEntry.put("fileType", "video");
                        } finally {
                            // Recycled in finally so the bitmap is released even when saving or
                            // encoding throws.
                            bitmap.recycle();
                        }
                    } else {
                        file = new File(item.imagePath);
                        eachEntry.put("filePath", item.imagePath);
                        Bitmap bitmap = BitmapLoader.decodeSampled(item.imagePath, 3, true);
                        try {
                            eachEntry.put("thumbnailPath", VideoFileHelper.saveBitmap(bitmap));
                            eachEntry.put("thumbnail", BitmapUtils.bitmapToBase64Jpeg(bitmap));
                            eachEntry.put("fileType", "image");
                        } finally {
                            bitmap.recycle();
                        }
                    }
                    eachEntry.put("fileName", file.getName());
                    // A path that does not exist still yields an entry, with size 0.
                    eachEntry.put("fileSize", file.exists() ? file.length() : 0);

                    files.add(eachEntry);
                }
                // The list is attached only after every item succeeded. A throw partway leaves no
                // list, and the catch sets status "0".
                entry.put("list", files);
                entry.put("status", "1");
            } else {
                entry.put("status", "0");
            }
        } catch (Throwable t) {
            Log.v("bbitmap", t.getLocalizedMessage());
            try {
                entry.put("status", "0");
            } catch (JsonParseException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (callback != null) {
                try {
                    callback.deal(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Empty path gives status "0", otherwise "1". Any Throwable switches it to "0", and the
     * callback runs in finally in every case.
     */
    public void returnImageInfo(String path, String needBase64Str) {
        LocationResult entry = new LocationResult();
        try {
            if (TextUtils.isEmpty(path)) {
                entry.put("status", "0");
            } else {
                File file = new File(path);
                if (file.getName().toLowerCase().startsWith("video")) {
                    String[] res = compressThumbnail(path);
                    entry.put("thumbnail", res[0]);
                    entry.put("thumbnailPath", res[1]);
                    // Replaces every "Thumbnail" with "Video" and every ".jpg" with ".mp4". For
                    // example, /data/Thumbnail/video_01.jpg becomes /data/Video/video_01.mp4, and
                    // that file's size is reported. A path without those parts stays unchanged.
                    path = path.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                    file = new File(path);
                    entry.put("fileSize", file.exists() ? file.length() : 0);
                    entry.put("filePath", path);
                    entry.put("fileName", file.getName());
                    entry.put("fileType", "video");
                } else {
                    String[] res = compressThumbnail(path);
                    // With USE_DATA_URI_THUMBNAIL set, the thumbnail becomes
                    // "data:image/jpeg;base64," followed by the data. The video branch never adds
                    // this prefix.
                    String prefix = AppSettings.USE_DATA_URI_THUMBNAIL ? "data:image/" + res[2] + ";base64," : "";
                    entry.put("thumbnail", prefix + res[0]);
                    entry.put("thumbnailPath", res[1]);
                    entry.put("fileSize", file.exists() ? file.length() : 0);
                    entry.put("filePath", path);
                    entry.put("fileName", file.getName());
                    entry.put("fileType", "image");
                }
                // Reached even when compressThumbnail failed, because it catches its own errors,
                // so status "1" can carry an empty thumbnail.
                entry.put("status", "1");
            }
        } catch (Throwable t) {
            try {
                entry.put("status", "0");
            } catch (JsonParseException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (callback != null) {
                try {
                    callback.deal(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads only name and size, not contents. A missing file still gives status "1" with size 0,
     * and only an empty path gives "0".
     */
    public void returnFileInfo(String path) {
        LocationResult entry = new LocationResult();
        try {
            if (TextUtils.isEmpty(path)) {
                entry.put("status", "0");
            } else {
                File file = new File(path);
                entry.put("fileName", file.getName());
                entry.put("fileSize", file.exists() ? file.length() : 0);
                entry.put("filePath", path);
                entry.put("status", "1");
            }
        } catch (Throwable t) {
            try {
                entry.put("status", "0");
            } catch (JsonParseException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (callback != null) {
                try {
                    callback.deal(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * maxNum is sent as an int: "3" becomes 3, while null or text such as "abc" makes parseInt
     * throw and falls back to 9.
     */
    public void openAlbum(String maxNum, String isSupportVideo) {
        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra(METHOD_KEY, ALBUM_VIEW_METHOD);
        try {
            intent.putExtra("maxNum", Integer.parseInt(maxNum));
        } catch (Throwable t) {
            intent.putExtra("maxNum", 9);
        }
        intent.putExtra("isSupportVideo", isSupportVideo);
        context.startActivity(intent);
    }

    /**
     * All values are forwarded as unchecked strings. The watermark flag uses the key "Watermark",
     * so the reader must match that capitalisation.
     */
    public void openCamera(String type, String videoMaxTime, String doodling, String ifWaterMark) {
        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra(METHOD_KEY, CAMERA_VIEW_METHOD);
        intent.putExtra("type", type);
        intent.putExtra("videoMaxTime", videoMaxTime);//视频最大录制时长
        intent.putExtra("doodling", doodling);//拍摄图片是否涂鸦
        intent.putExtra("Watermark", ifWaterMark);//是否需要水印
        context.startActivity(intent);
    }


    public void openFileSelector() {
        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra(METHOD_KEY, SELECT_FILE_VIEW_METHOD);
        context.startActivity(intent);
    }

    /**
     * Every caller catches a JSONException thrown here and only prints it. It runs on the thread
     * that called the return method, or on the main thread for fetchToken.
     */
    public interface ResultCallback {
        void deal(LocationResult result) throws JSONException;
    }
}
