package com.daldaza.hotgame;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.ft.android.sdk.implement.SDKExternalInterface;

public class HGApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Sent on every process start, before SDKApplicationInit runs below.
        SDKExternalInterface.getInstance().SDKCustomEvent(this, "first_launch", "");
        SDKExternalInterface.getInstance().SDKApplicationInit(this);
    }
}
