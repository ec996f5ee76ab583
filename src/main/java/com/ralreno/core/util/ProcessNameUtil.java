/*
 * Finds the name of the current process by trying four sources in turn, and caches the first
 * non-empty answer in a static field. getProcessName tries the API 28 Application call first, then
 * reflection on ActivityThread, then /proc/<pid>/cmdline, then the ActivityManager list of running
 * processes. Each helper signals failure by returning null or "" rather than throwing.
 */
package com.ralreno.core.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessNameUtil {

	/**
	 * Only a non-empty value short-circuits later calls; if every source fails, the next call runs
	 * the whole chain again.
	 */
	private static String processName;

	@Nullable
	public static String getProcessName(@NonNull Context context) {
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		processName = getProcessNameApi28();
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		processName = getProcessNameByReflection();
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		processName = getProcessNameFromProc();
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		processName = getProcessNameFromManager(context);
		return processName;
	}

	public static String getProcessNameFromManager(@NonNull Context context) {
		// Returns "" when the context is null, the service is missing or no running process
		// matches this pid.
		if (context == null)
			return "";

		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
			if (runningAppProcesses != null) {
				for (ActivityManager.RunningAppProcessInfo app : runningAppProcesses) {
					if (app.pid == pid) {
						return app.processName;
					}
				}
			}
		}
		return "";
	}

	public static String getProcessNameByReflection() {
		String processName = null;
		try {
			// Passing false loads the class without running its static initializers. Any failure,
			// including a missing method, is printed and yields null.
			final Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
			final Method method = activityThread.getDeclaredMethod("currentProcessName");
			method.setAccessible(true);
			final Object o = method.invoke(null);
			if (o instanceof String) {
				processName = (String) o;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return processName;
	}

	public static String getProcessNameApi28() {
		// Application.getProcessName exists only from API 28 (P); earlier versions get null and
		// move on to the next source.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return Application.getProcessName();
		}
		return null;
	}

	public static String getProcessNameFromProc() {
		BufferedReader reader = null;
		try {
			//read /proc/pid/cmdline
			int pid = Process.myPid();
			File cmdlineFile = new File("/proc/" + pid + "/cmdline");
			reader = new BufferedReader(new FileReader(cmdlineFile));
			// trim strips any trailing NUL padding, because it removes every char up to U+0020. An
			// empty file makes readLine return null, and the resulting exception leads to "".
			String name = reader.readLine().trim();
			reader.close();
			return name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
