/*
 * Process-wide singleton gate for GDTAction reporting. The constructor reads the applogconfig
 * properties once to decide whether reporting is on; init() rereads them for action_set_id and
 * app_secret_key and calls GDTAction.init once a call finds both values. canLog() is the check
 * callers make first, since logAction forwards to GDTAction without checking either flag.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.gdt.action.GDTAction;
import com.belvazo.msdk.PropertiesUtils;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 广点通数据上传管理类
 */
public class GDTEventManager {
	private static final String TAG = "GDTEventManager";
	private static final String APPLOG_CONFIG_FILE = "applogconfig";
	private static GDTEventManager sInstance;
	private Context mContext;
	private boolean init = false;
    /**
     * True only when the config file exists and its gdtapplog value is exactly "1"; otherwise init
     * returns early and canLog stays false.
     */
    private boolean mOpenLog = false;
	
	private GDTEventManager(Context context){
		mContext = context.getApplicationContext();
		// 如果没有配置文件，直接不做处理
        Properties props = PropertiesUtils.readProperties(mContext, APPLOG_CONFIG_FILE);
        if (props != null) {
            mOpenLog = "1".equals(props.getProperty("gdtapplog"));
            Log.d(TAG, "applogconfig, openlog = " + mOpenLog);
        } else {
            Log.e(TAG, "applogconfig is not exist");
        }
	}
	
	/**
	 * The context from the first call is kept and later arguments are ignored; only its
	 * application context is held.
	 */
	public static GDTEventManager getInstance(Context context){
		if(sInstance == null){
			synchronized (GDTEventManager.class) {
				if(sInstance == null){
					sInstance = new GDTEventManager(context);
				}
			}
		}
		return sInstance;
	}

	public void init() {
		Log.d(TAG, "init");
        if (!mOpenLog) {
            Log.d(TAG, "未开启广点通功能");
            return;
        }
		// init becomes true only after GDTAction.init is called, so a call that stopped on empty
		// keys can be retried, while a completed one is not repeated.
		if (init) {
			Log.d(TAG, "广点通已经初始化");
			return;
		}
		// 读取广点通actionSetId和appSecretKey
		Properties props = PropertiesUtils.readProperties(mContext, APPLOG_CONFIG_FILE);
		String actionSetId = props.getProperty("action_set_id");
		String appSecretKey = props.getProperty("app_secret_key");
		if ("1".equals(props.getProperty("debug", "0"))) {
			// Debug output shows whether the secret is set, never its value.
			Log.d(TAG, "actionSetId = " + actionSetId + ", appSecretKey set = " + !TextUtils.isEmpty(appSecretKey));
		}
		if (TextUtils.isEmpty(actionSetId) || TextUtils.isEmpty(appSecretKey)) {
			Log.e(TAG, "初始化广点通失败！userActionSetId或appSecretKey不能为空");
			return;
		}
		GDTAction.init(mContext, actionSetId, appSecretKey);
		init = true;
	}

	public void logAction(String actionType) {
		logAction(actionType, null);
	}

	public void logAction(String actionType, JSONObject params) {
		if (params == null) {
            Log.d(TAG, "log action: " + actionType);
        } else {
            Log.d(TAG, "log action: " + actionType + ", params: " + params.toString());
        }
		if (params != null) {
			GDTAction.logAction(actionType, params);
		} else {
			GDTAction.logAction(actionType);
		}
	}
    
    public boolean canLog() {
        if (!mOpenLog) {
            Log.d(TAG, "未开启广点通功能");
        }
        if (!init) {
            Log.e(TAG, "广点通未初始化！");
        }
        return init && mOpenLog;
    }

	public static void sendLog(String msg) {
		Log.d(TAG, msg);
	}
}
