/*
 * Application subclass that installs GDTReporter, runs the base startup, and initialises
 * GDTEventManager only in the process named after the package, so secondary processes skip it;
 * attachBaseContext also hands the base context to IdsHelper before onCreate runs.
 */
package com.belvazo.msdk.api.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oaid.IdsHelper;
import com.belvazo.msdk.SQApplication;

import java.util.List;

/**
 * 广点通SDK在Application的onCreate()里进行初始化
 */
public class GDTApplication extends SQApplication {
    private static final String TAG = "GDTApplication";

    @Override
    public void onCreate() {
        setReporter(new GDTReporter());
        super.onCreate();
        // 添加此判断，防止在多进程的情况下初始化多次
        Log.d(TAG, "current process: " + getCurrentProcessName());
        if (TextUtils.equals(getCurrentProcessName(), getPackageName())) {
            //初始化广点通数据
            GDTEventManager.getInstance(this).init();
        }
    }

    /**
     * Matches this process's pid against the running-process list; if the service, the list or a
     * matching entry is missing it returns an empty string, so onCreate skips init.
     */
    private String getCurrentProcessName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return "";
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        IdsHelper.attachBaseContext(base);
    }
}
