package app.player.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: existence, copy, delete and sizes.
 */
public class FileUtils {

    private FileUtils() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** True if path is parent or lies inside it. */
    public static boolean isUnderPath(String path, String parent) {
        if (path == null || parent == null) {
            return false;
        }
        try {
            String p = new File(path).getCanonicalPath();
            String root = new File(parent).getCanonicalPath();
            return p.equals(root) || p.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** The app's cache folder. */
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** Writes the bytes to the file (replacing it), creating its folder; false on failure. */
    public static boolean saveBytesToFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies src to dst, creating dst's parent folder. False if src is missing or the copy fails.
     */
    public static boolean copyFile(String src, String dst) {
        File in = new File(src);
        if (!in.isFile()) {
            return false;
        }
        File out = new File(dst);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            out.delete();
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        deleteFiles(file);
        return file.delete();
    }

    /**
     * Deletes everything inside a folder and keeps the folder itself.
     */
    public static void deleteFiles(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteFile(child);
        }
    }

    /**
     * Size in bytes of a file, or of all files under a folder; 0 if the path is missing.
     */
    public static long getDirSize(String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Formats a byte count as B, KB, MB or GB with the given number of decimals.
     */
    public static String formatSize(long size, int decimals) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%." + Math.max(decimals, 0) + "f%s", value, units[unit]);
    }
}
