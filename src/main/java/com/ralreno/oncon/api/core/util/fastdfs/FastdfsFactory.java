package com.ralreno.oncon.api.core.util.fastdfs;

import android.content.Context;

import com.ralreno.onloc.filehttp.Fastdfs;

import unnamed.NetworkClient;

/**
 * Makes the FastDFS file client for a transport. Over HTTP a download is given the file id, and the
 * file is fetched from the file server's download address for that id (NetworkClient.buildDownloadUrl).
 */
public class FastdfsFactory {

    public enum NetworkType {
        HTTP
    }

    public static Fastdfs create(Context context, NetworkType type) {
        return new Fastdfs() {
            @Override
            public void download(String fileId, String dstFilePath, OnDownloadFinishLisener l) {
                super.download(NetworkClient.buildDownloadUrl(fileId), dstFilePath, l);
            }
        };
    }
}
