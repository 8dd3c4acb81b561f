/*
 * Holds an application context set by init and uses it for every tracked event. Each event is
 * logged and then sent to AppsFlyer. A trackEvent before init passes a null context.
 */
package com.zalvitec.android.sdk.analytics;

import android.content.Context;

import com.uu.gamestatics.AppsflyerCollect;
import com.zalvitec.android.sdk.utils.log.QGLog;

import java.util.Map;

/**
 * Hands the SDK's own events to the analytics collector.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();
    private Context context;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so this singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public void trackEvent(String name, Map<String, Object> values) {
        QGLog.d("qg.event", name + " " + values);
        AppsflyerCollect.INSTANCE.CollectCustomEvent(context, name, values);
    }
}
