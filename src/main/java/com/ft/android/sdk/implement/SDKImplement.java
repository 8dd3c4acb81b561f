package com.ft.android.sdk.implement;

import android.content.Context;

/**
 * The SDK's internal entry for its own events; SDKExternalInterface does the work.
 */
public class SDKImplement {
    private static final SDKImplement INSTANCE = new SDKImplement();

    public static SDKImplement getInstance() {
        return INSTANCE;
    }

    public void SDKCustomEvent(Context context, String name, String value) {
        SDKExternalInterface.getInstance().SDKCustomEvent(context, name, value);
    }
}
