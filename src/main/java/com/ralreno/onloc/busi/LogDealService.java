package com.ralreno.onloc.busi;

import android.content.Context;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.analytics.LogSource;
import com.ralreno.analytics.UploadCallback;
import com.ralreno.core.util.Log;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.util.List;

/**
 * 日志提取指令：向易位服务端确认提取记录，确认后上传易位日志
 */
public class LogDealService {

    private final Context context;

    public LogDealService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void getLogFetchRecord() {
        NetInterfaceStatusDataStruct result = new BusiDealService(context).request("getLogFetchRecord", null);
        if (!"1".equals(result.getStatus())) {
            return;
        }
        AnalyticsAgent.uploadLogs(context, LogSource.ONLOC, new UploadCallback() {
            @Override
            public void afterUpload(int status, List<String> files) {
                Log.info("onloc log upload: " + status + " " + files);
            }
        });
    }
}
