package com.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 替身：代替SDK的网络库，在子线程里发真实的HTTP GET请求。
 */
public class HttpUtil {
    private static final int TIMEOUT = 10000;
    private static HttpUtil sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized HttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /**
     * 2xx 回调 onRequestSuccess(响应体)，否则回调 onRequestError(原因)
     */
    public void get(String url, Map<String, String> params, HttpRequestCallBack callBack) {
        mExecutor.execute(() -> {
            try {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    query.append(query.length() == 0 ? "?" : "&")
                            .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    conn.disconnect();
                    callBack.onRequestError("HTTP " + code);
                    return;
                }
                try (InputStream in = conn.getInputStream()) {
                    callBack.onRequestSuccess(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                callBack.onRequestError(e.toString());
            }
        });
    }
}
