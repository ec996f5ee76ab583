package com.ralreno.oncon.api.core.util.fastdfs;

/**
 * 文件服务地址：upload takes the file name appended, download the file id (see NetworkClient).
 */
public class FastdfsHttp {
    public static String UPLOAD_URL = "";
    public static String DOWNLOAD_URL = "";
}
