/*
 * Login outcome callbacks; cancel carries nothing, failure carries a message.
 */
package com.ft.android.sdk.Listener;

public interface SDKLoginListener {
    void loginSuccess(String result);

    void loginCancel();

    void loginFail(String message);
}
