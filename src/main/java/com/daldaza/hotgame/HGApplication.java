/*
 * Application subclass that installs MultiDex before anything else runs, then reports a
 * "first_launch" custom event and initializes the SDK on each process start.
 */
package com.daldaza.hotgame;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.ft.android.sdk.implement.SDKExternalInterface;

public class HGApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext, before onCreate, so classes in secondary dex files
        // can load when the SDK calls below need them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The event goes out before SDKApplicationInit, on every process start and not just the
        // first install.
        SDKExternalInterface.getInstance().SDKCustomEvent(this, "first_launch", "");
        SDKExternalInterface.getInstance().SDKApplicationInit(this);
    }
}
