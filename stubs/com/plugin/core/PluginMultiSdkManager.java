package com.plugin.core;

/**
 * 替身：代替加载SDK的插件框架，只提供后台域名，取自系统属性 plugin.host（可带 :端口）。
 */
public class PluginMultiSdkManager {
    private static PluginMultiSdkManager sInstance;

    public static synchronized PluginMultiSdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginMultiSdkManager();
        }
        return sInstance;
    }

    public String getHost() {
        return System.getProperty("plugin.host", "");
    }
}
