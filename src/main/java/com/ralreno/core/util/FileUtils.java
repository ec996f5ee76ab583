/*
 * Wraps java.io and Android content APIs for the app's file work: path checks that treat null or
 * empty paths as absent, parsing of names and extensions, recursive clearing of folders, and
 * stream copies. Every copy to a file ends in the private copy(InputStream, String), which makes
 * the target's parent folders and closes both streams, so copyFile, copyRawResource, downloadFile
 * and copyToDir share one 8 KB buffer loop. Shared content arrives as URIs from getUrisFromIntent,
 * and uriListToFiles names each one with getDisplayName, copies it with copyToDir and wraps the
 * new path in a FileInfo.
 */
package com.ralreno.core.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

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

/**
 * File helpers: existence, names, copies, reads and writes, and files from content URIs.
 */
public class FileUtils {

    /**
     * The emptiness check runs first, so a null or empty path gives false without building a File
     * from it.
     */
    public static boolean exists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * These three give the same result as exists under other names that callers use.
     */
    public static boolean fileExists(String path) { return exists(path); }
    public static boolean isFileExist(String path) { return exists(path); }
    public static boolean isFileExists(String path) { return exists(path); }

    /** A path that names an existing file, not a folder. */
    public static boolean isValidPath(String path) {
        return exists(path) && new File(path).isFile();
    }

