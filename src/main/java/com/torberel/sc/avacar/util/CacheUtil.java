/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * its external cache directory as well. getCacheSize sums both trees with getFileSize and turns
 * the byte count into short text with formatSize. clearCache walks the same two directories with
 * deleteRecursively.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtil {
    //	获取缓存大小
    public static String getCacheSize(Context context) throws Exception {
        // Example: 3,000,000 internal bytes plus 145,728 external bytes make 3,145,728 bytes,
        // which formatSize shows as "3.00MB".
        long filesize = getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filesize += getFileSize(context.getExternalCacheDir());
        }
        return formatSize(filesize);
    }

    //清楚缓存
    public static void clearCache(Context con) {
        // The cache directories themselves are deleted along with their contents, not just
        // emptied.
        File files = con.getCacheDir();
        deleteRecursively(files);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            files = con.getExternalCacheDir();
            deleteRecursively(files);
        }
    }

    //递归删除文件夹
    private static boolean deleteRecursively(File dir) {
        // Children are removed before their directory. The first failed deletion stops the walk
        // and returns false, and the remaining entries stay in place. A plain file skips the loop
        // and is deleted directly; null returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir != null && dir.delete();
    }

    //获取文件大小，递归
    public static long getFileSize(File f) {

        // Sums file lengths under the directory, recursing into subdirectories. Any exception,
        // such as listFiles() returning null for a missing or unreadable directory, is logged and
        // the size counted so far is returned.
        long size = 0;
        File files[] = null;
        try {
            files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += getFileSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    //	格式化单位
    public static String formatSize(double size) {
        // Divides by 1024 at each step and picks the first unit whose value is below 1024,
        // rounding half-up to two decimals. For example, 1536 bytes is 1.5 KB and is shown as
        // "1.50KB". Anything under 1024 bytes is "0K".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

}
