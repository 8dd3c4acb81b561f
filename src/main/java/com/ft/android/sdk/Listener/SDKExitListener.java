/*
 * Exit callbacks; SDKExit passes an empty string to both.
 */
package com.ft.android.sdk.Listener;

public interface SDKExitListener {
    void exitSuccess(String result);

    void exitFail(String result);
}
