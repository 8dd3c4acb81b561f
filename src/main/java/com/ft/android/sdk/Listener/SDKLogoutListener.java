/*
 * Logout outcome callbacks; success carries FTSDKUtils.logoutInfoToJson output.
 */
package com.ft.android.sdk.Listener;

public interface SDKLogoutListener {
    void logoutSuccess(String result);

    void logoutFail(String message);
}
