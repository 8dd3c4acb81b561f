/*
 * Immutable uid and token pair for a signed-in user, fixed at construction.
 */
package com.zalvitec.android.sdk.bean;

public class QGUserData {
    private String uid;
    private String token;

    public QGUserData(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
