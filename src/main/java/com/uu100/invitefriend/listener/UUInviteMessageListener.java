/*
 * Callback with four link strings on success, or a code and reason on failure.
 */
package com.uu100.invitefriend.listener;

public interface UUInviteMessageListener {
    void success(String shareUrl,String shortLink,String flexibleLink,String qrcode);
    void fail(String code, String reason);
}
