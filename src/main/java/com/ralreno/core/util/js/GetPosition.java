/*
 * Fetches one location fix for web code and reports it as a JSON string, with a 30-second timeout.
 * getCurrentPosition posts a message to UIHandler, which asks for fine-location permission and
 * then starts both the location request and the timer thread. Whichever reaches the handler first,
 * the location callback or the timer, sends the reply. The shared volatile flag quitOvertime is
 * set false on start and true once a reply goes out, so later arrivals drop out. A denial, a
 * timeout or a null fix each yield {"status":"0"}.
 */
package com.ralreno.core.util.js;

import android.Manifest;
import android.os.Handler;
import android.os.Message;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LocationAddress;
import unnamed.LocationData;
import unnamed.LocationHelper;
import unnamed.MapLocationListener;
import unnamed.PermissionCallback;

public class GetPosition {

    /**
     * Message codes used only inside UIHandler; their values only need to be distinct from one
     * another.
     */
    private static final int MESSAGE_LOCATION_OVERTIME = 4;
    private static final int MESSAGE_LOCED = 6;
    private static final int MESSAGE_CHECK_PERMISSION = 7;
    private static final int MESSAGE_PERMISSION_DENIED = 8;

    private UIHandler mUIHandler;
    PositionListener mPositionListener;

    /**
     * The last fix is shared between the location callback and the timer thread, hence volatile.
     */
    volatile LocationData mLocation;
    MapLocationListener locListener;
    Thread locationOvertimeThread;

    /**
     * True means no request is running or a reply has already gone out. It starts true, so stray
     * timer or location messages that arrive before a request are ignored.
     */
    volatile boolean quitOvertime = true;
    boolean reqLocAddr = false;
    boolean useLocCacheInfo = false;

    /**
     * Holds GetPosition through a WeakReference so queued messages don't keep it reachable. The
     * Handler is built without a Looper argument, so it binds to the looper of the thread that
     * constructs GetPosition.
     */
    private static class UIHandler extends Handler {

        WeakReference<GetPosition> mObj;

