/*
 * Reads assets, and reads and writes files whose names are relative to the external storage root,
 * which each instance captures when it is built. Text is read through HttpUtils.readText, and copy
 * streams the bytes and then closes both ends. Failed asset reads, copies and writes are logged
 * and swallowed, while readSDFile passes its IOException to the caller.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具：读取Asset，读写外部存储根目录下的文件
 */
public class FileUtils {
    /**
     * Captured when the object is built and ends with a separator, so a name like "dir/file" is
     * just appended.
     */
    private final String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /** The asset's text, "" when it cannot be read. */
    public String getJsonFormAssets(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            // readText reads the whole asset and closes it through the Scanner.
            return HttpUtils.readText(in);
        } catch (IOException e) {
            GameLog.logError("asset not readable: " + path + " " + e);
            return "";
        }
    }

    /** Copies an asset to a file, making its folders. */
    public void copyFileToExternalStoragePublic(Context context, String assetPath, String destPath) {
        try {
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            // Only missing folders are made; a path with no parent needs none.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            copy(context.getAssets().open(assetPath), new FileOutputStream(dest));
        } catch (IOException e) {
            GameLog.logError("copy " + assetPath + " to " + destPath + " failed: " + e);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies in 16 KB chunks; read returns -1 at the end of the stream, and a short read
            // writes only len bytes.
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed here, so callers must not reuse them.
            in.close();
            out.close();
        }
    }

    public boolean isFileExist(String fileName) {
        return new File(sdRoot + fileName).exists();
    }

    public File creatSDDir(String dirName) {
        File dir = new File(sdRoot + dirName);
        // mkdirs makes every missing level and returns false when the folder already exists; the
        // File is returned either way.
        dir.mkdirs();
        return dir;
    }

    public String readSDFile(String fileName) throws IOException {
        return HttpUtils.readText(new FileInputStream(sdRoot + fileName));
    }

    public File write2SDFromString(String fileName, String text) {
        File file = new File(sdRoot + fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Replaces any existing content; if the parent folder is missing, the IOException is
            // logged and the File is still returned.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException e) {
            GameLog.logError("write " + file + " failed: " + e);
        }
        return file;
    }
}
