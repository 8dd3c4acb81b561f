package com.zalvitec.android.sdk;

import android.content.Context;

import com.ft.android.sdk.utils.FTSDKUtils;

public class QuickGameManager {
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    /**
     * The installation id the ft SDK keeps for this device.
     */
    public String getDeviceId(Context context) {
        return FTSDKUtils.getDeviceID(context);
    }
}
