/*
 * Lets web code pick or record a video through native screens and reports the chosen path back.
 * One shared instance, bound to its first context and listener until clear(), starts either
 * CameraIMActivity to record or AlbumAty to pick from storage. The recording paths first request
 * camera and microphone permission, while the album paths start at once. Results return either
 * through returnVideo, which wraps the path in a JSON status object, or through returnVideoLocal,
 * which passes the raw path without JSON.
 */
package com.ralreno.core.util.js;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.camera.AlbumAty;
import com.ralreno.camera.CameraIMActivity;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.LogConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionCallback;

public class GetVideo implements Serializable {

    private static GetVideo instance;
    private Context ctx;
    private GetVideoListener mGetVideoListener;
    private static int CHOISE_LOCAL_FILE = 1;
    /**
     * RECORD_ONLY is the only type value that getVideo(int) tests for; every other value opens the
     * album.
     */
    private static int RECORD_ONLY = 2;

    private GetVideo(Context context, GetVideoListener listener) {
        ctx = context;
        mGetVideoListener = listener;
    }

    public static void clear() {
        instance = null;
    }

    public static GetVideo getInstance(Context context, GetVideoListener listener) {
        if (instance == null) {
            instance = new GetVideo(context, listener);
        }
        return instance;
    }

    private static final long serialVersionUID = 1L;

    public interface GetVideoListener {
        public void getVideo(String resultStr);
    }

    /**
     * Source "2" records; any other value, including null, opens the album. Both screens get isJs
     * true and willUpload false.
     */
    public void getVideoLocal(String source) {
        if ("2".equals(source)) {
            DeviceUtils.requestPermissions(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] permission) {
                            Intent intent = new Intent(ctx, CameraIMActivity.class);
                            intent.putExtra("isJs", true);
                            intent.putExtra("willUpload", false);
                            ctx.startActivity(intent);
                        }

                        @Override
                        public void onDenied(String[] denied) {
                            returnVideo("");
                        }
                    },
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
        } else {
            Intent intent = new Intent(ctx, AlbumAty.class);
            intent.putExtra("isJs", true);
            intent.putExtra("willUpload", false);
            ctx.startActivity(intent);
        }
    }

    /**
     * Same as the one-argument form, except the recording screen also receives paramsfunc; the
     * album branch does not pass it on.
     */
    public void getVideoLocal(String source, String paramsfunc) {
        if ("2".equals(source)) {
            DeviceUtils.requestPermissions(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] permission) {
                            Intent intent = new Intent(ctx, CameraIMActivity.class);
                            intent.putExtra("isJs", true);
                            intent.putExtra("willUpload", false);
                            intent.putExtra("paramsfunc", paramsfunc);
                            ctx.startActivity(intent);
                        }

                        @Override
                        public void onDenied(String[] denied) {
                            returnVideo("");
                        }
                    },
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
        } else {
            Intent intent = new Intent(ctx, AlbumAty.class);
            intent.putExtra("isJs", true);
            intent.putExtra("willUpload", false);
            ctx.startActivity(intent);
        }
    }

    /**
     * Opens the album with type 258 and makes no permission request.
     */
    public void getVideo() {
        Intent intent = new Intent(ctx, AlbumAty.class);
        intent.putExtra("isJs", true);
        intent.putExtra("type", 258);
        ctx.startActivity(intent);
    }

    /**
     * For example, getVideo(2) records after the permission checks and getVideo(1) opens the
     * album; both pass the same type extra, 258.
     */
    public void getVideo(int type) {
        if (type == RECORD_ONLY) {
            DeviceUtils.requestPermissions(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] permission) {
                            Intent intent = new Intent(ctx, CameraIMActivity.class);
                            intent.putExtra("isJs", true);
                            intent.putExtra("type", 258);
                            ctx.startActivity(intent);
                        }

                        @Override
                        public void onDenied(String[] denied) {
                            returnVideo("");
                        }
                    },
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
        } else {
            Intent intent = new Intent(ctx, AlbumAty.class);
            intent.putExtra("isJs", true);
            intent.putExtra("type", 258);
            ctx.startActivity(intent);
        }
    }

    /**
     * Hands back the bare path rather than JSON; a null or empty path is passed through unchanged,
     * with no status.
     */
    public void returnVideoLocal(String videoPath) {
        Log.info(LogConfig.LOG_TAG, "videoPath --- " + videoPath + " , videoType --- MP4");
        if (mGetVideoListener != null) {
            mGetVideoListener.getVideo(videoPath);
        }
    }

    /**
     * An empty path, as sent on denial, gives {"status":"0"}. Otherwise videoType is always "mp4",
     * whatever the file actually is.
     */
    public void returnVideo(String videoPath) {
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(videoPath)) {
                json.put("status", "0");
            } else {
                json.put("status", "1");
                json.put("videoPath", videoPath);
                String videoType = "mp4";
                json.put("videoType", videoType);
                Log.info(LogConfig.LOG_TAG, "videoPath --- " + videoPath + " , videoType --- MP4");
            }
        } catch (Exception e) {
            try {
                json.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (Error e) {
            try {
                json.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            // The listener is always notified, whatever happened above
            if (mGetVideoListener != null) {
                mGetVideoListener.getVideo(json.toString());
            }
        }
    }
}
