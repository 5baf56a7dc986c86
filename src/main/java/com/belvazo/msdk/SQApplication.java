/*
 * Application base that initializes BelvaZoCore in onCreate and then initializes the reporter, if
 * one was set beforehand.
 */
package com.belvazo.msdk;

import android.app.Application;

import com.belvazo.msdk.api.SQReportInterface;

/**
 * SDK的Application，初始化SDK核心，并把各个事件点交给上报类
 */
public class SQApplication extends Application {

    private SQReportInterface mReporter;

    public void setReporter(SQReportInterface reporter) {
        mReporter = reporter;
    }

    public SQReportInterface getReporter() {
        return mReporter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BelvaZoCore.getInstance().init(this);
        // A reporter set after onCreate is never initialized by this class.
        if (mReporter != null) {
            mReporter.init(this);
        }
    }
}
