/*
 * Sends signed GET requests that tie install, registration and payment events to the server before
 * they reach GDTAction. Each request carries ids from SDKDataUtils, a cid taken from the refer
 * string, a timestamp in seconds and an MD5 sign built by joining key=value pairs in alphabetical
 * key order with no separators and appending BelvaZoCore.mSecretKey. The activation reply is only
 * logged; registration and payment first require GDTEventManager.canLog() and log REGISTER or
 * PURCHASE only when the reply has state 1 and data.is_callback 1. The user id comes from the
 * sq_prefs shared preferences.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;
import com.belvazo.msdk.DecodeUtils;
import com.belvazo.msdk.SDKDataUtils;
import com.belvazo.msdk.BelvaZoCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器广点通控制事件上传
 */
public class SQAdEventManager {

    private final String SQ_PREFS = "sq_prefs";
    private final String SQ_CHANNL_PREFS = "sq_channl_prefs";
    private final String USERID = "userid";
    /**
     * Built once when the class loads, so the host is read from PluginMultiSdkManager at that
     * moment, unlike the atj-api URLs which are assembled on each call.
     */
    private static final String URL_INIT_GDT_PARAM = "https://vt-api."
            + PluginMultiSdkManager.getInstance().getHost() + "/gdt/getCbkLimitState/";

    private static SQAdEventManager sInstance;
    private Context mContext;

