/*
 * Looks up resource IDs in the app's own package by name at runtime, with one helper per resource
 * type ("id", "drawable", "string", "layout"). Each helper passes a fixed type string to
 * getResIdentifier.
 */
package com.daldaza.hotgame;

import android.content.Context;

public class Common {
    public static int getResIdentifier(final Context act, final String resName, final String resType) {
        // Resources.getIdentifier returns 0 when no resource matches the name and type, so callers
        // get 0 rather than an exception for a bad name.
        return act.getResources().getIdentifier(resName, resType, act.getPackageName());
    }

    public static int getId(final Context act, final String id)
    {
        return getResIdentifier(act, id, "id");
    }

    public static int getDrawable(final Context act, final String drawable)
    {
        return getResIdentifier(act, drawable, "drawable");
    }

    public static int getString(final Context act, final String string)
    {
        return getResIdentifier(act, string, "string");
    }

    public static int getLayout(final Context act, final String layout)
    {
        return getResIdentifier(act, layout, "layout");
    }
}
