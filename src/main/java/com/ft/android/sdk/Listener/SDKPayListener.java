/*
 * Payment outcome callbacks; payCancel means the purchase went unpaid.
 */
package com.ft.android.sdk.Listener;

public interface SDKPayListener {
    void paySuccess(String result);

    void payFail(String message);

    void payCancel();
}
