/*
 * Keeps one lazily created instance that empties directories on disk.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 本地文件操作.
 */
public class FileManager {

    private static FileManager instance;

    private FileManager() {
    }

    public static synchronized FileManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /** 删除目录下的全部文件和子目录, 保留目录本身 */
    public void clearDirectory(File dir) {
        // listFiles gives null for a path that is not a directory or cannot be read, and the call
        // then returns quietly.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subdirectories are emptied first because delete fails on a non-empty directory;
                // failed deletes are ignored.
                clearDirectory(child);
            }
            child.delete();
        }
    }
}
