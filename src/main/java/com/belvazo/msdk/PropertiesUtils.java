/*
 * Loads a properties file from the app's assets, returning null rather than throwing if it cannot
 * be opened or parsed.
 */
package com.belvazo.msdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets下的配置文件
 */
public class PropertiesUtils {
    private static final String TAG = "PropertiesUtils";

    /**
     * @return assets/name 的内容，文件不存在时返回null
     */
    public static Properties readProperties(Context context, String name) {
        // try-with-resources closes the asset stream whether or not load succeeds.
        try (InputStream in = context.getAssets().open(name)) {
            Properties props = new Properties();
            props.load(in);
            return props;
        } catch (IOException e) {
            Log.e(TAG, "读取配置文件失败: " + name);
            return null;
        }
    }
}
