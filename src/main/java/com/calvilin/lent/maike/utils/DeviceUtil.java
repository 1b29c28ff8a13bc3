/*
 * Returns an identifier for the device, which AvaUtil sends as client_id with uploads.
 */
package com.calvilin.lent.maike.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Description:设备标识，作为请求里的 client_id
 */
public class DeviceUtil {

    /**
     * 能读到IMEI时返回IMEI，否则返回 ANDROID_ID
     */
    public static String getIMEIDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            //没有权限或系统不允许读取IMEI
        }
        // A SecurityException leaves deviceId null. A null or empty value falls back to
        // Settings.Secure.ANDROID_ID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
}
