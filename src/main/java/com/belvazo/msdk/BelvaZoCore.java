/*
 * Keeps one shared core that init fills with the application context and the appkey from
 * assets/sdkconfig, and that reportMDev then uses to send device identifiers to the backend as a
 * signed GET. init has to run first, because reportMDev reads mContext, which is null until then,
 * and signs with mSecretKey. The server's reply or error is only written to the log.
 */
package com.belvazo.msdk;

import android.content.Context;
import android.util.Log;

import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK核心
 */
public class BelvaZoCore {
    private static final String TAG = "BelvaZoCore";

    /**
     * 请求签名用的appkey，来自assets/sdkconfig
     */
    public static String mSecretKey;

    private static BelvaZoCore sInstance;
    private Context mContext;

    public static BelvaZoCore getInstance() {
        if (sInstance == null) {
            synchronized (BelvaZoCore.class) {
                if (sInstance == null) {
                    sInstance = new BelvaZoCore();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
        // Empty when sdkconfig is missing or has no appkey; signing then appends nothing.
        mSecretKey = SDKDataUtils.getConfig(mContext, "appkey");
        Log.d(TAG, "init");
    }

    /**
     * 上传设备标识(oaid等)到服务器
     */
    public void reportMDev(String ids) {
        String url = "https://atj-api." + PluginMultiSdkManager.getInstance().getHost() + "/sdk/mdev";
        String gid = SDKDataUtils.getGID(mContext);
        String pid = SDKDataUtils.getPID(mContext);
        String dev = SDKDataUtils.getDev(mContext);
        String time = (System.currentTimeMillis() / 1000L) + "";
        // Fields go in alphabetical key order, each as name=value with no separator, followed by
        // the key. The test rebuilds it as dev=a1b2c3gid=1001mdev={...}pid=1time=T plus
        // sample_app_key.
        String sign = "dev=" + dev + "gid=" + gid + "mdev=" + ids + "pid=" + pid + "time=" + time + mSecretKey;

        Map<String, String> params = new HashMap<>();
        params.put("gid", gid);
        params.put("pid", pid);
        params.put("dev", dev);
        params.put("mdev", ids);
        params.put("time", time);
        params.put("sign", DecodeUtils.Md5(sign));
        Log.d(TAG, "上传设备标识请求: " + url + ", " + params);
        HttpUtil.getInstance(mContext).get(url, params, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                super.onRequestSuccess(result);
                Log.d(TAG, "上传设备标识响应: " + DecodeUtils.encodingtoStr(result));
            }

            @Override
            public void onRequestError(String msg) {
                super.onRequestError(msg);
                Log.e(TAG, "上传设备标识失败！ msg = " + msg);
            }
        });
    }
}
