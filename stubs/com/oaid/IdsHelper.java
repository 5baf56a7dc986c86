package com.oaid;

import android.content.Context;
import android.provider.Settings;

/**
 * 替身：代替手机厂商的OAID服务（设备能力，不重建），把设备的ANDROID_ID当作oaid返回。
 */
public class IdsHelper {

    public interface CallBack {
        void OnOAIDAvalid(IdsBean idsBean);
    }

    public static void attachBaseContext(Context base) {
        // 替身无需准备
    }

    public void getId(Context context, CallBack callBack) {
        String oaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        callBack.OnOAIDAvalid(new IdsBean(oaid == null ? "" : oaid));
    }
}
