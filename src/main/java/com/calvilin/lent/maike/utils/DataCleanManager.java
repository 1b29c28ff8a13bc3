/*
 * Measures the total bytes of a directory tree as a readable string, and deletes a tree
 * recursively. Both operations walk the children depth-first through listFiles.
 */
package com.calvilin.lent.maike.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Description:缓存大小计算与清除
 */
public class DataCleanManager {

    /**
     * 获取目录的大小，格式化为可读的字符串
     */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or a missing path. The file's own length (0 if
        // it does not exist) then ends the recursion.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 while the size is at least 1024 and the unit is below GB. For example,
        // 3145728 becomes 3072, then 3, giving "3.00MB"; 0 gives "0.00B".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /**
     * 删除目录下的文件，deleteThisPath 为 true 时连目录本身一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are always deleted along with their own contents, so subdirectories
                // disappear. Only the top directory follows deleteThisPath.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
