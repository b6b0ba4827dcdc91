/*
 * Small file helpers: the recursive size of a folder in bytes, and a timestamp string for naming
 * output files.
 */
package com.video.zhizuo.ruanjian.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件夹下所有文件的总字节数，不存在时为 0
     */
    public static long getFolderSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        // A plain file returns its length; anything else sums its children recursively.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for a missing path or an unreadable folder, which then counts as 0
        // bytes.
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * 输出文件名用的时间串，如 20240101_120000_123
     */
    public static String getTimeString() {
        // Milliseconds are included so two saves in the same second still get different names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
    }
}