    /**
     * Lazy singleton without locking; the context from the first call is stored as passed and
     * reused for every later request and preference read.
     */
    public static SQAdEventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SQAdEventManager(context);
        }
        return sInstance;
    }

    private SQAdEventManager(Context context) {
        mContext = context;
    }

    /**
     * 上报激活事件到服务器
     */
    public void uploadActiveLog() {
        // 上报的激活事件
        String url = "https://atj-api." + PluginMultiSdkManager.getInstance().getHost() + "/gdt/activeCallback";

        String imei = SDKDataUtils.getIMEI(mContext);
        String gid = SDKDataUtils.getGID(mContext);
        String pid = SDKDataUtils.getPID(mContext);
        String refer = SDKDataUtils.getRefer(mContext);
        // cid is the third underscore-separated part when there are at least four, e.g. refer
        // "a_b_c_d" gives "c", while "a_b_c" gives "0".
        String[] refers = refer.split("_");
        String cid;
        if (refers.length < 4) {
            cid = "0";
        } else {
            cid = refers[2];
        }
        String dev = SDKDataUtils.getDev(mContext);
        // Unix time in whole seconds, e.g. 12345678 ms becomes "12345"; the same string goes into
        // both the sign and the time parameter, so the two must stay identical.
        String time = (System.currentTimeMillis() / 1000L) + "";
        // Sign input lists keys alphabetically as cid, dev, gid, imei, pid, refer, time with no
        // separators, then the secret; reordering or adding a field here changes the digest.
        String sign = "cid=" + cid + "dev=" + dev + "gid=" + gid + "imei=" + imei + "pid=" + pid + "refer=" + refer + "time=" + time + BelvaZoCore.mSecretKey;

        Map<String, String> param = new HashMap<String, String>();
        param.put("imei", imei);
        param.put("gid", gid);
        param.put("pid", pid);
        param.put("cid", cid);
        param.put("refer", refer);
        param.put("dev", dev);
        param.put("time", time);
        param.put("sign", DecodeUtils.Md5(sign));
        GDTEventManager.sendLog("37广点通激活请求: " + url + ", " + param.toString());
        // Only logged: this call neither checks canLog nor parses the reply, so the caller decides
        // whether activation is sent.
        HttpUtil.getInstance(mContext).get(url, param, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                super.onRequestSuccess(result);
                GDTEventManager.sendLog("37广点通激活响应: > " + url + "\n   " + DecodeUtils.encodingtoStr(result));
            }

            @Override
            public void onRequestError(String msg) {
                super.onRequestError(msg);
                GDTEventManager.sendLog("请求失败！ msg = " + msg);
            }
        });
    }

    /**
     * 广点通上传注册行为
     */
    public void checkUploadRegisterToGdt() {
        // Without a completed GDTAction init there is nothing to log to, so no server check is
        // made at all.
        if (GDTEventManager.getInstance(mContext).canLog()) {
            String gid = SDKDataUtils.getGID(mContext);
            String pid = SDKDataUtils.getPID(mContext);
            String refer = SDKDataUtils.getRefer(mContext);
            String uid = getUserid(mContext);
            String[] refers = refer.split("_");
            String cid;
            if (refers.length < 4) {
                cid = "0";
            } else {
                cid = refers[2];
            }
            String dev = SDKDataUtils.getDev(mContext);
            String time = (System.currentTimeMillis() / 1000L) + "";
            // Unlike activation, the sign includes uid (placed last, alphabetically) and omits
            // imei; imei is also not sent.
            String sign = "cid=" + cid + "dev=" + dev + "gid=" + gid + "pid=" + pid + "refer=" + refer + "time=" + time + "uid=" + uid + BelvaZoCore.mSecretKey;

            Map<String, String> params = new HashMap<>();
            params.put("gid", gid);
            params.put("pid", pid);
            params.put("refer", refer);
            params.put("uid", uid);
            params.put("cid", cid);
            params.put("sign", DecodeUtils.Md5(sign));
            params.put("time", time);
            params.put("dev", dev);

            String url = "https://atj-api." + PluginMultiSdkManager.getInstance().getHost() + "/gdt/rlogsCallbackCheck";
            GDTEventManager.sendLog("广点通控制注册请求: > " + url + "\n    " + params.toString());
            HttpUtil.getInstance(mContext).get(url, params, new HttpRequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    super.onRequestSuccess(result);
                    try {
                        GDTEventManager.sendLog("广点通控制注册响应: > " + url + "\n   " + DecodeUtils.encodingtoStr(result));
                        JSONObject jsonObject = new JSONObject(result);
                        // Expected reply shape: {"state":1,"data":{"is_callback":1}} leads to
                        // REGISTER; any other is_callback value is logged as an existing user, and
                        // a missing key throws JSONException, which is caught below.
                        if (jsonObject.getInt("state") == 1) {
                            JSONObject datObject = jsonObject.getJSONObject("data");
                            int is_callback = datObject.getInt("is_callback");
                            if (is_callback == 1) {
                                GDTEventManager.sendLog("该用户对于这个游戏是新用户，需要上传");
                                // 上报广点通注册事件
                                GDTEventManager.sendLog("上报广点通注册事件");
                                GDTEventManager.getInstance(mContext).logAction("REGISTER");
                            } else {
                                GDTEventManager.sendLog("该用户对于这个游戏是老用户，不需要上传");
                            }
                        } else {
                            GDTEventManager.sendLog("请求失败！state != 1");
                        }
                    } catch (JSONException e) {
                        GDTEventManager.sendLog("解析数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(String msg) {
                    super.onRequestError(msg);
                    GDTEventManager.sendLog("请求失败！ msg = " + msg);
                }
            });
        } else {
            GDTEventManager.sendLog("没有广点通参数，不上报注册");
        }
    }

    /**
     * 上传广点通支付数据
     *
     * @param price 价格
     * @param moid  订单号
     */
    public void uploadPayDataToGdt(float price, String moid) {
        // Like registration, the payment check is skipped entirely unless canLog() passes; any
        // exception while building or sending the request is caught and logged below.
        if (GDTEventManager.getInstance(mContext).canLog()) {
            try {
                Map<String, String> params = new HashMap<>();
                String gid = SDKDataUtils.getGID(mContext);
                String pid = SDKDataUtils.getPID(mContext);
                String refer = SDKDataUtils.getRefer(mContext);
                String uid = getUserid(mContext);
                String dev = SDKDataUtils.getDev(mContext);
                String[] refers = refer.split("_");
                String cid;
                if (refers.length < 4) {
                    cid = "0";
                } else {
                    cid = refers[2];
                }
                String time = (System.currentTimeMillis() / 1000L) + "";
                // The sign covers cid, gid, pid, refer, time and uid only; dev, moid and amount
                // are sent alongside it but are not part of the digest.
                String sign = "cid=" + cid + "gid=" + gid + "pid=" + pid + "refer=" + refer + "time=" + time + "uid=" + uid + BelvaZoCore.mSecretKey;
                params.put("gid", gid);
                params.put("pid", pid);
                params.put("refer", refer);
                params.put("uid", uid);
                params.put("cid", cid);
                params.put("sign", DecodeUtils.Md5(sign));
                params.put("time", time);
                params.put("moid", moid);
                // The float price is truncated toward zero, e.g. 6.99 becomes "6".
                params.put("amount", (int) price + "");
                params.put("dev", dev);
                GDTEventManager.sendLog("广点通控制支付请求: > " + URL_INIT_GDT_PARAM + "\n    " + params.toString());
                HttpUtil.getInstance(mContext).get(URL_INIT_GDT_PARAM, params, new HttpRequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        try {
                            GDTEventManager.sendLog("广点通控制支付响应: > " + URL_INIT_GDT_PARAM + "\n   " + DecodeUtils.encodingtoStr(result));
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("state") == 1) {
                                JSONObject datObject = jsonObject.getJSONObject("data");
                                int is_callback = datObject.getInt("is_callback");
                                // The reported value comes from the reply's amount, not the local
                                // price; optInt gives 0 when it is absent, e.g. amount 6 yields
                                // value 600.
                                int amount = datObject.optInt("amount");
                                if (is_callback == 1) {
                                    JSONObject jsonObj = new JSONObject();
                                    try {
                                        jsonObj.put("value", amount * 100);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // 上报支付事件到广点通
                                    GDTEventManager.getInstance(mContext).logAction("PURCHASE", jsonObj);
                                }
                            } else {
                                GDTEventManager.sendLog("请求失败！state != 1");
                            }
                        } catch (JSONException e) {
                            GDTEventManager.sendLog("解析数据失败");
                            e.printStackTrace();
                        }
                    }

                    // Network errors are only logged; no PURCHASE is sent and the request is not
                    // repeated.
                    @Override
                    public void onRequestError(String msg) {
                        GDTEventManager.sendLog("请求失败！ msg: " + msg);
                    }
                });
            } catch (Exception e) {
                GDTEventManager.sendLog("请求控制参数出错！");
                e.printStackTrace();
            }
        } else {
            GDTEventManager.sendLog("没有广点通参数，不上报支付事件");
        }
    }

    /**
     * 获取userid
     */
    public String getUserid(Context context) {
        // When no user id was stored, uid is the empty string and is still sent and signed.
        SharedPreferences preferences = context.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return preferences.getString(USERID, "");
    }
}
