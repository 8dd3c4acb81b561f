/*
 * Callback parameter type of HGSDKProxy.callHGMethod, taking a function code, JSON result and
 * object.
 */
package com.daldaza.hotgame;

public interface IHGGenericCallBack {
    void onHGGenericCallBack(int sdkFuncName, String jsonResult, Object jsonObject);
}
