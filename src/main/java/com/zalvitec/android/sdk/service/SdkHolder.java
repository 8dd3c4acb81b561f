package com.zalvitec.android.sdk.service;

import com.zalvitec.android.sdk.bean.QGUserData;

/**
 * Holds the SDK's user manager, which keeps the signed-in user.
 */
public class SdkHolder {
    private static final SdkHolder INSTANCE = new SdkHolder();
    private final UserManager userManager = new UserManager();

    public static SdkHolder getInstance() {
        return INSTANCE;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public static class UserManager {
        private volatile QGUserData userData;

        /**
         * The signed-in user, or null when nobody is signed in.
         */
        public QGUserData getUserData() {
            return userData;
        }

        public void setUserData(QGUserData userData) {
            this.userData = userData;
        }
    }
}
