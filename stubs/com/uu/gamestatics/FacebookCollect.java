// Stand-in for the Facebook app-events collector: logs each event with its values.
package com.uu.gamestatics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public enum FacebookCollect {
    INSTANCE;

    public void collectCustomEvent(Context context, String name, Bundle values) {
        Log.i("FacebookCollect", name + " " + values);
    }
}