    /**
     * The extension of a file, without the dot: for an existing image file the one its content
     * shows (jpg, png, gif, bmp, webp), else the one after the last dot of the name; "" when none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        // Content wins over the name: a PNG saved as photo.jpg gives "png". A missing file, a
        // folder, or a file shorter than 12 bytes falls through to the name.
        String detected = detectImageType(new File(path));
        if (detected != null) {
            return detected;
        }
        String name = new File(path).getName();
        // Only the last dot counts: "a.tar.gz" gives "gz" and "README" gives "". The case is kept
        // as written, unlike the lower-case detected types.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getExtension(String path) { return getFileExtension(path); }

    private static String detectImageType(File file) {
        if (!file.isFile()) {
            return null;
        }
        // Twelve bytes cover the longest signature checked, the WebP one, whose type letters sit
        // at offsets 8 to 11.
        byte[] h = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(h) < 12) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Bytes are masked with 0xff because Java bytes are signed, so an unmasked byte never
        // equals a value above 127.
        if ((h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8) return "jpg";
        if ((h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') return "png";
        if (h[0] == 'G' && h[1] == 'I' && h[2] == 'F') return "gif";
        if (h[0] == 'B' && h[1] == 'M') return "bmp";
        if (h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F' && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P') return "webp";
        return null;
    }

    /** The file name without folder and extension. */
    public static String getFileBaseName(String path) {
        String name = new File(StringUtils.nullToEmpty(path)).getName();
        int dot = name.lastIndexOf('.');
        // dot <= 0 keeps a name whole when its only dot comes first: ".nomedia" stays ".nomedia",
        // while "a.tar.gz" gives "a.tar".
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static void ensureDir(String dir) {
        File f = new File(dir);
        // mkdirs also makes any missing parent folders, and its result is not passed back to the
        // caller.
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static File[] listFiles(File dir) {
        return dir.listFiles();
    }

    public static boolean deleteFile(String path) {
        return !StringUtils.isEmpty(path) && new File(path).delete();
    }

    /** Deletes the folder with everything in it. */
    public static void deleteDir(File dir) {
        // The children go first because File.delete removes only empty folders. clearDir and
        // deleteDir call each other to walk down the tree.
        clearDir(dir);
        dir.delete();
    }

    /** Empties the folder and keeps it. */
    public static void clearDir(String dir) {
        clearDir(new File(dir));
    }

    private static void clearDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a folder or cannot be read, so clearing a missing
        // folder does nothing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteDir(f);
            } else {
                f.delete();
            }
        }
    }

    public static byte[] readBytes(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream. Any other count, including a short one,
        // is written as it is.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static void copy(InputStream in, String target) throws IOException {
        File f = new File(target);
        // getParentFile is null for a bare name with no folder part, and then no folder is made.
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        // Declaring in as a resource closes the caller's stream too, even when opening the output
        // fails. Callers therefore hand over streams they no longer own.
        try (InputStream i = in; OutputStream out = new FileOutputStream(f)) {
            copy(i, out);
        }
    }

    public static void writeFile(byte[] data, String path, boolean append) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        // With append true the data goes after the file's current content; with false it replaces
        // that content.
        try (OutputStream out = new FileOutputStream(f, append)) {
            out.write(data);
        }
    }

    /** Copies a file; an existing target is kept unless overwrite is set. False when nothing was copied. */
    public static boolean copyFile(String source, String target, boolean overwrite) {
        try {
            // A missing source and an existing target with overwrite off both return false, so the
            // caller cannot tell the two cases apart.
            if (!exists(source) || (!overwrite && exists(target))) {
                return false;
            }
            // The stream opened here is closed inside copy.
            copy(new FileInputStream(source), target);
            return true;
        } catch (IOException e) {
            // Read and write failures are logged and reported as false rather than thrown.
            Log.error(e);
            return false;
        }
    }

    public static void copyRawResource(Context context, int resId, String target) throws IOException {
        copy(context.getResources().openRawResource(resId), target);
    }

    /**
     * Downloads the URL into the file; once it is there, the local notification
     * "ONCON_DOWNLOADED_FILE|localPath|total|done" is sent (action ONCON_DOWNLOADED_FILE).
     */
    public static void downloadFile(String localPath, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Integer division maps every 2xx code to 2: 206 / 100 = 2, while 404 / 100 = 4 throws
            // before anything is written.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            copy(conn.getInputStream(), localPath);
            // The broadcast goes out only after the copy has finished, so total and done carry the
            // same length, e.g. "...|5120|5120" for a 5 KB file.
            long size = new File(localPath).length();
            com.ralreno.oncon.application.AppUtil.sendAppLocalBroadcast(new Intent("ONCON_DOWNLOADED_FILE")
                    .putExtra("noti", "ONCON_DOWNLOADED_FILE|" + localPath + "|" + size + "|" + size));
        } finally {
            // disconnect runs on success and on failure alike.
            conn.disconnect();
        }
    }

    /** The URIs an ACTION_SEND or ACTION_SEND_MULTIPLE intent (or its clip data) carries. */
    @SuppressWarnings("deprecation")
    public static List<Uri> getUrisFromIntent(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        // The branches are tried in order and only the first one that matches adds URIs. A
        // single-send intent that also has clip data yields only its EXTRA_STREAM.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (intent.getClipData() != null) {
            ClipData clip = intent.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                // Clip items without a URI, such as text items, are skipped.
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        return uris;
    }

    /** The display name of a content or file URI. */
    public static String getDisplayName(Context context, Uri uri) {
        // A file URI is named from its path. Any other scheme asks the content resolver for
        // DISPLAY_NAME.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).getName();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        // When no name is found, the current time in milliseconds becomes the name, and that name
        // has no extension.
        return String.valueOf(System.currentTimeMillis());
    }

    /** Copies the URI's content into the folder under the given name; returns the new path. */
    public static String copyToDir(Context context, Uri uri, String dir, String name) {
        try {
            // dir and the name are joined by plain concatenation, so dir must end with a
            // separator. File.getName keeps only the last segment of the name.
            String target = dir + new File(StringUtils.isEmpty(name) ? getDisplayName(context, uri) : name).getName();
            copy(context.getContentResolver().openInputStream(uri), target);
            return target;
        } catch (Exception e) {
            // Any failure, including a URI that cannot be opened, is logged and gives null, which
            // uriListToFiles uses to leave that URI out.
            Log.error(e);
            return null;
        }
    }

    /** Copies each URI's content into the folder; URIs that cannot be read are left out. */
    public static List<FileInfo> uriListToFiles(Context context, List<Uri> uris, String dir) {
        List<FileInfo> files = new ArrayList<>();
        if (uris == null) {
            return files;
        }
        for (Uri uri : uris) {
            // The display name is looked up here and passed in, so copyToDir does its own lookup
            // only when this name is empty.
            String path = copyToDir(context, uri, dir, getDisplayName(context, uri));
            if (path != null) {
                FileInfo info = new FileInfo();
                info.path = path;
                // The MIME type comes from the resolver for the source URI, not from the copy, and
                // may be null when resolveMeta runs.
                info.mimeType = context.getContentResolver().getType(uri);
                info.resolveMeta();
                files.add(info);
            }
        }
        return files;
    }
}
