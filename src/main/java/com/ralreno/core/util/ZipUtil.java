/*
 * Unpacks a zip archive into a directory, and packs a single file or a directory's contents into a
 * new archive. unzip walks every entry and rejects any whose canonical destination falls outside
 * the output directory, using isInsideDir. It then creates parent directories and copies the
 * bytes. Per-entry failures are logged and the loop moves on, so the result only says whether
 * every entry succeeded. zip opens one ZipOutputStream and hands each top-level item to addToZip,
 * which recurses into directories and builds entry names from the accumulated relative path.
 */
package com.ralreno.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * ZIP包解压
     *
     * @param inputPath    ZIP包压缩文件路径
     * @param outputPath   解压文件路径
     * @return 全部解压成功返回true，否则返回false
     */
    public static boolean unzip(String inputPath, String outputPath) {
        // Starts true and is only ever cleared: one failed entry, or a failure to open the
        // archive, makes the method return false.
        boolean errorFlag = true;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(inputPath);
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
            new File(outputPath).mkdirs();
            while (entries.hasMoreElements()) {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    ZipEntry entry = entries.nextElement();
                    String innerPath = entry.getName();

                    // Canonical paths resolve "..", so under /out an entry named "../x" resolves
                    // to /x and fails the check. The thrown Exception is caught below and skips
                    // this entry only.
                    if(!isInsideDir(new File(outputPath + File.separator),
                            new File(outputPath + File.separator + innerPath))){
                        //发现解压的文件不是当前应用目录文件，说明有安全性问题，直接抛异常
                        throw new Exception("发现不安全的zip文件解压路径！");
                    }

                    if (entry.isDirectory()) {
                        // Directory entry names end in a separator, and dropping the last
                        // character turns "docs/" into "docs" before it is created.
                        String dir = entry.getName().substring(0, entry.getName().length() - 1);
                        new File(outputPath + File.separator + dir).mkdirs();
                    } else {
                        // Both backslash and slash are checked, so parent directories exist
                        // whichever separator the archive used; for "a/b/c.txt" this creates
                        // outputPath/a/b.
                        int index = innerPath.lastIndexOf("\\");
                        if (index != -1) {
                            new File(outputPath + File.separator + innerPath.substring(0, index)).mkdirs();
                        }
                        index = innerPath.lastIndexOf("/");
                        if (index != -1) {
                            new File(outputPath + File.separator + innerPath.substring(0, index)).mkdirs();
                        }

                        File f = new File(outputPath + File.separator + entry.getName());
                        in = zipFile.getInputStream(entry);
                        out = new FileOutputStream(f);
                        byte[] bb = new byte[1024];
                        int num;
                        while ((num = in.read(bb)) != -1) {
                            out.write(bb, 0, num);
                        }
                        out.flush();
                    }
                } catch (IOException e) {
                    Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
                    errorFlag = false;
                } catch (Exception ex) {
                    Log.w(LogConfig.LOG_TAG, ex.getMessage(), ex);
                    errorFlag = false;
                } finally {
                    // Closing per entry keeps a failed copy from leaving handles open before the
                    // next entry; errors on close are ignored.
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (IOException e) {
            Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
            errorFlag = false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return errorFlag;
    }

    /**
     * Returns true when target is base itself or lies beneath it. The separator is appended to the
     * prefix so that /out2/x is not accepted under /out merely because the strings share a prefix.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * ZIP包压缩
     *
     * @param location     原文件路径（目录）
     * @param outputFile   压缩生成文件
     * @throws IOException IO读取异常
     */
    public static void zip(String location, String outputFile) throws IOException {
        ZipOutputStream zipStream = null;
        try {
            File outputFileFile = new File(outputFile);
            File sourceFile = new File(location);
            zipStream = new ZipOutputStream(new FileOutputStream(
                    outputFileFile));
            // A single file becomes one entry named after the file. For a directory only its
            // children are added, with an empty prefix, so the directory's own name never appears:
            // /data/x holding sub/a.txt yields the entry "sub/a.txt".
            if (sourceFile.isFile()) {
                addToZip(zipStream, sourceFile, "");
            } else {
                File[] files = sourceFile.listFiles();
                if (files == null) {
                    throw new IOException("Cannot list files: " + location);
                }
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    addToZip(zipStream, files[i], "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is printed and rethrown so that callers still see it; the finally
            // block closes the stream either way.
            throw e;
        } finally {
            try {
                if (zipStream != null) {
                    zipStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将文件压缩到压缩流
     *
     * @param out          压缩流
     * @param file         文件
     * @param relativePath 文件路径
     * @throws IOException IO读取异常
     */
    private static void addToZip(ZipOutputStream out, File file,
                                 String relativePath) throws IOException {
        FileInputStream in = null;
        try {
            // A directory adds no entry of its own. Each child is recursed with the directory name
            // plus "/" appended to the prefix, so an empty directory leaves no trace in the
            // archive.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addToZip(out, files[i], relativePath + file.getName() + "/");
                }
            } else {
                byte[] buffer = new byte[4096];
                int bytes_read;
                in = new FileInputStream(file);
                // The entry is opened only after the input file has opened, so an unreadable file
                // fails before an empty entry is written.
                out.putNextEntry(new ZipEntry(relativePath + file.getName()));
                while ((bytes_read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes_read);
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
