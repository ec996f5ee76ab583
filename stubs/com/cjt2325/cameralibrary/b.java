// Stand-in for the CJT camera library's camera controller (CameraInterface), imported by the app as
// com.cjt2325.cameralibrary.b: one instance (q()) over android.hardware.Camera that opens, previews,
// focuses, zooms, switches between the back and front camera, sets the flash and records video with
// MediaRecorder. M() turns on face mode: the front camera is opened and the first face that the
// camera's face detection reports (or, where it has none, the start of the preview) is told to d_3.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.cjt2325.cameralibrary.listener.ErrorListener;
import unnamed.PreviewCallback;

/**
 * No call here takes a still picture, unlike the library's camera controller, which also captures
 * photos through the open camera.
 */
public class b {
    /** Told when the camera is open (b()) and when a switch is done (a(flash): 1 = no flash). */
    public interface e {
        void a(int flash);

        void b();
    }

    /** Told once when a face is first seen in face mode. */
    public interface f {
        void a();
    }

    /** Told when a focus request is done. */
    public interface h {
        void a();
    }

    /** Told the recorded file and its first frame when a recording stops. */
    public interface i {
        void a(String path, Bitmap firstFrame);
    }

    private static final int TYPE_RECORDER = 144;

    private static b instance;

    public static synchronized b q() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** Face-mode callback. */
    public f d_3;
    /** Long and short side of the screen. */
    public int e, f;
    /** Wanted preview width and height. */
    public int g = 640, h = 480;

    private Camera camera;
    private int cameraId = -1;
    private boolean faceMode;
    private boolean faceSeen;
    private boolean previewing;
    private SurfaceHolder holder;
    private float screenRatio;
    private PreviewCallback previewCallback;
    private int mediaQuality = 1600000;
    private String saveVideoPath = Environment.getExternalStorageDirectory().getPath() + "/JCamera";
    private MediaRecorder recorder;
    private String videoPath;
    private boolean recording;
    private ErrorListener errorListener;
    private View switchView;
    private int angle = 0;
    private int zoom = 0;
    private Context context;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            int newAngle;
            if (Math.abs(x) > Math.abs(y)) {
                newAngle = x > 4 ? 270 : x < -4 ? 90 : angle;
            } else {
                newAngle = y > 7 ? 0 : y < -7 ? 180 : angle;
            }
            if (newAngle != angle) {
                angle = newAngle;
                if (switchView != null) {
                    // The view is turned at once and alone; the library animates the turn of both
                    // its switch and flash buttons.
                    switchView.setRotation(angle == 0 ? 0 : 360 - angle);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private b() {
    }

    /** Video bit rate. */
    public void z(int quality) {
        mediaQuality = quality;
    }

    /** Folder the videos are written to. */
    public void A(String path) {
        saveVideoPath = path;
        new File(path).mkdirs();
    }

    public void y(ErrorListener listener) {
        errorListener = listener;
    }

    /** The view turned with the phone (the switch button). */
    public void B(View view) {
        switchView = view;
    }

    /** Turns on face mode. */
    public void M() {
        faceMode = true;
        faceSeen = false;
    }

    public void v(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void L(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            sm.unregisterListener(sensorListener);
        }
    }

    /** Keeps the context for the recording, and returns this. */
    public b x(Context context) {
        this.context = context;
        return this;
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    private synchronized boolean open(int id) {
        if (camera != null) {
            return true;
        }
        if (id < 0) {
            return false;
        }
        try {
            camera = Camera.open(id);
            cameraId = id;
            return true;
        } catch (RuntimeException e) {
            camera = null;
            return false;
        }
    }

    /** Opens the camera (the front one in face mode, else the back one) and tells callback.b(). */
    public void l(e callback) {
        if (cameraId < 0) {
            cameraId = findCamera(faceMode ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        if (open(cameraId) && callback != null) {
            callback.b();
        }
    }

    /** Turns to the other camera, starts its preview on the same surface and tells callback.a(). */
    public synchronized void I(e callback) {
        if (Camera.getNumberOfCameras() < 2) {
            if (callback != null) {
                callback.a(s() ? 0 : 1);
            }
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int next = findCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        release();
        if (open(next) && holder != null) {
            n(holder, screenRatio, previewCallback);
        }
        if (callback != null) {
            callback.a(s() ? 0 : 1);
        }
    }

    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // The screenRatio handed to n() plays no part in the choice, unlike the library, which
        // picks the preview size by the screen ratio. Here e/f is used, else g/h. For example,
        // with e=1920 and f=1080 the ratio is 1.78, so 1280x720 scores 0 + 2.0 = 2.0 against
        // 640x480's 4.44 + 0, and 1280x720 is chosen.
        float ratio = e > 0 && f > 0 ? e * 1f / f : g * 1f / h;
        Camera.Size best = null;
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float r = Math.max(size.width, size.height) * 1f / Math.min(size.width, size.height);
            float score = Math.abs(r - ratio) * 10 + Math.abs(size.width * size.height - g * h) / (float) (g * h);
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Portrait screen.
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation % 360) % 360 : info.orientation % 360;
    }

    /** Starts the preview on holder and tells callback. */
    public synchronized void n(SurfaceHolder holder, float screenRatio, PreviewCallback callback) {
        this.holder = holder;
        this.screenRatio = screenRatio;
        this.previewCallback = callback;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
            if (callback != null) {
                callback.onPreviewStarted();
            }
            if (faceMode) {
                startFaceDetection(params);
            }
        } catch (Exception ex) {
            previewing = false;
        }
    }

    private void startFaceDetection(Camera.Parameters params) {
        if (params.getMaxNumDetectedFaces() > 0) {
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera cam) {
                    if (faces != null && faces.length > 0) {
                        faceFound();
                    }
                }
            });
            camera.startFaceDetection();
        } else {
            faceFound();
        }
    }

