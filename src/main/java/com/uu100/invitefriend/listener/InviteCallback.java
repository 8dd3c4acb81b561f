/*
 * Two-method callback carrying the server's response text or a failure reason.
 */
package com.uu100.invitefriend.listener;

public interface InviteCallback {
    void onSuccess(String message);
    void onFail(String message);
}
