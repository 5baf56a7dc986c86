package com.oaid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替身：OAID服务返回的设备标识。
 */
public class IdsBean {
    private final String mOaid;

    public IdsBean(String oaid) {
        mOaid = oaid;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("oaid", mOaid).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
