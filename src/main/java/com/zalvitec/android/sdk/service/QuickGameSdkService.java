package com.zalvitec.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvitec.android.sdk.analytics.EventTracker;
import com.zalvitec.android.sdk.service.binder.FacebookBinder;
import com.zalvitec.android.sdk.service.binder.PaymentBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the binders' server calls one at a time on a worker thread and reports each outcome as a
 * broadcast kept inside this app, carrying EXTRA_SUCCESS and EXTRA_DATA.
 */
public class QuickGameSdkService extends Service {
    /** Bind with this action for the FacebookBinder; any other bind intent gets the PaymentBinder. */
    public static final String ACTION_BIND_FACEBOOK = "com.zalvitec.android.sdk.BIND_FACEBOOK";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_DATA = "data";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final PaymentBinder paymentBinder = new PaymentBinder(this);
    private final FacebookBinder facebookBinder = new FacebookBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        EventTracker.getInstance().init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return ACTION_BIND_FACEBOOK.equals(intent.getAction()) ? facebookBinder : paymentBinder;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    public void execute(Runnable task) {
        worker.execute(task);
    }

    public void broadcastResult(String action, boolean success, String data) {
        sendBroadcast(new Intent(action).setPackage(getPackageName())
                .putExtra(EXTRA_SUCCESS, success)
                .putExtra(EXTRA_DATA, data));
    }

    public void broadcastSuccess(String action, String data) {
        broadcastResult(action, true, data);
    }

    public void broadcastError(String action, String message) {
        broadcastResult(action, false, message);
    }
}
