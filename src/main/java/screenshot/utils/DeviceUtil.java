/*
 * Device width and height in pixels, read through ScreenUtils from the display metrics.
 */
package screenshot.utils;

import android.content.Context;

public class DeviceUtil {
    public static int getDeviceWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getDeviceHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
