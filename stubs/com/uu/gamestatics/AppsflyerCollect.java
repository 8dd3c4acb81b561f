// Stand-in for the AppsFlyer analytics collector: logs each event with its values.
package com.uu.gamestatics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public enum AppsflyerCollect {
    INSTANCE;

    public void CollectCustomEvent(Context context, String name, Map<String, Object> values) {
        Log.i("AppsflyerCollect", name + " " + values);
    }
}
