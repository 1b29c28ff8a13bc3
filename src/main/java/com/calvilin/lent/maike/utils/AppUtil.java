/*
 * Reads facts about installed packages through the PackageManager and converts a byte count to
 * kilobytes. Each call is independent and keeps no state.
 */
package com.calvilin.lent.maike.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Description:应用相关工具：版本号、大小换算、是否安装
 */
public class AppUtil {

    /**
     * 获取本应用的版本名
     */
    public static String getPackageVersion(Context context) {
        // Asks the PackageManager for this app's own package. On NameNotFoundException it prints
        // the trace and returns an empty string instead of throwing.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 字节数换算成KB
     */
    public static double getKB(double bytes) {
        // Plain division by 1024 with no rounding, so 2048 bytes gives 2.0 and 1536 gives 1.5.
        return bytes / 1024;
    }

    /**
     * 判断某个包名的应用是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters: a found package returns true and
            // NameNotFoundException returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
