package com.sdk.net;

/**
 * 替身网络库的请求回调，调用方按需覆写。
 */
public class HttpRequestCallBack {

    public void onRequestSuccess(String result) {
    }

    public void onRequestError(String msg) {
    }
}
