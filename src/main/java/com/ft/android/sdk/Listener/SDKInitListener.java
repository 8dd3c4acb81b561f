/*
 * Init callbacks; both strings come from FTSDKUtils.initInfoToJson.
 */
package com.ft.android.sdk.Listener;

public interface SDKInitListener {
    void initSuccess(String result);

    void initFail(String result);
}
