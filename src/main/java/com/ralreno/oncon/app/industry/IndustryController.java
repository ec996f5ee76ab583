/*
 * Lets the user pick an industry from a popup list and saves the choice. queryIndustries fetches
 * the list on a background thread, then on the UI thread fills the popup's list and shows it;
 * tapping a row dismisses the popup and calls saveIndustry. saveIndustry sends the chosen code on
 * another thread and, on success, tells each TabReloadListener registered under
 * "Listener_Reload_Tab" to reload tab tabIndex. The popup, its list and its adapter are created
 * together by getPopupWindow, and only when the context is an Activity.
 */
package com.ralreno.oncon.app.industry;

import android.app.Activity;
import android.content.Context;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.BaseController;
import com.ralreno.oncon.widget.ListPopWindow;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.EnterpriseApi;
import unnamed.TabReloadListener;

public class IndustryController extends BaseController {

    private EnterpriseApi industryService;

    private List<Industry> industryList;

    private ChooseIndustryAdapter adapter;

    private ListPopWindow popupWindow;


    /**
     * Tab index passed to reload listeners; nothing here changes it from 0.
     */
    private int tabIndex = 0;


    public IndustryController(Context context) {
        super(context);
        industryService = new EnterpriseApi(context);
    }


    public void queryIndustries() {
        showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiResult apiResult = industryService.getIndustryList();
                    // Hidden before the result is handled; the catch hides it too, since an
                    // exception in the request skips this line.
                    hideProgressDialogInUIThread();
                    if (apiResult.isSuccess()) {
                        final List<Industry> industries = (List<Industry>) apiResult.getData();
                        if (industries.size() > 0) {
                            // With a non-Activity context the fetched list is not shown.
                            if (mContext instanceof Activity) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ListPopWindow popupWindow = getPopupWindow();
                                        // A list that is already showing is left alone and the new
                                        // result is dropped.
                                        if (!popupWindow.isShowing()) {
                                            // Refills the same list instance, because the adapter
                                            // holds a reference to it rather than a copy.
                                            industryList.clear();
                                            industryList.addAll(industries);
                                            adapter.notifyDataSetChanged();
                                            popupWindow.show();
                                        }
                                    }
                                });
                            }
                        } else {
                            toastToMessageInUIThread(R.string.app_industry_query_result_empty);
                        }
                    } else {
                        toastResultInUIThread(mContext.getString(R.string.app_industry_op_query), apiResult);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                    hideProgressDialogInUIThread();
                }
            }
        }.start();
    }

    public void saveIndustry(final Industry industry) {
        showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The toast reports both success and failure; listeners are notified only on
                    // success.
                    ApiResult apiResult = industryService.setIndustry(industry.industryCode);
                    hideProgressDialogInUIThread();
                    toastResultInUIThread(mContext.getString(R.string.app_industry_op_set), apiResult);

                    if (apiResult.isSuccess()) {
                        // tell the registered tab listeners to reload
                        try {
                            // Iterates over a copy, so listeners added or removed during onReload
                            // do not affect the loop.
                            List tempListeners = new ArrayList<>();
                            tempListeners.addAll(MyApplication.getInstance().getListeners("Listener_Reload_Tab"));
                            for (TabReloadListener l : (List<TabReloadListener>) tempListeners) {
                                // Each listener has its own try, so one failure does not stop the
                                // rest.
                                try {
                                    l.onReload(tabIndex);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Throwable e) {
                            Log.error(e);
                        }

                    }

                } catch (Throwable e) {
                    Log.error(e);
                    hideProgressDialogInUIThread();
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void initDatabase() {

    }

    /**
     * Creates the popup, list and adapter once, with a double check under AppSettings.LOCKER;
     * returns null if the context is not an Activity.
     */
    private ListPopWindow getPopupWindow() {
        if (popupWindow == null) {
            synchronized (AppSettings.LOCKER) {
                if (popupWindow == null && mContext instanceof Activity) {
                    popupWindow = new ListPopWindow((Activity) mContext);
                    popupWindow.setTitle(R.string.app_industry_choose_popwin_title);

                    industryList = new ArrayList<>();
                    adapter = new ChooseIndustryAdapter(mContext, industryList);
                    // Closes the popup before saving, so the choice is sent only once per tap.
                    adapter.listener = (Industry industry) -> {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        saveIndustry(industry);
                    };
                    popupWindow.setAdapter(adapter);
                }
            }
        }

        return popupWindow;
    }


}