    private void faceFound() {
        if (faceSeen || d_3 == null) {
            return;
        }
        faceSeen = true;
        final f callback = d_3;
        new Thread() {
            @Override
            public void run() {
                callback.a();
            }
        }.start();
    }

    /** Stops the preview and gives the camera back. */
    public void o() {
        release();
    }

    /** Same as o(), when the surface is gone. */
    public void k() {
        release();
    }

    private synchronized void release() {
        if (camera == null) {
            return;
        }
        try {
            if (faceMode) {
                camera.setFaceDetectionListener(null);
            }
            camera.stopPreview();
            camera.setPreviewDisplay(null);
        } catch (Exception ignored) {
            // released below anyway
        }
        previewing = false;
        camera.release();
        camera = null;
    }

    /** Whether the open camera has a flash. */
    public boolean s() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.size() > 1;
    }

    public synchronized void J(JCameraView.k mode, e callback) {
        if (camera == null) {
            return;
        }
        String value;
        switch (mode) {
            case ON:
                value = Camera.Parameters.FLASH_MODE_ON;
                break;
            case AUTO:
                value = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case TORCH:
                value = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                value = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(value)) {
            params.setFlashMode(value);
            camera.setParameters(params);
        }
    }

    /** Zooms by a finger distance: type 144 while recording (slide), 145 for a pinch. */
    public synchronized void C(float distance, int type) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        int step = (int) (distance / (type == TYPE_RECORDER ? 20 : 40));
        if (step == 0) {
            step = distance > 0 ? 1 : -1;
        }
        zoom = Math.max(0, Math.min(params.getMaxZoom(), zoom + step));
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    /** Focuses on the view point (x, y) and tells callback when done. */
    public synchronized void r(Context context, float x, float y, final h callback) {
        if (camera == null || !previewing) {
            if (callback != null) {
                callback.a();
            }
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // The camera's area runs from -1000 to 1000 on both axes.
            int cx = (int) (x / width * 2000 - 1000);
            int cy = (int) (y / height * 2000 - 1000);
            Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                    Math.min(1000, cx + 100), Math.min(1000, cy + 100));
            if (params.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> areas = new ArrayList<Camera.Area>();
                areas.add(new Camera.Area(area, 800));
                params.setFocusAreas(areas);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(params);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (callback != null) {
                        callback.a();
                    }
                }
            });
        } catch (Exception ex) {
            if (callback != null) {
                callback.a();
            }
        }
    }

    /** Starts recording what the camera sees; surface is the preview's. */
    public synchronized void F(Surface surface) {
        if (camera == null || recording) {
            return;
        }
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            Camera.Size size = camera.getParameters().getPreviewSize();
            recorder.setVideoSize(size.width, size.height);
            recorder.setVideoEncodingBitRate(mediaQuality);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int hint = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (info.orientation - angle + 360) % 360 : (info.orientation + angle) % 360;
            recorder.setOrientationHint(hint);
            recorder.setPreviewDisplay(surface);
            new File(saveVideoPath).mkdirs();
            videoPath = saveVideoPath + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
            recorder.setOutputFile(videoPath);
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (Exception ex) {
            releaseRecorder();
            if (errorListener != null) {
                errorListener.AudioPermissionError();
            }
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
                // camera already given back
            }
        }
        recording = false;
    }

    /**
     * Stops the recording and tells callback the file and its first frame. With isShort the file
     * is deleted and callback gets no path. The second flag is not used by this stand-in.
     */
    public synchronized void H(boolean isShort, boolean unused, i callback) {
        if (!recording) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ex) {
            // no data was recorded
            isShort = true;
        }
        releaseRecorder();
        String path = videoPath;
        if (isShort) {
            new File(path).delete();
            if (callback != null) {
                callback.a(null, null);
            }
            return;
        }
        // The first frame is read back from the saved file, while the library builds it from a
        // preview frame taken when recording starts.
        Bitmap firstFrame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            firstFrame = retriever.getFrameAtTime(0);
        } catch (Exception ignored) {
            // no frame
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
        if (callback != null) {
            callback.a(path, firstFrame);
        }
    }
}
