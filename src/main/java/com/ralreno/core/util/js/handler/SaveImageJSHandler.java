/*
 * Saves an image supplied by a web page into the save directory and the device media store. deal
 * first requests write-external-storage permission, and on a grant process validates params and
 * picks a background task by type: "1" for base64 data, "2" for a URL to download. Both tasks
 * extend SaveAsyncTask, which shows a progress dialog before the work, then hides it and sends the
 * JSON reply afterwards. Failures reply status "0" with an errorMsg, and success replies status
 * "1".
 */
package com.ralreno.core.util.js.handler;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionCallback;

public class SaveImageJSHandler extends BaseJSHandler {

    /**
     * Runs only from the permission-granted callback. Each validation failure replies directly and
     * returns without starting a task.
     */
    private void process() throws JSONException {
        //解析数据
        JSONObject params = req.optJSONObject("params");
        if(params == null){
            JSONObject err=new JSONObject();
            err.put("status", "0");
            err.put("errorMsg", "req params not exists");
            returnRes(err);
            return;
        }

        //解析type
        String type = params.has("type") ? params.getString("type") : "";
        if (TextUtils.isEmpty(type)) {
            JSONObject err=new JSONObject();
            err.put("status", "0");
            err.put("errorMsg", "req param type is empty");
            returnRes(err);
            return;
        }

        boolean isBase64 = TextUtils.equals("1", type);
        boolean isURL = TextUtils.equals("2", type);

        if (!isBase64 && !isURL) {
            JSONObject err=new JSONObject();
            err.put("status", "0");
            err.put("errorMsg", "req param type must be 1 or 2");
            returnRes(err);
            return;
        }

        //解析value
        String value = params.has("value") ? params.getString("value") : "";
        if (TextUtils.isEmpty(value)) {
            JSONObject err=new JSONObject();
            err.put("status", "0");
            err.put("errorMsg", "req param value is empty");
            returnRes(err);
            return;
        }

        // The task keeps the raw value string itself; execute passes no arguments, so the varargs
        // of doInBackground go unused.
        if (isBase64) {//Base64
            new SaveBase64AsyncTask(value).execute();
        } else if (isURL) {//访问地址下载图片
            new SaveURLAsyncTask(value).execute();
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and follows symbolic links,
     * then checks the target against the base plus a trailing separator. Example: base
     * /sdcard/save with target /sdcard/save/../x.png resolves to /sdcard/x.png and fails, and
     * /sdcard/saved/x.png also fails because the prefix is /sdcard/save/. The directory itself
     * does not count as inside.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    @Override
    public void deal() throws JSONException {
        // A single permission goes through the array-based API, so the list is converted to the
        // String[] that requestPermissions takes.
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String[] permissionList = new String[permissions.size()];
        permissions.toArray(permissionList);

        // A denial replies status "0". A grant runs process, whose exceptions are only logged, so
        // a JSON error there sends no reply.
        DeviceUtils.requestPermissions(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                try {
                    process();
                } catch (Throwable e) {
                    Log.error(e);
                }
            }

            @Override
            public void onDenied(String[] permissions) {
                try {
                    JSONObject err=new JSONObject();
                    err.put("status", "0");
                    err.put("errorMsg", "no write ext file permission");
                    returnRes(err);
                }catch(Throwable error){
                    Log.error(error);
                }
            }
        },permissionList);
    }

    /**
     * Holds the string to save. Subclasses implement doInBackground and return the reply object
     * that onPostExecute sends.
     */
    private abstract class SaveAsyncTask extends AsyncTask<String, Integer, JSONObject> {
        String value;

        SaveAsyncTask(String value) {
            super();
            this.value = value;
        }

