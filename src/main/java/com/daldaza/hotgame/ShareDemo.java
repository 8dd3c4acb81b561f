package com.daldaza.hotgame;

import android.content.Intent;

import screenshot.core.ExternalScreenShotInstance;

/**
 * Hands the host activity's results on to screenshot sharing.
 */
public class ShareDemo {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ExternalScreenShotInstance.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }
}
