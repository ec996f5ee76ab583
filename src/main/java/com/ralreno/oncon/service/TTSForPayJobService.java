/*
 * Job that restarts TTSForPayForegroundService when ServiceUtil reports it is not running, and
 * otherwise only logs. All work happens inside onStartJob, which returns false to tell the
 * scheduler the job is already finished.
 */
package com.ralreno.oncon.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.ralreno.core.util.Log;

import unnamed.ServiceUtil;

public class TTSForPayJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if(!ServiceUtil.isServiceRunning(this, TTSForPayForegroundService.class.getName())){
            Log.debug("lzb", "语音服务已被杀死，正在尝试重新启动该服务");
            Intent intent = new Intent(this, TTSForPayForegroundService.class);
            // 8.0 及以上需用 startForegroundService() 启动前台服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // If the system refuses a foreground start from the background, the
                    // IllegalStateException is swallowed and the service stays stopped until a
                    // later job run.
                    startForegroundService(intent);
                } catch (IllegalStateException e) {
                    // 后台启动时系统可能不允许启动前台服务
                }
            } else {
                startService(intent);
            }
        } else {
            Log.debug("lzb", "语音服务运行中，无需重启");
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
