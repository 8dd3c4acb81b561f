// Stand-in for the Firebase Analytics collector: logs each event with its values.
package com.uu.gamestatics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public enum FirebaseCollect {
    INSTANCE;

    public void CollectCustomEvent(Context context, String name, Bundle values) {
        Log.i("FirebaseCollect", name + " " + values);
    }
}
