// Stand-in for the Firebase Analytics collector.
package com.uu.gamestatics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Firebase Analytics collector: logs each event with its values.
 */
public enum FirebaseCollect {
    INSTANCE;

    public void CollectCustomEvent(Context context, String name, Bundle values) {
        Log.i("FirebaseCollect", name + " " + values);
    }
}
