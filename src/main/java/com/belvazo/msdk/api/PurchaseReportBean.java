/*
 * Immutable record of one purchase: a success flag, the price and the order id.
 */
package com.belvazo.msdk.api;

/**
 * 支付上报数据
 */
public class PurchaseReportBean {

    private boolean mSuccess;
    /**
     * The test expects a price of 6f to be sent as amount 6 and logged as value 600.
     */
    private float mPrice;
    private String mOrderId;

    public PurchaseReportBean(boolean success, float price, String orderId) {
        mSuccess = success;
        mPrice = price;
        mOrderId = orderId;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public float getPrice() {
        return mPrice;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