        UIHandler(GetPosition activity) {
            mObj = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GetPosition theObj = mObj.get();

            switch (msg.what) {
                case MESSAGE_CHECK_PERMISSION:
                    DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
                                @Override
                                public void onPermissionGranted(String[] permission) {
                                    try {
                                        // Cleared before the request starts, so a callback that
                                        // arrives immediately is not discarded as stale.
                                        theObj.quitOvertime = false;
                                        // Any exception thrown while starting the request or the
                                        // timer is caught and ignored; in that case this path
                                        // sends no reply to the caller.
                                        LocationHelper.getInstance().requestLocation(theObj.reqLocAddr, theObj.reqLocAddr, true, theObj.useLocCacheInfo, theObj.locListener);
                                        theObj.locationOvertimeThread.start();
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onDenied(String[] denied) {
                                    // Routed back through the handler instead of replying
                                    // directly, so a denial is handled on the handler's thread
                                    // like every other outcome.
                                    theObj.mUIHandler.sendEmptyMessage(MESSAGE_PERMISSION_DENIED);
                                }
                            },
                            Manifest.permission.ACCESS_FINE_LOCATION);

                    break;
                case MESSAGE_PERMISSION_DENIED:
                    Log.debug("MESSAGE_PERMISSION_DENIED");
                    // A denial replies first and then stops the timer, so the timer cannot send a
                    // second reply.
                    theObj.returnCurrentPosition("{\"status\":\"0\"}");
                    try {
                        theObj.quitOvertime = true;
                        theObj.locationOvertimeThread.interrupt();
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                    break;
                case MESSAGE_LOCATION_OVERTIME:
                    // Skipped when a fix has already produced the reply.
                    if (theObj.quitOvertime) {
                        break;
                    }
                    theObj.quitOvertime = true;
                    // Unregisters the listener so a late fix is not delivered after the timeout
                    // reply; even if one were, quitOvertime now discards it.
                    theObj.stopLoc();
                    Log.debug("MESSAGE_LOCATION_OVERTIME");
                    theObj.returnCurrentPosition("{\"status\":\"0\"}");
                    break;
                case MESSAGE_LOCED:
                    // Guards against a second fix, or the timer resending mLocation, after the
                    // first reply has gone out.
                    if (theObj.quitOvertime) {
                        break;
                    }
                    theObj.quitOvertime = true;
                    // Interrupting the sleeping timer ends its run without posting anything,
                    // because it catches InterruptedException and returns.
                    theObj.locationOvertimeThread.interrupt();
                    theObj.stopLoc();
                    try {
                        LocationData data = (LocationData) msg.obj;
                        if (data == null) {
                            Log.debug("location is null");
                            theObj.returnCurrentPosition("{\"status\":\"0\"}");
                        } else {
                            try {
                                // Each address is flattened to its string; a null address list
                                // gives an empty array.
                                List<LocationAddress> locAddr = data.getLocAddrList();
                                JSONArray addrList = new JSONArray();
                                if (locAddr != null) {
                                    for (LocationAddress loc : locAddr) {
                                        addrList.put(loc.getAddress());
                                    }
                                }
                                JSONObject json = new JSONObject();
                                json.put("status", "1");
                                json.put("latitude", data.latitude);
                                // The reply carries the key "lontitude" exactly as written;
                                // changing it changes the JSON that consumers receive.
                                json.put("lontitude", data.longitude);
                                json.put("locAddrStr", data.getLocAddrStr());
                                json.put("locAddrList", addrList);
                                json.put("locTime", data.getTime());

                                String result = json.toString();
                                Log.debug("receive getRadius():" + data.getRadius() + ", receive getTime():" + data.getTime() + "receive location:" + result);
                                theObj.returnCurrentPosition(result);
                            } catch (Exception e) {
                                Log.error(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }


    public interface PositionListener {
        public void getCurrentPosition(String resultStr);
    }

    /**
     * Builds the timer thread and the location listener up front, but nothing runs until
     * getCurrentPosition is called. Both flags are handed to LocationHelper once permission is
     * granted.
     */
    public GetPosition(boolean reqLocAddr, boolean useLocCacheInfo, final PositionListener pl) {
        this.reqLocAddr = reqLocAddr;
        this.useLocCacheInfo = useLocCacheInfo;
        // Waits 30 seconds, then reports the last known location or a timeout
        locationOvertimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 30);
                    // Both branches recheck quitOvertime, so if a reply has already been sent the
                    // timer exits without posting anything.
                    if (mLocation != null && !quitOvertime) {
                        mUIHandler.obtainMessage(MESSAGE_LOCED, mLocation).sendToTarget();
                    } else if (!quitOvertime) {
                        mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        locListener = new MapLocationListener() {
            @Override
            public void locFinish(LocationData data) {
                // Stored so the timer thread can post this fix if no reply has gone out when it
                // wakes.
                mLocation = data;
                mUIHandler.obtainMessage(MESSAGE_LOCED, data).sendToTarget();
            }
        };

        // Created after the listener and the timer, but before either can fire, since both only
        // start from the permission callback.
        mUIHandler = new UIHandler(this);

        mPositionListener = pl;
    }


    /**
     * With a null listener, results are dropped without notice.
     */
    private void returnCurrentPosition(String resultStr) {
        if (mPositionListener != null) {
            mPositionListener.getCurrentPosition(resultStr);
        }
    }

    private void stopLoc() {
        try {
            LocationHelper.getInstance().removeListener(locListener);
        } catch (Exception e2) {
        }
    }

    /**
     * Only posts a message and returns at once; all the work happens later on the handler's
     * thread. The timer Thread is created once in the constructor and a Thread can be started only
     * once, so one GetPosition instance serves one request.
     */
    public void getCurrentPosition() {
        mUIHandler.sendEmptyMessage(MESSAGE_CHECK_PERMISSION);
    }
}