        /**
         * AsyncTask runs onPreExecute and onPostExecute on the UI thread, so the dialog and reply
         * calls stay there while doInBackground works on a background thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                showProgressDialog();
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                hideProgressDialog();

                returnRes(result);
            } catch (Exception error) {
                Log.error(error);
            }
        }

    }

    private class SaveBase64AsyncTask extends SaveAsyncTask {

        SaveBase64AsyncTask(String value) {
            super(value);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject err=new JSONObject();
            try {
                // A recognised data-URL prefix is stripped and fixes the MIME type and extension.
                // For example, "data:image/png;base64,<payload>" leaves only the payload, with
                // mimeType "image/png" and a name such as oncon_<millis>.png. Without a known
                // prefix, the whole value is decoded and the name has no extension.
                String base64 = value;
                String mimeType = "";
                String fileName = "oncon_" + System.currentTimeMillis();
                if (value.startsWith("data:image/jpg;base64,")) {//JPG图片
                    base64 = value.replace("data:image/jpg;base64,", "");
                    mimeType = "image/jpg";
                    fileName += ".jpg";
                } else if (value.startsWith("data:image/jpeg;base64,")) {//JPG图片
                    base64 = value.replace("data:image/jpeg;base64,", "");
                    mimeType = "image/jpeg";
                    fileName += ".jpeg";
                } else if (value.startsWith("data:image/png;base64,")) {//PNG图片
                    base64 = value.replace("data:image/png;base64,", "");
                    mimeType = "image/png";
                    fileName += ".png";
                } else if (value.startsWith("data:image/gif;base64,")) {//GIF图片
                    base64 = value.replace("data:image/gif;base64,", "");
                    mimeType = "image/gif";
                    fileName += ".gif";
                } else if (value.startsWith("data:image/x-icon;base64,")) {//ICO图片
                    base64 = value.replace("data:image/x-icon;base64,", "");
                    mimeType = "image/x-icon";
                    fileName += ".ico";
                }

                byte[] buf= Base64.decode(base64,Base64.NO_WRAP);

                if(buf == null){
                    err.put("status", "0");
                    err.put("errorMsg", "value(base64) is invalid");
                    return err;
                }

                // The directory and name are joined without a separator, so getSaveDir must
                // already end with one.
                String path = PathUtils.getSaveDir() + fileName;

                //写文件
                FileUtils.writeFile(buf, path,false);
                // Only when no prefix supplied a MIME type: an extension found for the written
                // file is appended by renaming, turning oncon_<millis> into oncon_<millis>.<ext>.
                // The renamed path is then handed to the media store.
                String ext = FileUtils.getFileExtension(path);
                if (TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(ext)) {
                    String temp = path + "." + ext;
                    File tFile = new File(temp);
                    File mFile = new File(path);
                    mFile.renameTo(tFile);
                    path = temp;
                }
                // mimeType is still empty here when no prefix matched.
                ImageMediaUtils.saveImage(webView.getContext(), path, mimeType);

                err.put("status","1");
            } catch (Throwable error) {
                Log.error(error);
                try {
                    err.put("status", "0");
                    err.put("errorMsg", "deal type1 value error:" + error.getMessage());
                }catch (Throwable e){
                    Log.error(e);
                }
            }

            return err;
        }
    }

    private class SaveURLAsyncTask extends SaveAsyncTask {

        SaveURLAsyncTask(String value) {
            super(value);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            boolean isSucc = false;
            String path = "";
            JSONObject err=new JSONObject();
            try {
                String urlPath=Uri.encode(value).replace("%3A",":").replace("%2F","/");
                Log.debug(urlPath);
                URL url = new URL(urlPath);
                try{
                    InputStream inputStream = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // The file name comes from the URL. The canonical-path check rejects a name
                    // that would resolve outside the save directory, such as one containing "../".
                    String fileName = WebViewUI.getFileName(urlPath,"");
                    String saveDir = PathUtils.getSaveDir();
                    String target = saveDir+fileName;
                    if (!isInsideDir(saveDir, target)) {
                        throw new IOException("invalid file name");
                    }
                    // path is assigned only after the name passes the check, so the cleanup below
                    // deletes only a file inside the save directory.
                    path = target;
                    ImageMediaUtils.saveBitmapToFile(path,bitmap);
                    isSucc = true;
                } catch (Exception error) {
                    Log.error(error);
                }

                // Any exception in the download block lands here with isSucc false. A written file
                // at path is removed, and the reply is the generic "download fail" without the
                // cause.
                if (!isSucc) {//判断文件是否存在，如果存在则删除
                    File file=new File(path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    err.put("status", "0");
                    err.put("errorMsg", "download fail");
                }else{
                    // As in the base64 task, an extension found for the saved file is appended by
                    // renaming before the gallery insert.
                    String ext=FileUtils.getFileExtension(path);
                    if (!TextUtils.isEmpty(ext)) {
                        File file=new File(path);
                        path = path+"."+ext;
                        file.renameTo(new File(path));
                    }
                    // If the gallery insert below throws, the catch overwrites this status with
                    // "0".
                    err.put("status", "1");
                    ImageMediaUtils.saveImageToGallery(webView.getContext(),path);
                }
            } catch (Throwable error) {
                Log.error(error);
                try {
                    err.put("status", "0");
                    err.put("errorMsg", "deal type2 value error:" + error.getMessage());
                }catch (Throwable e){
                    Log.error(e);
                }
            }

            return err;
        }
    }
}
