/*
 * Reporter callbacks: SQApplication calls init from onCreate, and the test drives the other three
 * directly.
 */
package com.belvazo.msdk.api;

import android.content.Context;

/**
 * 数据上报接口，SDK在各个事件点回调
 */
public interface SQReportInterface {

    void init(Context context);

    void afterPermission(Context context);

    void eventRegister(RegisterReportBean registerReportBean);

    void eventPurchase(PurchaseReportBean purchaseReportBean);
}
