package com.belvazo.msdk.api;

/**
 * 注册上报数据
 */
public class RegisterReportBean {
}
