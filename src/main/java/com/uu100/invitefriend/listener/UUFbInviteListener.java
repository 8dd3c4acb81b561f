/*
 * Three outcomes of a Facebook game request dialog, where error carries a message.
 */
package com.uu100.invitefriend.listener;

public interface UUFbInviteListener {
    void success();
    void cancel();
    void error(String inAppCode);
}
