/*
 * Endpoint URLs for the phone-verification flow: token check, support query, phone upload and
 * device-code lookup; all are public static and not final, so they can be reassigned.
 */
package com.melvilia.mobhelper.net;

public final class ApiUrls {
    public static String verifyUrl = "https://api.sdk-service.example/auth/verify";  //一键登录流程验证token -> 返回手机号
    public static String searchVerifyUrl = "https://api.sdk-service.example/auth/search_verify";  //查询是否支持一键登录
    public static String uploadInfoUrl = "https://api.sdk-service.example/auth/upload_info";  //上传用户使用的手机号
    public static String searchDeviceCodeUrl = "https://api.sdk-service.example/auth/search_device_code"; //查询本机码是否有登录过的手机号码
}
