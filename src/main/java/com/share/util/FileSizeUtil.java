package com.share.util;

import java.io.File;

public class FileSizeUtil {
    /**
     * Size of a file, or of a folder with everything under it, in the unit sizeType (1 B, 2 KB,
     * 3 MB, 4 GB), rounded to 2 decimals. 0 when the path does not exist.
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        double size = getSize(new File(path));
        for (int i = 1; i < sizeType; i++) {
            size /= 1024;
        }
        return Math.round(size * 100) / 100.0;
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.exists() ? file.length() : 0;
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
