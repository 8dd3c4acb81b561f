/*
 * Debug logging passed straight through to Android's Log under the caller's tag.
 */
package com.zalvitec.android.sdk.utils.log;

import android.util.Log;

public class QGLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
