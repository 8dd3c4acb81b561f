/*
 * Listener passed to HGSDKProxy.realNameVerify; success carries a birth year and a message, and
 * failure and close are reported separately.
 */
package com.daldaza.hotgame;

public interface IOnRealNameVerifyProcessListener {
    /**
     * 认证成功
     * @param returnMessage
     */
    public void onSuccess(int birthYear, String returnMessage);
    /**
     * 认证失败
     */
    public void onFailure(String returnMessage);
    /**
     * 取消认证
     */
    public void closeProgress(String returnMessage);
}
