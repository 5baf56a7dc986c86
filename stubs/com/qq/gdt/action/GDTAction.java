package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * 替身：代替广点通行为数据SDK（广告服务，不重建）。只把收到的内容打到日志里，不发送任何数据。
 */
public class GDTAction {
    private static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d(TAG, "init: userActionSetId=" + userActionSetId + ", appSecretKey=" + appSecretKey);
    }

    public static void logAction(String actionType) {
        Log.d(TAG, "logAction: " + actionType);
    }

    public static void logAction(String actionType, JSONObject params) {
        Log.d(TAG, "logAction: " + actionType + " " + params);
    }
}
