/*
 * Callbacks that HGSDKProxy's on* relay methods forward to once a listener is registered through
 * setSDKListener. They cover a generic code-and-message result, init, login and logout outcomes,
 * and pay success, failure, cancel and progress, with each pay callback carrying the HGPayParams
 * involved.
 */
package com.daldaza.hotgame;

public interface IDaldaZaListener {
    //SDK结果回调
    public void onResult(int code, String msg);
    //初始化成功回调
    public void onInitSuccess(int code, String msg);
    //初始化失败回调
    public void onInitFail(int code, String msg);
    //支付成功回调
    public void onPaySuccess(HGPayParams hgPayParams, String message);
    //支付失败回调
    public void onPayFail(HGPayParams hgPayParams, String message);
    //支付取消回调
    public void onPayCancel(HGPayParams hgPayParams, String message);
    //登录失败
    public void onLoginFail(String message);
    //登录取消
    public void onLoginCencel(String message);
    //登录回调
    public void onLoginSuccess(String message);
    //退出登陆成功
    public void onLogoutSuccess(String message);
    //退出登陆失败
    public void onLogoutFail(String message);
    //支付处理中回调
    public void onPayProgress(HGPayParams hgPayParams, String message);

}
