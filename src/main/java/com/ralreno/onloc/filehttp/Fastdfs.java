/*
 * Fetches a file from a URL into a local path on a background thread, and posts one local file as
 * a multipart form to the upload endpoint, handing back the stored path the server reports. On the
 * download side, download() starts a DownloadThread, which calls downloadFile() and turns its 0/-1
 * result into a boolean for the listener. On the upload side, upload() calls uploadFileTemp() on
 * the caller's own thread and reports a non-empty, non-"null" result as success. The class holds
 * no fields, so calls share no state and need no set-up order.
 */
package com.ralreno.onloc.filehttp;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.NetConnectMan;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class Fastdfs {

    /**
     * Returns true whenever a file existed at the path when checked, whatever delete() itself
     * reports; returns false for a null path or a missing file.
     */
    private static boolean deleteF(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                return true;
            }
        }
        return false;
    }
    /**
     * Wraps one download so the network and disk work runs off the calling thread; the listener is
     * called from this worker thread, not the caller's.
     */
    private class DownloadThread extends Thread {
        private String m_imgUrl;
        private String m_dstFilePath;
        private OnDownloadFinishLisener mLisener;

        public DownloadThread(String imgUrl, String dstFilePath, OnDownloadFinishLisener l) {
            this.m_imgUrl = imgUrl;
            this.m_dstFilePath = dstFilePath;
            this.mLisener = l;
        }

        @Override
        public void run() {
            try {
                int ret = downloadFile(m_imgUrl, m_dstFilePath);
                if (mLisener != null) {
                    if (ret == 0) {
                        mLisener.onDownloadFinish(true);
                    } else {
                        // A non-zero result removes the destination file so a partial download is
                        // not left behind, then reports failure.
                        deleteF(m_dstFilePath);
                        mLisener.onDownloadFinish(false);
                    }
                }
            } catch (Exception e) {
                Log.w(AppSettings.TAG, e.getMessage(), e);
                if (mLisener != null) {
                    mLisener.onDownloadFinish(false);
                }
            }
        }
    }

    /**
     * Returns at once, before the download finishes; the result arrives only through the listener.
     */
    public void download(String imgUrl, String dstFilePath,
            OnDownloadFinishLisener l) {
        DownloadThread thread = new DownloadThread(imgUrl, dstFilePath, l);
        thread.start();
    }

    // return value:0成功，-1发生错误
    public int downloadFile(String imgUrl, String dstFilePath) {
        // Stays 0 unless an exception is caught; any failure in connecting, reading or writing
        // sets it to -1.
        int ret = 0;
        if (imgUrl == null || dstFilePath == null) {
            return -1;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 3 × 60,000 ms gives both the connect and the read limit as 180,000 ms.
            conn.setConnectTimeout((int) (3 * DateUtils.MINUTE_IN_MILLIS));
            conn.setReadTimeout((int) (3 * DateUtils.MINUTE_IN_MILLIS));
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            is = conn.getInputStream();
            File f = new File(dstFilePath);
            // A bare file name with no directory part gives a null parent, so the exists() call
            // throws and the method returns -1.
            File parent = f.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(f);
            byte[] buf = new byte[1024];
            int len = -1;
            // Copies in 1 KB chunks until end of stream, flushing each chunk to disk.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                fos.flush();
            }
        } catch (Exception e) {
            Log.w(AppSettings.TAG, e.getMessage(), e);
            ret = -1;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                Log.w(AppSettings.TAG, e.getMessage(), e);
            }
        }
        return ret;
    }

    /**
     * Blocks the calling thread for the whole upload, so it should not run on the UI thread; a
     * null listener just discards the result.
     */
    public void upload(final String filePath, final String fileType, final Context context, final onUploadFinishLisener l) {
        String imgPath = uploadFileTemp(filePath, fileType,context);
        Log.d(AppSettings.TAG, "上传文件后返回的URL=" + imgPath);
        if (l != null) {
            // A blank result or the literal text "null" counts as failure, and the listener then
            // gets a null URL.
            if (!TextUtils.isEmpty(imgPath) && !"null".equalsIgnoreCase(imgPath)) {
                l.onUploadFinish(true, imgPath);
            } else {
                l.onUploadFinish(false, null);
            }
        }
    }

    //  上传文件
    private String uploadFileTemp(String filePath, String fileType, Context context) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        // The multipart code below works over a list, but only this one path is ever added.
        List<String> filePathList = new ArrayList<String>();
        filePathList.add(filePath);
        HttpURLConnection httpURLConnection = null;
        OutputStream out = null;
        DataOutputStream os = null;
        InputStream in = null;
        String urlxuqiu = null;
        try {
            // The random six-digit number is appended straight after the base URL, followed by the
            // device identifier and the caller's file type.
            String urlString = NetConnectMan.UPLOAD_URL + getRandomNumber() + "&imei=" + DeviceUtils.getDeviceIdentifier() +
                    "&fileType=" + fileType + "&uploadType=0";
            Log.d(AppSettings.TAG, "urlString===" + urlString);
            URL uri = new URL(urlString);
            httpURLConnection = (HttpURLConnection) uri.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            httpURLConnection.setRequestProperty("Charsert", "UTF-8");
            String boundary = "---------7d4a6d158c9"; // 定义数据分隔线
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // 发送报文
            out = httpURLConnection.getOutputStream();
            os = new DataOutputStream(out);
            int filetotal = filePathList.size();
            String endline = "--" + boundary + "--\r\n";
            byte[] endline_data = endline.getBytes();
            // Each file becomes one form part named "file" plus its index, with its header, raw
            // bytes and a trailing CRLF; the closing delimiter follows the last part.
            for (int i = 0; i < filetotal; i++) {
                String filename = filePathList.get(i);
                File uploadfile = new File(filename);
                String mstring_file_i = "Content-Disposition: form-data;name=\"" + "file" + i + "\";filename=\"" + uploadfile.getName() + "\"\r\n";
                String s_infofile = "-----------7d4a6d158c9\r\n" + mstring_file_i + "Content-Type:application/octet-stream\r\n\r\n";
                byte[] mbyte_infofile = s_infofile.getBytes();
                os.write(mbyte_infofile);
                in = new DataInputStream(new FileInputStream(uploadfile));
                // 从输入流寻读数据缓冲区
                byte[] bufferOut = new byte[1024];
                int bytes = 0;
                // 每次读1K数据，当bytes==-1表示读完所有要求读的数据
                while ((bytes = in.read(bufferOut)) != -1) {
                    os.write(bufferOut, 0, bytes);
                }
                os.write("\r\n".getBytes());
                in.close();
            }
            os.write(endline_data);
            os.flush();
            os.close();

            // Any status other than 200 skips the reply and falls through to return null.
            if (httpURLConnection.getResponseCode() == 200) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                in = httpURLConnection.getInputStream();
                byte[] buf = new byte[1024];
                int readlen = 0;
                while ((readlen = in.read(buf)) != -1) {
                    baos.write(buf, 0, readlen);
                }
                byte[] resutlbyte = baos.toByteArray();
                baos.close();
                // 结果：response.code 为 "1" 表示成功，fileInfo 中含 fileSystemPath、aliasFileName 等

                JSONObject response = JsonUtils.getJsonObject(JsonUtils.toJsonObject(new String(resutlbyte, "UTF-8").trim()), "response");
                // Only a "code" of "1" counts as success; any other code, or a missing one,
                // returns null.
                if (!response.isNull("code") && "1".equals(response.getString("code"))) {
                    JSONArray fileInfo_array = JsonUtils.getJsonArray(response, "fileInfo");
                    int length = fileInfo_array.length();
                    String fileSystemPath = "";
                    String fileName = "";
                    String aliasFileName = "";
                    String fileSize = "";
                    urlxuqiu = "";
                    // Each entry overwrites the result, so the path comes from the last fileInfo
                    // entry; an empty array leaves it as "", which upload() treats as failure.
                    for (int i = 0; i < length; i++) {
                        JSONObject fileIbfo_jsonObject = fileInfo_array.getJSONObject(i);
                        fileSystemPath = fileIbfo_jsonObject.getString("fileSystemPath");
                        fileName = fileIbfo_jsonObject.getString("fileName");
                        aliasFileName = fileIbfo_jsonObject.getString("aliasFileName");
                        fileSize = fileIbfo_jsonObject.getString("fileSize");
                        // Joins the server directory and alias name with a slash, for example
                        // "group1/M00" and "abc.jpg" give "group1/M00/abc.jpg".
                        urlxuqiu = StringUtil.repNull(fileSystemPath) + "/" + StringUtil.repNull(aliasFileName);
                    }
                    baos.close();
                    if (in != null) {
                        in.close();
                    }
                    return urlxuqiu;
                }
            }
        } catch (Exception e) {
            // Parsing and I/O errors are only logged; the method then returns null.
            Log.d(AppSettings.TAG, "上传文件失败" + e);
            e.printStackTrace();
        } finally {
            // Runs even after the early return on success, so the streams and connection are
            // released on every path.
            try {
                if (out != null) {
                    out.close();
                }
                if (os != null) {
                    os.close();
                }
                if (in != null) {
                    in.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e) {
                Log.w(AppSettings.TAG, e.getMessage(), e);
            }

        }
        return null;
    }

    public static interface onUploadFinishLisener {
        public void onUploadFinish(boolean isSucceed, String srcUrl);
    }

    public static interface OnDownloadFinishLisener {
        public void onDownloadFinish(boolean isSucceed);
    }

    /**
     * nextInt(899999) yields 0 to 899998, so the result always has six digits, from 100000 to
     * 999998.
     */
    public int getRandomNumber() {
        Random random = new Random();
        return random.nextInt(899999) + 100000;
    }

}
