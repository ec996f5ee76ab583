/*
 * Keeps the homepage tab's visibility flag and its URL in settings in step with the server, at
 * most once per calendar day unless forced. Listeners registered under
 * "LISTENER_QUERY_HOMEPAGE_SHOW" are notified when either value changes. startSync and
 * startSyncThread run checkAndSync on a single worker thread, and checkAndSync decides whether
 * fetchHomepageShow has to query.
 */
package com.ralreno.oncon.controller;

import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.HomepageShowListener;
import unnamed.LocalAuthStore;

/**
 * 首页显隐及配置地址同步
 */
public class HomepageShowSync {
    private static final Object syncLock = new Object();

    /**
     * 启动首页显隐及配置地址同步线程（非强制）
     */
    public static void startSync() {
        // Non-forced, so nothing is requested if today's date is already recorded.
        startSyncThread(false);
    }

    /**
	 * 是否进行信息提供控制
	 * 
	 */
	public static void startSyncThread(final boolean force) {
		// A call made while a worker is alive is dropped together with its force value.
		if (AppSettings.homepageShowEnabled) {
			try {
				if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
					synchronized (syncLock) {
						if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
							syncThread = new Thread() {
								public void run() {
									checkAndSync(force);
								};
							};
							syncThread.start();
						}
					}
				}
			} catch (Exception e) {
				Log.exception(e);
			}
		}
	}

	private static Thread syncThread = null;

	/**
	 * 检查提供信息控制状态，每天都需要请求来获取对应的配置地址
	 * 
	 */
	public static void checkAndSync(final boolean force) {
		if (AppSettings.homepageShowEnabled) {
			try {
				if (force) {
					fetchHomepageShow();
				} else {
					// 每天都发送一次，不区分该接口是否之前已经成功获取
					String update_time = MyApplication.getInstance().settings.getShowHomepageTabTime();
					if (TextUtils.isEmpty(update_time)) {
						fetchHomepageShow();
					} else if (!DateUtils.getCurrentDate("").equals(update_time)) {
						fetchHomepageShow();
					}
				}
			} catch (Exception e) {
				Log.exception(e);
			}
		}
	}

    /**
     * Synchronized, so a forced call and the worker cannot update the two settings at the same
     * time.
     */
    private static synchronized void fetchHomepageShow() {
        try {
            LocalAuthStore api = new LocalAuthStore(MyApplication.getInstance());
            ApiResult entity = api.queryHomepageShow();

            // Needs status "0" and non-null data; the data is then cast to JSONObject.
            if ("0".equals(entity.getStatus()) && entity.getData() != null) {
                JSONObject jObj = (JSONObject) entity.getData();
                // 只有获取成功，才进行更新和发送首页显隐listener
                if (jObj.has("isShow")) {
                    //更新获取本地配置信息的日期
                    MyApplication.getInstance().settings.setShowHomepageTabTime(DateUtils.getCurrentDate(""));

                    // The day is already recorded above, so an unchanged reply still stops further
                    // fetches today.
                    String curIsShow = MyApplication.getInstance().settings.getShowHomepageTab();
                    String newIsShow = jObj.getString("isShow");

                    String curUrl = MyApplication.getInstance().settings.getShowHomepageTabUrl();
                    String newUrl = "";
                    // A missing or JSON-null url becomes "", so dropping a previously stored url
                    // counts as a change.
                    if (jObj.has("url") && !jObj.isNull("url")) {
                        newUrl = jObj.getString("url");
                    }

                    if (!curIsShow.equals(newIsShow) || !TextUtils.equals(curUrl, newUrl)) {
                        //保存更新后的值
                        MyApplication.getInstance().settings.setShowHomepageTab(newIsShow);

                        MyApplication.getInstance().settings.setShowHomepageTabUrl(newUrl);
                        try {
                            // Iterates a copy of the registered listeners. An exception from one
                            // listener is logged and the rest still run.
                            List<HomepageShowListener> listeners = new ArrayList<>();
                            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_QUERY_HOMEPAGE_SHOW"));

                            for (HomepageShowListener listener : listeners) {
                                try {
                                    if (listener != null) {
                                        listener.finish();
                                    }
                                } catch (Exception e) {
                                    Log.exception(e);
                                }
                            }
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.exception(e);
        }
    }
}
