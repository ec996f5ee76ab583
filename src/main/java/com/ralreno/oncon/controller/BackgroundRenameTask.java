/*
 * On the UI thread, once the download for the stored URL has reached its total size, hides the
 * progress dialog and renames the finished file into place.
 */
package com.ralreno.oncon.controller;

import java.io.File;

class BackgroundRenameTask implements Runnable {
    final BackgroundDownloadListener listener;

    BackgroundRenameTask(BackgroundDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.data.downloadedSize >= listener.data.maxSize) {
            listener.appController.hideProgressDialog();
            // the download was written to a "_temp" file; give it its final name
            File tempFile = new File(AppController.rootDir +
                    AppController.stripExtension(listener.appController.getFileName(listener.data.app_install_url)) + "_temp");
            File newFile = new File(AppController.rootDir +
                    listener.appController.getFileName(listener.data.app_install_url));
            tempFile.renameTo(newFile);
        }
    }
}
