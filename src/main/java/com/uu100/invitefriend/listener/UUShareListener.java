/*
 * Three-way share outcome callback that InviteUtils holds and fires when a share or game request
 * returns.
 */
package com.uu100.invitefriend.listener;

public interface UUShareListener {
    void success();
    void cancel();
    void fail();
}
