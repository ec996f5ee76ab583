/*
 * Stores Serializable objects as private files named by their key in the app's files directory,
 * and reads them back. save writes a file, readObject reads it, and delete removes it; the other
 * read, write and remove methods are aliases of these. clearCache sweeps the files, cache and
 * external directories with the current time as cutoff, so nearly every file there is removed.
 * isCacheExpired applies a one-hour age limit to a single key's file and deletes the file once
 * that limit has passed.
 */
package com.ralreno.core.util;

import android.app.Application;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Android中对象缓存文件
 */
public class CacheWriter {
	// 缓存文件控制在一小时以内
	private static final int ONE_HOUR_MS = 60 * 60 * 1000;

	/**
	 * 清除 Apps 缓存目录中修改时间早于当前时间的文件
	 * 
	 * @param application
	 */
	public static void clearCache(Application application) {
		// 清除内部存储空间的数据 data/(package name)/files/
		deleteFilesOlderThan(application.getFilesDir(),
				System.currentTimeMillis());
		// 清除内部存储空间的缓存数据
		deleteFilesOlderThan(application.getCacheDir(),
				System.currentTimeMillis());
		// 清除外部存储空间的数据
		if (isSdkAtLeast(Build.VERSION_CODES.FROYO)) {
			// The external directory is swept only from API 8 on.
			deleteFilesOlderThan(
					ExternalStorageUtils.getExternalStorageDir(application),
					System.currentTimeMillis());
		}
	}

	// 递归删除目录中修改时间早于 timeStamp 的文件，返回删除的数量
	private static int deleteFilesOlderThan(File directory, final long timeStamp) {
		File[] files = null;
		int deleteCount = 0;
		try {
			if (directory != null && directory.isDirectory()) {
				files = directory.listFiles();
				// Subfolders are emptied first so the folder itself can then pass its own age
				// test; delete succeeds on a folder only once it is empty. Example: a folder
				// holding two old files counts 3.
				for (File file : files) {
					if (file.isDirectory()) {
						deleteCount += deleteFilesOlderThan(file, timeStamp);
					}
					if (file.lastModified() < timeStamp) {
						if (file.delete())
							deleteCount++;
					}
				}
			}
		} catch (Exception e) {
			// Any error stops the walk of this folder, and the count reached so far is still
			// returned.
			e.printStackTrace();
		}

		return deleteCount;
	}

	/**
	 * 查询一个缓存文件是否已有
	 * 
	 * @param cacheFileName
	 * @param application
	 * @return
	 */
	private static boolean cacheFileExists(String cacheFileName,
			Application application) {
		// The key is used directly as a file name in the private files directory.
		File file = application.getFileStreamPath(cacheFileName);
		return file.exists();
	}

	public static boolean isSdkAtLeast(int sdkVersionCode) {
		return Build.VERSION.SDK_INT >= sdkVersionCode;
	}

	/**
	 * 查询对象是否已经被缓存
	 * 
	 * @param key
	 * @param application
	 * @return
	 */
	public static boolean hasCachedObject(String key, Application application) {
		// Deserializes the whole object just to test for it, so an unreadable file counts as not
		// cached.
		return readObject(key, application) != null;
	}

	/**
	 * 从内部存储中加载指定key的对象数据
	 * 
	 * @param key
	 * @param application
	 * @return
	 */
	public static Serializable readCache(String key, Application application) { return readObject(key, application); }

	public static Serializable readObject(String key,
			Application application) {
		boolean exists = cacheFileExists(key, application);
		// A missing file returns null without opening any stream.
		if (!exists) {
			return null;
		}
		ObjectInputStream objInputStream = null;
		FileInputStream fis = null;
		try {
			fis = application.openFileInput(key);
			objInputStream = new ObjectInputStream(fis);
			return (Serializable) objInputStream.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			// 类版本不兼容时删除缓存文件
			if (e instanceof InvalidClassException) {
				// An InvalidClassException means the stored class no longer matches the current
				// one, so the file is dropped and the next read stops at the exists check.
				application.getFileStreamPath(key).delete();
			}
		} finally {
			try {
				if (objInputStream != null) {
					objInputStream.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		// Reached on any failure, so null covers both a missing entry and an unreadable one.
		return null;
	}

	/**
	 * 删除在内部存储中的对象文件
	 * 
	 * @param key
	 * @param application
	 * @return
	 */
	public static boolean removeCache(String key, Application application) { return delete(key, application); }

	public static boolean delete(String key, Application application) {
		if (cacheFileExists(key, application)) {
			return application.getFileStreamPath(key).delete();
		}
		return false;
	}

	/**
	 * 把对象数据以文件形式存到内核数据区
	 * 
	 * @param obj
	 * @param key
	 *            保存文件的名字
	 * @param application
	 * @return 是否保存成功
	 */
	public static boolean saveObject(Serializable obj, String key, Application application) { return save(obj, key, application); }
	/**
	 * Aliases of save with the same return value.
	 */
	public static boolean write(Serializable obj, String key, Application application) { return save(obj, key, application); }
	public static boolean writeCache(Serializable obj, String key, Application application) { return save(obj, key, application); }
	public static boolean writeObject(Serializable obj, String key, Application application) { return save(obj, key, application); }

	public static boolean save(Serializable obj, String key,
			Application application) {
		ObjectOutputStream objOutputStream = null;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces an existing file with the same key. openFileOutput rejects a
			// key containing a path separator, which lands in the catch and gives false.
			fos = application.openFileOutput(key, android.content.Context.MODE_PRIVATE);
			objOutputStream = new ObjectOutputStream(fos);
			objOutputStream.writeObject(obj);
			// Flushed before reporting success, so true means the bytes were handed to the file
			// stream.
			objOutputStream.flush();
			return true;
		} catch (Exception e) {
			Log.v(LogConfig.LOG_TAG, e.getMessage());
		} finally {
			try {
				if (objOutputStream != null)
					objOutputStream.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Missing or stale both give true, and a stale file is deleted. Example: a file modified 61
	 * minutes ago is 3,660,000 ms old, which is over 3,600,000, so it is deleted and true is
	 * returned; at 30 minutes, false.
	 */
	public boolean isCacheExpired(String key, Application application) {
		boolean isExpired = true;
		try {
			File cacheFile = application.getFileStreamPath(key);
			// 删除过期文件
			if (cacheFile.exists()
					&& System.currentTimeMillis() - cacheFile.lastModified() > ONE_HOUR_MS) {
				cacheFile.delete();
			} else if (cacheFile.exists()) {
				isExpired = false;
			}
		} catch (Exception e) {
		}
		return isExpired;
	}

}
