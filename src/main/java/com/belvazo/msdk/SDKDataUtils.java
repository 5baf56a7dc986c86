/*
 * Gathers the values sent with backend requests: IMEI and ANDROID_ID from the device, and keys
 * such as gid, pid, refer and appkey from assets/sdkconfig. getConfig reopens and parses that file
 * on every call, so reading both gid and pid loads it twice.
 */
package com.belvazo.msdk;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Properties;

/**
 * SDK数据工具：设备信息和assets/sdkconfig中的参数，取不到时返回空字符串
 */
public class SDKDataUtils {
    private static final String SDK_CONFIG_FILE = "sdkconfig";

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // tm is null when the device has no telephony service.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // 没有READ_PHONE_STATE权限
            return "";
        }
    }

    public static String getGID(Context context) {
        return getConfig(context, "gid");
    }

    public static String getPID(Context context) {
        return getConfig(context, "pid");
    }

    /**
     * 渠道标识，例如 sy_1001_27_a，第三段是cid
     */
    public static String getRefer(Context context) {
        return getConfig(context, "refer");
    }

    public static String getDev(Context context) {
        String dev = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return dev == null ? "" : dev;
    }

    static String getConfig(Context context, String key) {
        Properties props = PropertiesUtils.readProperties(context, SDK_CONFIG_FILE);
        // A missing file and a missing key both give an empty string.
        return props == null ? "" : props.getProperty(key, "");
    }
}
